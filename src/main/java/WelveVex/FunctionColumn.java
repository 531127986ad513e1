package WelveVex;

/**
 * A column whose value is computed instead of read from a result column: value functions,
 * placeholders and sub-queries. Visiting goes through prepare and then initialize, which does
 * the work every column does; a subclass that needs no preparing overrides prepare, one that
 * reads the source overrides initialize. A row's value comes from getValue, which computes it
 * through computeValue; by default that reads the row the way any column does.
 */
public class FunctionColumn extends AbstractColumn
{
    /** The table name and original name of a computed column, which has neither. */
    protected static String defaultName = "";

    protected FunctionColumn(AbstractTaggedValue owner, AbstractTaggedValue expression, String name, TableReference settings,
        String alias, String originalName, TreeNode3 parent)
    {
        super(owner, expression, name, settings, alias, originalName, parent);
    }

    /**
     * A copy with the same expression, names, settings and parent.
     */
    protected FunctionColumn(FunctionColumn other) throws Exception
    {
        this(other.getTargetType(), other.getSourceType(), other.getName2(), other.getSettings(), other.getAlias(),
            other.getPath(), other.getParent());
        setLevel(other.getLevel());
        setIndex(other.getIndex());
    }

    protected AbstractColumn copy() throws Exception
    {
        return new FunctionColumn(this);
    }

    @Override
    protected AbstractColumn createInstance() throws Exception
    {
        return copy();
    }

    /**
     * The node the column was created under.
     */
    public TreeNode3 getColumnSource()
    {
        return getParent();
    }

    public String getColumnName()
    {
        return getName2();
    }

    @Override
    public void visit(ResultSource source) throws Exception
    {
        prepare(source);
    }

    public void prepare(ResultSource source) throws Exception
    {
        initialize(source);
    }

    public void initialize(ResultSource source) throws Exception
    {
        super.visit(source);
    }

    @Override
    public RowValue resolve(ItemList6 row) throws Exception
    {
        return getValue(row);
    }

    public RowValue getValue(ItemList6 row) throws Exception
    {
        return computeValue(row);
    }

    /**
     * The value when only the arguments the row holds so far are wanted; the same as getValue
     * unless a subclass computes it otherwise.
     */
    public RowValue getValueLazy(ItemList6 row) throws Exception
    {
        return getValue(row);
    }

    public RowValue computeValue(ItemList6 row) throws Exception
    {
        return super.resolve(row);
    }

    /**
     * The value computed without a row, from the evaluation context alone.
     */
    public RowValue evaluate(EvalContext context) throws Exception
    {
        return computeValue(null);
    }

    /**
     * A computed column takes its value from its expression, not from child columns.
     */
    @Override
    public void addChild(QueryNode2 expression) throws Exception
    {
        throw new Exception("A computed column has no child columns: " + getName2());
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) throws Exception
    {
        return sb.append(getName2() != null ? getName2() : getAlias());
    }
}
