/*
 * Gathers, across visits to a statement tree, the parts of an INFORMATION_SCHEMA lookup: the outer
 * table reference and its nested query, plus the values compared against the TABLE_NAME and
 * TABLE_SCHEMA columns. Each visit sets its own fields, so calls may come in any order, and a
 * later match overwrites an earlier one. isComplete tells the caller when all four have been
 * found.
 */
package WelveVex;

final class InformationSchemaVisitor implements Visitor {
	private static final String SCHEMA_COLUMN_NAME = "TABLE_SCHEMA";

	private static final String TABLE_COLUMN_NAME = "TABLE_NAME";

	private Value schemaRef;

	private Value tableRef;

	private TableReference statement;

	private Query fromRef;

	@Override
	public void visit(TableReference statement) throws DatabaseException {
		if (!StringUtil2.equalsIgnoreCase("INFORMATION_SCHEMA", statement.getSchema())) {
			return;
		}
		if (!statement.hasCondition()) {
			return;
		}
		final TableReference rootTable = statement.getCondition().getRootTable();
		if (!rootTable.hasNested()) {
			return;
		}
		final Query nested = rootTable.getNested();
		final TableReference parent = nested.getParent();
		if (!StringUtil2.equalsIgnoreCase("INFORMATION_SCHEMA", parent.getSchema())) {
			return;
		}
		// Both references must name INFORMATION_SCHEMA, ignoring case, and the parent must be
		// simple; otherwise nothing is recorded.
		if (parent.isSimple()) {
			this.statement = statement;
			this.fromRef = nested;
		}
	}

	@Override
	public void visit(StatementNode transaction) throws DatabaseException {
		// ignored
	}

	@Override
	public void visit(NamedNode comment) throws DatabaseException {
		// Ignored
	}

	@Override
	public void visit(AbstractExpression condition) throws DatabaseException {
		if (!(condition instanceof ComparisonCondition)) {
			return;
		}
		final ComparisonCondition binary = (ComparisonCondition) condition;
		// Only comparisons whose right side reports isConstructed count; a column matching neither
		// name is ignored.
		if (StringUtil2.equalsIgnoreCase(TABLE_COLUMN_NAME, binary.getColumnName())
				&& (binary.getRight().isConstructed())) {
			this.tableRef = binary.getRight().getTagValue();
			return;
		}
		if (StringUtil2.equalsIgnoreCase(SCHEMA_COLUMN_NAME, binary.getColumnName())
				&& (binary.getRight().isConstructed())) {
			this.schemaRef = binary.getRight().getTagValue();
			return;
		}
	}

	public boolean isComplete() {
		if ((this.statement == null) || (this.fromRef == null) || (this.tableRef == null) || (this.schemaRef == null)) {
			return false;
		}
		return true;
	}

	public Value getTableRef() {
		return this.tableRef;
	}

	public Value getSchemaRef() {
		return this.schemaRef;
	}

	public TableReference getStatement() {
		return this.statement;
	}
}
