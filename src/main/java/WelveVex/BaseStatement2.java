package WelveVex;

import java.util.Hashtable;

public abstract class BaseStatement2 {


  public static final int  OPT_NONE  = 0;
  public static final int  OPT_ONE  = 1;
  public static final int  OPT_TWO    = 2;
  public static final int     OPT_FOUR       = 4;

  protected ParamList parameters = new ParamList();

  protected CDataConnection connection;

  protected SessionContext connectionProperties;

  protected CdcReader preparedStatement;
  
  /**
   * The result of preparing the statement.
   */
  protected ResultMetadata resultCursor;
  
  protected Logger3 queryHandle;
  protected int       flags;

  /**
   * The parsed expression
   * 
   */
  protected ParsedStatement query;

  /**
   * The maximum number of rows to return in this query
   */
  protected int maxRows;
  
  /**
   * The number of records to fetch from the result set in a single round-trip to the provider.
   */
  protected int fetchSize;
  
  protected boolean forceRefresh;

  /**
   * The temp query key
   */
  protected TableReference queryKey;

  /**
   * Column metadata for the query's tables, built on demand.
   */
  protected Hashtable<String,ColumnInfoList> columnMetadata;

  /**
   * Controls the timeout for query execution
   */
  protected int queryTimeout = 6;

  protected boolean closeOnCompletion = true;

  protected boolean bindParameters = true;
  
  protected boolean finished;
  
  /**
   * When this field is TRUE, the preparedStatement is currently being prepared.
   */
  protected boolean preparing;

  protected ConfigReader options;

  /**
   * Provides column metadata used when normalizing the {@link ParsedStatement}.
   */
  protected Criteria metadataProvider;

  private StreamSource binaryDataHandler;

  /**
   * Map used to hold user variables local to this statement at runtime.
   */
  private Hashtable<String,Object> userVariables;
  
  private String statementName;

  /* Set by cancel() and cleared when execute() starts. */
  volatile boolean  executing;

  public long  startTime;

  /* ------------------------------------------------------------------ */

  protected BaseStatement2() {
    flags  = OPT_NONE;
    finished = true;
    this.fetchSize = 0;
  }

  /**
   * Executes the query and returns the results to the caller. Throws if the query kind is not
   * supported.
   * 
   * @param params
   *          the parameters for the query, if any.
   */
  public ResultSet2 execute( ParamList params) throws Exception {
    
    // The logger is taken again on every call, so a logger attached to the session after this
    // statement was built is still used.
    queryHandle = connectionProperties.getLogger();
    
    parameters = params;
    // This clears the flag that cancel() sets, so a cancel from an earlier run does not carry into
    // this one.
    executing = false;

    long start = System.currentTimeMillis();

    if ( options.getVerbosity() >= 2) {
    	
    	// With a logger present the query is rendered through Converters.toLogString; otherwise
    	// the raw SQL text is logged.
    	String strQuery = queryHandle != null?
    			                          Converters.toLogString(query):
    		                              query.getSql();

    	Converters.logQuery( connectionProperties,strQuery,flags);

      if ( parameters != null && parameters.size() > 0) {
        StringBuffer logParams = new StringBuffer();
        for ( int i = 0; i < parameters.size(); i++) {
          ColumnValue param = parameters.get( i);
  
          if ( i != 0) {
            logParams.append( ", ");
          }
          // Unnamed parameters are logged by their zero-based position, so the first unnamed one
          // shows as "0 = value".
          logParams.append( param.getName() == null?  i + "":
                            param.getName());
          logParams.append( " = ");
          Object value = param.getValue();
          if ( value == null) {
            logParams.append( "null");
          }
          else if ( value instanceof DateTimeValue) {
            logParams.append( ( ( DateTimeValue) value).format( "yyyy-MM-dd'T'HH:mm:ss.SSSZ") );
          }
          else {
            logParams.append( value);
          }
        }
        connectionProperties.logEvent( LogMessages.format( "Parameter: {0}", new Object[]{ logParams.toString()}), 2, "EXEC", "Parsed");
      }
    }

    try {
      // Setup runs only when prepare() has not already built a prepared statement. After a
      // successful prepare(), execute() skips initialize, initializeParameters and preprocess.
      if ( preparedStatement == null) {
        initialize();
        initializeParameters();
        preprocess();
      }
      
      startTiming();
      // EXECUTE THE QUERY
      ResultSet2 cursor = executeQuery();
      // A null cursor from executeQuery() means the subclass has no handler for this query type,
      // so it is reported as an unsupported type.
      if ( cursor == null) {
        throw Messages3.error( "ExecuteException",
                                     "The query cannot be executed: {0} is not supported.", new Object[]{ query.getType()});
      }
      
      // If wrapping throws, the base cursor is closed before the exception is rethrown, so its
      // resources are not left open.
      try {
        cursor = wrapWithTrace( cursor);

      }
      catch ( Exception eEx) {
        // failed to wrap the base cursor: close it before rethrowing
        if ( cursor != null) {
        	try{
        		cursor.close();
        	}
        	catch ( Exception e) {
        		// ignored
        	}
        }
        throw eEx;     
      }

      // An open row cursor is not logged here; only cursors that are not open get the execution
      // log line, with -1 as the row count.
      if ( !isCacheable( cursor)) {
        if ( options.getVerbosity() >= 1) {
            Converters.logExecution( connectionProperties,query,flags,-1L,start);
        }
      }
      return cursor;

    }
    catch ( Exception e ) {
      // The query can still be null if setup failed, so a placeholder keeps the log line from
      // throwing inside the handler.
      String queryString = query == null? "<NULL>": query.getSql();
      connectionProperties.logEvent( "Query Failed: [" + queryString + "]. Error: " + 
    		                          ErrorCodeException.messageOf( e), 0, "SQL ", "Messag");
      for ( String str : StringUtils2.getCallStack( 6)) {
        connectionProperties.logEvent( str, 5, "SQL ", "Messag");
      }
      
      connectionProperties.logException( e,0);
      // rethrow
      if ( e instanceof DatabaseException) {
        throw e;
      }
      throw new DatabaseException( "CDataStatement",
                              ErrorCodeException.messageOf( e),e);
    }
  }

