/*
 * Lists catalog metadata and runs statements by joining table scripts (.rsd) and procedure scripts
 * (.rsb), found through a SchemaResolver, with an optional delegate ConnectionFacade. Each
 * metadata method first gathers the entries defined by scripts and then appends the delegate's
 * entries. For tables and columns, a delegate entry is dropped when its lower-cased
 * catalog.schema.name key already came from a script. executeQuery finds the script info for a
 * request once and caches it in the request's property table, then runs the script through the
 * base class or hands the statement to the delegate. Column listing can hold a static lock shared
 * per Location while schema file generation is enabled, and the transaction and connection calls
 * only forward to the delegate when one is set.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Every delegate call is guarded, so an instance with a null delegate still answers from scripts
 * alone, or returns empty results, null or an exception, as each method shows.
 */
public class ScriptedDatabaseMetaData extends BaseMetaData implements MetaDataProvider, DirectoryProvider {
   /**
    * Same text as the literal key that loadScriptInfo uses to cache a MetadataTable in a request's
    * property table.
    */
   public static final String SCRIPT_INFO_KEY = "@scriptinfo";
   /**
    * Set by loadScriptInfo to the script file name with its extension; executeQuery reads it back
    * as the name of the script to run.
    */
   private static final String SCRIPT_NAME_KEY = "info:scriptname";
   /**
    * Holds "rsd" or "rsb", as loadScriptInfo chose; executeQuery checks it for "rsd".
    */
   private static final String SCRIPT_TYPE_KEY = "info:scripttype";
   /**
    * Filled lazily by initInfoKeys and read by isKnownInfoKey. These keys are the info: attributes
    * addColumnDescriptors maps to ColumnInfo2 fields, so they are left out of the generic
    * attribute list.
    */
   private static String[] INFO_KEYS;
   /** The locks that serialize schema file generation, one for each schema location. */
   private static final Hashtable<String, SchemaFileLock> SCHEMA_FILE_LOCKS = new Hashtable<String, SchemaFileLock>();
   /**
    * Created on first use by getResolver and dropped by resetCache.
    */
   private SchemaResolver resolver;

   /**
    * The properties object is cast to SessionContext, so it must be one or construction fails with
    * ClassCastException.
    */
   public ScriptedDatabaseMetaData(ConnectionProperties properties, ConnectionFacade delegate) {
      super((SessionContext)properties, delegate);
   }

   @Override
   public boolean isReady() throws Exception {
      // With no delegate there is nothing to open, so the instance counts as ready; otherwise it
      // is ready while the delegate is not closed.
      return this.delegate != null ? !this.delegate.isClosed() : true;
   }

   @Override
   public void setAutoCommit(boolean enable) throws Exception {
      if (this.delegate != null) {
         this.delegate.setAutoCommit(enable);
      }

   }

   @Override
   public void beginTransaction() throws Exception {
      if (this.delegate != null) {
         this.delegate.begin();
      }

   }

   @Override
   public void commit() throws Exception {
      if (this.delegate != null) {
         this.delegate.commit();
      }

   }

   @Override
   public void rollback() throws Exception {
      if (this.delegate != null) {
         this.delegate.rollback();
      }

   }

   @Override
   public int getUpdateCount() throws Exception {
      // No update count is tracked here, so the result is always -1.
      return -1;
   }

   @Override
   public void setTimeout(int timeout) throws Exception {
      if (this.delegate != null) {
         this.delegate.setTimeout(timeout);
      }

   }

   /**
    * No warnings are held at this level, so there is nothing to clear.
    */
   @Override
   public void clearWarnings() throws Exception {
   }

   @Override
   public NameList[] getCatalogs() throws Exception {
      if (this.delegate != null) {
         // Catalogs come only from the delegate; without one the call throws instead of returning
         // an empty list.
         return this.delegate.getCatalogs2();
      } else {
         throw Messages3.createException("ConnectionException", "Invalid object name '{0}'.", new Object[]{"Catalog"});
      }
   }

   @Override
   public SchemaDescriptor[] getSchemas(String catalog) throws Exception {
      if (this.delegate != null) {
         return this.delegate.getTables2(catalog);
      } else {
         throw Messages3.createException("ConnectionException", "Invalid object name '{0}'.", new Object[]{"Schema"});
      }
   }

   @Override
   public TableInfo2[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
      // When the dialect reports a connection and a delegate exists, the delegate alone answers;
      // otherwise collectTables merges script tables with the delegate's.
      return this.session.getDialect().isConnected() && this.delegate != null ? this.delegate.getProcedures2(catalog, schemaPattern, tableNamePattern, types) : this.collectTables(catalog, schemaPattern, tableNamePattern, types);
   }

