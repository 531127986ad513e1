/*
 * Exposes views as tables of a metadata provider. Subclasses fill columnNames with view names and
 * viewQueries with their SQL through loadSchema, which every lookup calls first. listTables
 * resolves a view's columns by running its query for at most one row, and caches them by view
 * position. fetchRows replaces a reference to a view with a nested select parsed from the view's
 * query. The privilege and existence checks go to applyChange with an operation code. A view query
 * must parse as a select and may not refer to other views.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

abstract class ViewDataSource extends MetadataProvider2
{
  /**
   * Operation codes. hasPrivilege, checkPrivilege and exists pass the matching literals 0, 1 and 2
   * to applyChange rather than these names.
   */
  protected static final int OP_INSERT = 0;
  
  protected static final int OP_UPDATE = 1;
  
  protected static final int OP_DELETE = 2;
  
  protected CDataConnection context;
  
  protected String schemaName;
  /**
   * Parallel arrays: position i in columnNames names the view whose SQL is viewQueries[i] and
   * whose resolved columns are cached in columnCache[i].
   */
  protected String[] columnNames;
  protected String[] viewQueries;
  protected ColumnInfo2[][] columnCache;
  /**
   * Returned by isSupported. Nothing in this class sets it, so subclasses decide its value.
   */
  protected boolean initialized;
  
  public ViewDataSource(CDataConnection context)
  {
    this.context = context;
  }
  
  @Override
  public void setCatalog(String schemaName)
  {
    this.schemaName = schemaName;
  }
  
  @Override
  public String[] listSchemas(String schemaPattern) throws Exception
  {
    loadSchema();
    // Returns the whole list of view names once the schema is loaded.
    return columnNames;
  }
  
  @Override
  public ColumnInfo2[] listTables(String catalogName, String schemaName, String tablePattern) throws Exception
  {
    loadSchema();
    // An empty pattern, a schema that does not match this source's schema, or a name that is not a
    // view all give null rather than an empty array.
    if (StringUtils2.isNullOrEmpty(tablePattern)) return null;
    if (!StringUtils2.matchesPattern(schemaName, this.schemaName)) { return null;
    }
    int idx = StringUtils2.indexOfString(columnNames, tablePattern);
    if (idx < 0) return null;
    // The cache is allocated on first use, with one slot per view known at that moment.
    if (columnCache == null) {
      columnCache = new ColumnInfo2[columnNames.length][];
    }
    ColumnInfo2[] result = columnCache[idx];
    
    // columns of a view are resolved once and cached by view index
    if (result == null) {
      ColumnInfo2[] cols = queryViewColumns(viewQueries[idx]);
      result = new ColumnInfo2[cols.length];
      // When the identifier quoter reports lower case, the catalog, schema, view name and each
      // column name are passed through normalizeCase before they are copied into the result.
      boolean normalizeNames = context.getIdentifierQuoter().isLowerCase();
      String qualifier = catalogName;
      String owner = schemaName;
      String tableName = tablePattern;
      if (normalizeNames) {
        qualifier = StringUtils2.normalizeCase(qualifier);
        owner = StringUtils2.normalizeCase(owner);
        tableName = StringUtils2.normalizeCase(tableName);
      }
      for (int i = 0; i < cols.length; i++) {
        ColumnInfo2 col = cols[i];
        String columnName = col.getColumnName();
        if (normalizeNames) {
          columnName = StringUtils2.normalizeCase(columnName);
        }
        // Each copy takes the requested catalog, schema and view name in place of the query's own
        // table naming, passing the view name and the column name twice each. Type, size,
        // nullability and the other attributes come from the query result.
        result[i] = ColumnInfo2.copyWithNames(col, col.getCatalog(), qualifier, owner, tableName, tableName, columnName, columnName, col.getDataType(), col.getTypeName(), col.getColumnSize(), col.getBufferLength(), col.getDecimalDigits(), col.getNumPrecRadix(), col.getNullable(), col.getRemarks(), col.getColumnDef(), col.getSqlDataType(), col.getSqlDatetimeSub(), col.getCharOctetLength(), col.getOrdinalPosition(), col.getIsNullable());
      }
      columnCache[idx] = result;
    }
    return result;
  }
  
  @Override
  public TableReference fetchRows(TableReference table, boolean all) throws Exception
  {
    loadSchema();
    // With all set, the schema check is skipped. Otherwise the reference is rewritten only when
    // its schema matches this source's schema.
    if ((all) || (StringUtils2.matchesPattern(table.getSchema(), schemaName)))
    {
      int idx = StringUtils2.indexOfString(columnNames, table.getTable());
      if (idx >= 0) {
        ParsedStatement stmt = parseViewQuery(viewQueries[idx]);
        
        // The new reference keeps the caller's catalog, schema, alias, condition, parent and
        // settings, and gets the view's select as its query. Its table name gets a prefix: a
        // reference to view Sales becomes NESTED_QUERYSales. Any reference that is not a view is
        // returned unchanged.
        return new TableReference(table.getCatalog(), table.getSchema(), "NESTED_QUERY" + table.getTable(), table.getAlias(), table.getCondition(), table.getParent(), stmt.asSelect(), table.getSource(), table.getTypeInfo(), table.getSettings());
      }
    }
    return table;
  }
  
  @Override
  public boolean isSupported() {
    return initialized;
  }
  
  @Override
  public boolean hasPrivilege(String name, Query q) throws Exception {
    // Code 0 here, 1 for checkPrivilege and 2 for exists, which passes a null query. What each
    // code does is up to the subclass's applyChange.
    return applyChange(0, name, q);
  }
  
  @Override
  public boolean checkPrivilege(String name, Query q) throws Exception {
    return applyChange(1, name, q);
  }
  
  @Override
  public boolean exists(String name) throws Exception {
    return applyChange(2, name, null);
  }
  
  public void execute() throws Exception {}
  
  protected abstract void loadSchema()
    throws Exception;
  
  protected abstract boolean applyChange(int operation, String name, Query query)
    throws Exception;
  
  private ColumnInfo2[] queryViewColumns(String viewQuery)
    throws Exception
  {
    ResultSet2 rs = null;
    CachingSelectStatement stmt = null;
    ParsedStatement query = parseViewQuery(viewQuery);
    List<MetadataProvider2> metadataSourceList = new ArrayList();
    metadataSourceList.add(this);
    // This source is the only metadata provider given to the checker, so a view query that refers
    // to another of its views is rejected before it runs.
    ViewReferenceChecker checker = new ViewReferenceChecker(true, true);
    checker.check(metadataSourceList, query);
    if (checker.hasViolations())
    {
      throw Messages3.createError("CustomizedSchemaDataContext", "The query \"{0}\" is an invalid user defined view's query. The query contains other user defined views.", new Object[] { viewQuery });
    }
    
    try
    {
      stmt = new CachingSelectStatement();
      stmt.setConnection(context);
      stmt.setQuery(query);
      // Only the column description is needed, so at most one row is fetched.
      stmt.setMaxRows(1);
      stmt.prepare();
      stmt.setFlags(2);
      rs = stmt.execute(new ParamList());
      return rs.getColumns();
    } catch (DatabaseException e) {
      // Database errors are wrapped in a view-specific message that keeps the cause; other
      // exceptions propagate unchanged.
      throw Messages3.createError("CustomizedSchemaDataContext", "Retrieving view columns failed.", e, new Object[0]);
    }
    finally
    {
      // The result set is closed before the statement, on success and on failure alike.
      if (rs != null) rs.close();
      if (stmt != null) stmt.close();
    }
  }
  
  private ParsedStatement parseViewQuery(String viewQuery) throws Exception
  {
    // Three checks in order: a null query, a parse error recorded in the statement's error field,
    // and a statement that is not a select. Each raises a ViewDefinition error, and the last two
    // quote the SQL.
    if (viewQuery == null) {
      throw Messages3.createError("ViewDefinition", "The defined query is null.", new Object[0]);
    }
    ParsedStatement stmt = ParsedStatement.parse(viewQuery);
    if (stmt.error != null) {
      throw Messages3.createError("ViewDefinition", "Invalid view query. Query:{0}, Error:{1}", new Object[] { stmt.getSql(), StringUtils2.messageOf(stmt.error) });
    }

    if (stmt.asSelect() == null) {
      throw Messages3.createError("ViewDefinition", "The view query must be a select query. Query:{0}.", new Object[] { stmt.getSql() });
    }

    return stmt;
  }
}