  /**
   * Prepares the statement without executing it, when AllowPreparedStatement is enabled.
   * 
   * After the Statement is Prepared, It can be retrieved by the {@link #getPreparedStatement()}.
   * 
   */
  public CdcReader prepare() throws Exception {
	  
    // While this flag is set, bindValues() skips binding, so the statement is prepared with its
    // placeholders left in place.
    preparing = true;
    
    try {
      ConnectionFacade factory = getFactory();
      
      boolean allowPreparedStatement = StringUtils2.toBoolean( connectionProperties.quoteIdentifier("AllowPreparedStatement"),false);
      
      // When AllowPreparedStatement is off, nothing is prepared and the method returns the current
      // preparedStatement, which may be null.
      if( allowPreparedStatement ) {
	      initialize();
	      initializeParameters();
	      preprocess();
	      preparedStatement = factory.prepareQuery( new DataMetadata( query, maxRows, null, null) );
	      preparedStatement.setParameters( getParameters() );
	      
	      // The prepared reader is executed straight away so that its result metadata can be read
	      // through getResultCursor().
	      resultCursor = factory.executeQuery( preparedStatement);
      }
      
      return preparedStatement;
    }
    finally {
      // The flag is reset in finally so that a failed prepare does not leave binding turned off
      // for later executions.
      preparing = false;
    }
  }

  public CdcReader getPreparedStatement() {
    return preparedStatement;
  }

  public ResultMetadata getResultCursor() {
    return resultCursor;
  }

  /**
   * Records the start time and, unless telemetry is disabled, reports the kind of statement.
   * 
   * @throws Exception
   */
  protected void startTiming() throws Exception {
    startTime = System.currentTimeMillis();
    if ( !options.isTelemetryDisabled()) {
      VersionCheckReporter reporter = DriverConstants.getLicenseInfo();
      if ( reporter != null && query != null) {
        QueryType type = query.getType();
        // SELECT statements are counted under category 1 and INSERT, UPDATE and DELETE under
        // category 2; other types are not counted.
        if ( QueryType.SELECT == type) {
          reporter.addCount( connectionProperties, 1, 1);
        }
        else if ( QueryType.INSERT == type || QueryType.UPDATE == type || QueryType.DELETE == type) {
          reporter.addCount( connectionProperties, 2, 1);
        }
      }
    }
  }