   @Override
   public ColumnInfo2[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
      // The same shortcut as getTables: a connected dialect with a delegate skips the scripts
      // entirely.
      if (this.session.getDialect().isConnected() && this.delegate != null) {
         return this.delegate.getColumns2(catalog, schemaPattern, tableNamePattern);
      }

      // An empty GenerateSchemaFiles value or the internal ignore flag turns into "Never", and
      // only a mode other than "Never" takes the location lock below.
      String cacheMode = this.session.getStringProperty("GenerateSchemaFiles");
      boolean isIgnoreGenerate = this.session.getBooleanProperty("_ignore_generateschemafiles", false);
      if (StringUtils2.isEmpty(cacheMode) || isIgnoreGenerate) {
         cacheMode = "Never";
      }

      boolean lockAquired = false;
      // getLockHandler never returns null and SchemaFileLock.getLock returns a final field, so
      // every mode other than "Never" takes the lock. It is held while scripts are read, and the
      // finally block gives it back, even on an exception or an early return.
      if (!StringUtils2.equalsIgnoreCase("Never", cacheMode) && this.getLockHandler().getLock() != null) {
         this.getLockHandler().acquire();
         lockAquired = true;
      }

      List<ColumnInfo2> columnList = null;
      Hashtable<String, ColumnInfo2> cookie = null;
      try {
         // Bit set of script kinds the resolver may return, computed once for this call.
         int enabledTypes = this.getEnabledScriptTypes();
         // A null table pattern asks for all columns, but scripts are only read when the
         // QueryFullMetadata option lists "Columns". Otherwise columnList stays null and the
         // delegate's columns are returned as they are.
         if (tableNamePattern == null) {
            if (StringUtils2.indexOf((String[])this.session.getOption(ConnectorProperty.QueryFullMetadata), "Columns") > -1) {
               SchemaResolver resolver = this.getResolver();
               columnList = new ArrayList();

               // Only .rsd files describe tables, so every other listed object is skipped.
               for (MetadataTable info : resolver.listObjects()) {
                  String fileName = info.getRaw("rsb:filename");
                  if (!StringUtils2.endsWith(fileName, ".rsd", true)) {
                     continue;
                  }

                  DnsSettings ds = resolver.findObjectWithFlags(fileName, enabledTypes);
                  if (ds != null) {
                     List<MetadataTable> columns = resolver.getObjectInfo(ds);
                     // The first row of the column info carries the table-level attributes: the
                     // internal flag, catalog, schema and table name. An internal table is
                     // skipped.
                     if (columns != null && columns.size() > 0 && !StringUtils2.parseBoolean(columns.get(0).getRaw("other:isinternal"), false)) {
                        String cat = columns.get(0).getRaw("other:catalog");
                        String sch = columns.get(0).getRaw("other:schema");
                        String table = columns.get(0).getRaw("info:name");
                        // A table is skipped only when the requested and the script's catalog are
                        // both non-empty and differ, or the same holds for schema. An empty value
                        // on either side counts as a match.
                        if (!StringUtils2.isEmpty(catalog) && !StringUtils2.isEmpty(cat) && !StringUtils2.namesMatch(catalog, cat) || !StringUtils2.isEmpty(schemaPattern) && !StringUtils2.isEmpty(sch) && !StringUtils2.namesMatch(schemaPattern, sch)) {
                           continue;
                        }

                        this.addColumnDescriptors(cat, sch, table, columns, columnList);
                        // The key set is rebuilt from the whole list after each table, so after
                        // the loop it holds a key for every scripted column.
                        if (columnList.size() > 0) {
                           cookie = new Hashtable();

                           for (ColumnInfo2 ci : columnList) {
                              cookie.put(columnKey(ci), ci);
                           }
                        }
                     }
                  }
               }
            }
         } else {
            // With a table pattern, the pattern is used as an exact file name, not
            // wildcard-matched: "Accounts" is looked up as "Accounts.rsd".
            StringBuilder builder = new StringBuilder();
            builder.append(tableNamePattern).append(".").append("rsd");
            SchemaResolver resolver = this.getResolver();
            DnsSettings ds = resolver.findObjectWithFlags(builder.toString(), enabledTypes);
            if (ds != null) {
               List<MetadataTable> columns = resolver.getObjectInfo(ds);
               if (columns != null && columns.size() > 0 && !StringUtils2.parseBoolean(columns.get(0).getRaw("other:isinternal"), false)) {
                  String cat = columns.get(0).getRaw("other:catalog");
                  String sch = columns.get(0).getRaw("other:schema");
                  // A script that names no schema takes the requested schema pattern as its
                  // schema.
                  if (StringUtils2.isEmpty(sch)) {
                     sch = schemaPattern;
                  }

                  // A matching script answers alone: its columns are returned at once, without the
                  // delegate's columns, and the finally block still releases the lock.
                  if ((StringUtils2.isEmpty(catalog) || StringUtils2.isEmpty(cat) || StringUtils2.namesMatch(catalog, cat)) && (StringUtils2.isEmpty(schemaPattern) || StringUtils2.isEmpty(sch) || StringUtils2.namesMatch(schemaPattern, sch))) {
                     List<ColumnInfo2> scriptedColumnList = new ArrayList();
                     this.addColumnDescriptors(cat, sch, tableNamePattern, columns, scriptedColumnList);
                     return scriptedColumnList.toArray(new ColumnInfo2[scriptedColumnList.size()]);
                  }
               }
            }
         }
      } finally {
         if (lockAquired) {
            this.getLockHandler().release();
         }

      }

      // Reached when no single script answered. Delegate columns are fetched after the lock is
      // released.
      ColumnInfo2[] dbColumns = null;
      if (this.delegate != null) {
         dbColumns = this.delegate.getColumns2(catalog, schemaPattern, tableNamePattern);
      }

      // Script columns come first. Each delegate column is added unless its key matches a script
      // column; for example, a delegate column with key "main.dbo.accounts.id" is dropped if a
      // script column produced the same lower-cased key.
      if (columnList != null && columnList.size() > 0) {
         if (dbColumns != null && dbColumns.length > 0) {
            for (ColumnInfo2 info : dbColumns) {
               if (cookie != null) {
                  if (!cookie.containsKey(columnKey(info))) {
                     columnList.add(info);
                  }
               } else {
                  columnList.add(info);
               }
            }
         }

         return columnList.toArray(new ColumnInfo2[columnList.size()]);
      }

      // The result is never null: with neither scripts nor a delegate it is an empty array.
      return dbColumns == null ? new ColumnInfo2[0] : dbColumns;
   }

   /**
    * Builds a lower-cased dotted key and skips empty parts. For example, catalog "", schema "dbo",
    * table "Accounts" and name "Id" give "dbo.accounts.id". It is used only to match script
    * columns against delegate columns.
    */
   private static String columnKey(ColumnInfo2 ci) {
      StringBuilder builder = new StringBuilder();
      if (!StringUtils2.isEmpty(ci.getCatalog())) {
         builder.append(ci.getCatalog() + ".");
      }

      if (!StringUtils2.isEmpty(ci.getSchema())) {
         builder.append(ci.getSchema() + ".");
      }

      if (!StringUtils2.isEmpty(ci.getTable())) {
         builder.append(ci.getTable() + ".");
      }

      if (!StringUtils2.isEmpty(ci.getName())) {
         builder.append(ci.getName());
      }

      return builder.toString().toLowerCase();
   }

   @Override
   public ImmutableCatalogEntry[] getForeignKeys(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
      // Without a delegate this returns an empty array.
      return this.delegate != null ? this.delegate.getPrimaryKeys2(catalog, schemaPattern, tableNamePattern) : new ImmutableCatalogEntry[0];
   }

