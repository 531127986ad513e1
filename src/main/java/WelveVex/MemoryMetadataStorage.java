/*
 * Keeps database metadata (catalogs, schemas, tables, procedures, columns, parameters, keys and
 * indexes) in an in-memory MetadataCache4 held in a static table keyed by the connection's
 * upper-cased catalog, so all instances with the same key read and write one cache. Each list
 * method first asks the cache's isCached for the entry and throws an Expired
 * DriverMessageException when it answers true; otherwise it returns whatever the cache holds,
 * which may be null. Save methods store arrays and, for catalogs, schemas, tables and procedures,
 * record through applyCacheLevel whether a level is fully or partly filled. fetchRows invalidates
 * entries by scope, closeStatements and resetContainers drop every cache, and init and close
 * adjust the cache's reference count. query and queryRaw map type names to lock and monitor
 * objects of the cache.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds no cached data itself; every method resolves the shared cache through getContainer on each
 * call.
 */
class MemoryMetadataStorage extends AbstractMetadata implements MetadataCacheStore, MetadataProvider {
 /**
  * Shared by all instances in the process; resetContainers and closeStatements replace the table
  * rather than clear it, so later lookups start from an empty table.
  */
 private static Hashtable<String, MetadataCache4> containers = new Hashtable<>();
 /**
  * Lifetime handed to each MetadataCache4 this instance creates or refreshes; it is 3600 unless
  * the connection yields a numeric schemacacheduration value.
  */
 private int cacheDuration;
 /**
  * Holds the key of the table whose columns groupColumnsByTable is collecting; being a field, it
  * carries over between calls, so the first column of a new batch is compared with the last key of
  * the previous one.
  */
 private String currentCatalog;
 /**
  * The constructor's source cast to CDataConnection; a source of another Connection2 type throws
  * ClassCastException there.
  */
 protected CDataConnection connection;
 /**
  * May be null; both log helpers skip logging in that case.
  */
 private ErrorSink logger;
 /**
  * Upper-cased catalog name used as the key in containers, so catalog names differing only by case
  * share one cache.
  */
 protected String cacheKey;
 public MemoryMetadataStorage(Connection2 source) {
  super(source);
  // Must be assigned before the two calls below, since both getCacheDuration and getCacheKey read
  // this.connection.
  this.connection = (CDataConnection)source;
  // 3600 is only the fallback used when the connection supplies no usable value.
  this.cacheDuration = this.getCacheDuration(3600);
  // cacheKey is still null here, so getCacheKey derives it from the connection's catalog.
  this.cacheKey = this.getCacheKey();
  this.logger = source.getLogger();
 }
	/**
   * 清空缓存
   *
   */
 static void resetContainers() {
  // Swaps in an empty table; the next getContainer call for any key creates a fresh cache.
  synchronized(containers) {
   containers = new Hashtable<>();
  }
 }
 /**
  * 初始化方法，确保缓存已引用
  * @throws Exception 异常
  */
 @Override
 public void init() throws Exception {
  MetadataCache4 cache;
  synchronized(containers) {
   // Only a cache already registered is acquired; init never creates one, so with no entry for the
   // key the reference count is untouched.
   if (containers.containsKey(this.cacheKey)) {
    cache = containers.get(this.cacheKey);
    cache.acquire();
   }
  }
 }
	/**
   * 使缓存引用减1
   * @throws Exception 异常
   */
 @Override
 public void close() throws Exception {
  MetadataCache4 cache;
  synchronized(containers) {
   // Releases only if a cache is registered under the key; after a reset the new table may not
   // hold it, and then nothing is released.
   if (containers.containsKey(this.cacheKey)) {
    cache = containers.get(this.cacheKey);
    cache.release();
   }
  }
 }
 @Override
 public long getCount() {
  // Always -1; no row count is tracked by this store.
  return -1L;
 }
 @Override
 public void fetchRows(String catalog, String schema, String table, String scope, String objectType) {
  this.log(2, "MemoryMetadataStorage ", "Clear cached object container: {0}, type: {1}, object: {2}.{3}.", new String[]{table, objectType, catalog, schema});
  // Fetching the container also creates it when missing, so every invalidation below has a target.
  MetadataCache4 cache = this.getContainer();
  // ROOT, CATALOG and SCHEMA are compared case-sensitively while TABLE and PROCEDURE are not; any
  // other scope changes nothing beyond the log line.
  if (scope.equals("ROOT")) {
   synchronized(containers) {
    if (containers.containsKey(this.cacheKey)) {
     MetadataCache4 oldCache = containers.get(this.cacheKey);
     // ROOT replaces the registered cache with what withSession returns for this connection and
     // duration; the local cache variable is not used on this path.
     containers.put(this.cacheKey, oldCache.withSession(this.connection, this.cacheDuration));
    }
   }
  } else if (!scope.equals("CATALOG") && !scope.equals("SCHEMA")) {
   // CATALOG and SCHEMA skip this branch and reach the final else, which invalidates catalogs and
   // clears the whole store.
   if (scope.equalsIgnoreCase("TABLE")) {
    if (objectType.equals("COLUMNS")) {
     cache.invalidate(MetadataType.Columns, catalog, schema, table);
    } else if (objectType.equals("INDEXES")) {
     cache.invalidate(MetadataType.Indexes, catalog, schema, table);
    } else if (objectType.equals("PRIMARYKEYS")) {
     cache.invalidate(MetadataType.PrimaryKeys, catalog, schema, table);
    } else if (objectType.equals("IMPORTED_FOREIGNKEYS")) {
     cache.invalidate(MetadataType.ImportedForeignKeys, catalog, schema, table);
    } else if (objectType.equals("EXPORTED_FOREIGNKEYS")) {
     cache.invalidate(MetadataType.ExportedForeignKeys, catalog, schema, table);
    } else if (objectType.equals("*")) {
     cache.invalidate(MetadataType.Columns, catalog, schema, table);
     cache.invalidate(MetadataType.Indexes, catalog, schema, table);
     cache.invalidate(MetadataType.PrimaryKeys, catalog, schema, table);
     cache.invalidate(MetadataType.ImportedForeignKeys, catalog, schema, table);
     cache.invalidate(MetadataType.ExportedForeignKeys, catalog, schema, table);
    }
   } else if (scope.equalsIgnoreCase("PROCEDURE")) {
    // The table argument carries the procedure name for this scope.
    cache.invalidate(MetadataType.SpParameters, catalog, schema, table);
   }
  } else {
   cache.invalidate(MetadataType.Catalogs, null, null, null);
   cache.clearStore();
  }
 }
	
