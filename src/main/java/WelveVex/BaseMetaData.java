package WelveVex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Hashtable;
import java.util.List;

/**
 * The base of the connections that stand in front of another one (the OAuth sign-in, the scripted
 * metadata): it keeps the session and the connection it hands calls on to, and hands on every
 * call that a subclass does not take over itself. A missing delegate counts as closed and gives
 * no rows.
 */
public abstract class BaseMetaData implements ConnectionFacade {

  /**
   * A metadata scope of the running thread: values that the calls made inside it share. Scopes
   * nest; getCurrent gives the innermost one, or null outside any.
   */
  public static class D {
    private static final ThreadLocal<Deque<D>> SCOPES = new ThreadLocal<Deque<D>>() {
      @Override
      protected Deque<D> initialValue() {
        return new ArrayDeque<D>();
      }
    };

    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public static D getCurrent() {
      return SCOPES.get().peek();
    }

    /**
     * Opens a new scope inside the current one and makes it current.
     */
    public static D push() {
      D scope = new D();
      SCOPES.get().push(scope);
      return scope;
    }

    /**
     * Closes the current scope; the one around it becomes current again.
     */
    public static D pop() {
      return SCOPES.get().poll();
    }

    public Object get(String name) {
      return values.get(name);
    }

    public void put(String name, Object value) {
      if (value == null)
        values.remove(name);
      else
        values.put(name, value);
    }
  }

  /** The column size reported for longvarchar columns of the scripts. */
  protected static final int LONG_VARCHAR_SIZE = Integer.MAX_VALUE;

  protected SessionContext session;
  protected ConnectionFacade delegate;
  /** The settings of the session, as the cursors read them. */
  public final ConnectionProperties settings;

  public BaseMetaData(SessionContext session, ConnectionFacade delegate) {
    this.session = session;
    this.delegate = delegate;
    this.settings = session;
  }

  public SessionContext getSession() {
    return session;
  }

  @Override
  public ConnectionFacade getParent3() throws Exception {
    return delegate;
  }

  @Override
  public int getFetchSize() throws Exception {
    return delegate != null ? delegate.getFetchSize() : 0;
  }

  @Override
  public boolean isClosed() throws Exception {
    return delegate != null ? delegate.isClosed() : true;
  }

  @Override
  public NameList[] getCatalogs2() throws Exception {
    return delegate != null ? delegate.getCatalogs2() : new NameList[0];
  }

  @Override
  public SchemaDescriptor[] getTables2(String catalog) throws Exception {
    return delegate != null ? delegate.getTables2(catalog) : new SchemaDescriptor[0];
  }