  /**
   * Unless telemetry is disabled, reports the row count and wraps the cursor with the reporter.
   * 
   * @param baseCursor
   * @throws Exception
   */
  protected ResultSet2 wrapWithTrace( ResultSet2 baseCursor) throws Exception {

    if ( !options.isTelemetryDisabled()) {
      VersionCheckReporter reporter = DriverConstants.getLicenseInfo();
      if ( reporter != null) {
        int rowCount = 0;
        if ( baseCursor != null) {
        	// Failing to read the row count must not fail the query, so the count falls back to 0
        	// and is then not reported.
        	try {
        		rowCount = baseCursor.getRowCount();
        	}
        	catch ( Exception e) {
        		// ignore
        	}
        }
        if ( rowCount > 0) {
          reporter.addCount( connectionProperties,4,rowCount);
        }
        
        // The order of these checks matters: a cursor that is both Checkable and a ParameterSource
        // must reach the combined wrapper first, so both interfaces are kept.
        if (  baseCursor instanceof Checkable &&  baseCursor instanceof ParameterSource) {
          return new ForwardingResult( connectionProperties, baseCursor, reporter); 
        } else if (  baseCursor instanceof Checkable) {
          return new DelegatingExpression( connectionProperties, baseCursor, reporter);  
        } else if (  baseCursor instanceof ParameterSource) {
          return new TrackedStatementWrapper( connectionProperties, baseCursor, reporter);
        } else if (baseCursor != null)  { 
          return new DelegatingStatement( connectionProperties, baseCursor, reporter);
        } else {
          return baseCursor;
        }
      }
    }
    return baseCursor;
  }

  /**
   * Binds the parameters, applies the query rewrites and recomputes the query key if the query
   * changed.
   * 
   * @throws Exception
   */
  protected void preprocess() throws Exception {
    // Parameters are bound before the rewrites run, so the rewrites see the bound values.
    bindValues();
    boolean changed = applyRewrites();
    // The key is recomputed only when the query changed; otherwise the earlier key is kept.
    if ( changed) {// query has changed
      queryKey = computeKey();
    }
  }

  /**
   * Hook called after {@link #initialize()}. By default this method does nothing.
   * 
   * @throws Exception
   *           if any error occurs, in which case execution is abandoned.
   */
  protected void initializeParameters() throws Exception {
    // default implementation does nothing
  }

  /**
   * Hook called before {@link #initializeParameters()}. By default this method does nothing.
   * 
   */
  protected void initialize() throws Exception {
	  
  }

  /**
   * Returns true when the query tree was changed. The function filter, the date rewrite, SQL
   * normalization and pre-evaluation are skipped in passthrough mode or when the query has no
   * node.
   */
  public boolean applyRewrites() throws Exception {
    boolean changed = false;

    if ( ! options.isQueryPassthrough()) {
    	
      StatementNode node = query.getNode();

      if ( node != null) {  
    	  
				// The configured filter is copied, so setting the context on it does not change
				// the shared instance stored in the connection options.
				ProviderFunctionFilter filter = ProviderFunctionFilter.copyOf( (ProviderFunctionFilter)connectionProperties.getOption( ConnectorProperty.CustomizedProviderFunctionFilter));
				if (filter == null)
				{			
					filter = new ProviderFunctionFilter();
				}				
		   		filter.setContext(connectionProperties);
				changed = filter.apply(query);

      		  final boolean criteriaRewrite = connectionProperties.getBooleanOption(
                ConnectorProperty.CriteriaDateFilter, false);
              if( criteriaRewrite ) {        
	      		  final boolean criteriaChanged = new TimestampRangeRewriter((Connection2) connectionProperties).rewriteQuery(query);
        		  
	      		  changed |= criteriaChanged;
              }

        if ( connectionProperties.getBooleanOption( ConnectorProperty.AllowNormalizeSQL, false)) {
          
          DialectBase dialect = getDialect();
          String strSQL = dialect.generateSql( query.getNode() );
          
          // The normalized SQL gets a clone of the node, so the new statement does not share its
          // tree with the old one.
          Object newNode = ((StatementNode) query.getNode().clone());
                    
          // setQueryAndBind binds again, because the replacement statement has lost the values
          // bound earlier.
          setQueryAndBind( new ParsedStatement( strSQL, (StatementNode)newNode, query.getType()));
          changed = true;
        }
        
        if(query.getNode() != null){ 
        	changed |= preEvaluate();
        } 
      }	
    }

    
	// A MaxRows setting of -1 or below, or one that is absent, turns off the automatic TOP; a
	// value of 0 or more turns it on.
	int maxRows = StringUtils2.toInt(connectionProperties.quoteIdentifier("MaxRows"), -1);

	if (
		(
			flags == OPT_NONE
			&&
				! query.isProcedureCall()
				&&
				! options.isQueryPassthrough()
				&&
				query.getType() == QueryType.SELECT
				&&
				maxRows >= 0
		)
	) {
		AbstractTaggedValue top = query.asSelect().getTop();
		int topVal = top instanceof ValueExpression ? StringUtils2.parseInt(((ValueExpression) top).getRawValue(), 0) : (top == null ? 0 : 1);
		
		// A TOP the user already wrote wins over MaxRows. Returning here keeps any change flag set
		// earlier.
		if (topVal > 0 )
		{
			// top is already specified, so we should not override it
			return changed;
		}
		// Add a top value to the query being executed
		ReadOnlyStatementFilter exclusionTasks = new  ReadOnlyStatementFilter();
	  	
	  	exclusionTasks.rewriteQuery( query );
	  	boolean execQuery =  exclusionTasks.isReadOnly();
	  	
		// TOP is added only when the analyzer reports the query as read-only. For example, with
		// MaxRows=100 a plain SELECT becomes SELECT TOP 100.
		if ( execQuery )
		{
			query.asSelect().setTop( 
					new ValueExpression(
											ValueType.NUMBER,
											maxRows+""
										)
							  );
			return true;
		}
	}

 return changed;
}


