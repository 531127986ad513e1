/*
 * Wraps a live metadata source with a cache, so that catalog, schema, table, column, index,
 * procedure and procedure-parameter lookups are answered from the cache when possible and from the
 * live source otherwise. Each lookup first checks its own switch in cacheSettings, which is fixed
 * in the constructor, and goes straight to source when that switch is off. When it is on, the
 * lookup tries the cache up to three times. The first try is an unlocked read, made only when a
 * flag bit of the cache count is set; the second runs under a per-entry monitor and the third
 * under the ROOT monitor. Only when all three miss does it call source, store the result under a
 * queryRaw monitor and return it. open must run before any cached lookup because it builds
 * metaCache and columnNames, and close releases the cache.
 */
package WelveVex;

/**
 * The connection and source given to the constructor are also handed to the DelegatingConnection2
 * superclass; the overridden lookups below use their own copies kept in the fields.
 */
public class MetadataCacheContext extends DelegatingConnection2 {
   /**
    * Supplies logEvent, option values, the error sink and adapt lookups, and is passed to
    * createCacheSettings and SchemaFactory.
    */
   private Connection2 connection;
   /**
    * Null until open builds it through SchemaFactory; every lookup whose switch is on dereferences
    * it, so those lookups fail if open has not run or did not succeed.
    */
   private AbstractMetadata metaCache;
   /**
    * Live metadata provider used for every cache miss and for every kind whose caching is switched
    * off; open refuses to run when it is null.
    */
   private ConnectionFacade source;
   /**
    * Set by open from connection.adapt; while it is null, tableOrViewType treats only the literal
    * TABLE type as a table.
    */
   private ColumnNames columnNames;
   /**
    * Per-kind switches, assigned only in the constructor, so settings changed on the connection
    * afterwards do not affect them.
    */
   private MetadataOptions cacheSettings;

   /**
    * Only the switches are computed here; the cache itself is not created until open.
    */
   public MetadataCacheContext(Connection2 connection, ConnectionFacade source) {
      super(connection, source);
      this.connection = connection;
      this.source = source;
      this.cacheSettings = createCacheSettings(connection);
   }

   /**
    * Catalog lookup guarded by the catalogs switch; its cache entry is CATALOG, and when a locked
    * read has thrown, its parent for fetchRows is ROOT.
    */
   @Override
   public NameList[] getCatalogs2() throws Exception {
      if (!this.cacheSettings.catalogs) {
         return this.source.getCatalogs2();
      } else {
         AbstractMetadata metaCache = this.metaCache;
         boolean cacheFailed = false;
         NameList[] catalogs = null;
         // Unlocked fast path, taken only when isFlagSet finds the LongConstants.ONE bit in the
         // cache count. A DriverMessageException here hands over to loadCatalogsFallback, and
         // anything that method throws leaves getCatalogs2, because the call sits inside a catch
         // block.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               catalogs = metaCache.listCatalogs();
            } catch (DriverMessageException ex) {
               catalogs = this.loadCatalogsFallback();
            }

            // A null from either the read or the fallback means not cached, so control falls
            // through to the locked reads; an empty array counts as a hit and is returned.
            if (catalogs != null) {
               this.connection.logEvent(LogMessages.format("Retrieved catalog from MetaCache Success: {0} results", catalogs.length), 2, "META", "Schema");
               return catalogs;
            }
         }

         // The object returned by query for the CATALOG entry is used as the monitor for this
         // read; an exception here is ignored and treated like a miss.
         synchronized(metaCache.query("CATALOG", null, null, null)) {
            try {
               catalogs = metaCache.listCatalogs();
            } catch (DriverMessageException ex) {
            }
         }

         if (catalogs != null) {
            this.connection.logEvent(LogMessages.format("Retrieved catalog from MetaCache Success: {0} results", catalogs.length), 2, "META", "Schema");
            return catalogs;
         } else {
            // Third try under the monitor returned by query for ROOT, which every lookup requests
            // with the same arguments; an exception is now recorded in cacheFailed instead of
            // being dropped.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  catalogs = metaCache.listCatalogs();
               } catch (DriverMessageException ex) {
                  cacheFailed = true;
               }

