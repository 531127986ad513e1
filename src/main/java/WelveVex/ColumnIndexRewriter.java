/*
 * Query rewriter over a data access that shortens qualified names with
 * RealDbDataAccess.truncateTable and columnOffset. It also turns INDEXOF calls into INSTR minus 1,
 * both in call nodes and in values. Shortened names are then passed on to the inherited rewriter,
 * which also takes the catalog and schema stripping flags. INDEXOF replacements are returned
 * directly.
 */
package WelveVex;

/**
 * 此工具功能: 按给定的层级截断限定名, 如 "dbname.tablename.columnname"-->'tablename' <br>
 * 1.检查是否有indexof函数.有先将indexof函数修改为instr函数,同时结果-1<br>
 * 2.检查限定名, 需要时移除前缀部分 <br>
 */
public class ColumnIndexRewriter extends QualifierStrippingDataAccess {
    /**
     * Offset handed to truncateTable, set only by the constructor.
     */
    private int columnOffset = -1;

    public ColumnIndexRewriter(RealDbDataAccess dataAccess, int offset,
	    boolean stripCatalog, boolean stripSchema) {
	super(dataAccess, stripCatalog, stripSchema);
	this.columnOffset = offset;
    }

    @Override
    protected NamedNode rewriteCall(NamedNode c) throws Exception {
	if ((c instanceof ParameterExpression) && (c.getNamespace() != null)) {
	    TableReference newNs = RealDbDataAccess.truncateTable(c
		    .getNamespace(), this.columnOffset);
	    // Identity check: a new node is built only when truncation returned a different reference.
	    // A wildcard becomes a new WildcardSelectItem, and other columns keep their name, parent
	    // and any alias.
	    if (newNs != c.getNamespace())
		if ((c instanceof WildcardSelectItem))
		    c = new WildcardSelectItem(newNs);
		else if (c.hasAlias())
		    c = new ParameterExpression(newNs, c.getName(), c
			    .getAlias(), c.getParent());
		else
		    c = new ParameterExpression(newNs, c.getName(), c
			    .getParent());
	} else if ((c instanceof FunctionExpression)) {
	    FunctionExpression fexp = (FunctionExpression) c;
	    if (StringUtils2.equalsIgnoreCase(fexp.getName(), "INDEXOF")) {
		// The new node keeps INDEXOF's alias, arguments and result metadata. Subtracting 1 shifts
		// INSTR's result down by one, so 3 becomes 2 and 0 becomes -1. The result is wrapped in
		// ResolvedTypeRef to fit the NamedNode return type.
		FunctionExpression fexp1 = new FunctionExpression("INSTR", 
				fexp.getAlias(), fexp.getArgs(), fexp.hasAlias(), fexp.getResultMeta());
		return new ResolvedTypeRef(new BinaryExpression2(
			BinaryOperator.MINUS, fexp1, new ValueExpression(
				ValueType.NUMBER, "1")));
	    }
	}
	return super.rewriteCall(c);
    }

    @Override
    protected TableReference rewriteSelect(TableReference tableName) throws Exception {
    	TableReference truncated = RealDbDataAccess.truncateTable(tableName, this.columnOffset);
	if (truncated != tableName) {
	    return super.rewriteSelect(truncated);
	}
	return super.rewriteSelect(tableName);
    }

    @Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
	if ((value instanceof FunctionExpression)) {
	    FunctionExpression fexp = (FunctionExpression) value;
	    if (StringUtils2.equalsIgnoreCase(fexp.getName(), "INDEXOF")) {
		FunctionExpression fexp1 = new FunctionExpression("INSTR", fexp
			.getAlias(), fexp.getArgs(), fexp.hasAlias(), fexp
			.getResultMeta());
		// Same INDEXOF rewrite as in rewriteCall, returned as a plain value without the
		// ResolvedTypeRef wrapper.
		return new BinaryExpression2(BinaryOperator.MINUS, fexp1,
			new ValueExpression(ValueType.NUMBER, "1"));
	    }
	}
	return super.rewriteValue(value);
    }
}