  /**
   * Normalizes the query, using the NormalizationOptions when {@link #shouldCache()} is true.
   */
  public void normalizeQuery( ParsedStatement query) throws Exception {
    // When shouldCache() is true, the configured NormalizationOptions are used; otherwise the
    // defaults are used.
    String[] normalizeActions = shouldCache()? (String[]) connectionProperties.getOption( ConnectorProperty.NormalizationOptions):
                                                NormalizationOptionSet.DEFAULT_OPTIONS;

    NormalizationOptionSet context = NormalizationOptionSet.of( normalizeActions);
    ParsedStatement.normalize( query, connectionProperties, getMetadataProvider(), context);
  }

  /**
   * Normalizes the query using the provided set of options.
   * 
   * @see #normalizeQuery(ParsedStatement)
   */
  protected void normalizeWith( ParsedStatement query, NormalizationOptionSet context) throws Exception {
    ParsedStatement.normalize( query, connectionProperties, getMetadataProvider(), context);
  }

  protected abstract ResultSet2 executeQuery() throws Exception;

  /**
   * Binds the values in the parameter list into the query, unless the statement is being prepared
   * or the flags exclude it.
   * 
   * @exception Exception
   *              if any error occurs binding the data.
   */
  public void bindValues() throws Exception {
    // Binding is skipped while preparing, and also when FlagUtils reports the flags as set.
    if ( ! preparing && ! FlagUtils.isSet( flags)) {
      bindQueryParameters( query, parameters, connectionProperties.getCodec());
    }
  }

  /**
   * Computes the temp Query Key.
   */
  protected TableReference computeKey() {
    return buildQueryKey( connectionProperties, query, maxRows);
  }

  protected Hashtable<String, ColumnInfoList> getColumnMetadata() throws Exception {
    // The metadata is built once and cached. It stays null until a query key exists.
    if ( columnMetadata == null && queryKey != null) {
      columnMetadata = connectionProperties.buildRowIndex( query.getNode());
    }
    return columnMetadata;
  }

  /**
   * Sets the query on this statement and re-binds the query.
   */
  protected void setQueryAndBind( ParsedStatement query) throws Exception{
    this.query = query;
    bindValues();
  }

