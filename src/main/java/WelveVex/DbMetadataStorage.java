package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Metadata store kept in the cache database. It has the same list/save pairs as
 * MemoryMetadataStorage, but every entry is written to the table named by the cache prefix plus
 * "sys_metadata", so the cached metadata outlives the connection. An entry is one marker row
 * (row_index -1, holding the time it was saved) followed by one row per cached object; a list
 * method returns null when no marker row exists for its key.
 */
class DbMetadataStorage extends AbstractMetadata {
 private static final String TABLE_SUFFIX = "sys_metadata";
 /**
  * Shared by every instance, so two connections writing the same cache table do not interleave
  * their delete and insert statements.
  */
 private static final Object storeLock = new Object();
 private static Hashtable<String, Object> locks = new Hashtable<>();
 private static Hashtable<String, Object> monitors = new Hashtable<>();
 protected Connection2 connection;
 private String cachePrefix;
 private String tableName;
 private int cacheDuration;
 private ErrorSink logger;
 private ConnectionContext4 store;

 public DbMetadataStorage(Connection2 connection, String cachePrefix) {
  super(connection);
  this.connection = connection;
  // A null prefix is taken as empty, so the table is then named sys_metadata.
  this.cachePrefix = cachePrefix == null ? "" : cachePrefix;
  this.tableName = this.cachePrefix + TABLE_SUFFIX;
  this.cacheDuration = this.getCacheDuration(3600);
  this.logger = connection.getLogger();
 }

 @Override
 public void init() throws Exception {
  super.init();
  this.getStore();
 }

 /**
  * The cache database connection belongs to the CacheConnector, which closes it; this only drops
  * the reference.
  */
 @Override
 public void close() throws Exception {
  this.store = null;
 }

