package WelveVex;

/**
 * Connection operations covering metadata lookups, statement preparation and execution, and
 * transactions.
 */
public interface ConnectionFacade {
  /**
   * getParent3 returning null ends walks up the connection chain.
   */
  ConnectionFacade getParent3() throws Exception;

  int getFetchSize() throws Exception;

  boolean isClosed() throws Exception;

  NameList[] getCatalogs2() throws Exception;

  SchemaDescriptor[] getTables2(String catalog) throws Exception;

  TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception;

  ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception;

  PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception;

  /**
   * The type value is 1 for imported keys and 2 for exported keys, as ForeignKeysTable uses it.
   */
  ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int type) throws Exception;

  ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception;

  LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception;

  ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception;

  CdcReader prepareQuery(Binding metadata) throws Exception;

  /**
   * Same as prepareQuery.
   */
  default CdcReader prepare(Binding binding) throws Exception {
    return prepareQuery(binding);
  }

  ResultMetadata executeQuery(CdcReader reader) throws Exception;

  /**
   * The reader comes from prepareQuery; release frees it afterwards.
   */
  ResultSet2 executeStatement(CdcReader reader, ParamList params, int flags) throws Exception;

  /**
   * Same as executeStatement.
   */
  default ResultSet2 execute(CdcReader reader, ParamList params, int flags) throws Exception {
    return executeStatement(reader, params, flags);
  }

  void begin() throws Exception;

  void commit() throws Exception;

  void rollback() throws Exception;

  void close() throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void flush() throws Exception;

  void open() throws Exception;

  void disconnect() throws Exception;

  void setTimeout(int timeout) throws Exception;

  void release(CdcReader reader) throws Exception;

  /**
   * Whether each statement commits on its own. A connection that keeps no such flag asks the
   * connection it sits on; with none, statements commit on their own.
   */
  default boolean getAutoCommit() throws Exception {
    ConnectionFacade parent = getParent3();
    return parent != null && parent != this ? parent.getAutoCommit() : true;
  }

  /**
   * Checks that the source can be reached; a connection that checks nothing itself asks the
   * connection it sits on, if any.
   */
  default void testConnection() throws Exception {
    ConnectionFacade parent = getParent3();
    if (parent != null && parent != this) {
      parent.testConnection();
    }
  }

  /**
   * Clears the warnings of the connection it sits on, if any.
   */
  default void clearWarnings() throws Exception {
    ConnectionFacade parent = getParent3();
    if (parent != null && parent != this) {
      parent.clearWarnings();
    }
  }

  /**
   * The transaction isolation level. A connection that keeps none asks the connection it sits on;
   * -1 means unknown.
   */
  default int getTransactionIsolation() throws Exception {
    ConnectionFacade parent = getParent3();
    return parent != null && parent != this ? parent.getTransactionIsolation() : -1;
  }

  /**
   * Sets the transaction isolation level on the connection this one sits on, if any.
   */
  default void setTransactionIsolation(int level) throws Exception {
    ConnectionFacade parent = getParent3();
    if (parent != null && parent != this) {
      parent.setTransactionIsolation(level);
    }
  }
}