  /**
   * Ensures that the column is not read-only, unless read-only columns are allowed in updates.
   * Throws a ReadOnlyException error if the column is invalid.
   * 
   */
  protected static void checkReadOnlyColumn( CDataConnection conn,
                                             NamedNode col, ColumnInfoList cMeta) throws Exception{
    final boolean allowUpdate = conn.getBooleanProperty( "allowreadonlycolumnsinupdate", false);
    // A column that is missing from the metadata counts as writable.
    final boolean readOnly = cMeta.hasColumn( col.getName(), null)? cMeta.isReadOnly( col.getName()): false;
    if ( readOnly && ! allowUpdate) {
      throw Messages3.error( "ReadOnlyException",
                                   "Column [{0}] could not be updated. This column is read-only.",
                                   new Object[]{ col.getName()});
    }
  }

  /**
   * Invoke the PreEvaluate filter
   * 
   */
  protected boolean preEvaluate() throws DatabaseException {
    ColumnsRewriter preevaluator = new ColumnsRewriter( getConnection());
    try {
      return preevaluator.rewriteQuery( query);
    }
    catch ( Exception e) {
      throw new DatabaseException( "preEvaluate", StringUtils2.errorMessage( e),e);
    }
  }

  /**
   * Helper method verifies the qualifiers of the tables in the query if {@link ConnectorProperty#VerifyQueryTableQualifier} is set.
   * 
   * 
   */
  protected void verifyQualifiers() throws Exception {
    // By default both the catalog and the schema are verified. An empty list, or a real-database
    // setting, turns verification off.
    final String[] parts = connectionProperties.getStringArrayOption(ConnectorProperty.VerifyQueryTableQualifier, new String[] {"catalog", "schema" });
    final boolean offline = options.isRealDb();
    if (1 > parts.length || offline) {
      // dont bother doing anything (as there is nothing to do)
      return;
    }
    final boolean supportedCatalogs = this.connectionProperties.getBooleanOption( ConnectorProperty.SupportsMultipleCatalogs, false);
    final boolean supportedSchemas = this.connectionProperties.getBooleanOption( ConnectorProperty.SupportsMultipleSchemas, false);
    // If the connection supports both multiple catalogs and multiple schemas, any qualifier is
    // valid, so there is nothing to check.
    if (this.query != null && this.query.getNode() != null && !(supportedCatalogs && supportedSchemas)) {
      final QualifierVerifier tableVerifier = new QualifierVerifier( this.connectionProperties);
      if (supportedCatalogs || !StringUtils2.contains( parts, "catalog")) {
        tableVerifier.setCheckCatalog(false);
      }
      if (supportedSchemas || !StringUtils2.contains( parts, "schema")) {
        tableVerifier.setCheckSchema(false);
      }
      final StatementAnalyzer analyzer = new StatementAnalyzer( this.connectionProperties, null);
      analyzer.applyVisitor(this.query.getNode(), tableVerifier);
    }
  }

  /**
   * A helper class to verify catalog & schema identifiers in a query
   */
  class QualifierVerifier implements StatementExecutor2{
    private SessionContext connection;
    private boolean       checkCatalog;
    private boolean       checkSchema;
    private boolean       caseSensitive;
    private String        catalog;
    private String        schema;
    private String        userViewsSchema;

    public QualifierVerifier( SessionContext c) {
      connection = c;
      checkCatalog = true;
      checkSchema = true;
    }
    public void setCaseSensitive( boolean sensitivity) {
      caseSensitive = sensitivity;
    }
    public void setCheckCatalog( boolean check) {
      checkCatalog = check;
    }
    public void setCheckSchema( boolean check) {
      checkSchema = check;
    }

    @Override
    public void execute( ColumnMetadataReader handler, TableReference name) throws Exception {
      if (name.isSimple()) {
        // Only simple names are checked. A catalog or schema left unqualified is never rejected.
        if (checkCatalog && name.getCatalog() != null && ! namesMatch( this.getCatalog(), name.getCatalog())) {
          throw Messages3.error( "Verification",
                                       Messages3.format( "The catalog name '{0}' is invalid.", new Object[]{ name.getCatalog()}),
                                      new Object[0]
                                    );
        }
        // A schema is accepted if it matches either the default schema or the user-views schema.
        if (checkSchema && name.getSchema() != null
            // two possible schema names to test, simultaneously
            && !namesMatch( this.getSchema(), name.getSchema())
            && !namesMatch( this.getUserViewsSchema(), name.getSchema())) {
          throw Messages3.error( "Verification",
                                       Messages3.format( "The schema name '{0}' is invalid.", new Object[]{ name.getSchema()}),
                                       new Object[0]
                                     );
        }

      }
    }

