package WelveVex;

import java.util.Hashtable;

/**
 * Non-live metadata
 *
 *
 */
class CachingConnection extends AbstractMetadata
{

  private MetadataProvider delegate;  // original metadata object
  /**
   * Keyed by buildKey(catalog, schema, name), plus the requested column names joined with NUL when
   * that list is non-empty.
   */
  private Hashtable<String, TableInfo2[]> resultCache;   // cached metadata
  private Object cacheLock = new Object();  // concurrent access to metadata
  /**
   * Keyed by buildKey(catalog, schema, name) alone; holds column lists from listColumns and index
   * lists from setIndexesOf.
   */
  private Hashtable<String, ColumnInfo2[]> tableCache;

  public CachingConnection(MetadataProvider delegate, Connection2 connection)
  {
    super(connection);
    this.delegate = delegate;
    this.resultCache = new Hashtable<String, TableInfo2[]>();
    this.tableCache = new Hashtable<String, ColumnInfo2[]>();
  }

  @Override
  public void init() throws Exception
  {
    ((AbstractMetadata)delegate).init();
  }

  @Override
  public void close() throws Exception
  {
    // Only tableCache is cleared; procedure results in resultCache survive close.
    synchronized (cacheLock)
    {
      tableCache.clear();
      if(delegate instanceof AbstractMetadata)
        ((AbstractMetadata)delegate).close();
    }
  }

  @Override
  public void fetchRows(String p1, String p2, String p3, String p4, String p5) throws Exception
  {
    if(delegate instanceof AbstractMetadata)
      ((AbstractMetadata)delegate).fetchRows(p1, p2, p3, p4, p5);
  }

  @Override
  public void closeStatements() throws Exception
  {
    if(delegate instanceof AbstractMetadata)
      ((AbstractMetadata)delegate).closeStatements();
  }

  @Override
  public NameList[] listCatalogs() throws Exception
  {
    return delegate.listCatalogs();
  }

  @Override
  public SchemaDescriptor[] listSchemas(String catalog) throws Exception
  {
    return delegate.listSchemas(catalog);
  }

  @Override
  public TableInfo2[] listProcedures(String catalog, String schema, String name, String[] columns) throws Exception
  {
    // check if cache contains metadata;
    // if absent, load it from the delegate and cache it
    TableInfo2[] procedures = null;
    synchronized (cacheLock)
    {
      // Lookup and load happen under one lock, so two callers asking for the same key load it only
      // once. A null result from the delegate is not cached and is asked for again on the next
      // call.
      procedures = lookupResult(catalog, schema, name, columns);
      if (procedures == null)
      {
        procedures = delegate.listProcedures(catalog, schema, name, columns);
        cacheResult(catalog, schema, name, columns, procedures);
      }
    }
    return procedures;
  }

  @Override
  public LookupSpec[] listTables(String catalog, String schema, String name) throws Exception
  {
    return delegate.listTables(catalog, schema, name);
  }

  @Override
  public ColumnInfo2[] listColumns(String catalog, String schema, String name) throws Exception
  {
    ColumnInfo2[] columns = null;
    synchronized (cacheLock)
    {
      columns = lookupTables(catalog, schema, name);
      // An empty array counts as a miss, so tables with no columns are fetched from the delegate
      // on every call.
      if (columns == null || columns.length == 0)
      {
        columns = delegate.listColumns(catalog, schema, name);
        cacheTables(catalog, schema, name, columns);
      }
      // A null from the delegate is returned but not cached by cacheTables.
      return columns;
    }
  }

  @Override
  public ProcedureParamInfo[] listIndexes(String catalog, String schema, String name) throws Exception
  {
    return delegate.listIndexes(catalog, schema, name);
  }

  @Override
  public ImmutableCatalogEntry[] listPrimaryKeys(String catalog, String schema, String name) throws Exception
  {
    return delegate.listPrimaryKeys(catalog, schema, name);
  }

  @Override
  public PrimaryKeyInfo[] listForeignKeys(String catalog, String schema, String name) throws Exception
  {
    return delegate.listForeignKeys(catalog, schema, name);
  }

  @Override
  public ForeignKeyInfo[] listPrivileges(String catalog, String schema, String name, int columnIndex) throws Exception
  {
    return delegate.listPrivileges(catalog, schema, name, columnIndex);
  }

  @Override
  public void saveCatalogs(NameList[] catalogs) throws Exception
  {
    delegate.saveCatalogs(catalogs);
  }

  @Override
  public void saveSchemas(String catalog, SchemaDescriptor[] schemas) throws Exception
  {
    delegate.saveSchemas(catalog, schemas);
  }

  @Override
  public void saveProcedures(String catalog, String schema, String name, String[] columns, TableInfo2[] procedures) throws Exception
  {
    delegate.saveProcedures(catalog, schema, name, columns, procedures);
  }

