package WelveVex;

/**
 * Connection that forwards every call to the connection it wraps. Subclasses override the calls
 * they change (logging, caching, views, rewriting) and leave the rest to the delegate.
 */
public class DelegatingConnection2 implements ConnectionFacade {

  /** Connection the calls are forwarded to; getParent3 returns it. */
  protected ConnectionFacade delegate;

  /** Settings of the connection that owns this one, when it was made from them. */
  protected ConnectionProperties properties;

  /** Session that owns this connection, when it was made from one. */
  protected SessionContext session;

  public DelegatingConnection2(ConnectionProperties properties, ConnectionFacade delegate) {
    this.properties = properties;
    this.delegate = delegate;
  }

  public DelegatingConnection2(SessionContext session, ConnectionFacade delegate) {
    this.session = session;
    this.delegate = delegate;
  }

  @Override
  public ConnectionFacade getParent3() throws Exception {
    return this.delegate;
  }

  @Override
  public int getFetchSize() throws Exception {
    return this.delegate.getFetchSize();
  }

  @Override
  public boolean isClosed() throws Exception {
    return this.delegate.isClosed();
  }

  @Override
  public NameList[] getCatalogs2() throws Exception {
    return this.delegate.getCatalogs2();
  }

  @Override
  public SchemaDescriptor[] getTables2(String catalog) throws Exception {
    return this.delegate.getTables2(catalog);
  }

  @Override
  public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
    return this.delegate.getProcedures2(catalog, schema, table, types);
  }

  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
    return this.delegate.getColumns2(catalog, schema, table);
  }

  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
    return this.delegate.getIndexes3(catalog, schema, table);
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int type) throws Exception {
    return this.delegate.getForeignKeys2(catalog, schema, table, type);
  }

  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
    return this.delegate.getPrimaryKeys2(catalog, schema, table);
  }

  @Override
  public LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception {
    return this.delegate.fetchProcedures(catalog, schema, table);
  }

  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
    return this.delegate.fetchProcedureParameters(catalog, schema, table);
  }

  @Override
  public CdcReader prepareQuery(Binding metadata) throws Exception {
    return this.delegate.prepareQuery(metadata);
  }

  @Override
  public ResultMetadata executeQuery(CdcReader reader) throws Exception {
    return this.delegate.executeQuery(reader);
  }

  @Override
  public ResultSet2 executeStatement(CdcReader reader, ParamList params, int flags) throws Exception {
    return this.delegate.executeStatement(reader, params, flags);
  }

  @Override
  public void begin() throws Exception {
    this.delegate.begin();
  }

  @Override
  public void commit() throws Exception {
    this.delegate.commit();
  }

  @Override
  public void rollback() throws Exception {
    this.delegate.rollback();
  }

  @Override
  public void close() throws Exception {
    this.delegate.close();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    this.delegate.setAutoCommit(autoCommit);
  }

  @Override
  public void flush() throws Exception {
    this.delegate.flush();
  }

  @Override
  public void open() throws Exception {
    this.delegate.open();
  }

  @Override
  public void disconnect() throws Exception {
    this.delegate.disconnect();
  }

  @Override
  public void setTimeout(int timeout) throws Exception {
    this.delegate.setTimeout(timeout);
  }

  @Override
  public void release(CdcReader reader) throws Exception {
    this.delegate.release(reader);
  }
}