    private boolean namesMatch( String expectedName, String actualName) throws Exception {
      // Two nulls match each other, but a null never matches a non-null name.
      if ( expectedName == null || actualName == null) {
        return expectedName == null && actualName == null;
      }
      return caseSensitive? expectedName != null && expectedName.equals( actualName): StringUtils2.equalsIgnoreCase( expectedName, actualName);
    }

    /**
     * Retrieves the default catalog for this connection context.
     */
    private String getCatalog() {
      if ( catalog == null) {
        catalog = connection.getDefaultCatalog();
      }
      return catalog;
    }

    /**
     * Retrieves the default schema for this connection context.
     */
    private String getSchema() {
      if ( schema == null) {
        schema = connection.getDefaultSchema();
      }
      return schema;
    }

    private String getUserViewsSchema() {
      if ( userViewsSchema == null) {
        userViewsSchema = connection.quoteIdentifier( "UserViewsSchemaName");
        // When UserViewsSchemaName is empty or unset, "UserViews" is used.
        if ( StringUtils2.isNullOrEmpty( userViewsSchema) ) {
          userViewsSchema = "UserViews";
        }
      }
      return userViewsSchema;
    }
  }

  /**
   * Replaces any placeholder parameter with a value from the parameter list.
   * 
   * 
   * @param query
   *          which to apply bind values to.
   * @param params
   *          supplied parameters and values that matched against the ValueNode's in the
   *          ParsedStatement
   * @param codec
   *          for any data conversion
   * @throws Exception
   *           if a named parameter cannot be bound and user variables are not allowed.
   */
  @SuppressWarnings("unchecked")
  protected void bindQueryParameters( ParsedStatement query, ParamList params,
                                      DateTimeFormat codec) throws Exception {

    if ( query != null && query.getNode() != null) {
      CloneableArrayList kids = query.getNode().getChildren();
    
      if ( kids != null) {
        // Only the direct children of the root node are visited, and every child is assumed to be
        // a ValueExpression.
        for ( ValueExpression val : (CloneableArrayList<ValueExpression>)kids) {
          if ( val.hasName()) {
            ColumnValue param = findParameter( params, val.getName());
            // A name that has no matching parameter is left unbound when AllowUserVariables is on,
            // and is an error otherwise.
            if ( param == null) {
              if (!connectionProperties.getBooleanProperty( "AllowUserVariables", false)) {
                throw new DatabaseException( "CDataStatement",
                                       Messages3.format( "Unable to bind the parameter: {0}.",
                                                          new Object[]{ val.getName()}));
              }
            }
            else {
              val.setValue( new Value( param.getLength(), param.getValue(), codec));
            }
          }
        }
      }
    }
  }

  protected static DialectBase getDialect() throws DatabaseException {
	  
	DialectBase dialect =null; 

	try {
		Object oo = ConnectionFactory.defaultProperties.getProperty( ConnectorProperty.Dialect);
		
		String dName ="Sqlite";
		
		// When no Dialect property is set, the Sqlite dialect is used.
		if ( null == oo ) {
			dName ="Sqlite";
			dialect =  DialectBase.create( dName );
			
		} else if(oo instanceof DialectType) {
			DialectType dialectType = (DialectType)oo;
			
			dialect = DialectBase.createFor(dialectType);
		}
		else
		{
			// Any value other than a DialectType is cast to String, so a property of some other
			// type fails here and is wrapped as a DatabaseException.
			dName =(String)oo;
			dialect = DialectBase.create( dName );
		}			
	} catch (Exception ex) {
		throw new DatabaseException("", ErrorCodeException.messageOf(ex),ex);
	}
	
	return dialect;
  }
  
  /**
   * Prepares a reader for the request and applies the fetch size to it.
   * 
   * @param cursor
   * @param requestMetadata
   * @return the prepared reader, or null
   */
  protected CdcReader createStatement( ConnectionFacade cursor, Binding requestMetadata)
      throws Exception {
    CdcReader reader = cursor.prepareQuery( requestMetadata);
    if ( reader != null) {
      reader.setFetchSize( fetchSize);
    }
    return reader;
  }

