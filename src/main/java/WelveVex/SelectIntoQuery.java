/*
 * A SELECT query that also carries a target table reference (config) and a value expression
 * (profile), with everything else coming from SelectQuery. toBase turns it back into a plain
 * SelectQuery, and clone copies both extra parts independently.
 */
package WelveVex;

public class SelectIntoQuery extends SelectQuery
{
    private TableReference config;
    private ValueExpression profile;

    public SelectIntoQuery(SqlDialect context)
    {
        super(context);
    }

    /**
     * This constructor takes a list of table sources, and the next one takes a single table
     * source. Both store config and profile as given, and either may be null.
     */
    public SelectIntoQuery(TableReference config, ValueExpression profile, CloneableArrayList<NamedNode> tables,
            AbstractExpression having, AbstractExpression where, CloneableArrayList<ExpressionRef> groupBy,
            CloneableArrayList<AbstractTaggedValue> selectItems, boolean distinct, CloneableArrayList<TableReference> tableSources,
            CloneableArrayList<ValueExpression> children, boolean forUpdate, AbstractTaggedValue joins, AbstractTaggedValue limit,
            boolean shared, SqlDialect context)
    {
        super(tables, having, where, groupBy, selectItems, distinct, tableSources, children, forUpdate, joins, limit,
                shared, context);
        this.config = config;
        this.profile = profile;
    }

    public SelectIntoQuery(TableReference config, ValueExpression profile, CloneableArrayList<NamedNode> tables,
            AbstractExpression having, AbstractExpression where, CloneableArrayList<ExpressionRef> groupBy,
            CloneableArrayList<AbstractTaggedValue> selectItems, boolean distinct, TableReference tableSource,
            CloneableArrayList<ValueExpression> children, boolean forUpdate, AbstractTaggedValue joins,
            AbstractTaggedValue limit, boolean shared, SqlDialect context)
    {
        super(tables, having, where, groupBy, selectItems, distinct, tableSource, children, forUpdate, joins, limit, shared,
                context);
        this.config = config;
        this.profile = profile;
    }

    /**
     * Reads the profile's tag value as a string. Without a profile, the result is null.
     */
    public String getUserCode()
    {
        if(profile != null)
            return profile.getTagValue().getString((String)null);
        else
            return null;
    }

    public ValueExpression getProfile()
    {
        return profile;
    }

    public TableReference getConfig()
    {
        return config;
    }

    /**
     * Built from this query's own getters, so config and profile are left out. Whether parts are
     * shared with this query depends on what those getters return.
     */
    public SelectQuery toBase()
    {
        return new SelectQuery(getTableRefs(), getHavingClause(), getWhereClause(), getGroupByItems(), getSelectItems(),
                isDistinct(), getTableSources(), getChildren(), isForUpdate(), getLimit(), getOffset(), isShared(),
                getContext());
    }

    @Override
    public Object clone()
    {
        SelectIntoQuery ret = new SelectIntoQuery(null);
        ret.copyFrom(this);
        return ret;
    }

    @Override
    protected void copyFrom(StatementNode obj)
    {
        super.copyFrom(obj);
        SelectIntoQuery obj2 = (SelectIntoQuery)obj;
        // Each extra part is cloned when present, so changing the copy's config or profile leaves
        // the original untouched.
        config = obj2.config != null ? (TableReference)obj2.config.clone() : null;
        profile = obj2.profile != null ? (ValueExpression)obj2.profile.clone() : null;
    }
}
