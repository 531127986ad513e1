/*
 * Collects a table name and a schema name from the equality conditions of a WHERE clause that a
 * caller walks this visitor over. Only the AbstractExpression visit does any work. It looks at
 * ComparisonCondition nodes whose left side is a ParameterExpression and whose right side is a
 * constructed string value, and it picks the target field by the condition's column name. Which
 * column names count depends on the catalog name given at construction, compared without case. A
 * later match overwrites an earlier one, and the getters return null when nothing matched.
 */
package WelveVex;

/**
 * A helper class for retrieving the "table name" out of a WHERE clause.
 *
 */
final class TableInfoVisitor implements Visitor
{
	private String schemaName;
	private String tableName;
	/**
	 * Empty by default, so with the no-argument constructor only TABLE_NAME and TABLE_SCHEMA are
	 * matched.
	 */
	private final String catalogName;

	public TableInfoVisitor() {
		this.catalogName = "";
	}

	public TableInfoVisitor(String catalogName) {
		this.catalogName = catalogName;
	}

	/**
	 * Table references, statements and named nodes carry nothing to capture, so these visits do
	 * nothing.
	 */
	@Override
    public void visit(TableReference nodeName) throws DatabaseException {
		// nothing to do
	}

	@Override
    public void visit(StatementNode node) throws DatabaseException {
		// nothing to do on this type of node.
		return;
	}

	@Override
    public void visit(NamedNode node) throws DatabaseException {
		// nothing to do on this node.
		return;
	}

	/**
	 * here is the core of this visitor. we will capture the table name and schema name out of the visited expressions
	 */
	@Override
    public void visit(AbstractExpression expressionBase1) throws DatabaseException {
		// Anything other than a comparison, and any comparison other than EQUAL, is skipped.
		if (!(expressionBase1 instanceof ComparisonCondition)) {
		} else {
			ComparisonCondition boolExpr = (ComparisonCondition) expressionBase1;
			// we are only checking equality expressions here
			if (boolExpr.getOperator() != CompareOperator.EQUAL) {
			} else if ((boolExpr.getLeft() instanceof ParameterExpression) &&
					(boolExpr.getRight().isConstructed()) &&
					(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
					(StringUtils2.equalsIgnoreCase("TABLE_NAME", boolExpr.getColumnName()))) {
				// TABLE_NAME and TABLE_SCHEMA match under every catalog and are tested first, e.g.
				// TABLE_SCHEMA = 'sales' sets the schema to sales whatever the catalog name.
				this.tableName = boolExpr.getRight().getTagValue().getString("");
			} else if ((boolExpr.getLeft() instanceof ParameterExpression) &&
					(boolExpr.getRight().isConstructed()) &&
					(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
					(StringUtils2.equalsIgnoreCase("TABLE_SCHEMA", boolExpr.getColumnName()))) {
				this.schemaName = boolExpr.getRight().getTagValue().getString("");
			} else if (StringUtils2.equalsIgnoreCase(this.catalogName, "KEY_COLUMN_USAGE")) {
				// Under KEY_COLUMN_USAGE, both REFERENCED_TABLE_SCHEMA and CONSTRAINT_SCHEMA set
				// the schema, so whichever is visited last wins; REFERENCED_TABLE_NAME sets the
				// table.
				if ((boolExpr.getLeft() instanceof ParameterExpression) &&
						(boolExpr.getRight().isConstructed()) &&
						(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
						(StringUtils2.equalsIgnoreCase("REFERENCED_TABLE_SCHEMA", boolExpr.getColumnName()))) {
					this.schemaName = boolExpr.getRight().getTagValue().getString("");
				} else if ((boolExpr.getLeft() instanceof ParameterExpression) &&
						(boolExpr.getRight().isConstructed()) &&
						(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
						(StringUtils2.equalsIgnoreCase("REFERENCED_TABLE_NAME", boolExpr.getColumnName()))) {
					this.tableName = boolExpr.getRight().getTagValue().getString("");
				} else if ((boolExpr.getLeft() instanceof ParameterExpression) &&
						(boolExpr.getRight().isConstructed()) &&
						(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
						(StringUtils2.equalsIgnoreCase("CONSTRAINT_SCHEMA", boolExpr.getColumnName()))) {
					this.schemaName = boolExpr.getRight().getTagValue().getString("");
				}
			} else if (StringUtils2.equalsIgnoreCase(this.catalogName, "ROUTINES") &&
					(boolExpr.getLeft() instanceof ParameterExpression) &&
					(boolExpr.getRight().isConstructed()) &&
					(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
					(StringUtils2.equalsIgnoreCase("ROUTINE_SCHEMA", boolExpr.getColumnName()))) {
				// Under ROUTINES only ROUTINE_SCHEMA is taken, and no column sets the table name.
				this.schemaName = boolExpr.getRight().getTagValue().getString("");
			} else if (StringUtils2.equalsIgnoreCase(this.catalogName, "PARAMETERS")) {
				if ((boolExpr.getLeft() instanceof ParameterExpression) &&
						(boolExpr.getRight().isConstructed()) &&
						(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
						(StringUtils2.equalsIgnoreCase("SPECIFIC_SCHEMA", boolExpr.getColumnName()))) {
					// Under PARAMETERS, SPECIFIC_SCHEMA gives the schema and the routine's
					// SPECIFIC_NAME is stored as the table name.
					this.schemaName = boolExpr.getRight().getTagValue().getString("");
				} else if ((boolExpr.getLeft() instanceof ParameterExpression) &&
						(boolExpr.getRight().isConstructed()) &&
						(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
						(StringUtils2.equalsIgnoreCase("SPECIFIC_NAME", boolExpr.getColumnName()))) {
					this.tableName = boolExpr.getRight().getTagValue().getString("");
				}
			} else if (StringUtils2.equalsIgnoreCase(this.catalogName, "proc") &&
					(boolExpr.getLeft() instanceof ParameterExpression) &&
					(boolExpr.getRight().isConstructed()) &&
					(boolExpr.getRight().getTagValue().getKind() == ValueType.STRING) &&
					(StringUtils2.equalsIgnoreCase("db", boolExpr.getColumnName()))) {
				// Under proc, the db column gives the schema.
				this.schemaName = boolExpr.getRight().getTagValue().getString("");
			}
		}
	}

	/**
	 * Null until a matching condition has been visited.
	 */
	public String getSchemaName() {
		return this.schemaName;
	}

	public String getTableName() {
		return this.tableName;
	}
}