  /**
   * provides uniform access to the core facade/provider.
   * 
   * @return the connection context InterfaceCursor
   */
  public ConnectionFacade getFactory() throws Exception {  
    return connectionProperties.getCursorState();
  }
  
  public CDataConnection getConnection() {
    return connection;
  }

  public boolean shouldCache() {
    return true;
  }

  /**
   * Sets the connection for this statement.
   */
  public void setConnection( CDataConnection connection) {
    this.connection = connection;
    this.connectionProperties = connection;
    this.options = connection.getTransactionState();
  }

  /**
   * Sets the property context from which this statement operates.
   * 
   * @param c
   *          the connection context.
   */
  public void setConnectionProperties( SessionContext c) {
    connectionProperties = c;
    options = c.getTransactionState();
  }

  public ParsedStatement getQuery() {
    return query;
  }

  public void setQuery( ParsedStatement query) {
    this.query = query;
  }
  
  /**
   * @return maximum rows to be fetched.
   */
  public int getMaxRows() {
    return maxRows;
  }

  /**
   * set maximum rows to be fetched.
   * 
   * @param maxRows
   */
  public void setMaxRows( int maxRows) {
    this.maxRows = maxRows;
  }
  
  public int getFetchSize() {
    return this.fetchSize;
  }
  public void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;

    // The new fetch size is pushed to a reader that already exists, so it takes effect without
    // preparing again.
    if ( null != this.preparedStatement) {
      this.preparedStatement.setFetchSize( fetchSize);
    }    
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags( int flags) {
    this.flags = flags;
  }

  public void setForceRefresh(boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
  }

  public ParamList getParameters() {
    return parameters;
  }

  public void setParameters( ParamList p) {
    parameters = p;
  }

  public void setCloseOnCompletion( boolean closeOnCompletion) {
    this.closeOnCompletion = closeOnCompletion;
  }

  public void setBindParameters( boolean bindParameters) {
    this.bindParameters = bindParameters;
  }

  /**
   * Cancel can be used by one thread to cancel a statement that is being executed by another thread.
   * Sets the executing flag and releases the prepared statement through the factory.
   */
  public void cancel() throws Exception{
    // This sets the flag that isExecuting() reports. execute() clears it again when it starts.
    executing = true;
    ConnectionFacade cursor = getFactory();
    cursor.release( preparedStatement);
    
  }

  /**
   * Closes the prepared statement, if any, and drops the user variables.
   */
  public void close() throws Exception{
    if ( preparedStatement != null) {
	   preparedStatement.close();
       preparedStatement = null;
    }
    if ( userVariables != null) {
      userVariables = null;
    }
  }

  /**
   * Recomputes the query key.
   */
  public void computeQueryKey() {
    queryKey = computeKey();

  }

  /**
   * Adds or sets a local user-defined variable for this Statement.
   * 
   * @param name
   *          the name of the user-provided variable.
   * @param value
   *          its content/value.
   */
  public void setUserVariable(String name, Object value) {
    if ( StringUtils2.isNullOrEmpty( name)) {
      return;
    }
    if ( this.userVariables == null) {
      this.userVariables = new Hashtable<String,Object>();
    }
    // Names are lower-cased, so "Foo" and "foo" refer to the same variable.
    String key = name.toLowerCase();
    if ( userVariables.containsKey( key)) {
      // Setting an existing variable to null removes it. Hashtable rejects null values, so setting
      // a new name to null throws.
      if ( value == null ) {
        userVariables.remove( key);
      }
      else {
        userVariables.put( key,value);
      }
    }
    else {
      this.userVariables.put( key, value);
    }
  }

  /**
   * Obtains a local user-defined variable if it exists. Otherwise it returns null. Names are case insensitive so that they can match the semantics of the {@link #setUserVariable(String, Object)} method.
   * 
   * @param name
   *          the name of the user-provided variable.
   */
  public Object getUserVariable( String name) {
    if ( StringUtils2.isNullOrEmpty( name) || userVariables == null) {
      return null;
    }
    String key = name.toLowerCase();
    return userVariables.containsKey( key) ? userVariables.get( key) : null;
  }

  /**
   * gets the queryTimeout (6 by default).
   */
  public int getQueryTimeout() {
    return queryTimeout;
  }

  /**
   * sets the queryTimeout.
   * 
   * @param queryTimeout
   */
  public void setQueryTimeout( int queryTimeout) {
    this.queryTimeout = queryTimeout;
  }

