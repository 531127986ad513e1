package WelveVex;

/**
 * Resolves a value or an alias for a column named by catalog, schema, table and column.
 */
interface ValueResolver2 {
	Object resolveValue(String catalog, String schema, String table,
			String column) throws Exception;

	Object resolveAlias(String catalog, String schema, String table,
			String column) throws Exception;

}