  @Override
  public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
    return delegate != null ? delegate.getProcedures2(catalog, schema, table, types) : new TableInfo2[0];
  }

  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
    return delegate != null ? delegate.getColumns2(catalog, schema, table) : new ColumnInfo2[0];
  }

  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
    return delegate != null ? delegate.getIndexes3(catalog, schema, table) : new PrimaryKeyInfo[0];
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int type) throws Exception {
    return delegate != null ? delegate.getForeignKeys2(catalog, schema, table, type) : new ForeignKeyInfo[0];
  }

  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
    return delegate != null ? delegate.getPrimaryKeys2(catalog, schema, table) : new ImmutableCatalogEntry[0];
  }

  @Override
  public LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception {
    return delegate != null ? delegate.fetchProcedures(catalog, schema, table) : new LookupSpec[0];
  }

  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
    return delegate != null ? delegate.fetchProcedureParameters(catalog, schema, table) : new ProcedureParamInfo[0];
  }

  @Override
  public CdcReader prepareQuery(Binding metadata) throws Exception {
    return delegate != null ? delegate.prepareQuery(metadata) : null;
  }

  @Override
  public ResultMetadata executeQuery(CdcReader reader) throws Exception {
    return delegate != null ? delegate.executeQuery(reader) : null;
  }

  @Override
  public ResultSet2 executeStatement(CdcReader reader, ParamList params, int flags) throws Exception {
    return delegate != null ? delegate.executeStatement(reader, params, flags) : null;
  }

  @Override
  public void begin() throws Exception {
    if (delegate != null)
      delegate.begin();
  }

  @Override
  public void commit() throws Exception {
    if (delegate != null)
      delegate.commit();
  }

  @Override
  public void rollback() throws Exception {
    if (delegate != null)
      delegate.rollback();
  }

  @Override
  public void close() throws Exception {
    if (delegate != null)
      delegate.close();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (delegate != null)
      delegate.setAutoCommit(autoCommit);
  }

  @Override
  public void flush() throws Exception {
    if (delegate != null)
      delegate.flush();
  }

  @Override
  public void open() throws Exception {
    if (delegate != null)
      delegate.open();
  }

  @Override
  public void disconnect() throws Exception {
    if (delegate != null)
      delegate.disconnect();
  }

  @Override
  public void setTimeout(int timeout) throws Exception {
    if (delegate != null)
      delegate.setTimeout(timeout);
  }

  @Override
  public void release(CdcReader reader) throws Exception {
    if (delegate != null)
      delegate.release(reader);
  }

  /**
   * Runs a script for the statement, with the variables as its inputs, and gives the rows it
   * returns as the statement's result: every page the script hands back is read, none for a
   * schema-only run. The columns are those the session reports for the table the statement names;
   * a statement that names none, or a table the session does not know, gets one text column for
   * each value name of its rows, in the order they first appear.
   */
  protected ResultSet2 executeWithScript(CdcReader reader, DataMetadata binding, ParamList params, int flags, String script, Hashtable variables) throws Exception {
    ParsedStatement statement = binding.getPayload();
    boolean readData = binding.getType() == 1 && (statement == null || !Boolean.TRUE.equals(statement.isProcedureCall()));
    CommandRequest request = new CommandRequest(null, binding, params, session.getMaxRows(), script, flags,
        readData ? CallType.CALL_TABLE_DATA : CallType.CALL_OPERATION, variables);
    RecordStore store = new SchemaResolver(session, delegate).execute(request, null);

    List<MetadataTable> rows = new ArrayList<MetadataTable>();
    PagedQuery pages = new PagedQuery(this, (CDataConnection) session, store, variables, reader, binding, script, 0);
    try {
      if (!FlagUtils.isSchemaOnly(flags)) {
        List<MetadataTable> page = pages.fetchPage();
        while (page != null) {
          rows.addAll(page);
          page = pages.hasMorePages() ? pages.fetchPage() : null;
        }
      }
    } finally {
      pages.close();
    }
    return new RowSet2(getScriptColumns(statement, rows), rows, session.getReader());
  }

  /**
   * A cursor over the pages of rows a script returns for the statement, with the variables as the
   * script's inputs, at most maxRows rows (0 or less for the session's limit), and each page in
   * flight waited for queryTimeout seconds (0 or less for the connection's timeout).
   */
  public ResultCursor3 createCursor(CdcReader reader, DataMetadata binding, ParamList params, int queryTimeout, int maxRows, String script, Hashtable variables) throws DatabaseException {
    ParsedStatement statement = binding.getPayload();
    boolean readData = binding.getType() == 1 && (statement == null || !Boolean.TRUE.equals(statement.isProcedureCall()));
    CommandRequest request = new CommandRequest(null, binding, params, maxRows > 0 ? maxRows : session.getMaxRows(), script, 0,
        readData ? CallType.CALL_TABLE_DATA : CallType.CALL_OPERATION, variables);
    RecordStore store = new SchemaResolver(session, delegate).execute(request, null);
    PagedQuery pages = new PagedQuery(this, (CDataConnection) session, store, variables, reader, binding, script, 0);
    pages.setTimeout(queryTimeout);
    return pages;
  }

  private ColumnInfo2[] getScriptColumns(ParsedStatement statement, List<MetadataTable> rows) throws Exception {
    TableReference target = statement == null ? null : statement.getTarget();
    if (target != null && !Boolean.TRUE.equals(statement.isProcedureCall())) {
      ColumnInfo2[] columns = session.getColumnInfos(target.getCatalog(), target.getSchema(), target.getName());
      if (columns != null && columns.length > 0)
        return columns;
    }
    List<String> names = new ArrayList<String>();
    for (MetadataTable row : rows) {
      for (String name : row.getNames()) {
        if (!names.contains(name))
          names.add(name);
      }
    }
    ColumnInfo2[] columns = new ColumnInfo2[names.size()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = new ColumnInfo2(names.get(i), java.sql.Types.VARCHAR, 2000);
    return columns;
  }

  /**
  * The short type name (as JavaTypeMapper.toTypeCode reads it) of a script data type, or null
  * when the data type is not one of them.
  */
  protected String mapTypeName(String dataType) {
    if (dataType == null) {
      return null;
    }

    String name = dataType.trim().toLowerCase();
    if (name.equals("integer")) {
      return "int";
    } else if (name.equals("bool")) {
      return "boolean";
    } else if (name.equals("string") || name.equals("boolean") || name.equals("tinyint") || name.equals("short") || name.equals("int") || name.equals("long") || name.equals("float") || name.equals("double") || name.equals("decimal") || name.equals("date") || name.equals("time") || name.equals("datetime") || name.equals("binary")) {
      return name;
    }

    return null;
  }

  /**
  * The name of the script a request without a table runs: the procedure of a call, else the
  * target or text of the statement.
  */
  protected String resolveObjectName(ParsedStatement stmt, int requestType) throws Exception {
    if (requestType == 4 || stmt.isProcedureCall()) {
      TableReference procedure = stmt.parseProcedure();
      if (procedure != null) {
        return procedure.getTable();
      }
    }

    return stmt.getName();
  }

  /**
  * The input values of a procedure call, by parameter name. A parameter without a name takes
  * the name of the procedure parameter at its position, when the call info is known.
  */
  protected Hashtable resolveParams(DataMetadata metaData, ParamList params, CallableParameterInfo callInfo) throws Exception {
    Hashtable variables = new Hashtable();
    for (int i = 0; params != null && i < params.size(); ++i) {
      ColumnValue param = params.get(i);
      String name = param.getName();
      if (StringUtils2.isEmpty(name) && callInfo != null && i < callInfo.getParamCount()) {
        name = callInfo.getParam(i).getName();
      }

      if (name != null && name.startsWith("@")) {
        name = name.substring(1);
      }

      if (!StringUtils2.isEmpty(name) && param.getValue() != null) {
        variables.put(name, param.getValue());
      }
    }

    return variables;
  }

  /**
   * Passes a page event on to the connection below when it takes such events.
   */
  public void handle(Object value) throws Exception {
    if (delegate instanceof Options2)
      ((Options2) delegate).handle(value);
  }
}