 /**
  * The number of objects held in the cache table, marker rows not counted.
  */
 @Override
 public long getCount() {
  ResultSet2 rs = null;
  CdcReader reader = null;
  try {
   ConnectionContext4 db = this.getStore();
   ParamList params = new ParamList();
   params.add(new ColumnValue("@index", Integer.valueOf(-1)));
   reader = db.prepareQuery(new DataMetadata(ParsedStatement.parse("SELECT COUNT(*) FROM " + this.tableName + " WHERE row_index > @index"), 1));
   rs = db.executeStatement(reader, params, 2);
   if (rs.next()) {
    Object value = rs.getValue(0);
    return value instanceof Number ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value));
   }
   return 0L;
  } catch (Exception ex) {
   this.log(1, "DbMetadataStorage ", "Count cached objects failed: {0}.", new String[]{ex.getMessage()});
   return -1L;
  } finally {
   closeQuietly(rs, reader);
  }
 }

 @Override
 public void fetchRows(String catalog, String schema, String table, String scope, String objectType) throws Exception {
  this.log(2, "DbMetadataStorage ", "Clear cached object container: {0}, type: {1}, object: {2}.{3}.", new String[]{table, objectType, catalog, schema});
  if (scope.equals("ROOT") || scope.equals("CATALOG") || scope.equals("SCHEMA")) {
   // As in MemoryMetadataStorage, these scopes drop the whole store.
   this.deleteAll();
  } else if (scope.equalsIgnoreCase("TABLE")) {
   if (objectType.equals("*")) {
    this.deleteEntry(COLUMNS, entryKey(catalog, schema, table, null));
    this.deleteEntry(INDEXES, entryKey(catalog, schema, table, null));
    this.deleteEntry(PRIMARYKEYS, entryKey(catalog, schema, table, null));
    this.deleteEntry(IMPORTED_FOREIGNKEYS, entryKey(catalog, schema, table, null));
    this.deleteEntry(EXPORTED_FOREIGNKEYS, entryKey(catalog, schema, table, null));
   } else if (objectType.equals("COLUMNS") || objectType.equals("INDEXES") || objectType.equals("PRIMARYKEYS")
     || objectType.equals("IMPORTED_FOREIGNKEYS") || objectType.equals("EXPORTED_FOREIGNKEYS")) {
    this.deleteEntry(objectType, entryKey(catalog, schema, table, null));
   }
  } else if (scope.equalsIgnoreCase("PROCEDURE")) {
   // For procedures, the table argument carries the procedure name.
   this.deleteEntry(PARAMETERS, entryKey(catalog, schema, table, null));
  }
 }

 @Override
 public void closeStatements() throws Exception {
  this.deleteAll();
  this.log(2, "DbMetadataStorage ", "Reset cached objects.");
 }

 @Override
 public NameList[] listCatalogs() throws Exception {
  List<String[]> rows = this.readEntry(CATALOG, entryKey(null, null, null, null), "Catalogs");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached catalogs failed.");
   return null;
  }
  NameList[] catalogs = new NameList[rows.size()];
  for (int i = 0; i < catalogs.length; i++) {
   String[] f = rows.get(i);
   catalogs[i] = new NameList(f[0], pairsFrom(f, 1));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached catalogs, count: {0}.", new String[]{StringUtil2.intToString(catalogs.length)});
  return catalogs;
 }

 @Override
 public void saveCatalogs(NameList[] catalogs) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (NameList catalog : catalogs) {
   rows.add(withPairs(new String[]{catalog.getName()}, catalog.getHeaders(), catalog));
  }
  this.writeEntry(CATALOG, entryKey(null, null, null, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached catalogs, count: {0}.", new String[]{StringUtil2.intToString(catalogs.length)});
 }

 @Override
 public SchemaDescriptor[] listSchemas(String catalog) throws Exception {
  List<String[]> rows = this.readEntry(SCHEMA, entryKey(catalog, null, null, null), "Schemas");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached schemas for '{0}' failed.", new String[]{catalog});
   return null;
  }
  SchemaDescriptor[] schemas = new SchemaDescriptor[rows.size()];
  for (int i = 0; i < schemas.length; i++) {
   String[] f = rows.get(i);
   schemas[i] = new SchemaDescriptor(f[0], f[1], listFrom(f, 2));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached schemas for '{0}', cached count: {1}.", new String[]{catalog, StringUtil2.intToString(schemas.length)});
  return schemas;
 }

 @Override
 public void saveSchemas(String catalog, SchemaDescriptor[] schemas) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (SchemaDescriptor schema : schemas) {
   rows.add(withList(new String[]{schema.getCatalog(), schema.getSchema()}, schema.getExtraInfo()));
  }
  this.writeEntry(SCHEMA, entryKey(catalog, null, null, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached schemas for '{0}', count: {1}.", new String[]{catalog, StringUtil2.intToString(schemas.length)});
 }

 @Override
 public TableInfo2[] listProcedures(String catalog, String schema, String tableName, String[] types) throws Exception {
  List<String[]> rows = this.readEntry(TABLE, entryKey(catalog, schema, tableName, joinTypes(types)), "Tables");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached tables for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, tableName});
   return null;
  }
  TableInfo2[] tables = new TableInfo2[rows.size()];
  for (int i = 0; i < tables.length; i++) {
   tables[i] = toTable(rows.get(i));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached tables for '{0}.{1}.{2}', results count: {3}.", new String[]{catalog, schema, tableName, StringUtil2.intToString(tables.length)});
  return tables;
 }

 @Override
 public void saveProcedures(String catalog, String schema, String tableName, String[] types, TableInfo2[] tables) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (TableInfo2 table : tables) {
   rows.add(fromTable(table));
  }
  this.writeEntry(TABLE, entryKey(catalog, schema, tableName, joinTypes(types)), rows);
  this.log(3, "DbMetadataStorage ", "Cached tables for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, tableName, StringUtil2.intToString(tables.length)});
 }

 /**
  * Stores the single table under its own name and type, the key a later listProcedures for
  * exactly that table and type reads.
  */
 @Override
 public void addTable(TableInfo2 table) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  rows.add(fromTable(table));
  this.writeEntry(TABLE, entryKey(table.getCatalog(), table.getSchema(), table.getTableName(), joinTypes(new String[]{table.getTableType()})), rows);
  this.log(3, "DbMetadataStorage ", "Cached specified table '{0}.{1}.{2}'.", new String[]{table.getCatalog(), table.getSchema(), table.getTableName()});
 }

 @Override
 public LookupSpec[] listTables(String catalog, String schema, String procedure) throws Exception {
  List<String[]> rows = this.readEntry(PROCEDURE, entryKey(catalog, schema, procedure, null), "Procedures");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached procedures for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, procedure});
   return null;
  }
  LookupSpec[] procedures = new LookupSpec[rows.size()];
  for (int i = 0; i < procedures.length; i++) {
   String[] f = rows.get(i);
   procedures[i] = new LookupSpec(f[0], f[1], f[2], f[3], "1".equals(f[4]), f[5], pairsFrom(f, 6));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached procedures for '{0}.{1}.{2}', result count: {3}.", new String[]{catalog, schema, procedure, StringUtil2.intToString(procedures.length)});
  return procedures;
 }

 @Override
 public void saveTables(String catalog, String schema, String procedure, LookupSpec[] procedures) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (LookupSpec p : procedures) {
   rows.add(withLookupPairs(new String[]{p.getName(), p.getSchema(), p.getTable(), p.getColumn(), p.isCaseSensitive() ? "1" : "0", p.getAlias()}, p));
  }
  this.writeEntry(PROCEDURE, entryKey(catalog, schema, procedure, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached procedures for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, procedure, StringUtil2.intToString(procedures.length)});
 }

 @Override
 public ColumnInfo2[] listColumns(String catalog, String schema, String table) throws Exception {
  List<String[]> rows = this.readEntry(COLUMNS, entryKey(catalog, schema, table, null), "Columns");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached columns for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, table});
   return null;
  }
  ColumnInfo2[] columns = new ColumnInfo2[rows.size()];
  for (int i = 0; i < columns.length; i++) {
   columns[i] = toColumn(rows.get(i));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached columns for '{0}.{1}.{2}', result count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(columns.length)});
  return columns;
 }

 @Override
 public void saveColumns(String catalog, String schema, String table, ColumnInfo2[] columns) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (ColumnInfo2 column : columns) {
   rows.add(fromColumn(column));
  }
  this.writeEntry(COLUMNS, entryKey(catalog, schema, table, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached columns for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(columns.length)});
 }

 @Override
 public void setIndexesOf(TableReference tableInfo, ColumnInfo2[] columns) throws Exception {
  this.saveColumns(tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getTable(), columns);
 }

 @Override
 public ProcedureParamInfo[] listIndexes(String catalog, String schema, String procedure) throws Exception {
  List<String[]> rows = this.readEntry(PARAMETERS, entryKey(catalog, schema, procedure, null), "Procedures");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached SpParameter for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, procedure});
   return null;
  }
  ProcedureParamInfo[] paras = new ProcedureParamInfo[rows.size()];
  for (int i = 0; i < paras.length; i++) {
   String[] f = rows.get(i);
   ProcedureParamInfo p = new ProcedureParamInfo(toInt(f[0]), f[1], f[2], f[3], f[4], f[5], toInt(f[6]), toInt(f[7]), toInt(f[9]),
     toInt(f[10]), toInt(f[11]), "1".equals(f[12]), "1".equals(f[13]), f[14], f[15], f[16]);
   // The constructor takes the type name as the type code; copy puts the stored code back.
   paras[i] = ProcedureParamInfo.copy(p, p.getOrdinal(), p.getDirection(), p.getCatalog(), p.getSchema(), p.getProcedureName(), p.getName(),
     p.getDataType(), f[8], p.getLength(), p.getPrecision(), p.getScale(), p.getNullable(), p.getDescription(), p.getDefaultValue(), p.isRequired());
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached SpParameter for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, procedure, StringUtil2.intToString(paras.length)});
  return paras;
 }

 @Override
 public void saveIndexes(String catalog, String schema, String procedure, ProcedureParamInfo[] paras) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (ProcedureParamInfo p : paras) {
   rows.add(new String[]{String.valueOf(p.getOrdinal()), p.getId(), p.getCatalog(), p.getSchema(), p.getProcedureName(), p.getName(),
     String.valueOf(p.getDirection()), String.valueOf(p.getDataType()), p.getTypeCode(), String.valueOf(p.getLength()),
     String.valueOf(p.getPrecision()), String.valueOf(p.getScale()), p.getNullable() ? "1" : "0", p.isRequired() ? "1" : "0",
     p.getTypeName(), p.getDescription(), p.getDefaultValue()});
  }
  this.writeEntry(PARAMETERS, entryKey(catalog, schema, procedure, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached SpParameter for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, procedure, StringUtil2.intToString(paras.length)});
 }

 @Override
 public ImmutableCatalogEntry[] listPrimaryKeys(String catalog, String schema, String table) throws Exception {
  List<String[]> rows = this.readEntry(INDEXES, entryKey(catalog, schema, table, null), "Indexes");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached indexes for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, table});
   return null;
  }
  ImmutableCatalogEntry[] indexes = new ImmutableCatalogEntry[rows.size()];
  for (int i = 0; i < indexes.length; i++) {
   String[] f = rows.get(i);
   indexes[i] = new ImmutableCatalogEntry(f[0], f[1], f[2], f[3], f[4], "1".equals(f[5]), "1".equals(f[6]), toInt(f[7]), f[8], toInt(f[9]), f[10]);
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached indexes for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(indexes.length)});
  return indexes;
 }

 @Override
 public void savePrimaryKeys(String catalog, String schema, String table, ImmutableCatalogEntry[] indexes) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (ImmutableCatalogEntry e : indexes) {
   // The entry's getters stand under other names: key/value/type/source/target are catalog,
   // schema, table, index and column; enabled/hidden are unique and primary key; priority,
   // label and weight are type, sort order and ordinal.
   rows.add(new String[]{e.getKey(), e.getValue(), e.getType(), e.getSource(), e.getTarget(), e.isEnabled() ? "1" : "0", e.isHidden() ? "1" : "0",
     String.valueOf(e.getPriority()), e.getLabel(), String.valueOf(e.getWeight()), e.getFilter()});
  }
  this.writeEntry(INDEXES, entryKey(catalog, schema, table, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached indexes for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(indexes.length)});
 }

 @Override
 public PrimaryKeyInfo[] listForeignKeys(String catalog, String schema, String table) throws Exception {
  List<String[]> rows = this.readEntry(PRIMARYKEYS, entryKey(catalog, schema, table, null), "PrimaryKeys");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached primary keys for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, table});
   return null;
  }
  PrimaryKeyInfo[] keys = new PrimaryKeyInfo[rows.size()];
  for (int i = 0; i < keys.length; i++) {
   String[] f = rows.get(i);
   keys[i] = new PrimaryKeyInfo((short)toInt(f[0]), f[1], f[2], f[3], f[4], f[5], listFrom(f, 6));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached primary keys for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
  return keys;
 }

 @Override
 public void saveForeignKeys(String catalog, String schema, String table, PrimaryKeyInfo[] keys) throws Exception {
  List<String[]> rows = new ArrayList<String[]>();
  for (PrimaryKeyInfo k : keys) {
   rows.add(withList(new String[]{String.valueOf(k.getKeySeq()), k.getKeyName(), k.getCatalog(), k.getSchema(), k.getTable(), k.getColumnName()}, k.getExtraInfo()));
  }
  this.writeEntry(PRIMARYKEYS, entryKey(catalog, schema, table, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached primary keys for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
 }

 /**
  * direction 1 selects imported keys, any other value exported keys, as in MemoryMetadataStorage.
  */
 @Override
 public ForeignKeyInfo[] listPrivileges(String catalog, String schema, String table, int direction) throws Exception {
  String type = direction == 1 ? IMPORTED_FOREIGNKEYS : EXPORTED_FOREIGNKEYS;
  List<String[]> rows = this.readEntry(type, entryKey(catalog, schema, table, null), "ForeignKeys");
  if (rows == null) {
   this.log(3, "DbMetadataStorage ", "Retrieved cached foreign keys for '{0}.{1}.{2}' failed.", new String[]{catalog, schema, table});
   return null;
  }
  ForeignKeyInfo[] keys = new ForeignKeyInfo[rows.size()];
  for (int i = 0; i < keys.length; i++) {
   String[] f = rows.get(i);
   keys[i] = new ForeignKeyInfo((short)toInt(f[0]), f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], toInt(f[11]), listFrom(f, 12));
  }
  this.log(3, "DbMetadataStorage ", "Retrieved cached foreign keys for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
  return keys;
 }

 @Override
 public void savePrivileges(String catalog, String schema, String table, int direction, ForeignKeyInfo[] keys) throws Exception {
  String type = direction == 1 ? IMPORTED_FOREIGNKEYS : EXPORTED_FOREIGNKEYS;
  List<String[]> rows = new ArrayList<String[]>();
  for (ForeignKeyInfo k : keys) {
   rows.add(withList(new String[]{String.valueOf(k.getKeySeq()), k.getPkCatalog(), k.getPkSchema(), k.getPkTable(), k.getPkColumn(),
     k.getFkCatalog(), k.getFkSchema(), k.getTable(), k.getFkColumn(), k.getPkName(), k.getFkName(), String.valueOf(k.getDeferrability())}, k.getExtraInfo()));
  }
  this.writeEntry(type, entryKey(catalog, schema, table, null), rows);
  this.log(3, "DbMetadataStorage ", "Cached foreign keys for '{0}.{1}.{2}', count: {3}.", new String[]{catalog, schema, table, StringUtil2.intToString(keys.length)});
 }

 /**
  * The lock object callers synchronize on while they load the given object; one per type and
  * key, shared by every connection using the same cache table.
  */
 @Override
 public Object query(String type, String catalog, String schemaPattern, String tableNamePattern) throws Exception {
  return lockFor(locks, type, catalog, schemaPattern, tableNamePattern);
 }

 @Override
 public Object queryRaw(String type, String catalog, String schemaPattern, String tableNamePattern) throws Exception {
  return this.fetch(type, catalog, schemaPattern, tableNamePattern);
 }

 /**
  * The monitor object of the given object type and key. Unknown types, and ROOT as in
  * MemoryMetadataStorage.queryRaw, give null.
  */
 public Object fetch(String type, String catalog, String schemaPattern, String tableNamePattern) throws Exception {
  if (type == null || ROOT.equals(type)) {
   return null;
  }
  return lockFor(monitors, type, catalog, schemaPattern, tableNamePattern);
 }

 private Object lockFor(Hashtable<String, Object> table, String type, String catalog, String schema, String name) {
  if (!ROOT.equals(type) && !CATALOG.equals(type) && !SCHEMA.equals(type) && !TABLE.equals(type) && !VIEW.equals(type)
    && !PROCEDURE.equals(type) && !COLUMNS.equals(type) && !INDEXES.equals(type) && !PARAMETERS.equals(type)
    && !PRIMARYKEYS.equals(type) && !IMPORTED_FOREIGNKEYS.equals(type) && !EXPORTED_FOREIGNKEYS.equals(type)) {
   return null;
  }
  String key = this.tableName + "\u0000" + type + "\u0000" + MetadataCache4.buildKey(catalog, schema, name);
  synchronized (table) {
   Object lock = table.get(key);
   if (lock == null) {
    lock = new Object();
    table.put(key, lock);
   }
   return lock;
  }
 }

 /**
  * Opens the cache database on first use and creates the metadata table when it is missing.
  */
 private ConnectionContext4 getStore() throws Exception {
  if (this.store == null) {
   ConnectionContext4 db = this.connection.getCacheConnector().getFileCache().getValue();
   synchronized (storeLock) {
    if (!TableUtil.tableExists(db, new TableReference(this.tableName))) {
     execute(db, "CREATE TABLE " + this.tableName + " (object_type VARCHAR(64), object_key VARCHAR(4000), row_index INTEGER, row_data LONGVARCHAR)", null);
    }
   }
   this.store = db;
  }
  return this.store;
 }

 /**
  * The rows of one entry in saved order, or null when nothing is stored under the key. An entry
  * older than the schema cache duration is reported as expired, as MemoryMetadataStorage does.
  */
 private List<String[]> readEntry(String type, String key, String kind) throws Exception {
  ConnectionContext4 db = this.getStore();
  ParamList params = new ParamList();
  params.add(new ColumnValue("@type", type));
  params.add(new ColumnValue("@key", key));
  List<String[]> rows = null;
  ResultSet2 rs = null;
  CdcReader reader = null;
  synchronized (storeLock) {
   try {
    reader = db.prepareQuery(new DataMetadata(ParsedStatement.parse("SELECT row_index, row_data FROM " + this.tableName
      + " WHERE object_type = @type AND object_key = @key ORDER BY row_index"), 1));
    rs = db.executeStatement(reader, params, 2);
    while (rs.next()) {
     int index = toInt(String.valueOf(rs.getValue(0)));
     String data = rs.getValue(1) == null ? null : String.valueOf(rs.getValue(1));
     if (index < 0) {
      long saved = Long.parseLong(data);
      if (this.cacheDuration >= 0 && System.currentTimeMillis() - saved > this.cacheDuration * 1000L) {
       throw new DriverMessageException("Expired", kind);
      }
      rows = new ArrayList<String[]>();
     } else if (rows != null) {
      rows.add(decode(data));
     }
    }
   } finally {
    closeQuietly(rs, reader);
   }
  }
  return rows;
 }

 /**
  * Replaces the entry of the given type and key with a new marker row and the given rows.
  */
 private void writeEntry(String type, String key, List<String[]> rows) throws Exception {
  ConnectionContext4 db = this.getStore();
  String insert = "INSERT INTO " + this.tableName + " (object_type, object_key, row_index, row_data) VALUES (@type, @key, @index, @data)";
  synchronized (storeLock) {
   this.deleteEntry(type, key);
   execute(db, insert, rowParams(type, key, -1, String.valueOf(System.currentTimeMillis())));
   for (int i = 0; i < rows.size(); i++) {
    execute(db, insert, rowParams(type, key, i, encode(rows.get(i))));
   }
  }
 }

 private void deleteEntry(String type, String key) throws Exception {
  ParamList params = new ParamList();
  params.add(new ColumnValue("@type", type));
  params.add(new ColumnValue("@key", key));
  synchronized (storeLock) {
   execute(this.getStore(), "DELETE FROM " + this.tableName + " WHERE object_type = @type AND object_key = @key", params);
  }
 }

 private void deleteAll() throws Exception {
  synchronized (storeLock) {
   execute(this.getStore(), "DELETE FROM " + this.tableName, null);
  }
 }

 private static ParamList rowParams(String type, String key, int index, String data) {
  ParamList params = new ParamList();
  params.add(new ColumnValue("@type", type));
  params.add(new ColumnValue("@key", key));
  params.add(new ColumnValue("@index", Integer.valueOf(index)));
  params.add(new ColumnValue("@data", data));
  return params;
 }

 private static void execute(ConnectionContext4 db, String sql, ParamList params) throws Exception {
  CdcReader reader = null;
  ResultSet2 rs = null;
  try {
   reader = db.prepareQuery(new DataMetadata(ParsedStatement.parse(sql), 1));
   rs = db.executeStatement(reader, params, 0);
  } finally {
   closeQuietly(rs, reader);
  }
 }

 private static void closeQuietly(ResultSet2 rs, CdcReader reader) {
  if (rs != null) {
   try {
    rs.close();
   } catch (Exception ex) {
   }
  }
  if (reader != null) {
   try {
    reader.close();
   } catch (Exception ex) {
   }
  }
 }

 /**
  * The key of an entry: the upper-cased names, matching without regard to case as the memory
  * store's keys do, encoded so that null and empty names stay apart.
  */
 private static String entryKey(String catalog, String schema, String name, String filter) {
  return encode(new String[]{upper(catalog), upper(schema), upper(name), upper(filter)});
 }

 private static String upper(String value) {
  return value == null ? null : value.toUpperCase();
 }

 private static String joinTypes(String[] types) {
  return types == null ? null : StringUtil2.join("\u0000", types);
 }

 /**
  * Each field is written as its length, a colon and its text; a null field is written as "-".
  */
 private static String encode(String[] fields) {
  StringBuilder sb = new StringBuilder();
  for (String field : fields) {
   if (field == null) {
    sb.append('-');
   } else {
    sb.append(field.length()).append(':').append(field);
   }
  }
  return sb.toString();
 }

 private static String[] decode(String data) {
  List<String> fields = new ArrayList<String>();
  int pos = 0;
  while (data != null && pos < data.length()) {
   if (data.charAt(pos) == '-') {
    fields.add(null);
    pos++;
   } else {
    int colon = data.indexOf(':', pos);
    int length = Integer.parseInt(data.substring(pos, colon));
    fields.add(data.substring(colon + 1, colon + 1 + length));
    pos = colon + 1 + length;
   }
  }
  return fields.toArray(new String[fields.size()]);
 }

 private static int toInt(String value) {
  return value == null ? 0 : Integer.parseInt(value.trim());
 }

 /**
  * The fixed fields followed by the list as it is held; a null list adds nothing and reads back
  * as null.
  */
 private static String[] withList(String[] fixed, List<String> list) {
  if (list == null) {
   return fixed;
  }
  String[] fields = new String[fixed.length + list.size()];
  System.arraycopy(fixed, 0, fields, 0, fixed.length);
  for (int i = 0; i < list.size(); i++) {
   fields[fixed.length + i] = list.get(i) == null ? null : String.valueOf(list.get(i));
  }
  return fields;
 }

 private static List<String> listFrom(String[] fields, int start) {
  if (fields.length <= start) {
   return null;
  }
  List<String> list = new ArrayList<String>();
  for (int i = start; i < fields.length; i++) {
   list.add(fields[i]);
  }
  return list;
 }

 /**
  * The fixed fields followed by the name/value pairs of a catalog's attributes.
  */
 private static String[] withPairs(String[] fixed, String[] names, Catalog source) {
  List<String> list = new ArrayList<String>();
  for (String name : names) {
   list.add(name);
   list.add(source.getHeaderValue(name));
  }
  return withList(fixed, names.length == 0 ? null : list);
 }

 private static String[] withLookupPairs(String[] fixed, LookupSpec source) {
  String[] names = source.toArray();
  List<String> list = new ArrayList<String>();
  for (String name : names) {
   list.add(name);
   list.add(source.resolve(name));
  }
  return withList(fixed, names.length == 0 ? null : list);
 }

 private static List<String> pairsFrom(String[] fields, int start) {
  return listFrom(fields, start);
 }

 private static String[] fromTable(TableInfo2 t) {
  String[] names = t.getExtraInfoNames();
  List<String> list = new ArrayList<String>();
  for (String name : names) {
   list.add(name);
   list.add(t.getExtraInfo(name));
  }
  return withList(new String[]{t.getCatalog(), t.getSchema(), t.getTable(), t.getType(), t.getDescription(), t.getRemarks(),
    t.isReadOnly() ? "1" : "0"}, names.length == 0 ? null : list);
 }

 private static TableInfo2 toTable(String[] f) {
  return new TableInfo2(f[0], f[1], f[2], f[3], f[4], f[5], "1".equals(f[6]), listFrom(f, 7));
 }

 private static String[] fromColumn(ColumnInfo2 c) {
  return withList(new String[]{String.valueOf(c.getOrdinal()), c.catalogName, c.schemaName, c.tableName, c.baseTableName, c.columnName,
    c.baseColumnName, String.valueOf(c.jdbcType), String.valueOf(c.typeCode), String.valueOf(c.colSize), String.valueOf(c.numPrecision),
    String.valueOf(c.numScale), c.generated ? "1" : "0", c.owned ? "1" : "0", c.hidden ? "1" : "0", c.isNullable() ? "1" : "0",
    c.readOnly ? "1" : "0", c.primaryKey ? "1" : "0", c.autoIncrementFlag ? "1" : "0", c.description, c.references, c.label,
    c.defaultValue, c.typeName}, c.getOptions());
 }

 private static ColumnInfo2 toColumn(String[] f) {
  ColumnInfo2 c = new ColumnInfo2(toInt(f[0]), f[1], f[2], f[3], f[4], f[5], f[6], toInt(f[7]), toInt(f[8]), toInt(f[9]), toInt(f[10]),
    toInt(f[11]), "1".equals(f[12]), "1".equals(f[13]), "1".equals(f[14]), "1".equals(f[15]), "1".equals(f[16]), "1".equals(f[17]),
    "1".equals(f[18]), f[19], f[20], listFrom(f, 24));
  c.label = f[21];
  c.defaultValue = f[22];
  c.typeName = f[23];
  return c;
 }

 private int getCacheDuration(int defaultDuration) {
  int duration = defaultDuration;
  String value = this.connection.quoteIdentifier("schemacacheduration");
  // A value that is not numeric leaves the default.
  if (!StringUtil2.isNullOrEmpty(value)) {
   duration = StringUtil2.toInt(value, defaultDuration);
  }
  return duration;
 }

 private void log(int level, String source, String message) {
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
