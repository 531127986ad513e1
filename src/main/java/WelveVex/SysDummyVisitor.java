/*
 * Walks query nodes, visiting both sides of composite sources. For each SelectQuery it first
 * visits the clauses with an error-collecting visitor, then, if no first table is set, sets one
 * built from the static catalog, schema and table names.
 */
package WelveVex;

import java.util.List;

final class SysDummyVisitor extends ChainedVisitor {
	/**
	 * These names are static and mutable, so changing them affects every instance.
	 */
	public static String dummyTableName = "SYSDUMMY1";
	public static String schemaName = "SYSIBM";
	public static String catalogName = null;

	public SysDummyVisitor(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(StatementNode node, Criteria criteria) throws Exception {
		if (node instanceof Query == false) return;

		if (node instanceof CompositeSource) {
			this.visit(((CompositeSource)node).getLeft(), criteria);
			this.visit(((CompositeSource)node).getRight(), criteria);
		}
		else {
			SelectQuery sq = (SelectQuery) node;

			// Descend clauses.
			sq.visit(new ErrorCollectingVisitor3(this, this.errors, criteria));

			// Queries that already name a table are kept as they are, but their clauses have still
			// been visited first.
			if (sq.getFirstTable() != null) {
				return;
			}

			// Create dummy table.
			sq.setFirstTable(new TableReference(catalogName, schemaName, dummyTableName));
		}
	}
}
