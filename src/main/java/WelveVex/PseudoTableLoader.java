package WelveVex;

/**
 * Supplies pseudo tables: tables that the data source does not list but that the provider answers
 * itself. The class is named by the PseudoTableProvider option and built with its no-argument
 * constructor; PseudoTableConnection adds its tables and columns to the metadata of the chain.
 */
public interface PseudoTableLoader {

  /**
   * Called once, right after the loader is built, with the connection it serves.
   */
  void init(ProviderConnection connection) throws Exception;

  /**
   * The pseudo tables that match the filters; a null filter matches anything. Never null.
   */
  TableInfo2[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

  /**
   * The columns of the pseudo table, or null when the table is not one of the pseudo tables.
   */
  ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;
}