   @Override
   public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
      // Without a delegate the result is null rather than an empty array, so callers must check
      // for null.
      return this.delegate != null ? this.delegate.getIndexes3(catalog, schema, table) : null;
   }

   @Override
   public ForeignKeyInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int scope) throws Exception {
      // Like getPrimaryKeys, this returns null when there is no delegate.
      return this.delegate != null ? this.delegate.getForeignKeys2(catalogName, schemaName, tableName, scope) : null;
   }

   @Override
   public LookupSpec[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
      // Script procedures are listed only when the session, cast to CDataConnection, reports
      // auto-commit; otherwise only the delegate's procedures are returned.
      ProcedureColumns procedureList = new ProcedureColumns();
      SchemaDescriptor[] catalogSchemaPairs = null;
      if (((CDataConnection)this.session).isAutoCommit()) {
         SchemaResolver resolver = this.getResolver();
         List<MetadataTable> fileNames = resolver.listObjects();
         int enabledTypes = this.getEnabledScriptTypes();
         // When this option is on and both catalog and schema are given, each procedure is listed
         // once under the caller's names, without expanding catalog/schema pairs.
         boolean ambientCatalog = this.session.getBooleanOption(ConnectorProperty.UseInputCatAndScheInProcedures, false);

         for (MetadataTable uriToInfo : fileNames) {
            String fileName = uriToInfo.getRaw("rsb:filename");
            if (!StringUtils2.endsWith(fileName, ".rsb", true)) {
               continue;
            }

            DnsSettings objectSettings = resolver.findObjectWithFlags(fileName, enabledTypes);
            if (objectSettings != null) {
               // The operation info is read from the root document of the parsed script; scripts
               // without it are not listed.
               OperationInfo opInfo = resolver.buildObjectDefinition(objectSettings).rootDoc.getOperationInfo();
               if (opInfo != null) {
                  String operation;
                  // Scripts whose number is 2 are named by their title with spaces removed ("Get
                  // Orders" becomes "GetOrders"); others are named by the file name without its
                  // extension.
                  if (2 == objectSettings.number) {
                     operation = opInfo.title.replace(" ", "");
                  } else {
                     operation = this.stripExtension(fileName);
                  }

                  boolean isHidden = this.isHiddenTable(opInfo);
                  ArrayList scriptedProcedureAttributes = new ArrayList();
                  this.addAttribute(scriptedProcedureAttributes, "Properties", opInfo.properties);
                  boolean addProcedure = true;
                  if (procedureNamePattern != null) {
                     // A null pattern keeps every procedure; otherwise the name must match the
                     // pattern under namesMatch.
                     addProcedure = StringUtils2.namesMatch(procedureNamePattern, operation);
                  }

                  String remarks = StringUtils2.isEmpty(opInfo.description) ? null : opInfo.description;
                  // Hidden procedures are still added, with the hidden flag carried in the
                  // LookupSpec.
                  if (ambientCatalog && !StringUtils2.isEmpty(catalog) && !StringUtils2.isEmpty(schemaPattern)) {
                     if (addProcedure) {
                        procedureList.add(new LookupSpec(catalog, schemaPattern, operation, "PROCEDURE", isHidden, remarks, null));
                     }
                     continue;
                  }

                  // The catalog/schema pairs are computed at most once per call, and only when
                  // some procedure needs them.
                  if (catalogSchemaPairs == null) {
                     catalogSchemaPairs = this.getCatalogSchemaPairs(catalog, schemaPattern);
                  }

                  // One entry is added for each catalog/schema pair, so a session with two schemas
                  // lists each script procedure twice.
                  for (SchemaDescriptor pair : catalogSchemaPairs) {
                     String catalogName = pair.getName();
                     String schemaName = pair.getDescription();
                     if (addProcedure) {
                        procedureList.add(new LookupSpec(catalogName, schemaName, operation, "PROCEDURE", isHidden, remarks, null));
                     }
                  }
               }
            }
         }

         // Only the script procedures are sorted. The delegate's procedures are appended after
         // them unsorted and are not checked for duplicates.
         procedureList.sort();
      }

      List<LookupSpec> procedureInfoList = procedureList.toList();
      if (this.delegate != null) {
         LookupSpec[] dbProcedures = this.delegate.fetchProcedures(catalog, schemaPattern, procedureNamePattern);
         if (dbProcedures != null) {
            for (LookupSpec info : dbProcedures) {
               procedureInfoList.add(info);
            }
         }
      }

      return procedureInfoList.toArray(new LookupSpec[procedureInfoList.size()]);
   }

   @Override
   public ProcedureParamInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
      // Scripts are tried first. A script that matches the pattern returns its parameters at once;
      // otherwise script and delegate parameters are merged.
      List<ProcedureParamInfo> procedureParameterList = new ArrayList();
      SchemaResolver resolver = this.getResolver();
      int objectType;
      // Names that JavaTypeMapper treats as script procedures are looked up as "<name>.rsb" with
      // only type 2 enabled, before the general lookup.
      if (JavaTypeMapper.isScriptProcedure(procedureNamePattern)) {
         objectType = 2;
         StringBuilder builder = new StringBuilder();
         builder.append(procedureNamePattern).append(".").append("rsb");
         DnsSettings objectSettings = resolver.findObjectWithFlags(builder.toString(), objectType);
         if (objectSettings != null) {
            List<MetadataTable> columns = resolver.getObjectInfo(objectSettings);
            if (columns != null) {
               this.addParameterDescriptors(catalog, schemaPattern, procedureNamePattern, columns, procedureParameterList);
               return procedureParameterList.toArray(new ProcedureParamInfo[procedureParameterList.size()]);
            }
         }
      }

      // After that first attempt, the lookup uses the script types enabled for the session.
      objectType = this.getEnabledScriptTypes();
      // A null pattern lists the parameters of every visible .rsb script under every
      // catalog/schema pair.
      if (procedureNamePattern == null) {
         for (MetadataTable metaData : resolver.listObjects()) {
            String fileName = metaData.getRaw("rsb:filename");
            if (!StringUtils2.endsWith(fileName, ".rsb", true)) {
               continue;
            }

            DnsSettings objectSettings = resolver.findObjectWithFlags(fileName, objectType);
            if (objectSettings != null) {
               OperationInfo opInfo = resolver.buildObjectDefinition(objectSettings).rootDoc.getOperationInfo();
               // Without operation info the title is empty, so a type-2 script then gets an empty
               // object name.
               String title = opInfo != null ? opInfo.title : "";
               String objectName;
               if (2 == objectSettings.number) {
                  objectName = title.replace(" ", "");
               } else {
                  objectName = this.stripExtension(fileName);
               }

               // A script without operation info is never hidden.
               if (opInfo != null && this.isHiddenTable(opInfo)) {
                  continue;
               }

               List<MetadataTable> columns = resolver.getObjectInfo(objectSettings);
               // Unlike getProcedures, the pairs are recomputed for each script here.
               SchemaDescriptor[] catalogSchemaPairs = this.getCatalogSchemaPairs(catalog, schemaPattern);
               if (columns != null) {
                  for (SchemaDescriptor pair : catalogSchemaPairs) {
                     this.addParameterDescriptors(pair.getName(), pair.getDescription(), objectName, columns, procedureParameterList);
                  }
               }
            }
         }
      } else {
         // A given pattern is used as an exact file name: "SendMail" is looked up as
         // "SendMail.rsb".
         StringBuilder builder = new StringBuilder();
         builder.append(procedureNamePattern).append(".").append("rsb");
         DnsSettings objectSettings = resolver.findObjectWithFlags(builder.toString(), objectType);
         if (objectSettings != null) {
            List<MetadataTable> columns = resolver.getObjectInfo(objectSettings);
            if (columns != null) {
               this.addParameterDescriptors(catalog, schemaPattern, procedureNamePattern, columns, procedureParameterList);
               return procedureParameterList.toArray(new ProcedureParamInfo[procedureParameterList.size()]);
            }
         }
      }

      // Reached when no single script answered; the delegate is asked with the original arguments.
      ProcedureParamInfo[] dbProcedures = null;
      if (this.delegate != null) {
         dbProcedures = this.delegate.fetchProcedureParameters(catalog, schemaPattern, procedureNamePattern);
      }

      // Script parameters come first and delegate parameters are appended without any duplicate
      // check.
      if (procedureParameterList != null && procedureParameterList.size() > 0) {
         if (dbProcedures != null && dbProcedures.length > 0) {
            for (ProcedureParamInfo info : dbProcedures) {
               procedureParameterList.add(info);
            }
         }

         return procedureParameterList.toArray(new ProcedureParamInfo[procedureParameterList.size()]);
      }

      // The result is never null: with no parameters from either side it is an empty array.
      return dbProcedures == null ? new ProcedureParamInfo[0] : dbProcedures;
   }

   @Override
   public ResultSet2 executeQuery(CdcReader request, ParamList params, int maxRows) throws Exception {
      // The request's binding carries the parsed statement and a property table, which
      // loadScriptInfo uses as a cache.
      DataMetadata metaData = request.getBinding();
      ParsedStatement stmt = metaData.getPayload();
      // Parameters are validated against the statement unless FlagUtils.hasFlag reports maxRows as
      // flagged or the session allows user variables.
      if (!FlagUtils.hasFlag(maxRows) && !this.session.getBooleanProperty("AllowUserVariables", false)) {
         Converters.validateParams(stmt, params, this.session.getCodec());
      }

      // Null when no enabled script matches the statement, in which case the statement goes
      // straight to the delegate.
      MetadataTable scriptInfo = this.loadScriptInfo(metaData);
      if (scriptInfo != null) {
         // Rejects insert, upsert, update and delete on a script whose methods are exactly "get",
         // before anything runs.
         this.checkUpdatable(stmt, scriptInfo);
         String fileType = scriptInfo.getRaw("info:scripttype");
         boolean runScript = true;
         if (StringUtils2.namesMatch("rsd", fileType) && StringUtils2.isEmpty(scriptInfo.getRaw("rsb:methods"))) {
            // a table script without methods only contributes its set: attributes to the request
            try {
               Hashtable hash = metaData.getProperties();

               // Each "set:" child is copied without its prefix, so "set:pagesize" is stored as
               // "pagesize". A child with several values is stored as a String[]; one with a
               // single value is stored as a String.
               for (String ref : scriptInfo.getChildren("set:*")) {
                  String name = ref;
                  int p = ref.indexOf(":");
                  if (p != -1) {
                     name = ref.substring(p + 1);
                  }

                  // getIndex is used as the number of values held under the key.
                  int count = scriptInfo.getIndex(ref);
                  Object val;
                  if (count > 1) {
                     String[] values = new String[count];

                     for(int i = 0; i < count; ++i) {
                        values[i] = scriptInfo.getValueAt(ref, i);
                     }

                     val = values;
                  } else {
                     val = scriptInfo.getRaw(ref);
                  }

                  hash.put(name, val);
               }
            } catch (Exception e) {
            }

            // The script itself is not run, so the statement falls through to the delegate, which
            // then sees the copied properties.
            runScript = false;
         }

         if (runScript) {
            Hashtable variables;
            // A statement that needs no inputs runs with no variables unless the connection requires input arguments.
            if (Converters.needsNoParams(this.session, metaData) && !CryptoUtils.allowsHidden(metaData, this.session)) {
               variables = new Hashtable();
            } else if (metaData.getType() != 4 && !stmt.isProcedureCall()) {
               ValueCollector collector;
               // Without the RequiresInputArgs option the collector skips null values, so unset
               // inputs do not become variables.
               if (this.session.getBooleanOption(ConnectorProperty.RequiresInputArgs, false)) {
                  collector = new ValueCollector((CDataConnection)this.session);
               } else {
                  collector = new ValueCollector((CDataConnection)this.session);
                  collector.setSkipNulls(true);
               }

               variables = collector.collectValues(metaData, params);
            } else {
               // Only a PreparedQuery supplies call information; for other requests, resolveParams
               // gets null.
               CallableParameterInfo callInfo = null;
               if (request instanceof PreparedQuery) {
                  callInfo = ((PreparedQuery)request).getDriverResult();
               }

               variables = this.resolveParams(metaData, params, callInfo);
            }

            // The script name includes its extension, such as "Accounts.rsd", as stored by
            // loadScriptInfo.
            return super.executeWithScript(request, metaData, params, maxRows, scriptInfo.getRaw("info:scriptname"), variables);
         }
      }

      // Without a delegate, a statement with no runnable script yields null.
      return this.delegate != null ? this.delegate.executeStatement(request, params, maxRows) : null;
   }

   @Override
   public void open() throws Exception {
      if (this.delegate != null) {
         this.delegate.open();
      }

   }

   @Override
   public void close() throws Exception {
      if (this.delegate != null) {
         this.delegate.close();
      }

   }

   @Override
   public void begin() throws Exception {
      if (this.delegate != null) {
         this.delegate.begin();
      }

   }

   @Override
   public PushdownAnalysis query(DataMetadata metaData) throws Exception {
      MetadataTable scriptInfo = this.loadScriptInfo(metaData);
      // Pseudo tables produce an empty analysis; all other statements are analysed by a fresh
      // session from the connection.
      if (scriptInfo != null && StringUtils2.parseBoolean(scriptInfo.getRaw("other:ispseudotable"), false)) {
         return new EmptyResultCollector(Completeness.None);
      } else {
         return this.session.openSession().query(metaData);
      }
   }

   @Override
   public PushdownAnalysis update(DataMetadata metaData) throws Exception {
      // Updates are never pushed down here: the analysis is always empty.
      return new EmptyResultCollector(Completeness.None);
   }

   @Override
   public ResultSet2 openDirectory(String path) throws Exception {
      // Null when the delegate does not also list directories; the same holds for openFile.
      return this.delegate instanceof DirectoryProvider ? ((DirectoryProvider)this.delegate).openDirectory(path) : null;
   }

   @Override
   public ResultSet2 openFile(String path) throws Exception {
      return this.delegate instanceof DirectoryProvider ? ((DirectoryProvider)this.delegate).openFile(path) : null;
   }

   @Override
   public void remove(String path) throws Exception {
      // Does nothing when the delegate does not also handle files.
      if (this.delegate instanceof DirectoryProvider) {
         ((DirectoryProvider)this.delegate).remove(path);
      }

   }

   /**
    * The resolver of the table and procedure scripts of the session; it is built on first use
    * and kept, so the scripts are looked up by one engine.
    */
   /**
    * Drops the schema resolver, so the scripts are listed and read again on the next lookup.
    */
   public void resetCache() {
      this.resolver = null;
   }

   private SchemaResolver getResolver() {
      // Built on first use with the current session and delegate, and kept until resetCache clears
      // it.
      if (this.resolver == null) {
         this.resolver = new SchemaResolver(this.session, this.delegate);
      }

      return this.resolver;
   }

   /**
    * The lock that keeps two connections from generating the schema files of one location at the
    * same time.
    */
   private SchemaFileLock getLockHandler() {
      // A null Location maps to the key "", so all connections without a location share one lock.
      String location = this.session.getStringProperty("Location");
      String key = location == null ? "" : location;
      // The map is locked around the get and the put together, so two threads cannot create two
      // different locks for one location.
      synchronized (SCHEMA_FILE_LOCKS) {
         SchemaFileLock lock = SCHEMA_FILE_LOCKS.get(key);
         if (lock == null) {
            lock = new SchemaFileLock();
            SCHEMA_FILE_LOCKS.put(key, lock);
         }

         return lock;
      }
   }

   /**
    * Adds an attribute to a name/value attribute list: the name, then the value.
    */
   private void addAttribute(List attributes, String name, String value) {
      // Attribute lists are flat: an even index holds a name and the next index holds its value.
      attributes.add(name);
      attributes.add(value);
   }

   protected String getScriptName(TableReference tableName) {
      // Returning null makes loadScriptInfo fall back on resolveObjectName; a subclass can
      // override this to choose the script name from the first table.
      return null;
   }

   /**
    * Finds the script behind a request and caches it in the request's property table. Later calls
    * with the same request read the cache without asking the resolver again.
    */
   private MetadataTable loadScriptInfo(DataMetadata request) throws Exception {
      MetadataTable scriptInfo = null;
      Hashtable<String, Object> cookie = request.getProperties();
      if (cookie != null && cookie.containsKey("@scriptinfo")) {
         scriptInfo = (MetadataTable)cookie.get("@scriptinfo");
      } else {
         ParsedStatement stmt = request.getPayload();
         int requestType = request.getType();
         String objName = null;
         // The statement's first table is offered to getScriptName only when the statement has a
         // node.
         if (stmt.getNode() != null) {
            objName = this.getScriptName(stmt.getNode().getFirstTable());
         }

         if (objName == null) {
            objName = this.resolveObjectName(stmt, requestType);
         }

         // Only a non-call statement of type 1 maps to a table script. For example, a query on
         // "Accounts" becomes "Accounts.rsd", and a procedure call "SendMail" becomes
         // "SendMail.rsb".
         boolean isScript = requestType == 1;
         if (isScript) {
            Boolean isCall = stmt.isProcedureCall();
            isScript = isScript && !isCall;
         }

         objName = objName + "." + (isScript ? "rsd" : "rsb");
         SchemaResolver resolver = this.getResolver();
         int enabledTypes = this.getEnabledScriptTypes();
         DnsSettings objectSettings = resolver.findObjectWithFlags(objName, enabledTypes);
         if (objectSettings != null) {
            // Table scripts are parsed to collect their methods, properties and set: attributes.
            if (isScript) {
               ScriptParser parser = resolver.buildObjectDefinition(objectSettings);
               if (parser != null) {
                  scriptInfo = buildScriptInfo(parser);
               }
            } else {
               // A procedure script gets an empty row, so checkUpdatable finds no methods on it
               // and executeQuery runs it.
               scriptInfo = RowFactory.create();
            }
         }

         // Only found scripts are cached; a miss leaves the property table unchanged, so the
         // lookup is repeated on the next call.
         if (scriptInfo != null) {
            scriptInfo.setRaw("info:scriptname", objName);
            scriptInfo.setRaw("info:scripttype", isScript ? "rsd" : "rsb");
            // A request without a property table gets a new one, so the cache entry has somewhere
            // to live.
            if (cookie == null) {
               cookie = new Hashtable();
               request.setProperties(cookie);
            }

            cookie.put("@scriptinfo", scriptInfo);
         }
      }

      return scriptInfo;
   }

   private void checkUpdatable(ParsedStatement stmt, MetadataTable scriptInfo) throws Exception {
      // Only write statements are checked; queries and calls pass.
      if (scriptInfo != null && (stmt.asInsert() != null || stmt.asUpsert() != null || stmt.asUpdate() != null || stmt.asDelete() != null)) {
         String methods = scriptInfo.getRaw("rsb:methods");
         // The methods must match "get" as a whole name: "GET,POST" does not match, so such a
         // script stays writable.
         if (StringUtils2.namesMatch("get", methods)) {
            throw Messages3.createException("ExecutionException", "Views cannot be updated.", new Object[0]);
         }
      }

   }

   /**
    * Turns the rows of a table script into ColumnInfo2 entries in script order. Output and data
    * rows become columns and input rows become pseudo-columns. The results are appended to
    * columnList, and the ordinal counts only the rows that are added.
    */
   void addColumnDescriptors(String catalog, String schema, String table, List<MetadataTable> columns, List<ColumnInfo2> columnList) throws DatabaseException {
      int ordinalPosititon = 0;
      // Stays -1 until a SUMMARY row is seen. It decides between the provider's createDescriptor
      // (20 or above) and resolveDescriptor for the rows that follow.
      int versionCode = -1;
      boolean normalize = this.session.getBooleanProperty("Normalizeschema", false);
      AbstractTypeDescriptorProvider provider = this.session.getDialect().getTypeProvider();

      for(int i = 0; i < columns.size(); ++i) {
         String isArray = "false";
         MetadataTable info = columns.get(i);
         boolean isParameter = false;
         // Every row must carry info:type; the value is upper-cased, so "output" and "OUTPUT" are
         // treated alike.
         String param = info.getRaw("info:type").toUpperCase();
         if (param.equals("SUMMARY")) {
            // The version is read from the first row of the list, not from the SUMMARY row being
            // visited.
            versionCode = StringUtils2.parseInt(columns.get(0).getRaw("other:version"), -1);
         } else {
            // OUTPUT and DATA rows are real columns, INPUT rows are pseudo-columns, and any other
            // type is skipped.
            if (!param.equals("OUTPUT") && !param.equals("DATA")) {
               if (!param.equals("INPUT")) {
                  continue;
               }

               isParameter = true;
            }

            String column = info.getRaw("info:name");
            // The "rows@next" row is not a column and is dropped.
            if (!column.equalsIgnoreCase("rows@next")) {
               // A trailing "#" marks an array column: "Tags#" becomes "Tags" with IsArray "true".
               if (column.endsWith("#")) {
                  column = column.substring(0, column.length() - 1);
                  isArray = "true";
               }

               String dt = info.getRaw("info:datatype");
               if (StringUtils2.isEmpty(dt)) {
                  dt = "string";
               }

               String fkey = info.getRaw("info:references");
               boolean isForeignKey = !StringUtils2.isEmpty(fkey);
               boolean isUnique = StringUtils2.parseBoolean(info.getRaw("info:iskey"), false);
               boolean isReadOnly = StringUtils2.parseBoolean(info.getRaw("info:isreadonly"), false);
               // Without an explicit flag, a key column is not nullable and any other column is
               // nullable.
               boolean isNillable = StringUtils2.parseBoolean(info.getRaw("info:isnullable"), !isUnique);
               String remarks = info.getRaw("info:description");
               if (remarks == null || remarks.length() <= 0) {
                  remarks = column;
               }

               String jt = this.mapTypeName(dt);
               String lengthStr = info.getRaw("info:columnsize");
               // "longvarchar" always uses LONG_VARCHAR_SIZE; otherwise a missing or unparsable
               // size gives -1.
               int length = StringUtils2.namesMatch("longvarchar", dt) ? LONG_VARCHAR_SIZE : (lengthStr == null ? -1 : StringUtils2.parseInt(lengthStr, -1));
               int jdbcType;
               int columnSize;
               int decimalDigits;
               int qualifierType;
               // An unmapped data type still gets its column size from a descriptor built from
               // ColumnFactory's SQL type. It is then reported as "string" with SQL type 12
               // (VARCHAR), zero decimal digits and zero radix.
               if (jt == null) {
                  jdbcType = ColumnFactory.getSqlType(dt);
                  ConversionInfo descriptor = null;

                  try {
                     if (versionCode >= 20) {
                        descriptor = provider.createDescriptor(jdbcType, Integer.valueOf(length), info.getRaw("info:precision"), info.getRaw("info:scale"), isUnique || isForeignKey);
                     } else {
                        descriptor = provider.resolveDescriptor(jdbcType, Integer.valueOf(length), info.getRaw("info:precision"), info.getRaw("info:scale"), isUnique || isForeignKey);
                     }
                  } catch (Exception e) {
                     throw new DatabaseException("DataTypeDescriptor", StringUtils2.messageOf(e), e);
                  }

                  columnSize = descriptor.columnSize;
                  decimalDigits = 0;
                  qualifierType = 0;
                  jt = "string";
                  jdbcType = 12;
               } else {
                  // A mapped type keeps the descriptor's size, decimal digits and radix.
                  jdbcType = JavaTypeMapper.toTypeCode(jt);
                  ConversionInfo descriptor = null;

                  try {
                     if (versionCode >= 20) {
                        descriptor = provider.createDescriptor(jdbcType, Integer.valueOf(length), info.getRaw("info:precision"), info.getRaw("info:scale"), isUnique || isForeignKey);
                     } else {
                        descriptor = provider.resolveDescriptor(jdbcType, Integer.valueOf(length), info.getRaw("info:precision"), info.getRaw("info:scale"), isUnique || isForeignKey);
                     }
                  } catch (Exception e) {
                     throw new DatabaseException("DataTypeDescriptor", StringUtils2.messageOf(e), e);
                  }

                  columnSize = descriptor.columnSize;
                  decimalDigits = descriptor.decimalDigits;
                  qualifierType = descriptor.radix;
               }

               // With Normalizeschema on, a column whose info:normalized is a non-empty false
               // value is dropped, and its ordinal is not used.
               if (normalize) {
                  String normalized = info.getRaw("info:normalized");
                  if (!StringUtils2.isEmpty(normalized) && !StringUtils2.parseBoolean(normalized, true)) {
                     continue;
                  }
               }

               // Upper-cases only the column name, and only after the type work above is done.
               if (this.session.isUpperCaseNames()) {
                  column = column.toUpperCase();
               }

               ArrayList attributes = new ArrayList();
               this.addAttribute(attributes, "IsArray", isArray);
               this.addAttribute(attributes, "info:type", param);
               // Input rows are flagged as pseudo-columns, so they are not treated as data
               // columns.
               if (isParameter) {
                  this.addAttribute(attributes, "IsPseudoColumn", "true");
               }

               String value = info.getRaw("info:other");
               if (value != null) {
                  this.addAttribute(attributes, "other", value);
               }

               value = info.getRaw("info:alias");
               if (value != null) {
                  this.addAttribute(attributes, "alias", value);
               }

               value = info.getRaw("info:required");
               if (value != null) {
                  this.addAttribute(attributes, "required", value);
               }

               // INFO_KEYS must be filled before isKnownInfoKey reads it.
               initInfoKeys();
               String[] children = info.getChildren("info:*");

               // Every info: attribute not in INFO_KEYS is passed on. A multi-valued one is joined
               // with commas, so two values "a" and "b" become "a,b".
               for(int j = 0; j < children.length; ++j) {
                  if (!isKnownInfoKey(children[j])) {
                     int count = info.getIndex(children[j]);
                     String data;
                     if (count > 1) {
                        StringBuilder builder = new StringBuilder();

                        for(int k = 0; k < count; ++k) {
                           if (builder.length() > 0) {
                              builder.append(",");
                           }

                           builder.append(info.getValueAt(children[j], k));
                        }

                        data = builder.toString();
                     } else {
                        data = info.getRaw(children[j]);
                     }

                     this.addAttribute(attributes, children[j], data);
                  }
               }

               // All other: attributes are passed on under their full key.
               children = info.getChildren("other:*");

               for(int j = 0; j < children.length; ++j) {
                  this.addAttribute(attributes, children[j], info.getRaw(children[j]));
               }

               // The catalog and schema parameters are replaced by the session defaults when
               // empty, and the replacement holds for the remaining rows too.
               if (StringUtils2.isEmpty(catalog)) {
                  catalog = this.session.getDefaultCatalog();
               }

               if (StringUtils2.isEmpty(schema)) {
                  schema = this.session.getDefaultSchema();
               }

               int type = JavaTypeMapper.toTypeCode(jt);
               // A column is a read-only key only when it is both a key and read-only.
               boolean isReadOnlyKey = isUnique && isReadOnly;
               columnList.add(new ColumnInfo2(ordinalPosititon++, catalog, schema, table, column, jdbcType, type, columnSize, decimalDigits, qualifierType, false, isReadOnlyKey, false, isNillable, isReadOnly, isUnique, false, remarks, fkey, attributes));
            }
         }
      }

   }

   /**
    * 46 is the code of '.'. "Orders.rsb" becomes "Orders", while ".rsb" is returned unchanged
    * because its dot is at index 0.
    */
   private String stripExtension(String text) {
      int p = text.lastIndexOf(46);
      return p > 0 ? text.substring(0, p) : text;
   }

   /**
    * Scans the script's other properties for "IsHidden" under namesMatch; the value defaults to
    * false when missing or unparsable.
    */
   private boolean isHiddenTable(OperationInfo opInfo) throws DatabaseException {
      boolean isHidden = false;
      if (opInfo.otherProperties != null && opInfo.otherProperties.size() > 0) {
         Enumeration entries = opInfo.otherProperties.keys();

         while(entries.hasMoreElements()) {
            String key = (String)entries.nextElement();
            String val = (String)opInfo.otherProperties.get(key);
            if (StringUtils2.namesMatch("IsHidden", key)) {
               isHidden = StringUtils2.parseBoolean(val, false);
            }
         }
      }

      return isHidden;
   }

   /**
    * Turns procedure script rows into parameter descriptors. A summary row renames the procedure
    * to its title without spaces for the rows after it, and the ordinal counts only the parameters
    * added.
    */
   private void addParameterDescriptors(String catalog, String schema, String proc, List<MetadataTable> columns, List<ProcedureParamInfo> columnList) throws Exception {
      String table = proc;
      int ordinalPosititon = 0;

      for (MetadataTable info : columns) {
         String param = info.getRaw("info:type");
         if (param != null && param.equalsIgnoreCase("summary")) {
            table = StringUtils2.replace(info.getRaw("info:title"), " ", "");
            continue;
         }

         String column = info.getRaw("info:name");
         String dt = info.getRaw("info:datatype");
         String remarks = info.getRaw("info:description");
         String isArray = "false";
         boolean isNillable = StringUtils2.parseBoolean(info.getRaw("info:isnullable"), true);
         boolean isRequired = StringUtils2.parseBoolean(info.getRaw("info:required"), false);
         // The "*" row is skipped; every row must carry info:name.
         if (column.equals("*")) {
            continue;
         }

         if (column.endsWith("#")) {
            column = column.substring(0, column.length() - 1);
            isArray = "true";
         }

         String lengthStr = info.getRaw("info:columnsize");
         // A missing or empty size becomes "2000".
         if (lengthStr == null || lengthStr.length() <= 0) {
            lengthStr = "2000";
         }

         String colType = param == null ? null : param.toUpperCase();
         String direction = "RESULT_COLUMN";
         String value;
         // Input rows are "IN"; any other row uses other:paramType when it is set, or else
         // "RESULT_COLUMN".
         if (colType.equalsIgnoreCase("input")) {
            direction = "IN";
         } else {
            value = info.getRaw("other:paramType");
            if (!StringUtils2.isEmpty(value)) {
               direction = value;
            }
         }

         ArrayList attributes = new ArrayList();
         this.addAttribute(attributes, "IsArray", isArray);
         value = info.getRaw("info:streaminput");
         if (!StringUtils2.isEmpty(value)) {
            this.addAttribute(attributes, "StreamInput", value);
         }

         value = info.getRaw("info:streamoutput");
         if (!StringUtils2.isEmpty(value)) {
            this.addAttribute(attributes, "StreamOutput", value);
         }

         // Output rows are flagged as result outputs in the attribute list.
         if (StringUtils2.namesMatch("output", param)) {
            this.addAttribute(attributes, "IsResultOutput", "true");
         }

         // Allowed values are stored under "info:value#1" up to "info:value#<count>" and joined
         // with commas, so two values give "x,y".
         int count = info.getIndex("info:value");
         if (count > 0) {
            StringBuilder valuesBuilder = new StringBuilder();
            valuesBuilder.setLength(0);

            for(int i = 1; i <= count; ++i) {
               if (i > 1) {
                  valuesBuilder.append(",");
               }

               valuesBuilder.append(info.getRaw("info:value#" + i));
            }

            this.addAttribute(attributes, "values", valuesBuilder.toString());
         }

         value = info.getRaw("info:default");
         if (value != null) {
            this.addAttribute(attributes, "default", value);
         }

         String[] children = info.getChildren("other:*");

         for(int i = 0; i < children.length; ++i) {
            this.addAttribute(attributes, children[i], info.getRaw(children[i]));
         }

         // Unless the session supports several catalogs, every parameter is reported under the
         // default catalog, whatever catalog was asked for; schemas follow the same rule.
         if (StringUtils2.isEmpty(catalog) || !this.session.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false)) {
            catalog = this.session.getDefaultCatalog();
         }

         if (StringUtils2.isEmpty(schema) || !this.session.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false)) {
            schema = this.session.getDefaultSchema();
         }

         columnList.add(ColumnFactory.createParameter(catalog, schema, table, column, direction, isNillable, isRequired, dt, lengthStr, null, remarks, ordinalPosititon++, attributes));
      }
   }

   /**
    * Lists tables from .rsd scripts under each matching catalog/schema pair, sorts them, and then
    * appends the delegate's tables whose keys are not already taken.
    */
   private TableInfo2[] collectTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
      SchemaResolver resolver = this.getResolver();
      List<MetadataTable> fileNames = resolver.listObjects();
      SchemaDescriptor[] catalogSchemaPairs = null;
      Hashtable hash = new Hashtable();
      TableList tables = new TableList();
      int enabledTypes = this.getEnabledScriptTypes();

      for (MetadataTable uriToInfo : fileNames) {
         String fileName = uriToInfo.getRaw("rsb:filename");
         if (!StringUtils2.endsWith(fileName, ".rsd", true)) {
            continue;
         }

         DnsSettings objectSettings = resolver.findObjectWithFlags(fileName, enabledTypes);
         if (objectSettings != null) {
            OperationInfo opInfo = resolver.buildObjectDefinition(objectSettings).rootDoc.getOperationInfo();
            if (opInfo != null) {
               String operation;
               if (2 == objectSettings.number) {
                  operation = opInfo.title.replace(" ", "");
               } else {
                  operation = this.stripExtension(fileName);
               }

               boolean isHidden = false;
               ArrayList scriptedTableAttributes = new ArrayList();
               String catalogName = null;
               String schemaName = null;
               String tableType = null;
               if (opInfo.otherProperties != null && opInfo.otherProperties.size() > 0) {
                  // Scripts marked "isinternal" are not listed at all.
                  if (opInfo.otherProperties.containsKey("isinternal")) {
                     continue;
                  }

                  // Known keys fill the hidden flag, catalog, schema and table type; every other
                  // key becomes an "other:" attribute.
                  Enumeration entries = opInfo.otherProperties.keys();

                  while(entries.hasMoreElements()) {
                     String key = (String)entries.nextElement();
                     String val = (String)opInfo.otherProperties.get(key);
                     if (StringUtils2.namesMatch("IsHidden", key)) {
                        isHidden = StringUtils2.parseBoolean(val, false);
                     } else if (StringUtils2.namesMatch("catalog", key)) {
                        catalogName = val;
                     } else if (StringUtils2.namesMatch("schema", key)) {
                        schemaName = val;
                     } else if (StringUtils2.namesMatch("tabletype", key)) {
                        tableType = val;
                     } else {
                        this.addAttribute(scriptedTableAttributes, "other:" + key, val);
                     }
                  }
               }

               // Scripts whose number is 1 carry their third text as the "Location" attribute.
               if (objectSettings.number == 1) {
                  this.addAttribute(scriptedTableAttributes, "Location", objectSettings.thirdText);
               }

               // Without an explicit table type, getTableType derives it from the script's
               // methods.
               if (StringUtils2.isEmpty(tableType)) {
                  tableType = getTableType(opInfo.methods);
               }

               boolean addTable = true;
               if (types != null) {
                  // A non-null types array keeps only tables whose type matches one of its
                  // entries.
                  addTable = StringUtils2.matchesAny(types, tableType);
               }

               if (tableNamePattern != null && !StringUtils2.namesMatch(tableNamePattern, operation)) {
                  addTable = false;
               }

               String properties = StringUtils2.isEmpty(opInfo.properties) ? null : opInfo.properties;
               String remarks = StringUtils2.isEmpty(opInfo.description) ? "" : opInfo.description;
               // The catalog/schema pairs are computed at most once per call.
               if (catalogSchemaPairs == null) {
                  catalogSchemaPairs = this.getCatalogSchemaPairs(catalog, schemaPattern);
               }

               for (SchemaDescriptor pair : catalogSchemaPairs) {
                  String catal = pair.getName();
                  String schem = pair.getDescription();
                  // A script that names a catalog or schema appears only under pairs matching
                  // them; one without them appears under every pair.
                  if ((StringUtils2.isEmpty(catalogName) || StringUtils2.namesMatch(catalogName, catal)) && (StringUtils2.isEmpty(schemaName) || StringUtils2.namesMatch(schemaName, schem))) {
                     TableInfo2 table = new TableInfo2(catal, schem, operation, tableType, properties, remarks, isHidden, scriptedTableAttributes);
                     // Tables go into the key set even when filtered out by type or name, so a
                     // delegate table with the same key stays hidden.
                     hash.put(tableKey(table), table);
                     if (addTable) {
                        tables.add(table);
                     }
                  }
               }
            }
         }
      }

      // Only script tables are sorted; delegate tables follow in the order the delegate returns
      // them.
      tables.sort();
      List<TableInfo2> list = tables.toList();
      if (this.delegate != null) {
         TableInfo2[] dbTables = this.delegate.getProcedures2(catalog, schemaPattern, tableNamePattern, types);
         if (dbTables != null) {
            for (TableInfo2 t : dbTables) {
               // The key is added after each delegate table, so a delegate's own duplicate keys
               // are kept only once.
               if (!hash.containsKey(tableKey(t))) {
                  list.add(t);
                  hash.put(tableKey(t), t);
               }
            }
         }
      }

      return list.toArray(new TableInfo2[list.size()]);
   }

   /**
    * Builds a lower-cased dotted key, preferring the InternalTableName property over the table
    * name. Catalog "", schema "dbo" and name "Orders" give "dbo.orders".
    */
   private static String tableKey(TableInfo2 table) {
      StringBuilder builder = new StringBuilder();
      if (!StringUtils2.isEmpty(table.getCatalog())) {
         builder.append(table.getCatalog() + ".");
      }

      if (!StringUtils2.isEmpty(table.getSchema())) {
         builder.append(table.getSchema() + ".");
      }

      String name = table.getProperty("InternalTableName");
      if (name == null) {
         name = table.getTableName();
      }

      builder.append(name);
      return builder.toString().toLowerCase();
   }

   /**
    * No methods give "TABLE", and "GET" alone gives "VIEW". "GET,POST" gives "TABLE" and
    * "GET,GETDELETED" gives "VIEW". A single method other than GET, or a list without GET, throws.
    */
   private static String getTableType(String methods) throws DatabaseException {
      if (StringUtils2.isEmpty(methods)) {
         return "TABLE";
      } else if (!methods.contains(",")) {
         if (methods.equalsIgnoreCase("GET")) {
            return "VIEW";
         } else {
            throw Messages3.createException("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
         }
      } else {
         boolean supportsGet = false;
         boolean supportsGetDeleted = false;
         boolean supportsInsertData = false;
         boolean supportsModifyData = false;
         boolean supportsDeleteData = false;

         // Members are split on commas and spaces, so "GET, POST" and "GET,POST" give the same
         // result.
         for (String member : StringUtils2.split(methods, true, ", ")) {
            if (member.equalsIgnoreCase("GET")) {
               supportsGet = true;
            } else if (member.equalsIgnoreCase("GETDELETED")) {
               supportsGetDeleted = true;
            } else if (member.equalsIgnoreCase("POST")) {
               supportsInsertData = true;
            } else if (member.equalsIgnoreCase("MERGE")) {
               supportsModifyData = true;
            } else if (member.equalsIgnoreCase("DELETE")) {
               supportsDeleteData = true;
            }
         }

         if (!supportsGet) {
            throw Messages3.createException("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
         } else {
            return !supportsInsertData && !supportsModifyData && !supportsDeleteData ? "VIEW" : "TABLE";
         }
      }
   }

   // bit flags: 1 = file scripts, 2 = built-in scripts, 4 = customized scripts
   private int getEnabledScriptTypes() {
      // Defaults to 7, which enables all three kinds. A set property replaces the default:
      // "FILE,CUSTOMIZED" gives 1 | 4 = 5, and a list with no known name gives 0.
      int enabledTypes = 7;
      String strTypes = this.session.getStringProperty("EnabledScriptTypes");
      if (!StringUtils2.isEmpty(strTypes)) {
         enabledTypes = 0;
         String[] list = StringUtils2.split(strTypes, ",");
         if (StringUtils2.indexOfIgnoreCase(list, "FILE") > -1) {
            enabledTypes |= 1;
         }

         if (StringUtils2.indexOfIgnoreCase(list, "BUILDIN") > -1) {
            enabledTypes |= 2;
         }

         if (StringUtils2.indexOfIgnoreCase(list, "CUSTOMIZED") > -1) {
            enabledTypes |= 4;
         }
      }

      return enabledTypes;
   }

   /**
    * Matches under namesMatch; INFO_KEYS must already be filled by initInfoKeys.
    */
   private static boolean isKnownInfoKey(String key) {
      for(int i = 0; i < INFO_KEYS.length; ++i) {
         if (StringUtils2.namesMatch(INFO_KEYS[i], key)) {
            return true;
         }
      }

      return false;
   }

   private static void initInfoKeys() {
      if (INFO_KEYS == null) {
         INFO_KEYS = new String[]{"info:type", "info:name", "info:datatype", "info:iskey", "info:isreadonly", "info:isnullable", "info:description", "info:columnsize", "info:scale", "info:references"};
      }

   }

   /**
    * Collects the operation name, methods, properties, description and "other:" properties of a
    * parsed table script. It also collects the attr/value pairs of the set tags directly under
    * each operation node, stored as "set:<attr>".
    */
   private static MetadataTable buildScriptInfo(ScriptParser parser) throws DatabaseException {
      MetadataTable info = RowFactory.create();
      OperationInfo opInfo = parser.rootDoc.getOperationInfo();
      if (opInfo != null) {
         info.setRaw("rsb:opname", opInfo.operation);
         info.setRaw("rsb:methods", opInfo.methods);
         info.setRaw("rsb:properties", opInfo.properties);
         info.setRaw("rsb:description", opInfo.description);
         if (opInfo.otherProperties != null && opInfo.otherProperties.size() > 0) {
            Enumeration entries = opInfo.otherProperties.keys();

            while(entries.hasMoreElements()) {
               String key = (String)entries.nextElement();
               info.setRaw("other:" + key, (String)opInfo.otherProperties.get(key));
            }
         }
      }

      // Only two levels are walked: the operation nodes under the root, and their direct children.
      if (parser.rootNode != null) {
         for(int i = 0; i < parser.rootNode.getNodeCount(); ++i) {
            TreeNode actionNode = parser.rootNode.getChildAt(i);
            if (actionNode != null && actionNode.data instanceof ScriptOperation) {
               for(int i1 = 0; i1 < actionNode.getNodeCount(); ++i1) {
                  TreeNode node = actionNode.getChildAt(i1);
                  if (node != null && node.data instanceof SetTagHandler) {
                     String attr = null;
                     String value = null;

                     for (Object obj : node.filters) {
                        if (obj instanceof XmlAttribute2) {
                           XmlAttribute2 tableAttr = (XmlAttribute2)obj;
                           if (StringUtils2.namesMatch("attr", tableAttr.getName())) {
                              attr = tableAttr.getValue();
                           } else if (StringUtils2.namesMatch("value", tableAttr.getName())) {
                              value = tableAttr.getValue();
                           }
                        }
                     }

                     // A set tag needs a non-empty attr, but its value may be an empty string; a
                     // set tag without a value is ignored.
                     if (!StringUtils2.isEmpty(attr) && value != null) {
                        info.setRaw("set:" + attr, value);
                     }
                  }
               }
            }
         }
      }

      return info;
   }

   /**
    * Builds the catalog/schema pairs that scripts are listed under. Which branch runs depends on
    * whether the session supports several catalogs, several schemas, both or neither; a null
    * catalog or schema argument matches everything.
    */
   private SchemaDescriptor[] getCatalogSchemaPairs(String catalog, String schema) throws Exception {
      List<SchemaDescriptor> catalogSchemaPairs = new ArrayList();
      String defCatalog = this.session.getDefaultCatalog();
      String defSchema = this.session.getDefaultSchema();
      if (this.session.isOptionEnabled(ConnectorProperty.SupportsMultipleCatalogs) && this.session.isOptionEnabled(ConnectorProperty.SupportsMultipleSchemas)) {
         NameList[] catalogs = this.session.getCatalogs();
         // With no catalog list there is one pass with a null catalog name, so schemas are fetched
         // for the null catalog.
         int count = catalogs == null ? 1 : catalogs.length;

         for(int i = 0; i < count; ++i) {
            String name = null;
            if (catalogs != null) {
               name = catalogs[i].getName();
               if (catalog != null && !StringUtils2.namesMatch(catalog, name)) {
                  continue;
               }
            }

            SchemaDescriptor[] schemas = this.session.getSchemas(name);

            for(int j = 0; schemas != null && j < schemas.length; ++j) {
               SchemaDescriptor s = schemas[j];
               if (schema == null || StringUtils2.namesMatch(schema, s.getDescription())) {
                  // A schema that lacks a catalog name is given the catalog it was listed under.
                  if (s.getName() == null) {
                     s = SchemaDescriptor.withNames(s, name, s.getDescription());
                  }

                  catalogSchemaPairs.add(s);
               }
            }
         }
      } else if (this.session.isOptionEnabled(ConnectorProperty.SupportsMultipleCatalogs)) {
         NameList[] catalogs = this.session.getCatalogs();
         if (catalogs != null && catalogs.length > 0) {
            for (NameList cl : catalogs) {
               // With only catalogs supported, each matching catalog is paired with the default
               // schema, and a schema filter must match that default.
               if ((catalog == null || StringUtils2.namesMatch(catalog, cl.getName())) && (schema == null || StringUtils2.namesMatch(schema, defSchema))) {
                  catalogSchemaPairs.add(new SchemaDescriptor(cl.getName(), defSchema, null));
               }
            }
         }
      } else if (this.session.isOptionEnabled(ConnectorProperty.SupportsMultipleSchemas)) {
         SchemaDescriptor[] schemas = this.session.getSchemas(defCatalog);

         for(int i = 0; schemas != null && i < schemas.length; ++i) {
            SchemaDescriptor s = schemas[i];
            // With only schemas supported, the catalog filter is tested against the default
            // catalog, so a non-matching catalog yields no pairs.
            if (catalog == null || StringUtils2.namesMatch(catalog, defCatalog)) {
               if (s.getName() == null) {
                  s = SchemaDescriptor.withNames(s, defCatalog, s.getDescription());
               }

               if (schema == null || StringUtils2.namesMatch(schema, s.getDescription())) {
                  catalogSchemaPairs.add(s);
               }
            }
         }
      } else if ((catalog == null || StringUtils2.namesMatch(catalog, defCatalog)) && (schema == null || StringUtils2.namesMatch(schema, defSchema))) {
         // With neither option, the result is the single default pair, or an empty array when the
         // filters do not match it.
         catalogSchemaPairs.add(new SchemaDescriptor(defCatalog, defSchema, null));
      }

      return catalogSchemaPairs.toArray(new SchemaDescriptor[catalogSchemaPairs.size()]);
   }

   /**
    * A lock around the generation of schema files; the thread that takes it must give it back.
    */
   private static class SchemaFileLock {
      /**
       * A ReentrantLock lets the holding thread take it again. release must run on the same thread
       * as acquire, or unlock throws IllegalMonitorStateException.
       */
      private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

      public Object getLock() {
         return this.lock;
      }

      public void acquire() {
         this.lock.lock();
      }

      public void release() {
         this.lock.unlock();
      }
   }
}