               if (catalogs != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved catalog from MetaCache Success: {0} results", catalogs.length), 2, "META", "Schema");
                  return catalogs;
               } else {
                  // The live call runs while the ROOT monitor is still held; a null result is
                  // logged as 0 results.
                  catalogs = this.source.getCatalogs2();
                  this.connection.logEvent(LogMessages.format("Retrieved catalog from LiveServer Success: {0} results", (catalogs == null?0:catalogs.length)), 2, "META", "Schema");
                  // When the ROOT read threw, fetchRows is called with parent ROOT and child
                  // CATALOG before saving; the live result is saved and returned even when it is
                  // null.
                  synchronized(metaCache.queryRaw("CATALOG", null, null, null)) {
                     if (cacheFailed) {
                        metaCache.fetchRows(null, null, null, "ROOT", "CATALOG");
                     }

                     metaCache.saveCatalogs(catalogs);
                     this.connection.logEvent(LogMessages.format("Inserted catalog into MetaCache Success: {0} results", (catalogs == null?0:catalogs.length)), 2, "META", "Schema");
                     return catalogs;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the SchemaDescriptor entries for one catalog under the schemas switch, through the
    * same ladder with a SCHEMA entry keyed by catalog; a null catalog is passed unchanged to cache
    * and source and is logged as <NULL>.
    */
   @Override
   public SchemaDescriptor[] getTables2(String catalog) throws Exception {
      if (!this.cacheSettings.schemas) {
         return this.source.getTables2(catalog);
      } else {
         AbstractMetadata metaCache = this.metaCache;
         boolean cacheFailed = false;
         SchemaDescriptor[] schema = null;
         // Unlocked read, made only when the LongConstants.ONE bit is set; on
         // DriverMessageException loadSchemasFallback takes over, and its own exceptions leave
         // this method.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               schema = metaCache.listSchemas(catalog);
            } catch (DriverMessageException ex) {
               schema = this.loadSchemasFallback(catalog);
            }

            if (schema != null) {
               this.connection.logEvent(LogMessages.format("Retrieved schema from MetaCache: [{0}] Success: {1} results", catalog == null?"<NULL>":catalog, schema.length), 2, "META", "Schema");
               return schema;
            }
         }

         // Per-catalog SCHEMA monitor; an exception here only means a miss.
         synchronized(metaCache.query("SCHEMA", catalog, null, null)) {
            try {
               schema = metaCache.listSchemas(catalog);
            } catch (DriverMessageException ex) {
            }
         }

         if (schema != null) {
            this.connection.logEvent(LogMessages.format("Retrieved schema from MetaCache: [{0}] Success: {1} results", catalog == null?"<NULL>":catalog, schema.length), 2, "META", "Schema");
            return schema;
         } else {
            // Under ROOT a failing read sets cacheFailed, which later makes the store step call
            // fetchRows with parent CATALOG and child SCHEMA.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  schema = metaCache.listSchemas(catalog);
               } catch (DriverMessageException ex) {
                  cacheFailed = true;
               }

               if (schema != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved schema from MetaCache: [{0}] Success: {1} results", catalog == null?"<NULL>":catalog, schema.length), 2, "META", "Schema");
                  return schema;
               } else {
                  // Live call for the same catalog; its result, null or not, is saved under the
                  // queryRaw SCHEMA monitor and returned.
                  schema = this.source.getTables2(catalog);
                  this.connection.logEvent(LogMessages.format("Retrieved schema from LiveServer: [{0}] Success: {1} results", catalog == null?"<NULL>":catalog, (schema == null?0:schema.length)), 2, "META", "Schema");
                  synchronized(metaCache.queryRaw("SCHEMA", catalog, null, null)) {
                     if (cacheFailed) {
                        metaCache.fetchRows(catalog, null, null, "CATALOG", "SCHEMA");
                     }

                     metaCache.saveSchemas(catalog, schema);
                     this.connection.logEvent(LogMessages.format("Inserted schema into MetaCache: [{0}] Success: {1} results", catalog == null?"<NULL>":catalog, (schema == null?0:schema.length)), 2, "META", "Schema");
                     return schema;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns TableInfo2 entries matching catalog, schema, table name and requested types, under
    * the tables switch. Only a single-type request is handed to the cache and the live source;
    * wider requests are fetched without types and narrowed afterwards by filterTablesByType.
    */
   @Override
   public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
      if (!this.cacheSettings.tables) {
         return this.source.getProcedures2(catalog, schema, table, types);
      } else {
         // apptype is types only when types has exactly one entry and QueryFullMetadata does not
         // list both Tables and Views. Example: types {TABLE} with QueryFullMetadata {Tables}
         // gives apptype {TABLE}, while types {TABLE, VIEW}, or any types when both are listed,
         // gives null.
         String[] apptype = types != null && (!this.isInQueryFullMetadata("Tables") || !this.isInQueryFullMetadata("Views"))?(types.length == 1?types:null):null;
         AbstractMetadata metaCache = this.metaCache;
         boolean useRoot = false;
         TableInfo2[] tables = null;
         // Unlocked read, made only when the LongConstants.ONE bit is set; a
         // DriverMessageException switches to loadTablesFallback with the same apptype.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               tables = metaCache.listProcedures(catalog, schema, table, apptype);
            } catch (DriverMessageException ex) {
               tables = this.loadTablesFallback(catalog, schema, table, apptype);
            }

            if (tables != null) {
               this.connection.logEvent(LogMessages.format("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", table == null?"<NULL>":table, apptype == null?"<NULL>":apptype[0], tables.length), 2, "META", "Schema");
               // This is a reference comparison, true only when apptype was set to null for a
               // non-null types. Example: types {TABLE, VIEW} keeps just the TABLE and VIEW rows
               // of the untyped result.
               if (apptype != types) {
                  tables = this.filterTablesByType(tables, types);
               }

               return tables;
            }
         }

         // The monitor comes from the TABLE entry keyed by catalog, schema and table; a read
         // exception is ignored.
         synchronized(metaCache.query("TABLE", catalog, schema, table)) {
            try {
               tables = metaCache.listProcedures(catalog, schema, table, apptype);
            } catch (DriverMessageException ex) {
            }
         }

         if (tables != null) {
            this.connection.logEvent(LogMessages.format("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", table == null?"<NULL>":table, apptype == null?"<NULL>":apptype[0], tables.length), 2, "META", "Schema");
            if (apptype != types) {
               tables = this.filterTablesByType(tables, types);
            }

            return tables;
         } else {
            // Under ROOT a DriverMessageException sets useRoot, which triggers fetchRows before
            // saving and skips the cache read-back at the end.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  tables = metaCache.listProcedures(catalog, schema, table, apptype);
               } catch (DriverMessageException ex) {
                  useRoot = true;
               }

               if (tables != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", table == null?"<NULL>":table, apptype == null?"<NULL>":apptype[0], tables.length), 2, "META", "Schema");
                  if (apptype != types) {
                     tables = this.filterTablesByType(tables, types);
                  }

                  return tables;
               } else {
                  String catalog2 = catalog;
                  String schema2 = schema;
                  // The table name filter reaches the live source only when the default properties
                  // declare exact table filtering or a pseudo-table provider; otherwise the live
                  // call lists every table of the catalog and schema. Example: table Orders with
                  // neither setting gives table2 null.
                  String table2 = null;
                  boolean metaProps = ConnectionFactory.defaultProperties.getBooleanOption(ConnectorProperty.SupportsMetadataTableExactFilter, false);
                  boolean hasPseudo = ConnectionFactory.defaultProperties.getOptionValue(ConnectorProperty.PseudoTableProvider) != null;
                  if (metaProps || hasPseudo) {
                     table2 = table;
                  }

                  // When QueryFullMetadata covers the requested types, catalog and schema are
                  // dropped as well, so the live call lists everything. For example,
                  // QueryFullMetadata {Tables, Views} always does this.
                  if (this.shouldSkipLiveFilter(types)) {
                     catalog2 = null;
                     schema2 = null;
                     table2 = null;
                  }

                  // Called with the possibly widened filters and apptype while the ROOT monitor is
                  // held.
                  tables = this.source.getProcedures2(catalog2, schema2, table2, apptype);
                  // The queryRaw monitor is keyed by the requested names, but the rows are saved
                  // under catalog2, schema2 and table2, so a widened result is stored as the wider
                  // entry.
                  synchronized(metaCache.queryRaw("TABLE", catalog, schema, table)) {
                     this.connection.logEvent(LogMessages.format("Retrieved table schema from LiveServer: Table: [{0}] TableType: [{1}] Success: {2} results", table == null?"<NULL>":table, apptype == null?"<NULL>":apptype[0], (tables == null?0:tables.length)), 2, "META", "Schema");
                     if (useRoot) {
                        metaCache.fetchRows(catalog2, schema2, table2, "SCHEMA", "TABLE");
                     }

                     metaCache.saveProcedures(catalog2, schema2, table2, apptype, tables);
                     this.connection.logEvent(LogMessages.format("Inserted table schema into MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", table == null?"<NULL>":table, apptype == null?"<NULL>":apptype[0], (tables == null?0:tables.length)), 2, "META", "Schema");
                  }

                  // the live call was widened, so read the requested tables back from the cache;
                  // an expired cache (useRoot) can't be read, and where the cache gives nothing
                  // back the live result stays
                  if (!useRoot && (catalog2 != catalog || schema2 != schema || table2 != table)) {
                     // The strings are compared by reference. With table Orders and table2 null
                     // the condition holds and the read-back runs; with table null and nothing
                     // dropped it does not.
                     TableInfo2[] requested = metaCache.listProcedures(catalog, schema, table, apptype);
                     tables = requested != null ? requested : tables;
                  }
               }
            }

            // A live result is narrowed to the requested types the same way as a cache hit;
            // filterTablesByType indexes tables.length, so a null result is returned as it is.
            if (apptype != types && tables != null) {
               tables = this.filterTablesByType(tables, types);
            }

            return tables;
         }
      }
   }

   /**
    * Returns the ColumnInfo2 entries for a table under the columns switch, through the same ladder
    * with a COLUMNS entry whose parent for fetchRows is TABLE.
    */
   @Override
   public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
      if (!this.cacheSettings.columns) {
         return this.source.getColumns2(catalog, schema, table);
      } else {
         AbstractMetadata metaCache = this.metaCache;
         boolean cacheFailed = false;
         ColumnInfo2[] columns = null;
         // Unlocked read, made only when the LongConstants.ONE bit is set; on
         // DriverMessageException loadColumnsFallback takes over, which handles the unfiltered
         // QueryFullMetadata case too.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               columns = metaCache.listColumns(catalog, schema, table);
            } catch (DriverMessageException ex) {
               columns = this.loadColumnsFallback(catalog, schema, table);
            }

            if (columns != null) {
               this.connection.logEvent(LogMessages.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, columns.length), 2, "META", "Schema");
               return columns;
            }
         }

         // The monitor object and the fullColumns choice are obtained before locking; fullColumns
         // is decided once and drives both the live filters and the final read-back.
         Object columnsLock = metaCache.query("COLUMNS", catalog, schema, table);
         boolean fullColumns = this.isInQueryFullMetadata("Columns");
         synchronized(columnsLock) {
            try {
               columns = metaCache.listColumns(catalog, schema, table);
            } catch (DriverMessageException ex) {
            }
         }

         if (columns != null) {
            this.connection.logEvent(LogMessages.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, columns.length), 2, "META", "Schema");
            return columns;
         } else {
            ColumnInfo2[] columns2;
            // columns2 is declared outside the ROOT block because the read-back after it may
            // replace it.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  columns = metaCache.listColumns(catalog, schema, table);
               } catch (DriverMessageException ex) {
                  cacheFailed = true;
               }

               if (columns != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, columns.length), 2, "META", "Schema");
                  return columns;
               }

               String catalog2 = catalog;
               String schema2 = schema;
               String table2 = table;
               // Example: QueryFullMetadata {Columns} turns the live call into getColumns2(null,
               // null, null), so the store covers all tables rather than the requested one.
               if (fullColumns) {
                  catalog2 = null;
                  schema2 = null;
                  table2 = null;
               }

               columns2 = this.source.getColumns2(catalog2, schema2, table2);
               this.connection.logEvent(LogMessages.format("Retrieved column schema from LiveServer: [{0}] Success: {1} results", table == null?"<NULL>":table, (columns2 == null?0:columns2.length)), 2, "META", "Schema");
               // Only after a failed ROOT read is fetchRows called, with the filters actually sent
               // to the live source, parent TABLE and child COLUMNS.
               synchronized(metaCache.queryRaw("COLUMNS", catalog, schema, table)) {
                  if (cacheFailed) {
                     metaCache.fetchRows(catalog2, schema2, table2, "TABLE", "COLUMNS");
                  }

                  metaCache.saveColumns(catalog2, schema2, table2, columns2);
                  this.connection.logEvent(LogMessages.format("Inserted column schema into MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, (columns2 == null?0:columns2.length)), 2, "META", "Schema");
               }
            }

            // the live call was unfiltered, so read the requested table back from the cache
            if (fullColumns) {
               columns2 = metaCache.listColumns(catalog, schema, table);
            }

            return columns2;
         }
      }
   }

   /**
    * Returns the ImmutableCatalogEntry rows for a table under the indexes switch, using the
    * INDEXES entry whose parent for fetchRows is TABLE; catalog, schema and table reach the cache
    * and the source unchanged.
    */
   @Override
   public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
      if (!this.cacheSettings.indexes) {
         return this.source.getPrimaryKeys2(catalog, schema, table);
      } else {
         AbstractMetadata metaCache = this.metaCache;
         boolean cacheFailed = false;
         ImmutableCatalogEntry[] indexes = null;
         // Unlocked read, made only when the LongConstants.ONE bit is set; on
         // DriverMessageException loadIndexesFallback takes over.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               indexes = metaCache.listPrimaryKeys(catalog, schema, table);
            } catch (DriverMessageException ex) {
               indexes = this.loadIndexesFallback(catalog, schema, table);
            }

            if (indexes != null) {
               this.connection.logEvent(LogMessages.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, indexes.length), 2, "META", "Schema");
               return indexes;
            }
         }

         synchronized(metaCache.query("INDEXES", catalog, schema, table)) {
            try {
               indexes = metaCache.listPrimaryKeys(catalog, schema, table);
            } catch (DriverMessageException ex) {
            }
         }

         if (indexes != null) {
            this.connection.logEvent(LogMessages.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, indexes.length), 2, "META", "Schema");
            return indexes;
         } else {
            // A failing read under ROOT sets cacheFailed, so the store step below first calls
            // fetchRows with parent TABLE and child INDEXES.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  indexes = metaCache.listPrimaryKeys(catalog, schema, table);
               } catch (DriverMessageException ex) {
                  cacheFailed = true;
               }

               if (indexes != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, indexes.length), 2, "META", "Schema");
                  return indexes;
               } else {
                  // The live call is made while ROOT is held; a null result is still saved and is
                  // logged as 0 results.
                  ImmutableCatalogEntry[] indexes2 = this.source.getPrimaryKeys2(catalog, schema, table);
                  this.connection.logEvent(LogMessages.format("Retrieved indexes schema from LiveServer: [{0}] Success: {1} results", table == null?"<NULL>":table, (indexes2 == null?0:indexes2.length)), 2, "META", "Schema");
                  synchronized(metaCache.queryRaw("INDEXES", catalog, schema, table)) {
                     if (cacheFailed) {
                        metaCache.fetchRows(catalog, schema, table, "TABLE", "INDEXES");
                     }

                     metaCache.savePrimaryKeys(catalog, schema, table, indexes2);
                     this.connection.logEvent(LogMessages.format("Inserted indexes schema into MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, (indexes2 == null?0:indexes2.length)), 2, "META", "Schema");
                     return indexes2;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns LookupSpec entries for the given names under the procedures switch. They are read
    * with listTables and stored with saveTables under the PROCEDURE entry, whose parent for
    * fetchRows is SCHEMA.
    */
   @Override
   public LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception {
      if (!this.cacheSettings.procedures) {
         return this.source.fetchProcedures(catalog, schema, table);
      } else {
         AbstractMetadata metaCache = this.metaCache;
         boolean cacheFailed = false;
         LookupSpec[] procedures = null;
         // Unlocked read, made only when the LongConstants.ONE bit is set; loadProceduresFallback
         // handles a DriverMessageException.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               procedures = metaCache.listTables(catalog, schema, table);
            } catch (DriverMessageException ex) {
               procedures = this.loadProceduresFallback(catalog, schema, table);
            }

            if (procedures != null) {
               this.connection.logEvent(LogMessages.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, procedures.length), 2, "META", "Schema");
               return procedures;
            }
         }

         synchronized(metaCache.query("PROCEDURE", catalog, schema, table)) {
            try {
               procedures = metaCache.listTables(catalog, schema, table);
            } catch (DriverMessageException ex) {
            }
         }

         if (procedures != null) {
            this.connection.logEvent(LogMessages.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, procedures.length), 2, "META", "Schema");
            return procedures;
         } else {
            // Same ROOT step as the other lookups; cacheFailed records a read exception for the
            // store step.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  procedures = metaCache.listTables(catalog, schema, table);
               } catch (DriverMessageException ex) {
                  cacheFailed = true;
               }

               if (procedures != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, procedures.length), 2, "META", "Schema");
                  return procedures;
               } else {
                  // The live result is saved and returned unchanged, including null.
                  LookupSpec[] procedures2 = this.source.fetchProcedures(catalog, schema, table);
                  this.connection.logEvent(LogMessages.format("Retrieved procedure schema from LiveServer: [{0}] Success: {1} results", table == null?"<NULL>":table, (procedures2 == null?0:procedures2.length)), 2, "META", "Schema");
                  synchronized(metaCache.queryRaw("PROCEDURE", catalog, schema, table)) {
                     if (cacheFailed) {
                        metaCache.fetchRows(catalog, schema, table, "SCHEMA", "PROCEDURE");
                     }

                     metaCache.saveTables(catalog, schema, table, procedures2);
                     this.connection.logEvent(LogMessages.format("Inserted procedure schema into MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, (procedures2 == null?0:procedures2.length)), 2, "META", "Schema");
                     return procedures2;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns ProcedureParamInfo entries under the procedureParams switch. They are read with
    * listIndexes and stored with saveIndexes under the PARAMETERS entry, whose parent for
    * fetchRows is PROCEDURE.
    */
   @Override
   public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
      if (!this.cacheSettings.procedureParams) {
         return this.source.fetchProcedureParameters(catalog, schema, table);
      } else {
         AbstractMetadata metaCache = this.metaCache;
         boolean cacheFailed = false;
         ProcedureParamInfo[] procedureParams = null;
         // Unlocked read, made only when the LongConstants.ONE bit is set;
         // loadProcedureParamsFallback handles a DriverMessageException without taking any
         // monitor.
         if (isFlagSet(metaCache, LongConstants.ONE)) {
            try {
               procedureParams = metaCache.listIndexes(catalog, schema, table);
            } catch (DriverMessageException ex) {
               procedureParams = this.loadProcedureParamsFallback(catalog, schema, table);
            }

            if (procedureParams != null) {
               this.connection.logEvent(LogMessages.format("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, procedureParams.length), 2, "META", "Schema");
               return procedureParams;
            }
         }

         synchronized(metaCache.query("PARAMETERS", catalog, schema, table)) {
            try {
               procedureParams = metaCache.listIndexes(catalog, schema, table);
            } catch (DriverMessageException ex) {
            }
         }

         if (procedureParams != null) {
            this.connection.logEvent(LogMessages.format("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, procedureParams.length), 2, "META", "Schema");
            return procedureParams;
         } else {
            // Last cache try, under ROOT; a read exception sets cacheFailed for the store step.
            synchronized(metaCache.query("ROOT", null, null, null)) {
               try {
                  procedureParams = metaCache.listIndexes(catalog, schema, table);
               } catch (DriverMessageException ex) {
                  cacheFailed = true;
               }

               if (procedureParams != null) {
                  this.connection.logEvent(LogMessages.format("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, procedureParams.length), 2, "META", "Schema");
                  return procedureParams;
               } else {
                  ProcedureParamInfo[] procedureParams2 = this.source.fetchProcedureParameters(catalog, schema, table);
                  this.connection.logEvent(LogMessages.format("Retrieved procedure parameters schema from LiveServer: [{0}] Success: {1} results", table == null?"<NULL>":table, (procedureParams2 == null?0:procedureParams2.length)), 2, "META", "Schema");
                  synchronized(metaCache.queryRaw("PARAMETERS", catalog, schema, table)) {
                     if (cacheFailed) {
                        metaCache.fetchRows(catalog, schema, table, "PROCEDURE", "PARAMETERS");
                     }

                     metaCache.saveIndexes(catalog, schema, table, procedureParams2);
                     this.connection.logEvent(LogMessages.format("Inserted procedure parameters schema into MetaCache: [{0}] Success: {1} results", table == null?"<NULL>":table, (procedureParams2 == null?0:procedureParams2.length)), 1, "META", "Schema");
                     return procedureParams2;
                  }
               }
            }
         }
      }
   }

   /**
    * Builds the cache and must run before any lookup whose switch is on. If any step throws, the
    * stack trace is logged at level 1 to the error sink when one exists, then rethrown in a new
    * Exception whose message is that trace text and whose cause is the original.
    */
   @Override
   public void open() throws Exception {
      // Without a source no cache miss could be served, so open stops with a DatabaseException
      // before touching the cache.
      if(this.source == null) {
         throw new DatabaseException("MetadataCacheContext", "There is no source DataContext!");
      } else {
         try {
            // Adapted before the cache is created; if this throws, metaCache stays null, which
            // close allows for.
            this.columnNames = (ColumnNames)this.connection.adapt(ColumnNames.class);
            this.metaCache = (new SchemaFactory()).createSchema(this.connection);
            this.metaCache.init();
         } catch (Exception ex) {
            ErrorSink errorSink = this.connection.getErrorSink();
            if (errorSink != null) {
               errorSink.log(1, "MetadataCacheContext", StringUtil2.stackTraceOf(ex));
            }

            throw new Exception(StringUtil2.stackTraceOf(ex), ex);
         }
      }
   }

   @Override
   public void close() throws Exception {
      // metaCache is null when open never ran or failed before createSchema returned.
      if(this.metaCache != null) {
         this.metaCache.close();
      }

   }

   /**
    * Computes the switches the lookups read. catalogs and schemas share the Schemas answer, tables
    * and views share the Tables answer, and every other kind has its own. A kind is on when
    * neither its named settings nor its connector option say otherwise, because every option
    * default passed down is true.
    */
   public static MetadataOptions createCacheSettings(Connection2 connection) {
      MetadataOptions context = new MetadataOptions();
      context.catalogs = context.schemas = isCachingEnabled(MetadataType.Schemas, connection);
      context.views = context.tables = isCachingEnabled(MetadataType.Tables, connection);
      context.columns = isCachingEnabled(MetadataType.Columns, connection);
      context.procedures = isCachingEnabled(MetadataType.Procedures, connection);
      context.procedureParams = isCachingEnabled(MetadataType.SpParameters, connection);
      context.indexes = isCachingEnabled(MetadataType.Indexes, connection);
      return context;
   }

   /**
    * Builds a MetadataOptions from CryptoUtils.readCacheFlag, reading each of the eight switches
    * under its own name; unlike createCacheSettings, catalogs and views are set independently
    * here.
    */
   public static MetadataOptions createMetadataOptions(Connection2 connection) {
      MetadataOptions context = new MetadataOptions();
      context.catalogs = CryptoUtils.readCacheFlag(connection, "Catalogs");
      context.schemas = CryptoUtils.readCacheFlag(connection, "Schemas");
      context.tables = CryptoUtils.readCacheFlag(connection, "Tables");
      context.views = CryptoUtils.readCacheFlag(connection, "Views");
      context.columns = CryptoUtils.readCacheFlag(connection, "Columns");
      context.procedures = CryptoUtils.readCacheFlag(connection, "Procedures");
      context.procedureParams = CryptoUtils.readCacheFlag(connection, "SPParameters");
      context.indexes = CryptoUtils.readCacheFlag(connection, "Indexes");
      return context;
   }

   /**
    * Package-private access to the cache built by open; it returns null before open.
    */
   AbstractMetadata getMetaCache() {
      return this.metaCache;
   }

   /**
    * Reads the QueryFullMetadata option as a String[] and reports whether it contains
    * metadataType; a null or empty list gives false. Example: {Tables, Columns} gives true for
    * Columns and false for Views.
    */
   protected boolean isInQueryFullMetadata(String metadataType) {
      String[] queryFullMetadata = ((String[])this.connection.getOptionValue(ConnectorProperty.QueryFullMetadata));
      return queryFullMetadata != null && queryFullMetadata.length > 0?StringUtil2.indexOfString(queryFullMetadata, metadataType) > -1:false;
   }

   /**
    * Classifies one type name as T or V. With ColumnNames available, a name found among
    * getKeyNames is T; without it, only TABLE compared ignoring case is T. Every other name is V.
    */
   protected String tableOrViewType(String tableOrView) {
      if(this.columnNames != null) {
         String[] keyNames = this.columnNames.getKeyNames();
         return StringUtil2.indexOfString(keyNames, tableOrView) > -1?"T":"V";
      } else {
         return StringUtil2.equalsIgnoreCase("TABLE", tableOrView)?"T":"V";
      }
   }

   /**
    * Catalogs shares the Schemas branch. For Schemas, Tables and Indexes,
    * connection.quoteIdentifier yields a string for a singular and a plural name; a non-blank
    * singular value decides, otherwise a non-blank plural one, otherwise the connector option
    * default. Columns, Procedures and SpParameters use getBooleanProperty with the connector
    * option as its default, and any other element gives false.
    */
   private static boolean isCachingEnabled(MetadataType element, Connection2 connection) {
      switch(element) {
      case Catalogs:
      case Schemas:
         String schemaSetting = connection.quoteIdentifier("cachemetadataschema");
         String schemasSetting = connection.quoteIdentifier("cachemetadataschemas");
         boolean schemasDefault = connection.getBooleanOption(ConnectorProperty.CacheMetadataSchemas, true);

         try {
            // Example: a blank singular and a non-blank plural value give parseBoolean(plural,
            // default); both blank give the default unchanged; an exception while parsing also
            // returns the default.
            return !StringUtil2.isBlank(schemaSetting)?StringUtil2.parseBoolean(schemaSetting, schemasDefault):(StringUtil2.isBlank(schemasSetting)?schemasDefault:StringUtil2.parseBoolean(schemasSetting, schemasDefault));
         } catch (Exception ex) {
            return schemasDefault;
         }
      case Tables:
         String tableSetting = connection.quoteIdentifier("cachemetadatatable");
         String tablesSetting = connection.quoteIdentifier("cachemetadatatables");
         boolean tablesDefault = connection.getBooleanOption(ConnectorProperty.CacheMetadataTables, true);

         try {
            return !StringUtil2.isBlank(tableSetting)?StringUtil2.parseBoolean(tableSetting, tablesDefault):(StringUtil2.isBlank(tablesSetting)?tablesDefault:StringUtil2.parseBoolean(tablesSetting, tablesDefault));
         } catch (Exception ex) {
            return tablesDefault;
         }
      case Columns:
         return connection.getBooleanProperty("cachemetadatatablecolumns", connection.getBooleanOption(ConnectorProperty.CacheMetadataTableColumns, true));
      case Procedures:
         return connection.getBooleanProperty("cachemetadataprocedures", connection.getBooleanOption(ConnectorProperty.CacheMetadataProcedures, true));
      case SpParameters:
         return connection.getBooleanProperty("cachemetadataprocedureparameters", connection.getBooleanOption(ConnectorProperty.CacheMetadataProcedureParameters, true));
      case Indexes:
         String indexSetting = connection.quoteIdentifier("cachemetadataindex");
         String indexesSetting = connection.quoteIdentifier("cachemetadataindexes");
         boolean indexesDefault = connection.getBooleanOption(ConnectorProperty.CacheMetadataIndex, true);

         try {
            return !StringUtil2.isBlank(indexSetting)?StringUtil2.parseBoolean(indexSetting, indexesDefault):(StringUtil2.isBlank(indexesSetting)?indexesDefault:StringUtil2.parseBoolean(indexesSetting, indexesDefault));
         } catch (Exception ex) {
            return indexesDefault;
         }
      default:
         return false;
      }
   }

   /**
    * Tests a bit mask against getCount of the cache and is true when any bit of flag is also set
    * in the count. Example: a count of 6 with a flag of 2 gives 6 & 2 = 2, so true; with a flag of
    * 1 it gives 0, so false.
    */
   private static boolean isFlagSet(AbstractMetadata metaCache, long flag) {
      return (metaCache.getCount() & flag) != 0L;
   }

   /**
    * Repeats the catalog read under the CATALOG monitor and returns null on a miss, letting the
    * caller continue with its locked steps. If that read throws DriverMessageException, the
    * catalogs are loaded live under ROOT and stored under the queryRaw CATALOG monitor, calling
    * fetchRows first, and the live result is returned even when null.
    */
   private NameList[] loadCatalogsFallback() throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         NameList[] catalog;
         synchronized(metaCache.query("CATALOG", null, null, null)) {
            catalog = metaCache.listCatalogs();
            if(catalog != null) {
               return catalog;
            }

            return null;
         }
      } catch (DriverMessageException ex) {
         synchronized(metaCache.query("ROOT", null, null, null)) {
            NameList[] liveCatalogs = this.source.getCatalogs2();
            synchronized(metaCache.queryRaw("CATALOG", null, null, null)) {
               metaCache.fetchRows(null, null, null, "ROOT", "CATALOG");
               metaCache.saveCatalogs(liveCatalogs);
               return liveCatalogs;
            }
         }
      }
   }

   /**
    * Same pattern for one catalog's schemas: a locked read that returns null on a miss, or on
    * DriverMessageException a live load under ROOT, stored with fetchRows (parent CATALOG, child
    * SCHEMA) and saveSchemas.
    */
   private SchemaDescriptor[] loadSchemasFallback(String catalog) throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         SchemaDescriptor[] schema;
         synchronized(metaCache.query("SCHEMA", catalog, null, null)) {
            schema = metaCache.listSchemas(catalog);
            if(schema != null) {
               return schema;
            }

            return null;
         }
      } catch (DriverMessageException ex) {
         synchronized(metaCache.query("ROOT", null, null, null)) {
            SchemaDescriptor[] liveSchemas = this.source.getTables2(catalog);
            synchronized(metaCache.queryRaw("SCHEMA", null, null, null)) {
               metaCache.fetchRows(catalog, null, null, "CATALOG", "SCHEMA");
               metaCache.saveSchemas(catalog, liveSchemas);
               return liveSchemas;
            }
         }
      }
   }

   /**
    * Locked column read; on DriverMessageException the requested names are kept aside, and when
    * QueryFullMetadata lists Columns the live call and the store use null filters. In that case
    * the return value is read back from the cache for the requested table; otherwise the live
    * columns are returned directly.
    */
   private ColumnInfo2[] loadColumnsFallback(String catalog, String schema, String table) throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         ColumnInfo2[] columns;
         synchronized(metaCache.query("COLUMNS", catalog, schema, table)) {
            columns = metaCache.listColumns(catalog, schema, table);
            if(columns != null) {
               return columns;
            }

            return null;
         }
      } catch (DriverMessageException ex) {
         String requestedCatalog = catalog;
         String requestedSchema = schema;
         String requestedTable = table;
         boolean fullColumns = this.isInQueryFullMetadata("Columns");
         if(fullColumns) {
            catalog = null;
            schema = null;
            table = null;
         }

         synchronized(metaCache.query("ROOT", null, null, null)) {
            ColumnInfo2[] liveColumns = this.source.getColumns2(catalog, schema, table);
            synchronized(metaCache.queryRaw("TABLE", null, null, null)) {
               metaCache.fetchRows(catalog, schema, table, "TABLE", "COLUMNS");
               metaCache.saveColumns(catalog, schema, table, liveColumns);
               return fullColumns?metaCache.listColumns(requestedCatalog, requestedSchema, requestedTable):liveColumns;
            }
         }
      }
   }

   /**
    * Same pattern for primary key rows, keyed by the unchanged catalog, schema and table; the
    * store step calls fetchRows with parent TABLE and child INDEXES.
    */
   private ImmutableCatalogEntry[] loadIndexesFallback(String catalog, String schema, String table) throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         ImmutableCatalogEntry[] indexes;
         synchronized(metaCache.query("INDEXES", catalog, schema, table)) {
            indexes = metaCache.listPrimaryKeys(catalog, schema, table);
            if(indexes != null) {
               return indexes;
            }

            return null;
         }
      } catch (DriverMessageException ex) {
         synchronized(metaCache.query("ROOT", null, null, null)) {
            ImmutableCatalogEntry[] liveIndexes = this.source.getPrimaryKeys2(catalog, schema, table);
            synchronized(metaCache.queryRaw("TABLE", null, null, null)) {
               metaCache.fetchRows(catalog, schema, table, "TABLE", "INDEXES");
               metaCache.savePrimaryKeys(catalog, schema, table, liveIndexes);
               return liveIndexes;
            }
         }
      }
   }

   /**
    * Locked read with the given types; on DriverMessageException the live filters are narrowed or
    * dropped by the same rules as getProcedures2. Here, though, the live call runs inside both the
    * ROOT and the queryRaw TABLE monitors, and its result is returned without a cache read-back.
    */
   private TableInfo2[] loadTablesFallback(String catalog, String schema, String table, String[] types) throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         TableInfo2[] tables;
         synchronized(metaCache.query("TABLE", catalog, schema, table)) {
            tables = metaCache.listProcedures(catalog, schema, table, types);
            if(tables != null) {
               return tables;
            }

            return null;
         }
      } catch (DriverMessageException ex) {
         String catalog2 = catalog;
         String schema2 = schema;
         String table2 = null;
         boolean metaProps = ConnectionFactory.defaultProperties.getBooleanOption(ConnectorProperty.SupportsMetadataTableExactFilter, false);
         boolean hasPseudo = ConnectionFactory.defaultProperties.getOptionValue(ConnectorProperty.PseudoTableProvider) != null;
         if(metaProps || hasPseudo) {
            table2 = table;
         }

         if(this.shouldSkipLiveFilter(types)) {
            catalog2 = null;
            schema2 = null;
            table2 = null;
         }

         synchronized(metaCache.query("ROOT", null, null, null)) {
            synchronized(metaCache.queryRaw("TABLE", null, null, null)) {
               TableInfo2[] liveTables = this.source.getProcedures2(catalog2, schema2, table2, types);
               metaCache.fetchRows(catalog2, schema2, table2, "SCHEMA", "TABLE");
               metaCache.saveProcedures(catalog2, schema2, table2, types, liveTables);
               return liveTables;
            }
         }
      }
   }

   /**
    * Same pattern for LookupSpec entries through listTables and saveTables, with fetchRows given
    * parent SCHEMA and child PROCEDURE.
    */
   private LookupSpec[] loadProceduresFallback(String catalog, String schema, String table) throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         LookupSpec[] procedures;
         synchronized(metaCache.query("PROCEDURE", catalog, schema, table)) {
            procedures = metaCache.listTables(catalog, schema, table);
            if(procedures != null) {
               return procedures;
            }

            return null;
         }
      } catch (DriverMessageException ex) {
         synchronized(metaCache.query("ROOT", null, null, null)) {
            LookupSpec[] liveProcedures = this.source.fetchProcedures(catalog, schema, table);
            synchronized(metaCache.queryRaw("PROCEDURE", null, null, null)) {
               metaCache.fetchRows(catalog, schema, table, "SCHEMA", "PROCEDURE");
               metaCache.saveTables(catalog, schema, table, liveProcedures);
               return liveProcedures;
            }
         }
      }
   }

   /**
    * Takes no monitor, unlike the other fallbacks: the read runs directly, and on
    * DriverMessageException so do the live load, fetchRows and saveIndexes.
    */
   private ProcedureParamInfo[] loadProcedureParamsFallback(String catalog, String schema, String table) throws Exception {
      AbstractMetadata metaCache = this.metaCache;

      try {
         ProcedureParamInfo[] procedureParams = metaCache.listIndexes(catalog, schema, table);
         if(procedureParams == null) {
            return null;
         } else {
            return procedureParams;
         }
      } catch (DriverMessageException ex) {
         ProcedureParamInfo[] liveParams = this.source.fetchProcedureParameters(catalog, schema, table);
         metaCache.fetchRows(catalog, schema, table, "PROCEDURE", "PARAMETERS");
         metaCache.saveIndexes(catalog, schema, table, liveParams);
         return liveParams;
      }
   }

   /**
    * Keeps each entry whose getTableType is contained in types and returns the array that
    * buildNameIndex builds from the kept entries; tables must not be null, since its length is
    * read.
    */
   private TableInfo2[] filterTablesByType(TableInfo2[] tables, String[] types) {
      TableList filtered = new TableList();

      for(int i = 0; i < tables.length; ++i) {
         TableInfo2 table = tables[i];
         if(StringUtil2.containsString(types, table.getTableType())) {
            filtered.add(table);
         }
      }

      return filtered.buildNameIndex();
   }

   /**
    * Decides whether the live table call may drop every filter because QueryFullMetadata already
    * asks for full lists of the requested kinds. Both Tables and Views listed gives true. Only
    * Tables gives true when types is null, empty, or maps entirely to T through tableOrViewType,
    * and only Views likewise for V; neither listed gives false.
    */
   private boolean shouldSkipLiveFilter(String[] types) {
      boolean fullTables = this.isInQueryFullMetadata("Tables");
      boolean fullViews = this.isInQueryFullMetadata("Views");
      if(fullTables && fullViews) {
         return true;
      } else {
         int i;
         if(fullTables) {
            if(types != null && types.length != 0) {
               for(i = 0; i < types.length; ++i) {
                  // Example with no ColumnNames and only Tables listed: types {TABLE} gives true,
                  // while types {TABLE, VIEW} stops at VIEW, which maps to V, and gives false.
                  if(!StringUtil2.equalsIgnoreCase("T", this.tableOrViewType(types[i]))) {
                     return false;
                  }
               }

               return true;
            } else {
               return true;
            }
         } else if(fullViews) {
            if(types != null && types.length != 0) {
               for(i = 0; i < types.length; ++i) {
                  if(!StringUtil2.equalsIgnoreCase("V", this.tableOrViewType(types[i]))) {
                     return false;
                  }
               }

               return true;
            } else {
               return true;
            }
         } else {
            return false;
         }
      }
   }
}
