/*
 * Runs a parsed select by picking one of several paths: a mostly row-less schema answer when
 * FlagUtils.hasFlag reports the statement's flags, a passthrough call for a table-function source,
 * a metadata-only description while preparing, a no-table answer, a cached copy of the referenced
 * tables, or the subclass's executeInternal. preprocess must run first, because it turns MODE_AUTO
 * into cached or direct. In cached mode each referenced table is replicated first. Then a clone of
 * the query is rewritten to cache column names and run, and its result columns are mapped back
 * onto the original select list. Qualifier checks run in initialize, or lazily through
 * ensureInitialized when the statement is resolved first.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/// <summary>
/// Executes a select query.
/// </summary>
abstract class CacheableQueryStatement extends BaseStatement2 {
   /// <summary>
   /// Automatic decide between cached and direct mode.
   /// </summary>
   public static final int MODE_AUTO = 0;

   /// <summary>
   /// Always use direct query.
   /// </summary>
   public static final int MODE_DIRECT = 1;

   /// <summary>
   /// Always use cached query.
   /// </summary>
   public static final int MODE_CACHED = 2;
   
   /**
    * Starts as MODE_AUTO; preprocess replaces that with MODE_CACHED or MODE_DIRECT, and
    * executeQuery tests only for MODE_CACHED.
    */
   protected int cacheMode = CacheableQueryStatement.MODE_AUTO;

   /**
    * The procedure named by the first argument of an ExecSP table function, once read; null when
    * the query has no ExecSP call.
    */
   private TableReference execSpOptions;
   
   /// <summary>
   /// Set if the query should be cached or sent directly to server.
   /// </summary>
   public void setCacheMode(int value) {
      // Any int is stored. preprocess leaves a value other than MODE_AUTO unchanged, and any value
      // other than MODE_CACHED keeps executeQuery off the cached path.
      cacheMode = value;
   }

   @Override
   protected void initializeParameters() throws Exception {
      // The value-2 bit of the query timeout acts as a flag here. When it is set, error 240 is
      // raised with no connection and error 201 when the connection is not in auto-commit mode.
      if ((this.getQueryTimeout() & 2) > 0) {
         if (connection == null) {
            throw ErrorCodes.createException(240);
         }
         if (!connection.isAutoCommit()) {
            throw ErrorCodes.createException(201);
         }
      }
   }

   /// <summary>
   /// Initialize statement query data. This should prepare the statement for execution state.
   /// </summary>
   @Override
   protected void initialize() throws Exception {
      // Qualifiers are verified only outside query passthrough mode. The flag is set either way,
      // so ensureInitialized does not run this again.
      if (!connection.isQueryPassthrough()) {
         verifyQualifiers();
      }
      initialized = true;
   }

   /**
    * Set once initialize() has run for this statement.
    */
   private boolean initialized;

   /**
    * Runs initialize() when the statement is resolved before it was executed or prepared.
    */
   private void ensureInitialized() throws Exception {
      if (!initialized) {
         initialize();
      }
   }

   @Override
   protected void preprocess() throws Exception {
	  if (cacheMode == MODE_AUTO) {
         // Caching is chosen only for an outermost statement with the autocache property on;
         // nested statements and the default case both become direct.
         if ((query.getOuterStatement() == null) && connectionProperties.getBooleanProperty("autocache", false)) {
            cacheMode = MODE_CACHED;
         } else {
            cacheMode = MODE_DIRECT;
         }
      }
      if ((query.asSelect() != null) && (query.asSelect().getColumns() != null)) {
         // Constants are kept: only an empty select list is filled, with a key column or a constant.
         ColumnsFilter colOpt = new ColumnsFilter(query, true, connectionProperties);
         colOpt.rewriteQuery(query);
      }

      if (!forceRefresh) {
         super.preprocess();
      }
   }

   @Override
   protected ResultSet2 executeQuery() throws Exception {
      // When set, the schema branch below answers with empty or schema-only results in most cases,
      // and the later cached path is also skipped.
      boolean mergeSkip = FlagUtils.hasFlag(this.flags);

      if (mergeSkip) {
         // A table-valued source, even one under nested tables, goes to the ExecSP handler only
         // when the top-level parent is named ExecSp, compared ignoring case. A null result from
         // the handler falls through to the normal path below.
         if (isTableValueFunction(this.query.asSelect())) {
            if ((this.query.asSelect() != null) && (this.query.asSelect().getParent() != null) &&
               (StringUtils2.equalsIgnoreCaseStr("ExecSp", this.query.asSelect().getParent().getTable()))) {
               ResultSet2 rsTmp = execStoredProcedure();
               if (rsTmp != null) {
                  return rsTmp;
               }
            }
         } else if (connectionProperties.getBooleanOption(ConnectorProperty.SupportSchemaOnlyQuery, false)) {
            // skip
        	 } else if ((this.query.asSelect() != null) && this.query.asSelect().getIdentifier().equals("")) {
            // With an empty identifier every select item must be a plain column, or the missing
            // table name is reported. The answer is then an empty, column-less result wrapped in a
            // cursor and opened before it is returned.
            for (NamedNode item : this.query.asSelect().getColumns()) {
               if (!ColumnCollector3.isPlainColumn(item)) {
                  throw Messages3.createError("Core", Messages3.localize("The table name is not specified."), new Object[0]);
               }
            }
            ResultSet2 r = new ResultSetBuilder(connectionProperties, null).fetchRows(new ColumnInfo2[0], new Vector<Vector>()).getResultSet();
            ConnectionContext3 cxtAux = new ConnectionContext3(this.connectionProperties, null, new ColumnInfo2[0]);
            cxtAux.setProperty(ConnectorProperty.SourceResolvesFunctions, "Disable");
            ResultSetWrapper w = new ResultSetWrapper(this.connectionProperties, this.query.getNode(), r);
            w.setMetadataProvider(new ColumnArrayMetadata(r.getColumns()));
            w.setCursor(cxtAux);
            w.setUseAlias(false);
            w.open();
            return w;
         } else {
            ParsedStatement q2 = this.query;

            // resolve the columns of the statement
            ColumnCollector tcol = new ColumnCollector(this.connectionProperties.getBooleanOption(ConnectorProperty.FlexibleSchema, false));
            // Pseudo columns are included only when the statement node reports itself complete;
            // their catalog comes from the PseudoColumns property.
            tcol.setIncludePseudo(q2.getNode().isComplete());

            tcol.setCatalog(connectionProperties.getStringProperty("PseudoColumns"));
            CloneableArrayList query2Cols = q2.getNode().getAttributes();
            StatementAnalyzer analizer = new StatementAnalyzer(this.connectionProperties, q2.getNode());
            // Items are analyzed in select-list order. The first error the collector records is
            // thrown at once, so no result is built for a bad column.
            for (int i = 0; i < query2Cols.size(); i++) {
               analizer.analyzeColumn((NamedNode) query2Cols.get(i), tcol);
               if (tcol.getError() != null) {
                  throw tcol.getError();
               }
            }

            // execSpOptions is set only by execStoredProcedure. Without it the collected columns
            // come back over an empty row set; with it they go to queryJoin together with the
            // procedure reference.
            if (this.execSpOptions == null) {
               return new ResultSetBuilder(this.connection, null).fetchRows(tcol.getResult().toArray(), new Vector<Vector>()).getResultSet();
            } else {
               ResultSet2 resultsetFromPredicate = new ResultSetBuilder(this.connectionProperties, null).queryJoin(
                  this.query, tcol.getResult(), null, this.execSpOptions);

               return resultsetFromPredicate;
            }
         }
      }
      // Tests only the immediate parent for a source, not nested tables. The passthrough executor
      // stores its prepared statement in preparedStatement and runs it with this statement's max
      // rows and fetch size.
      if (!(forceRefresh) && CacheableQueryStatement.hasFunctionTable(query)) {
         // table function query - send it to the server
         ConnectionFacade executor = new ExecPassthroughSelect(connection,
               connectionProperties.getCursorState());
         preparedStatement = executor.prepareQuery(new DataMetadata(
                  query, this.getMaxRows(), null, null));
         return executor.executeStatement(
                  preparedStatement, this.parameters, this.getFetchSize());
      } else if (preparing) {
         // getEffectiveStatement runs initialize if it has not run yet and rewrites derived tables
         // before the statement is described.
         ParsedStatement q = getEffectiveStatement();
         // A prepared query is only described: its computed columns take the connection's readers.
         ExpressionRewriter2 queryPassthrough = connectionProperties.getExpressionRewriter();
         ResultSet2Impl rs = new ResultSet2Impl(
            connectionProperties, q.getNode(), new ArrayList<>());

         rs.setReaderFactory(queryPassthrough);
         return new ResultSetBuilder(connectionProperties, rs).
            queryTable(new FormulaConverter(), q.getNode(), true).
            getResultSet();
      } else {
         // Falls back to UserViews when the property is null or empty.
         String schemaName = connection.getStringProperty("UserViewsSchemaName");

         if (StringUtils2.isNullOrEmpty(schemaName)) {
            schemaName = "UserViews";
         }
         CacheableQueryStatement.SchemaNameMatcher matcher = this.new SchemaNameMatcher(schemaName);

         // The visit only sets isSchemaFound; any table in that schema keeps the statement off the
         // cached path below.
         matcher.rewriteQuery(query);

         // A query with no table (no parent source, or an empty table name) is answered here
         // without a table, unless it is a compound query.
         if (!(forceRefresh) && (!(connectionProperties.getBooleanOption(ConnectorProperty.SupportNoTableQuery, false)))
            && (query.asSelect() != null) &&
            ((query.asSelect().getParent() == null) || (ColumnCollector3.isEmptyName(query.asSelect().getParent().getTable())))) {
            // A compound query without a table skips the cached branch entirely, because that
            // branch sits in the else part, and it goes to executeInternal.
            if (!(query.getNode() instanceof CompositeSource)) {
               return new PassthroughQueryHandler(connectionProperties, null).createNoTableResult(query);
            }
         } else {
            if (!mergeSkip && !matcher.isSchemaFound()) {
               if (cacheMode == MODE_CACHED) {
                  // Every table the query references is replicated into the cache before the query
                  // runs. Any failure is rethrown with the AutoCache advice and the original
                  // message.
                  CloneableArrayList tables = ColumnCollector3.collectTables(this.query.getNode());

                  try {
                     for (int t = 0; t < tables.size(); t++) {
                        TableReference tblX = (TableReference) tables.get(t);

                        /* Create the needed tables in cache */
                        this.cacheTable(tblX);
                     }
                  } catch (Exception ex) {
                     throw Messages3.wrapError("QueryStatement",
                        "AutoCache execution failed. Please delete the cache data or disable AutoCache and try again. Error:{0}", ex, new Object[]{StringUtils2.getMessageText(ex)});
                  }

                  CacheQueryStatement cq = new CacheQueryStatement();
                  // The rewrite to cache names is applied to a clone, so this.query stays intact
                  // for the column mapping further down.
                  ParsedStatement q = (ParsedStatement) query.clone();
                  // These options supply the name length limit and the vowel rule used to shorten
                  // column names below.
                  CacheOptions logicalOpt = CacheOptions.parse(connectionProperties.getVersionString(), null, null);
                  int t;
                  int tc = tables.size();
                  Hashtable physicalKeys = new Hashtable();
                  Hashtable tableMetadata = new Hashtable();
                  RuleFilter filter = new RuleFilter();
                  for (t = 0; t < tc; t++) {
                     TableReference tblX = (TableReference) tables.get(t);
                     ColumnInfo2 colx;
                     String keyname;
                     ColumnInfoList cols =
                        Converters.getColumnInfoList(connectionProperties,
                           tblX.getCatalog(), tblX.getSchema(), tblX.getTable());
                     for (int c = 0, size = cols.size(); c < size; c++) {
                        colx = cols.getColumn(c);
                        // physicalKeys is passed in while it grows, one entry per column. Its keys
                        // are the normalized alias[column] form: a table aliased c with a column
                        // Name gives normalizeKey("c[Name]").
                        keyname = ColumnNameNormalizer.normalizeName(physicalKeys, tblX, colx.getName(), logicalOpt.columnNameMaxSize, !logicalOpt.columnNameIncludeVowels);
                        physicalKeys.put(StringUtils2.normalizeKey(tblX.getAlias() + "[" + colx.getName() + "]"),
                           keyname);
                        // Maps each cache column name back to its source column info; the result
                        // mapping looks names up here.
                        tableMetadata.put(keyname, colx); //name to column info
                        // Two rules are kept per column, one from the column alone and one pairing
                        // it with its cache name; filter.rewriteQuery then applies them to the
                        // clone.
                        filter.addShortRule(tblX.getCatalog(), tblX.getSchema(), tblX.getTable(), colx.getName());
                        filter.addFullRule(tblX.getCatalog(), tblX.getSchema(), tblX.getTable(), colx.getName(), keyname);
                     }
                  }

                  filter.rewriteQuery(q);
                  MetadataDefaulter optm = new MetadataDefaulter();

                  optm.setFillFlags(1);
                  optm.rewrite(q);

                  cq.setConnection(connection);
                  cq.setQuery(q);
                  cq.setMaxRows(1);
                  // The key is computed after the query is set and before execute; forceRefresh is
                  // handed on to the cache query.
                  cq.computeQueryKey();
                  cq.setForceRefresh(
                     forceRefresh);
                  ResultSet2 r = cq.execute(this.parameters);

                  // Result column i is paired with select item i of q2, so q2 needs at least as
                  // many select items as the result has columns.
                  ColumnInfo2[] src = r.getColumns();
                  ColumnInfo2[] columns = new ColumnInfo2[src.length];

                  // rewrite the query again to map the result columns to the select list
                  ParsedStatement q2 = this.query;
                  // Applies the same derived-table rewrite as resolveStatement, but to the
                  // original query rather than to the cache clone.
                  if ((this.query.asSelect() != null) && this.query.asSelect().hasDerivedTables()) {
                     q2 = QueryRewriter.rewriteQuery(this.query, this);
                  }

                  NamedNode colTmp;
                  String ncolx, nsrc;
                  CloneableArrayList colx = q2.getNode().getAttributes();

                  for (int i = 0; i < src.length; i++) {
                     colTmp = (NamedNode) colx.get(i);
                     ColumnInfo2 tsrcx = (ColumnInfo2) tableMetadata.get(src[i].getName());
                     // A result name missing from tableMetadata keeps the cache result's own info,
                     // with no schema or table. A found one takes its schema and info from the
                     // source column, and its table from the select item when the item names one.
                     // Either way the label is the alias if present, so an item aliased total is
                     // labeled total.
                     if (tsrcx == null) {
                        nsrc = (colTmp.isAliased() ? colTmp.getAlias() : colTmp.getName());
                        columns[i] = ColumnMetadata.fromColumnInfo(i, null, null, colTmp.getName(), nsrc, src[i]);
                     } else {
                        nsrc = (colTmp.isAliased() ? colTmp.getAlias() : colTmp.getName());
                        ncolx = (colTmp.getTable() == null ? tsrcx.getTable() : colTmp.getTable().getTable());
                        columns[i] = ColumnMetadata.fromColumnInfo(i, tsrcx.getSchema(), ncolx, colTmp.getName(), nsrc, tsrcx);
                     }
                  }
                  ResultSet2 res = new CachedResultSet(connectionProperties, r, columns);
                  return res;
               }
            }
         }

         // complex query
         return executeInternal();
      }
   }

   @Override
   public void normalizeQuery(ParsedStatement q) throws Exception {
      super.normalizeQuery(q);
   }

   /**
    * Generates SQL for the table through a CacheReplicatorTable writer, parses it, and runs it
    * with a CacheReplicator in mode 1 and an empty parameter list.
    */
   private void cacheTable(TableReference tbl) throws Exception {
      QueryBuilder norm = QueryBuilder.newBuilder();
      CacheReplicatorTable tgen = new CacheReplicatorTable(null);

      tgen.setTable(tbl);
      norm.setGenerator((QuerySqlWriter) tgen);
      CacheReplicator cas = new CacheReplicator(false);
      cas.setConnection(connection);
      cas.setQuery(ParsedStatement.parse(norm.getSql()));
      cas.setMode(1);
      cas.computeQueryKey();
      // cacheOptions may be null, so every change to it is guarded. A table for which the
      // connection reports no columns sets dropExisting.
      if ((connection.getColumnInfos(tbl.getCatalog(), tbl.getSchema(), tbl.getTable()).length == 0) && (cas.cacheOptions != null)) {
         cas.cacheOptions.dropExisting = true;
      }

      // Defaults to 10 * 60 = 600 when CacheTolerance is not set.
      cas.tolerance = connectionProperties.getIntProperty("CacheTolerance", 10 * 60);

      // set cache provider, if not defined
      if ((cas.cacheOptions != null) && (StringUtils2.isNullOrEmpty(cas.cacheOptions.cacheProvider))) {
         // Provider and connection are taken from the server info only when the parsed options
         // left them empty, so explicit values win.
         cas.cacheOptions.cacheProvider = connectionProperties.getServerInfo().getDefaultCacheProvider();
      }

      // set cache connection, if not defined
      if ((cas.cacheOptions != null) && (StringUtils2.isNullOrEmpty(cas.cacheOptions.cacheConnection))) {
         cas.cacheOptions.cacheConnection = connectionProperties.getServerInfo().getDefaultCacheConnection();
      }

      cas.execute(new ParamList());
   }

   /// <summary>
   /// Returns the statement to execute.
   /// </summary>
   protected ParsedStatement getEffectiveStatement() throws Exception {
      return resolveStatement((String)null);
   }

   /// <summary>
   /// Returns the statement to execute, with nested queries rewritten.
   /// </summary>
   protected ParsedStatement resolveStatement(String connStr) throws Exception {
      // Initialization happens on demand, so a statement resolved before it is executed still gets
      // its qualifier checks.
      ensureInitialized();

      ParsedStatement q = this.query;
      // Only a select with derived tables is rewritten; otherwise this.query itself is returned.
      if ((this.query.asSelect() != null) && this.query.asSelect().hasDerivedTables()) {
         q = QueryRewriter.rewriteQuery(this.query, this);
      }

      return q;
   }

   /**
    * Subclasses run the query when none of the earlier paths in executeQuery returned a result.
    */
   protected abstract ResultSet2 executeInternal() throws Exception;

   /**
    * Fills execSpOptions, which executeQuery reads afterwards, from the first ExecSP argument,
    * then returns a schema-only result. Without an ExecSp parent the field keeps whatever it held
    * before.
    */
   private ResultSet2 execStoredProcedure() throws Exception {
      // handle the ExecSP table function call
      // check if we have a parameter defined
      if (query.asSelect() != null) {
         TableReference tmpExecSp = query.asSelect().getParent();
         if ((tmpExecSp != null) && tmpExecSp.hasSource() && StringUtils2.equalsIgnoreCaseStr("ExecSp", tmpExecSp.getTable())) {
            CloneableArrayList spParams = tmpExecSp.getSource().getPrimaryList();
            // An ExecSP call with no arguments fails here before any result is built.
            if ((spParams == null) || (spParams.size() <= 0)) {
               throw Messages3.createError("ExecSP", "There are no parameters specified in the ExecSP TableValueFunction.",
                  new Object[0]);
            }

            execSpOptions = ExecSpTableFunction.parseProcedureRef((AbstractTaggedValue) spParams.get(0));
         }
      }

      return ExecSpTableFunction.createSchemaOnlyResult(connection, query, execSpOptions);
   }

   /**
    * Descends through nested references from the query's parent and is true once a reference with
    * a source is reached. Nesting is followed before the reference's own source is checked, so a
    * parent A nesting a query whose parent B has a source yields true.
    */
   private static boolean isTableValueFunction(Query query) {
      if (query != null) {
         TableReference tn = query.getParent();
         if (tn != null) {
            if (tn.hasNested()) {
               return isTableValueFunction(tn.getNested());
            }
            if (tn.hasSource()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Unlike isTableValueFunction, checks only the immediate parent and never descends into nested
    * tables.
    */
   private static boolean hasFunctionTable(ParsedStatement query) {
      if (query.asSelect() != null) {
         TableReference tableName = query.asSelect().getParent();
         if ((tableName != null) && tableName.hasSource()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Visitor that records whether any visited table has the given schema, compared ignoring case,
    * and passes every table on to the base rewrite unchanged.
    */
   class SchemaNameMatcher extends RewritingVisitor {
      /**
       * Never reset once true, so each query needs a fresh matcher.
       */
      private boolean schemaFound;
      private String schemaName;

      public SchemaNameMatcher(String schemaName) {
         this.schemaName = schemaName;
         schemaFound = false;
      }

      public boolean isSchemaFound() {
         return schemaFound;
      }

      @Override
      protected TableReference rewriteSelect(TableReference tableName2) throws Exception {
         if (StringUtils2.equalsIgnoreCaseStr(tableName2.getSchema(),
            schemaName)) {
            schemaFound = true;
         }

         return super.rewriteSelect(tableName2);
      }
   }
}
