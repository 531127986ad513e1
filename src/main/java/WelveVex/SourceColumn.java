package WelveVex;

/**
 * A column of the select tree that names a column of a source table: it carries no expression of
 * its own, so its value is read from the input row at the index the resolver binds it to.
 */
public class SourceColumn extends AbstractColumn
{
    public SourceColumn(NamedNode node, TreeNode3 parent, TableReference source)
    {
        this(node, node.getName(), source, node.getAlias(), parent);
    }

    private SourceColumn(AbstractTaggedValue owner, String name, TableReference source, String alias, TreeNode3 parent)
    {
        super(owner, null, name, source, alias, null, parent);
    }

    /**
     * A copy with the same node, name, table, alias and parent.
     */
    @Override
    protected AbstractColumn createInstance() throws Exception
    {
        SourceColumn column = new SourceColumn(getTargetType(), getName2(), getSettings(), getAlias(), getParent());
        column.setLevel(getLevel());
        column.setIndex(getIndex());
        return column;
    }

    /**
     * A source column reads one value of the row and has no child columns.
     */
    @Override
    public void addChild(QueryNode2 expression) throws Exception
    {
        throw new Exception("A source column has no child columns: " + getName2());
    }

    @Override
    public void dispose()
    {
    }

    /**
     * Written as alias.name when the table has an alias, else as the bare name.
     */
    @Override
    public StringBuilder appendTo(StringBuilder sb) throws Exception
    {
        TableReference table = getSettings();
        if (table != null && table.getAlias() != null && table.getAlias().length() > 0) {
            sb.append(table.getAlias()).append('.');
        }
        return sb.append(getName2());
    }
}