	/**
	 * 清空缓存
	 */
 @Override
 public void closeStatements() throws Exception {
  synchronized(containers) {
   containers = new Hashtable<>();
  }
  this.log(2, "MemoryMetadataStorage ", "Reset cached objects.");
 }
	/**
	 * 列表所有数据库
	 */
 @Override
 public NameList[] listCatalogs() throws Exception {
  MetadataCache4 cache = this.getContainer();
  // A true answer from isCached is reported as an Expired exception instead of data; a false
  // answer returns the cached array, which is null when nothing was stored.
  if (cache.isCached(MetadataType.Catalogs, null, null, null)) {
   throw new DriverMessageException("Expired", "Catalogs");
  } else {
   NameList[] catalogs = cache.getCatalogs();
   if (catalogs != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached catalogs, count: {0}.", new String[]{StringUtil2.intToString(catalogs.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached catalogs failed.");
   }
   return catalogs;
  }
 }
	/**
	 * 缓存所有数据库
	 */
 @Override
 public void saveCatalogs(NameList[] catalogs) throws Exception {
  MetadataCache4 cache = this.getContainer();
  cache.setCatalogs(catalogs);
  cache.applyCacheLevel(MetadataType.Catalogs, (String)null, (String)null, (String[])null, FillState.Full);
  this.log(3, "MemoryMetadataStorage ", "Cached catalogs, count: {0}.", new String[]{StringUtil2.intToString(catalogs.length)});
 }

	/**
	 * 列表指定数据库的所有schema
	 */
 @Override
 public SchemaDescriptor[] listSchemas(String catalog) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Schemas are guarded by the Catalogs entry, not a schema entry, so an expired catalog entry
  // also blocks schema reads.
  if (cache.isCached(MetadataType.Catalogs, null, null, null)) {
   throw new DriverMessageException("Expired", "Schemas");
  } else {
   SchemaDescriptor[] schemas = cache.getSchemas(catalog);
   if (schemas != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached schemas for '{0}', cached count: {1}.", new String[]{catalog, StringUtil2.intToString(schemas.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached schemas for '{0}' failed.", new String[]{catalog});
   }
   return schemas;
  }
 }
	/**
	 * 缓存指定数据库的所有schema
	 */
 @Override
 public void saveSchemas(String catalog, SchemaDescriptor[] schemas) throws Exception {
  MetadataCache4 cache = this.getContainer();
		boolean supportsCatalogs;
		// Catalog state changes only when schemas were found: with catalog null, or
		// SupportsMultipleCatalogs false, the catalog list becomes Full; e.g. catalog SALES on a
		// multi-catalog connection records Partial.
		if (schemas.length > 0) {
			supportsCatalogs = this.connection.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false);
			cache.setSchemas(catalog, schemas);
			cache.applyCacheLevel(MetadataType.Catalogs, null, null, null,
					(catalog == null || !supportsCatalogs) ? FillState.Full : FillState.Partial);
		}
		// Runs even for an empty array, so an empty result is still recorded as a complete schema
		// list for that catalog.
		cache.applyCacheLevel(MetadataType.Schemas, catalog, null, null, FillState.Full);
		this.log(3, "MemoryMetadataStorage ", "Cached schemas for '{0}', count: {1}.",
				new String[] { catalog, StringUtil2.intToString(schemas.length) });
	}

	/**
	 * 列表表对象
	 */
 @Override
 public TableInfo2[] listProcedures(String catalog, String schema, String tableName, String[] types) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Tables are also guarded by the Catalogs entry.
  if (cache.isCached(MetadataType.Catalogs, null, null, null)) {
   throw new DriverMessageException("Expired", "Tables");
  } else {
   TableInfo2[] tables = cache.getTables(catalog, schema, tableName, types);
   if (tables != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached tables for '{0}.{1}.{2}', results count: {3}.", new String[]{catalog, schema, tableName, StringUtil2.intToString(tables.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached tables for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, tableName});
   }
   return tables;
  }
 }
	/**
	 * 缓存指定的表对象
	 */
	@Override
	public void saveProcedures(String catalog, String schema, String tableName, String[] types, TableInfo2[] tables)
			throws Exception {
		MetadataCache4 cache = this.getContainer();
		boolean supportsCatalogs;
		boolean supportsSchemas;
		// Parent levels and stored tables change only when at least one table was returned.
		if (tables.length > 0) {
			cache.setTables(catalog, schema, tables);
			String[] queryFullMetadata = (String[]) this.connection.getOption(ConnectorProperty.QueryFullMetadata);
			// When QueryFullMetadata lists Tables, catalogs and schemas are both marked fully
			// known regardless of the filters used.
			int index = StringUtil2.indexOf(queryFullMetadata, "Tables");
			if (index > -1) {
				cache.applyCacheLevel(MetadataType.Catalogs, null, null, null, FillState.Full);
				cache.applyCacheLevel(MetadataType.Schemas, null, null, null, FillState.Full);
			} else {
				supportsCatalogs = this.connection.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false);
				supportsSchemas = this.connection.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false);
				// Each level is Partial when the connection supports several of them and Full
				// otherwise, e.g. supportsCatalogs false gives Full catalogs.
				cache.applyCacheLevel(MetadataType.Catalogs, null, null, null,
						supportsCatalogs ? FillState.Partial : FillState.Full);
				cache.applyCacheLevel(MetadataType.Schemas, catalog, null, null,
						supportsSchemas ? FillState.Partial : FillState.Full);
				// The global table level goes Full only for an unfiltered listing; e.g.
				// supportsCatalogs true with catalog SALES makes the first clause false, so
				// nothing is set here.
				if ((!supportsCatalogs || catalog == null) && (!supportsSchemas || schema == null) && tableName == null
						&& types == null) {
					cache.setTableLevel(MetadataType.Tables, FillState.Full);
				}
			}
		}
		// Recorded even for an empty array: a null tableName makes this catalog, schema and types
		// slice Full, a named table only Partial.
		cache.applyCacheLevel(MetadataType.Tables, catalog, schema, types,
				tableName == null ? FillState.Full : FillState.Partial);
		this.log(3, "MemoryMetadataStorage ", "Cached tables for '{0}.{1}.{2}', count: {3}.",
				new String[] { catalog, schema, tableName, StringUtil2.intToString(tables.length) });
	}

 @Override
 public void addTable(TableInfo2 table) throws Exception {
  MetadataCache4 cache = this.getContainer();
  String catalog = table.getCatalog();
  String schema = table.getSchema();
  cache.setTables(catalog, schema, new TableInfo2[]{table});
  // A single added table marks only its own catalog, schema and table-type slice, and only as
  // Partial.
  cache.applyCacheLevel(MetadataType.Tables, catalog, schema, new String[]{table.getTableType()}, FillState.Partial);
  this.log(3, "MemoryMetadataStorage ", "Cached specified table \'{0}.{1}.{2}\'.", new String[]{table.getCatalog(), table.getSchema(), table.getTableName()});
 }

 @Override
 public LookupSpec[] listTables(String catalog, String schema, String procedure) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Procedures are guarded by the Catalogs entry as well.
  if (cache.isCached(MetadataType.Catalogs, null, null, null)) {
   throw new DriverMessageException("Expired", "Procedures");
  } else {
   LookupSpec[] procedures = cache.getProcedures(catalog, schema, procedure);
   if (procedures != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached procedures for \'{0}.{1}.{2}, result count: {3}.\'", new String[]{catalog, schema, procedure, StringUtil2.intToString(procedures.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached procedures for \'{0}.{1}.{2}\' failed.", new String[]{catalog, schema, procedure});
   }
   return procedures;
  }
 }

 @Override
 public void saveTables(String catalog, String schema, String procedure, LookupSpec[] procedures) throws Exception {
  MetadataCache4 cache = this.getContainer();
  cache.setProcedures(catalog, schema, procedures);
  // A null procedure pattern means the whole list was fetched, so the slice is Full; a named one
  // gives Partial.
  cache.applyCacheLevel(MetadataType.Procedures, catalog, schema, (String[])null, procedure == null ? FillState.Full : FillState.Partial);
  this.log(3, "MemoryMetadataStorage ", "Cached procedures for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, procedure, StringUtil2.intToString(procedures.length)});
 }

	/**
	 * 列表表或视图的column
	 */
 @Override
 public ColumnInfo2[] listColumns(String catalog, String schema, String table) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Columns use their own per-table check on catalog, schema and table.
  if (cache.isCached(MetadataType.Columns, catalog, schema, table)) {
   throw new DriverMessageException("Expired", "Columns");
  } else {
   ColumnInfo2[] columns = cache.getColumns(catalog, schema, table);
   if (columns != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached columns for \'{0}.{1}.{2}\', result count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(columns.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached columns for \'{0}.{1}.{2}\' failed.", new String[]{catalog, schema, table});
   }
   return columns;
  }
 }

	/**
	 * 缓存表或视图的column
	 */
	@Override
	public void saveColumns(String catalog, String schema, String table, ColumnInfo2[] columns) throws Exception {
		boolean filterExtra;
		MetadataCache4 cache = this.getContainer();
		String[] queryFullMetadata = (String[]) this.connection.getOption(ConnectorProperty.QueryFullMetadata);
		int index = StringUtil2.indexOf(queryFullMetadata, "Columns");
		// Listing Columns in QueryFullMetadata, or setting AllowListExtraColumns, means the array
		// may hold columns of several tables, so it is split and stored per table.
		if (index > -1) {
			filterExtra = true;
		} else {
			filterExtra = this.connection.getBooleanOption(ConnectorProperty.AllowListExtraColumns, false);
		}

		if (filterExtra) {
			// The filtered array returned is discarded; what counts is that each table group gets
			// stored, while the log still reports the full input length.
			this.filterColumns(columns, cache, catalog, schema, table);
		} else {
			// Otherwise the whole array is stored under the requested table.
			cache.setColumns(catalog, schema, table, columns);
		}

		this.log(3, "MemoryMetadataStorage ", "Cached columns for '{0}.{1}.{2}', count: {3}.",
				new String[] { catalog, schema, table, StringUtil2.intToString(columns.length) });
	}

 @Override
 public void setIndexesOf(TableReference tableInfo, ColumnInfo2[] tables) throws Exception {
  MetadataCache4 cache = this.getContainer();
  String[] queryFullMetadata = (String[]) this.connection.getOption(ConnectorProperty.QueryFullMetadata);
  // Same split decision as saveColumns, with the target names taken from tableInfo.
  int index = StringUtil2.indexOf(queryFullMetadata, "Columns");
  boolean filterExtra;
  if (index > -1) {
   filterExtra = true;
  } else {
   filterExtra = this.connection.getBooleanOption(ConnectorProperty.AllowListExtraColumns, false);
  }

  String catalog = tableInfo.getCatalog();
  String schema = tableInfo.getSchema();
  String table = tableInfo.getTable();
  if (filterExtra) {
   this.filterColumns(tables, cache, catalog, schema, table);
  } else {
   cache.setColumns(catalog, schema, table, tables);
  }

  this.log(3, "MemoryMetadataStorage ", "Cached specified columns for \'{0}.{1}.{2}\', count: {4}.", new String[]{catalog, schema, table, StringUtil2.intToString(tables.length)});
 }

	/**
	 * 返回函数或存储过程的参数
	 */
 @Override
 public ProcedureParamInfo[] listIndexes(String catalog, String schema, String procedure) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Parameters are guarded by the SpParameters entry for the given procedure.
  if (cache.isCached(MetadataType.SpParameters, catalog, schema, procedure)) {
   throw new DriverMessageException("Expired", "Procedures");
  } else {
   ProcedureParamInfo[] cdesc = cache.getProcedureColumns(catalog, schema, procedure);
   if (cdesc != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached SpParameter for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, procedure, StringUtil2.intToString(cdesc.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached SpParameter for \'{0}.{1}.{2}\' failed.", new String[]{catalog, schema, procedure});
   }
   return cdesc;
  }
 }

	/**
	 * 缓存函数或存储过程的参数
	 */
	@Override
	public void saveIndexes(String catalog, String schema, String procedure, ProcedureParamInfo[] paras)
			throws Exception {
		MetadataCache4 cache = this.getContainer();
		// No fill level is recorded here, nor in the column, key, foreign-key and index saves;
		// only the arrays are stored.
		cache.setProcedureColumns(catalog, schema, procedure, paras);
		this.log(3, "MemoryMetadataStorage ", "Cached SpParameter for \'{0}.{1}.{2}\', count: {3}.",
				new String[] { catalog, schema, procedure, StringUtil2.intToString(paras.length) });
	}

 @Override
 public ImmutableCatalogEntry[] listPrimaryKeys(String catalog, String schema, String table) throws Exception {
  MetadataCache4 cache = this.getContainer();
  if (cache.isCached(MetadataType.Indexes, catalog, schema, table)) {
   throw new DriverMessageException("Expired", "Indexes");
  } else {
   ImmutableCatalogEntry[] indexes = cache.getIndexes(catalog, schema, table);
   if (indexes != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached indexes for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(indexes.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached indexes for \'{0}.{1}.{2}\' failed.", new String[]{catalog, schema, table});
   }
   return indexes;
  }
 }

 @Override
 public PrimaryKeyInfo[] listForeignKeys(String catalog, String schema, String table) throws Exception {
  MetadataCache4 cache = this.getContainer();
  if (cache.isCached(MetadataType.PrimaryKeys, catalog, schema, table)) {
   throw new DriverMessageException("Expired", "PrimaryKeys");
  } else {
   PrimaryKeyInfo[] keys = cache.getPrimaryKeys(catalog, schema, table);
   if (keys != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached primary keys for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached primary keys for \'{0}.{1}.{2}\' failed.", new String[]{catalog, schema, table});
   }
   return keys;
  }
 }

	/**
	 *  缓存主键信息
	 */
	@Override
	public void saveForeignKeys(String catalog, String schema, String table, PrimaryKeyInfo[] keys) throws Exception {
		MetadataCache4 cache = this.getContainer();
		cache.setPrimaryKeys(catalog, schema, table, keys);
		this.log(3, "MemoryMetadataStorage ", "Cached primary keys for \'{0}.{1}.{2}\', count: {3}.",
				new String[] { catalog, schema, table, StringUtil2.intToString(keys.length) });
	}

	/**
	 * direction 为 1 时取导入的外键，否则取导出的外键
	 */
 @Override
 public ForeignKeyInfo[] listPrivileges(String catalog, String schema, String table, int direction) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Direction 1 selects imported keys; any other value, such as 0 or 2, selects exported keys.
  MetadataType keyType = direction == 1 ? MetadataType.ImportedForeignKeys : MetadataType.ExportedForeignKeys;
  if (cache.isCached(keyType, catalog, schema, table)) {
   throw new DriverMessageException("Expired", "ForeignKeys");
  } else {
   ForeignKeyInfo[] keys = cache.getForeignKeys(catalog, schema, table, keyType);
   if (keys != null) {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached foreign keys for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
   } else {
    this.log(3, "MemoryMetadataStorage ", "Retrieved cached foreign keys for \'{0}.{1}.{2}\' failed.", new String[]{catalog, schema, table});
   }
   return keys;
  }
 }

 @Override
 public void savePrivileges(String catalog, String schema, String table, int direction, ForeignKeyInfo[] keys) throws Exception {
  MetadataCache4 cache = this.getContainer();
  // Direction is passed as the raw int, while listPrivileges maps it to a MetadataType itself.
  cache.setForeignKeys(catalog, schema, table, direction, keys);
  this.log(3, "MemoryMetadataStorage ", "Cached foreign keys for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
 }

 @Override
 public void savePrimaryKeys(String catalog, String schema, String table, ImmutableCatalogEntry[] indexes) throws Exception {
  MetadataCache4 cache = this.getContainer();
  cache.setIndexes(catalog, schema, table, indexes);
  this.log(3, "MemoryMetadataStorage ", "Cached indexes for \'{0}.{1}.{2}\', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(indexes.length)});
 }
 
@Override
public Object query(String type, String catalog, String schemaPattern, String tableNamePattern) throws Exception
{
	MetadataCache4 cache = this.getContainer();
	Object objectLock = null;
	// Type names match exactly and case-sensitively; an unknown name returns null rather than
	// throwing, and ROOT is accepted.
	if( "ROOT".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Root, catalog, schemaPattern, tableNamePattern);
	else if( "CATALOG".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Catalogs, catalog, schemaPattern, tableNamePattern);
	else if( "SCHEMA".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Schemas, catalog, schemaPattern, tableNamePattern);
	else if( "TABLE".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Tables, catalog, schemaPattern, tableNamePattern);
	else if( "VIEW".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Views, catalog, schemaPattern, tableNamePattern);
	else if( "PROCEDURE".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Procedures, catalog, schemaPattern, tableNamePattern);
	else if( "COLUMNS".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Columns, catalog, schemaPattern, tableNamePattern);
	else if( "INDEXES".equals(type) )
		objectLock = cache.getLockFor(MetadataType.Indexes, catalog, schemaPattern, tableNamePattern);
	else if( "PARAMETERS".equals(type) )
		objectLock = cache.getLockFor(MetadataType.SpParameters, catalog, schemaPattern, tableNamePattern);
	else if("PRIMARYKEYS".equals(type))
		objectLock = cache.getLockFor(MetadataType.PrimaryKeys, catalog, schemaPattern, tableNamePattern);
	else if("IMPORTED_FOREIGNKEYS".equals(type))
		objectLock = cache.getLockFor(MetadataType.ImportedForeignKeys, catalog, schemaPattern, tableNamePattern);
	else if("EXPORTED_FOREIGNKEYS".equals(type))
		objectLock = cache.getLockFor(MetadataType.ExportedForeignKeys, catalog, schemaPattern, tableNamePattern);
	return objectLock;
}
 @Override
 public Object queryRaw(String type, String catalog, String schemaPattern, String tableNamePattern) throws Exception {
  MetadataCache4 cache = this.getContainer();
  Object monitor = null;
  // Same mapping as query but via getMonitorFor and without a ROOT branch, so ROOT returns null
  // here.
  if ("CATALOG".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Catalogs, catalog, schemaPattern, tableNamePattern);
  } else if ("SCHEMA".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Schemas, catalog, schemaPattern, tableNamePattern);
  } else if ("TABLE".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Tables, catalog, schemaPattern, tableNamePattern);
  } else if ("VIEW".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Views, catalog, schemaPattern, tableNamePattern);
  } else if ("PROCEDURE".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Procedures, catalog, schemaPattern, tableNamePattern);
  } else if ("COLUMNS".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Columns, catalog, schemaPattern, tableNamePattern);
  } else if ("INDEXES".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.Indexes, catalog, schemaPattern, tableNamePattern);
  } else if ("PARAMETERS".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.SpParameters, catalog, schemaPattern, tableNamePattern);
  } else if ("PRIMARYKEYS".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.PrimaryKeys, catalog, schemaPattern, tableNamePattern);
  } else if ("IMPORTED_FOREIGNKEYS".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.ImportedForeignKeys, catalog, schemaPattern, tableNamePattern);
  } else if ("EXPORTED_FOREIGNKEYS".equals(type)) {
   monitor = cache.getMonitorFor(MetadataType.ExportedForeignKeys, catalog, schemaPattern, tableNamePattern);
  }

  return monitor;
 }

	private int getCacheDuration(int defaultDuration) {
		int duration = defaultDuration;
		// Null or empty text keeps the default.
		String cacheDuration = this.connection.quoteIdentifier("schemacacheduration");
		if (!StringUtil2.isNullOrEmpty(cacheDuration)) {
			try {
				// A DatabaseException from parsing is logged and the default kept; e.g. 600 gives
				// 600, while an empty value gives 3600.
				duration = StringUtil2.parseInt(cacheDuration, defaultDuration);
			} catch (DatabaseException e) {
				this.connection.logEvent("The QueryCache property requires a numeric value.", 3, "META", "Cache ");
			}
		}
		return duration;
	}

	private String getCacheKey() {
		// Derived once and then reused; an empty key counts as missing and is recomputed.
		if (StringUtil2.isNullOrEmpty(this.cacheKey)) {
			this.cacheKey = this.getUpperCaseCatalog();
		}
		return this.cacheKey;
	}

	private String getUpperCaseCatalog() {
		String catalog = this.connection.getCatalog();
		// The connection's catalog must be non-null, since toUpperCase is called on it directly.
		return catalog.toUpperCase();
	}

 protected MetadataCache4 getContainer() {
  String key = this.getCacheKey();
  // Reads without the lock first; only a miss locks and checks again, so a cache another thread
  // registered meanwhile is reused rather than overwritten.
  MetadataCache4 cache = containers.get(key);
  if (cache == null) {
   synchronized(containers) {
    if (containers.containsKey(key)) {
     cache = containers.get(key);
    } else {
     cache = new MetadataCache4(this.connection, this.cacheDuration);
     containers.put(key, cache);
    }
   }
  }
  return cache;
 }

	private ColumnInfo2[] filterColumns(ColumnInfo2[] columns, MetadataCache4 cache, String catalog, String schema,
			String procedure) {
		List<ColumnInfo2> matched = new ArrayList<ColumnInfo2>();
		// Groups are sorted by key, so tables are stored and matched in that order, not in input
		// order.
		TreeMap<String, List<ColumnInfo2>> groups = this.groupColumnsByTable(columns);
		Set keys = groups.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			List<ColumnInfo2> group = (List) groups.get(key);
			// Each group is stored under the names on its first column, not under the requested
			// catalog, schema and table.
			if (cache != null) {
				ColumnInfo2 column = group.get(0);
				ColumnInfo2[] groupColumns = group.toArray(new ColumnInfo2[0]);
				cache.setColumns(column.getCatalog(), column.getSchema(), column.getTableName(), groupColumns);
			}

			ColumnInfo2 first = group.get(0);
			// The first column stands for its group; a null or empty filter matches anything, e.g.
			// catalog null with schema dbo keeps only groups whose schema matches dbo.
			if ((StringUtil2.isNullOrEmpty(catalog) || StringUtil2.matches(first.getCatalog(), catalog))
					&& (StringUtil2.isNullOrEmpty(schema) || StringUtil2.matches(first.getSchema(), schema))
					&& (StringUtil2.isNullOrEmpty(procedure) || StringUtil2.matches(first.getTableName(), procedure))) {
				matched.addAll(group);
			}
		}

		return matched.toArray(new ColumnInfo2[0]);
	}

	private TreeMap<String, List<ColumnInfo2>> groupColumnsByTable(ColumnInfo2[] columns) {
		// Case-insensitive ordering merges keys that differ only by case into one group.
		TreeMap<String, List<ColumnInfo2>> groups = new TreeMap<String, List<ColumnInfo2>>(String.CASE_INSENSITIVE_ORDER);
		for (ColumnInfo2 column : columns) {
			// The first column of the first batch starts the key; after that the key is rebuilt
			// only when the table changes.
			if (this.currentCatalog == null) {
				this.currentCatalog = MetadataCache4.buildKey(column.getCatalog(), column.getSchema(), column.getTableName());
			} else if (this.isDifferentTable(column.getCatalog(), column.getSchema(), column.getTableName())) {
				this.currentCatalog = MetadataCache4.buildKey(column.getCatalog(), column.getSchema(), column.getTableName());
			}

			// Columns of one table that are not adjacent still join the same group, because the
			// rebuilt key finds the existing list.
			if (groups.containsKey(this.currentCatalog)) {
				((List) groups.get(this.currentCatalog)).add(column);
			} else {
				List<ColumnInfo2> list = new ArrayList<ColumnInfo2>();
				list.add(column);
				groups.put(this.currentCatalog, list);
			}
		}
		return groups;
	}

	/**
	 * 从后向前比较当前键与表、schema、数据库名（忽略键中的 '\0' 分隔符）
	 */
	private boolean isDifferentTable(String catalog, String schema, String table) {
		// Walks the table name and the key from their ends; running out of key while name
		// characters remain means a different table.
		int pos = table.length() - 1;
		int keyPos = this.currentCatalog.length() - 1;

		char ch;
		while (pos >= 0) {
			if (keyPos < 0) {
				return true;
			}
			ch = this.currentCatalog.charAt(keyPos);
			// NUL separators in the key are skipped without consuming a name character.
			if (ch == 0) {
				--keyPos;
			} else if (ch != Character.toUpperCase(table.charAt(pos))) {
				return true;
			} else {
				--pos;
				--keyPos;
			}
		}

		// With no schema, the key counts as ended when keyPos is at most 0 or on a NUL; e.g. key
		// ORDERS against table orders leaves keyPos at -1, so the result is false.
		if (StringUtil2.isNullOrEmpty(schema)) {
			if (keyPos > 0 && this.currentCatalog.charAt(keyPos) != 0) {
				return true;
			} else {
				return false;
			}
		} else {
			// Continues leftwards through the schema name from where the table comparison stopped.
			pos = schema.length() - 1;

			while (pos >= 0) {
				if (keyPos < 0) {
					return true;
				}
				ch = this.currentCatalog.charAt(keyPos);
				if (ch == 0) {
					--keyPos;
				} else if (ch != Character.toUpperCase(schema.charAt(pos))) {
					return true;
				} else {
					--pos;
					--keyPos;
				}
			}

			if (StringUtil2.isNullOrEmpty(catalog)) {
				if (keyPos > 0 && this.currentCatalog.charAt(keyPos) != 0) {
					return true;
				} else {
					return false;
				}
			} else {
				// Continues through the catalog name; e.g. key SALES, NUL, DBO, NUL, ORDERS with
				// sales, dbo and orders consumes every key character.
				pos = catalog.length() - 1;

				while (pos >= 0) {
					if (keyPos < 0) {
						return true;
					}
					ch = this.currentCatalog.charAt(keyPos);
					if (ch == 0) {
						--keyPos;
					} else if (ch != Character.toUpperCase(catalog.charAt(pos))) {
						return true;
					} else {
						--pos;
						--keyPos;
					}
				}

				// After a full match keyPos is -1, as in that example, so the result is false and
				// the current key is reused.
				if (keyPos > 0 && this.currentCatalog.charAt(keyPos) != 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

 private void log(int level, String source, String message) {
  // Messages are dropped when no logger was supplied by the connection.
  if (this.logger != null) {
   this.logger.log(level, source, message);
  }

 }

 private void log(int level, String source, String message, String[] args) {
  if (this.logger != null) {
   this.logger.log(level, source, message, args);
  }
 }
}
