/*
 * A link in a chain of statement transformers that narrows queries with TABLE_NAME and
 * TABLE_SCHEMA filters. An InformationSchemaVisitor walks the statement first, and
 * TableFilterRewriter runs only when it reports a complete table, schema and statement. Any
 * exception is logged at level 2 when a context is present and otherwise dropped. Either way the
 * statement goes on to the parent transformer, or is returned when there is none.
 */
package WelveVex;

final class SchemaFilterVisitor extends ChainedVisitor2 {
	public SchemaFilterVisitor(ChainedVisitor2 start) {
		super(start);
	}

	@Override
	public ParsedStatement transform(ParsedStatement stmt) {
		InformationSchemaVisitor visitor = new InformationSchemaVisitor();
		try {
			stmt.getNode().visit(visitor);
			if (visitor.isComplete()) {
				new TableFilterRewriter(visitor.getTableRef(), visitor.getSchemaRef(), visitor.getStatement()).rewriteQuery(stmt);
			}
		} catch (Exception e) {
			if (this.context != null) {
				this.context.log(2, this.catalogName, StringHelper.exceptionText(e));
			}
		}

		return this.parent != null ? this.parent.transform(stmt) : stmt;
	}

	class TableFilterRewriter extends RewritingVisitor {
		private final Value tableName;
		private final Value schemaName;
		private final TableReference tableSource;

		public TableFilterRewriter(Value tableName, Value schemaName, TableReference tableSource2) {
			this.tableName = tableName;
			this.schemaName = schemaName;
			this.tableSource = tableSource2;
		}

		@Override
		protected JoinSpec rewriteJoin(JoinSpec node) throws Exception {
			Query stmt = node.getTable().getSubquery();
			// The subquery is cast to SelectQuery, so only that kind can take the added WHERE.
			if (stmt != null) {
				((SelectQuery) stmt).addWhere(new LogicalExpression(new ComparisonCondition(new ParameterExpression("TABLE_NAME"), CompareOperator.EQUAL, new ValueExpression(this.tableName)), LogicalOperator.And, new ComparisonCondition(new ParameterExpression("TABLE_SCHEMA"), CompareOperator.EQUAL, new ValueExpression(this.schemaName))));
			}

			LogicalExpression cond = new LogicalExpression(new ComparisonCondition(new ParameterExpression(new TableReference(this.tableSource.getAlias()), "TABLE_NAME"), CompareOperator.EQUAL, new ValueExpression(this.tableName)), LogicalOperator.And, new ComparisonCondition(new ParameterExpression(new TableReference(this.tableSource.getAlias()), "TABLE_SCHEMA"), CompareOperator.EQUAL, new ValueExpression(this.schemaName)));

			if (node.getCondition() != null) {
				cond = new LogicalExpression(node.getCondition(), LogicalOperator.And, cond);
			}

			return new JoinSpec(node.getType(), node.getTable(), cond);
		}

		@Override
		protected AbstractExpression rewriteCondition(AbstractExpression node) throws Exception {
			return super.rewriteCondition(node);
		}
	}
}