  /**
   * Computes the query key from the parsed statement, the connection context and the maximum rows parameter.
   */
  public static TableReference buildQueryKey( SessionContext c, ParsedStatement query, int maxRows) {
    // A statement with no node gets an empty key.
    if ( query.getNode() == null) {
      return new TableReference( "");
    }

    if (  c.getTransactionState().isQueryPassthrough() ) {
    	
      if(query.getNode() != null){ 
        return ( query.getNode().getParent());
      } else{ 
        return new TableReference("");
      }
    }
    
    // When maxRows is not 1 and the statement is not an exec, only calls get a key (their node's
    // parent); everything else gets an empty key.
    if (  maxRows != 1 && query.asExec() == null ) {       
      if (  query.asCall() != null ) {
        return ( query.getNode().getParent());
        
      } else {
        return new TableReference("");      
      }
    }
    
    // Otherwise the key is the root of the node's parent, or null when the node has no parent.
    TableReference cKey = query.getNode().getParent();
    if ( cKey != null) {    
      cKey = cKey.getRoot();
    }
    return cKey;
  }

  /**
   * @return the Request
   */
  public DataMetadata getRequest() {
    return  preparedStatement != null ? preparedStatement.getRequest() : null;
  }

  public void setStatementName( String statementName) {
    this.statementName = statementName;
  }

  public String getStatementName() {
    
    return statementName;
  }

  /**
   * @return the flag set by cancel() and cleared when execute() starts.
   */
  public boolean isExecuting() {
    return executing;
  }


  StreamSource getBinaryDataHandler() throws Exception {
    if (binaryDataHandler == null) {
      Object streamProviderClass = connectionProperties.getOption( ConnectorProperty.BinaryDataOperation);
      if (streamProviderClass != null) {
        // The option is expected to hold a StreamSource class, which is instantiated once and then
        // cached.
        binaryDataHandler = ((Class< ? extends StreamSource>) streamProviderClass).newInstance();
      }
    }
    return binaryDataHandler;
  }

  Criteria getMetadataProvider() {
    if (metadataProvider == null) {
      if (connection.getBooleanOption( ConnectorProperty.EnableCachedQueryMetadata,
                                      false)) {
        metadataProvider = new CachedColumnLookup( connection);
      }
      else {
        metadataProvider = new ForwardingQuery( connection);
      }
    }
    return metadataProvider;
  }

  private static boolean isCacheable( ResultSet2 rec) {
    // The delegate is unwrapped so that the open-cursor check looks at the real cursor and not the
    // trace wrapper.
    ResultSet2 impl = rec instanceof DelegatingStatement? ((DelegatingStatement)rec).getDelegate():
                               rec;
    if ( impl instanceof RowCursor3 && ( (RowCursor3)impl ).isOpen()) {
      return true;
    }
    return false;
  }

  private ColumnValue getParameterAt( ParamList list, int index) {
    if ( list != null && index < list.size()) {
      return list.get( index);
    }
    return null;
  }

  private ColumnValue findParameter( ParamList params, String name) {
    for ( int i = 0; i < params.size(); i++) {
      ColumnValue p = params.get( i);
      if ( p != null && p.getName() != null) {
        // A leading "@" is ignored on both sides, so "@id" matches "id".
        int o1 = name.startsWith( "@")? 1:0;
        String paramName = p.getName();
        int o2 = paramName.startsWith( "@")? 1:0;
        if ( StringUtils2.matchesFrom( name,o1, paramName,o2)) {
          return p;
        }
      }
    }
    return null;
  }
    /**
   * Executes a RESET SCHEMA CACHE statement on this connection.
   * 
   */
  protected void resetSchemaCache() throws Exception {

    ResultSet2 cursor = null;
    try {
      CredentialsResetExecutor reStmt = new CredentialsResetExecutor();
      reStmt.setConnection(this.connection);
      reStmt.setQuery( ParsedStatement.parse( "RESET SCHEMA CACHE"));
      // A max-rows value of 1 makes buildQueryKey take the root-key path.
      reStmt.setMaxRows(1);

      cursor = reStmt.execute( new ParamList());
    }
    finally {
      if ( cursor != null) {
    	  cursor.close();
      }
    }
  }
}