  @Override
  public void saveTables(String catalog, String schema, String name, LookupSpec[] tables) throws Exception
  {
    delegate.saveTables(catalog, schema, name, tables);
  }

  @Override
  public void saveColumns(String catalog, String schema, String name, ColumnInfo2[] columns) throws Exception
  {
    delegate.saveColumns(catalog, schema, name, columns);
  }

  @Override
  public void saveIndexes(String catalog, String schema, String name, ProcedureParamInfo[] indexes) throws Exception
  {
    delegate.saveIndexes(catalog, schema, name, indexes);
  }

  @Override
  public void savePrimaryKeys(String catalog, String schema, String name, ImmutableCatalogEntry[] keys) throws Exception
  {
    delegate.savePrimaryKeys(catalog, schema, name, keys);
  }

  @Override
  public void saveForeignKeys(String catalog, String schema, String name, PrimaryKeyInfo[] keys) throws Exception
  {
    delegate.saveForeignKeys(catalog, schema, name, keys);
  }

  @Override
  public void savePrivileges(String catalog, String schema, String name, int index, ForeignKeyInfo[] privileges) throws Exception
  {
    delegate.savePrivileges(catalog, schema, name, index, privileges);
  }

  @Override
  public void addTable(TableInfo2 result2) throws Exception
  {
    // The key must match lookupResult, which appends the joined column list rather than the name;
    // the two match only when the name equals that joined list.
    String key = MetadataCache4.buildKey(result2.getCatalog(), result2.getSchema(), result2.getTable());
    if (!StringUtil2.isEmpty(result2.getName()))
    {
      key += result2.getName();
    }
    synchronized (cacheLock)
    {
      resultCache.put(key, new TableInfo2[] {result2});
    }
    // The delegate is updated outside cacheLock, so a reader can see the cached entry before the
    // delegate has it.
    if(delegate instanceof AbstractMetadata)
      ((AbstractMetadata)delegate).addTable(result2);
  }

  @Override
  public void setIndexesOf(TableReference tableName, ColumnInfo2[] indexes) throws Exception
  {
    // This shares tableCache with listColumns, so a later listColumns on the same table returns
    // these indexes until they are replaced.
    String key = MetadataCache4.buildKey(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
    synchronized (cacheLock)
    {
      tableCache.put(key, indexes);
    }
    if(delegate instanceof AbstractMetadata)
      ((AbstractMetadata)delegate).setIndexesOf(tableName, indexes);
  }

  @Override
  public Object query(String p1, String p2, String p3, String p4) throws Exception
  {
    if(delegate instanceof AbstractMetadata)
      return ((AbstractMetadata)delegate).query(p1, p2, p3, p4);
    // When the delegate cannot answer, the lock object itself is returned as a non-null
    // placeholder.
    return cacheLock;
  }

  @Override
  public Object queryRaw(String p1, String p2, String p3, String p4) throws Exception
  {
    if(delegate instanceof DbMetadataStorage)
      return ((DbMetadataStorage)delegate).fetch(p1, p2, p3, p4);
    return cacheLock;
  }

  @Override
  public long getCount()
  {
    // The delegate count is computed and discarded; this method always returns 0.
    if(delegate instanceof AbstractMetadata)
      ((AbstractMetadata)delegate).getCount();
    return 0;
  }

  /**
   * Must build the same key as lookupResult, otherwise cached procedures are never found.
   */
  private void cacheResult(String catalog, String schema, String name, String[] columns, TableInfo2[] procedures)
  {
    synchronized (cacheLock)
    {
      if (procedures != null)
      {
        String key = MetadataCache4.buildKey(catalog, schema, name);
        if (columns != null)
        {
          if (columns.length > 0)
          {
            // NUL separates the names so that, for example, ["ab","c"] and ["a","bc"] give
            // different keys.
            String columnList = StringUtil2.join("\0", columns);
            key += columnList;
          }
        }
        resultCache.put(key, procedures);
      }
    }
  }

  private void cacheTables(String catalog, String schema, String name, ColumnInfo2[] columns) throws Exception
  {
    synchronized (cacheLock)
    {
      if (columns != null)
      {
        String key = MetadataCache4.buildKey(catalog, schema, name);
        tableCache.put(key, columns);
      }
    }
  }

  private TableInfo2[] lookupResult(String catalog, String schema, String name, String[] columns)
  {
    // No lock is taken here; callers must hold cacheLock.
    String key = MetadataCache4.buildKey(catalog, schema, name);
    if (columns != null)
    {
      if (columns.length > 0)
      {
        String columnList = StringUtil2.join("\0", columns);
        key += columnList;
      }
    }
    if (resultCache.containsKey(key))
    {
      return resultCache.get(key);
    }
    return null;
  }

  private ColumnInfo2[] lookupTables(String catalog, String schema, String name)
  {
    String key = MetadataCache4.buildKey(catalog, schema, name);
    if (tableCache.containsKey(key))
    {
      return tableCache.get(key);
    }
    return null;
  }

}
