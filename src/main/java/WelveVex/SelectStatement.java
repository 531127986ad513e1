/*
 * Parses and holds a FROM-first select statement. The constructor skips the leading token,
 * requires FROM, reads the table into parent and identifier, and parses the WHERE condition. A
 * separate SelectQuery then parses the remaining clauses, from which columns takes the GROUP BY
 * items and having and order-by are copied. Cloning creates an instance with no context and
 * deep-copies each part through copyFrom. Visiting covers only the parent table and the WHERE
 * condition.
 */
package WelveVex;

public class SelectStatement extends StatementNode 
{
	private AbstractExpression where;
	protected CloneableArrayList<ExpressionRef> columns = new CloneableArrayList<ExpressionRef>();
	protected AbstractTaggedValue having;
	protected CloneableArrayList<ExpressionRef> orderBy;
	
	public SelectStatement(TokenStream expr, SqlDialect context)
		throws Exception
	{
		super(context);
		expr.skipToken();
		expr.skipKeyword("FROM");
		parseFrom(expr);
		where = ExpressionParser.parseWhere(expr, this);
		SelectQuery query = new SelectQuery(getContext());
		ExpressionParser.parseSelectClauses((Query) query, expr);
		ExpressionParser.parseTrailingClauses(query, expr);
		columns = query.getGroupByItems();
		having = query.getHaving();
		orderBy = query.getOrderBy();
	}

	public SelectStatement(SqlDialect parent) {
		super(parent);
	}

	@Override
	public Object clone()
    {
		SelectStatement clone = new SelectStatement(null);
		clone.copyFrom(this);
        return clone;
    }

	@Override
	protected void copyFrom(StatementNode rhs)
	{
		super.copyFrom(rhs);
		SelectStatement right = (SelectStatement) rhs;
		// Each part is cloned rather than shared, so changes to a clone's condition or lists leave
		// the source statement untouched.
		this.where = (right.where == null) ? null : (AbstractExpression) right.where.clone();
		this.columns = (right.columns == null) ? null : (CloneableArrayList<ExpressionRef>) right.columns.clone();
		this.having = (right.having == null) ? null : (AbstractTaggedValue) right.having.clone();
		this.orderBy = (right.orderBy == null) ? null : (CloneableArrayList<ExpressionRef>) right.orderBy.clone();
	}
	
	@Override
    public void visit(Visitor visitor)
    	throws Exception
    {
		// Order-by, having and the group-by columns are not visited.
		if (parent != null) {
			parent.visit(visitor);
		}
		if (where != null) {
			where.accept(visitor);
		}
    }
	
	@Override
	public AbstractExpression getValueNode()
	{
		return this.where;
	}
	
	@Override
	public void setValueNode(AbstractExpression expr)
	{
		this.where = expr;
	}
	
	// Combines the given condition with the existing one using AND.
	@Override
	public void clearValueNode(AbstractExpression expr)
	{
		// The first call sets the condition and later calls nest it. Adding a, then b, then c
		// gives (a AND b) AND c.
		if (this.where == null) {
			this.where = expr;
		} else {
			this.where = new LogicalExpression(
				this.where,
				LogicalOperator.And,
				expr);
		}
	}
	
	public void setColumns(CloneableArrayList<ExpressionRef> columns)
	{
		this.columns = columns;
	}
	
	public CloneableArrayList getColumns()
	{
		return this.columns;
	}
	
	public void setHaving(AbstractTaggedValue having)
	{
		this.having = having;
	}
	
	public AbstractTaggedValue getHaving()
	{
		return this.having;
	}
	
	public void setOrderBy(CloneableArrayList<ExpressionRef> orderBy)
	{
		this.orderBy = orderBy;
	}
	
	public CloneableArrayList<ExpressionRef> getOrderBy()
	{
		return this.orderBy;
	}

	private void parseFrom(TokenStream expr) throws Exception
	{
		// A statement that ends after FROM, or goes straight to WHERE, fails before any table is
		// parsed.
		Token token = expr.peek();
		if (token.isEmpty()) {
			throw expr.error(Messages3.localize("Expected table name but statement ended prematurely."));
		}
		if (token.matchesText("WHERE")) {
			throw expr.error(Messages3.localize("Expected table name before WHERE keyword."));
		}
		// parent is a new TableReference built from the parsed catalog, schema and table name.
		TableReference table = ExpressionParser.parseTableName(expr, getContext());
		identifier = table.getTable();
		parent = new TableReference(table.getCatalog(), table.getSchema(), identifier, 
			identifier); 
	}
}
