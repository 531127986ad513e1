/*
 * Collects the distinct qualifier names of the simple tables in a parsed statement, taking each
 * table's catalog or else its schema, and caches the array on first request.
 */
package WelveVex;

import java.util.ArrayList;

final class TableNameResolver
{
	private ParsedStatement source;
	private String[] names;

	public TableNameResolver(final ParsedStatement source) {
		this.source = source;
	}

	public String[] getNames() {
		// Any computed array, even an empty one, is reused, so later changes to the statement are
		// not seen.
		if (this.names != null) {
			return this.names;
		}
		this.names = extractNames(this.source);
		return this.names;
	}

	private static String[] extractNames(final ParsedStatement parsedStatement) {
		if (parsedStatement.getNode() == null) {
			return new String[0];
		}
		CloneableArrayList<TableReference> list = new CloneableArrayList<TableReference>();
		try {
			// If collection throws, the initial empty list remains and an empty array is returned.
			list = ColumnCollector3.collect(parsedStatement.getNode(), new TableNameFilter());
		}
		catch (Exception ex) {}
		if (list.size() == 0) {
			return new String[0];
		}
		final ArrayList<String> names = new ArrayList<String>();
		for (final TableReference tableName : list) {
			// The filter admits only tables with a catalog or schema, so name is never null.
			final String name = (tableName.getCatalog() != null) ? tableName.getCatalog() : tableName.getSchema();
			boolean found = false;
			// The linear duplicate check keeps first-seen order.
			for (final String existing : names) {
				if (StringUtils2.equalsSafe(existing, name)) {
					found = true;
					break;
				}
			}
			if (found) {
				continue;
			}
			names.add(name);
		}
		return names.toArray(new String[0]);
	}

	static class TableNameFilter implements RefPolicy {
		@Override
		public TableReference createEntry(final TableReference tableName, final TableKind tableKind) {
			return new TableReference(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), tableName.getAlias());
		}
		
		@Override
		public boolean shouldCollect(final TableReference tableName, final TableKind tableKind) {
			return TableKind.SimpleTable == tableKind && (tableName.getSchema() != null || tableName.getCatalog() != null);
		}
		
		@Override
		public boolean shouldDescend(final TableReference tableName, final TableKind tableKind) {
			return true;
		}
	}
}
