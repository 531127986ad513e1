package WelveVex;

import java.util.Vector;

/**
 * Handler in a chain of ConnectionFacade objects; each call is passed to next when it is set,
 * otherwise a fixed default is returned (true, 0, an empty array or null, depending on the
 * method).
 */
public class PassthroughQueryHandler implements ConnectionFacade
{
  /** The session context used for this chain. */
  protected SessionContext session;
  /** The next handler in the chain */
  protected ConnectionFacade next;

  /**
   * Constructor for PassthroughQueryHandler.
   * Stores the session context and the next sibling and reads the QueryPassthrough property.
   * @param session the session context
   * @param next    the next handler in the chain, or null if none
   */
  public PassthroughQueryHandler( ConnectionProperties session, ConnectionFacade next )
  {
    this.session = ( SessionContext )( session );
    this.next = next;
    // Read once here, so a later change to the QueryPassthrough property does not affect this
    // handler.
    queryPassthrough = this.session.getBooleanProperty( "QueryPassthrough", false );
  }

  /**
   * Returns whether the next handler in the chain reports itself as closed.
   * @return the state of the next handler, or true if there is none
   */
  @Override
  public boolean isClosed() throws Exception
  {
    if ( next != null )
      return next.isClosed();

    // With no next handler the connection counts as closed.
    return true;
  }

  /**
   * Forwards auto-commit configuration to the next handler, if any.
   * @param autoCommit true to enable auto-commit, false to disable
   */
  @Override
  public void setAutoCommit( boolean autoCommit ) throws Exception
  {
    if ( next != null )
      next.setAutoCommit( autoCommit );
  }

  /**
   * Delegates flushing to the next handler in the chain, if any.
   */
  @Override
  public void flush() throws Exception
  {
    if ( next != null )
      next.flush();
  }

  /**
   * Opens the next handler in the chain, if configured.
   */
  @Override
  public void open() throws Exception
  {
    if ( next != null )
      next.open();
  }

  /**
   * Disconnects from the next handler if present.
   */
  @Override
  public void disconnect() throws Exception
  {
    if ( next != null )
      next.disconnect();
  }

  /**
   * Returns the fetch size of the next handler, or 0 if no next handler exists.
   */
  @Override
  public int getFetchSize() throws Exception
  {
    if ( next != null )
      return next.getFetchSize();

    return 0;
  }

  /** Sets the timeout value, delegating to the wrapped instance if present. */
  @Override
  public void setTimeout(int timeout) throws Exception {
    if ( next != null )
      next.setTimeout( timeout );
  }

  /** Does nothing. */
  @Override
  public void close() throws Exception
  {
  }

  /** Returns the next handler's catalogs or an empty array if absent. */
  @Override
  public NameList[] getCatalogs2() throws Exception
  {
    if ( next != null )
      return next.getCatalogs2();

    return new NameList[ 0 ];
  }

  /** Returns the list of tables in the specified catalog. Cascades request through the chain. */
  @Override
  public SchemaDescriptor[] getTables2( String catalog ) throws Exception
  {
    if ( next != null )
      return next.getTables2( catalog );

    return new SchemaDescriptor[ 0 ];
  }

  /** Retrieves procedure information via the next instance in the chain. */
  @Override
  public TableInfo2[] getProcedures2( String catalog, String schemaPattern, String procedureNamePattern, String[] procedureTypes ) throws Exception
  {
    if ( next != null )
      return next.getProcedures2( catalog, schemaPattern, procedureNamePattern, procedureTypes );

    return new TableInfo2[ 0 ];
  }

  /** Returns column metadata for the specified table. */
  @Override
  public ColumnInfo2[] getColumns2( String catalog, String schemaPattern, String tableNamePattern ) throws Exception
  {
    if ( next != null )
      return next.getColumns2( catalog, schemaPattern, tableNamePattern );

    return new ColumnInfo2[ 0 ];
  }

  /** Retrieves index information for the given table via the next handler or null. */
  @Override
  public PrimaryKeyInfo[] getIndexes3( String catalog, String schemaPattern, String tableNamePattern ) throws Exception
  {
    if ( next != null )
      return next.getIndexes3( catalog, schemaPattern, tableNamePattern );

    // Unlike most metadata methods here, this returns null rather than an empty array when there
    // is no next handler.
    return null;
  }

  /** Retrieves foreign keys via the next handler in the chain or null if absent. */
  @Override
  public ForeignKeyInfo[] getForeignKeys2( String catalog, String schemaPattern, String tableNamePattern, int ignore ) throws Exception {
    if ( next != null )
      return next.getForeignKeys2( catalog, schemaPattern, tableNamePattern, ignore );

    // Returns null, not an empty array, when there is no next handler.
    return null;
  }

  /** Retrieves an array of primary key entries. Retrieved from the underlying handler if present; otherwise an empty array is returned. */
  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2( String catalog, String schemaPattern, String tableNamePattern ) throws Exception {
    if ( next != null )
      return next.getPrimaryKeys2( catalog, schemaPattern, tableNamePattern );

    return new ImmutableCatalogEntry[ 0 ];
  }

  /** Returns the procedures for the given catalog, schema, and name. Delegates retrieval to the next chain element if present. */
  @Override
  public LookupSpec[] fetchProcedures( String catalog, String schemaPattern, String tableNamePattern ) throws Exception
  {
    if ( next != null )
      return next.fetchProcedures( catalog, schemaPattern, tableNamePattern );

    return new LookupSpec[ 0 ];
  }

  /** Retrieves procedure parameters via the next handler in the chain. Returns the next handler's parameters or an empty array if absent. */
  @Override
  public ProcedureParamInfo[] fetchProcedureParameters( String catalog, String schemaPattern, String tableNamePattern ) throws Exception
  {
    if ( next != null )
      return next.fetchProcedureParameters( catalog, schemaPattern, tableNamePattern );

    return new ProcedureParamInfo[ 0 ];
  }

  /** Returns the query handle from the next handler. */
  @Override
  public CdcReader prepareQuery( Binding binding ) throws Exception {
    if ( next != null )
      return next.prepareQuery( binding );

    return null;
  }

  /** Delegates processing to the next handler and returns the resulting ResultMetadata. */
  @Override
  public ResultMetadata executeQuery( CdcReader handle ) throws Exception {
    if ( next != null )
      return next.executeQuery( handle );

    return null;
  }

  /**
   * Executes a query by optionally fixing aliases and using the supplied source.
   * Applies checks to decide whether to pass the statement through unchanged based on configuration.
   */
  @Override
  public ResultSet2 executeStatement( CdcReader handle, ParamList params, int maxRows ) throws Exception
  {
    Binding binding = handle.getBinding();
    // Type 1 statements go straight to next unchanged when passthrough is configured, the handle
    // is direct, or the node is a RawCommand; with no next handler they take the local path
    // below.
    if ( binding.getType() == 1 && ( queryPassthrough || handle.isDirect() || binding.getPayload().getNode() instanceof RawCommand ) && next != null )
      return next.executeStatement( handle, params, maxRows );

    ParsedStatement stmt = binding.getPayload();
    // A CompositeSource select is rebuilt from the columns of the result that next returns.
    if(stmt.asSelect() instanceof CompositeSource)
      return executeFromResult( handle, params, maxRows );
    else if(!queryPassthrough && !session.getBooleanOption(ConnectorProperty.SupportNoTableQuery,false)&& stmt.asSelect()!=null &&stmt.asSelect().getIdentifier().equals(""))
        return createNoTableResult( stmt );
    else
    {
      // fixed starts as stmt; it is rewritten only for selects, and stmt is still used below when
      // deciding on a rewrite.
      ParsedStatement fixed=stmt;

      if(stmt.asSelect()!=null)
      {

        fixed =fixAliases(stmt);
        // Parameters are converted only when the maxRows flag is not set.
        if(!FlagUtils.isSet(maxRows))
          Converters.convert(fixed,params,session.getCodec());
        // The rewritten statement must be stored in the binding before next runs, so next executes
        // the fixed form.
        handle.getBinding().setPayload( fixed );
      }

      ResultSet2 source=null ;

      // source stays null when there is no next handler; the later steps must accept a null
      // source.
      if( next != null )
        source=next.executeStatement( handle, params, maxRows );

      StatementNode node;
      try
      {
        node = stmt.getNode();


        TableReference tableName = null;

        if( node != null )
          tableName = node.getParent();

        if( tableName == null )
          tableName = new TableReference( "" );

        // Non-select statements return next's result without any filtering.
        if(stmt.asSelect()==null)
        {
          return source;
        }
        else
        {

          // The rewrite check looks at both the fixed and the original select, so a rewrite
          // requested by either one is applied.
          if((fixed.asSelect()!=null && fixed.asSelect().needsRewrite()) ||(stmt.asSelect()!=null && stmt.asSelect().needsRewrite()))
          {
            ParsedStatement result= QueryRewriter.applyColumnFilter( stmt, source );

            if(!result.equals( stmt))
              stmt=result;
          }

          if( stmt.getNode() instanceof Query)
          {
            CloneableArrayList funcs = stmt.getNode().getAttributes();
            // Field references in the select list are replaced by parameters named by their alias,
            // so values are taken from source columns by alias.
            for(int i=0; i<funcs.size(); ++i)
            {
              NamedNode fc=( NamedNode )funcs.get( i );
              if(fc instanceof FieldRef)
                funcs.set( i, new ParameterExpression(fc.getAlias() ));
            }
          }
          return new ResultSetBuilder(session, source).applyFilter( new FormulaConverter(), stmt.getNode(), session.getBooleanOption( ConnectorProperty.SourceResolvesAliases, false ) ).getResultSet();
        }

      }
      catch( Exception e )
      {
        // If filtering fails, source is closed before the exception is rethrown; an error while
        // closing is ignored so the first exception is the one that reaches the caller.
        if(source!=null)
        try
        {
          source.close();
        }
        catch( Exception e1 )
        {

        }
        throw e;
      }
    }


  }

  /** Executes a begin command on the next handler, if one exists. */
  @Override
  public void begin() throws Exception
  {
    if ( next != null )
      next.begin();
  }

  /** Commits the current transaction on the next chain element. */
  @Override
  public void commit() throws Exception
  {
    if ( next != null )
      next.commit();
  }

  /** Rolls back the current transaction on the next chain element. */
  @Override
  public void rollback() throws Exception
  {
    if ( next != null )
      next.rollback();
  }

  /** Returns the next handler. */
  @Override
  public ConnectionFacade getParent3() throws Exception
  {
    return next;
  }

  /** Delegates release to the next chained element if present. */
  @Override
  public void release( CdcReader handle ) throws Exception
  {
    if ( next != null )
      next.release( handle );
  }

  /**
   * Applies the alias rewriters to a copy of the given statement.
   *
   * @param statement the parsed statement whose aliases should be normalized
   * @return a new statement with fixed aliases, or the original if no fixes were needed
   * @throws Exception  when rewriting or normalization fails
   */
  public ParsedStatement fixAliases( ParsedStatement statement ) throws Exception
  {
    // The rewriters change a clone, so the caller's statement is left unchanged when no fix is
    // needed.
    ParsedStatement result = ( ParsedStatement ) statement.clone();
    FunctionResolver connection=session.createMatcher( result.getNode() );
    HavingClauseFilter having = new HavingClauseFilter( result.asSelect().getTableRefs() );
    OrderByAliasRewriter qr = new OrderByAliasRewriter( result,session.getBooleanOption( ConnectorProperty.SourceResolvesAliases ,false) );
    ColumnGroupByRewriter g = new ColumnGroupByRewriter( connection, result );
    ColumnsFilter columns = new ColumnsFilter( result, session.getBooleanOption( ConnectorProperty.SourceResolvesConstantColumns, false ),session );

    try
    {
      // every rewriter is applied, even when an earlier one already made a change
      boolean needFix = having.rewriteQuery( result );
      // The rewriter is called first in each line, so it always runs even after needFix is true;
      // swapping the operands would skip it.
      needFix =qr.rewriteQuery( result ) || needFix;
      needFix = g.rewriteQuery( result ) || needFix;
      needFix = columns.rewriteQuery( result ) || needFix;

      if( !needFix )
        return statement;

      TypedProperties options = new TypedProperties();
      options.put( NormalizationKind.FixUniqueAlias, Boolean.TRUE );
      // Normalizing runs only after a change, with FixUniqueAlias set.
      result.normalizeWith( options.builder(), null );
      return result;
    }
    catch( Exception e )
    {
      // Every rewrite or normalize failure is reported as a DatabaseException with context
      // "FuncAliasContext".
      throw new DatabaseException( "FuncAliasContext", StringUtils2.messageOf( e ), e );
    }
  }

  private boolean queryPassthrough;

  /**
   * Creates a result set for a query without a table.
   * @param source the statement containing an AbstractNode
   * @return the result set, or null if the statement has no columns
   * @throws Exception on errors
   */
  public ResultSet2 createNoTableResult( ParsedStatement source ) throws Exception
  {
    if( source == null || source.getNode() == null || source.getNode().getAttributes()==null)
      return null;

    // reject columns that need a table
    CloneableArrayList columns = source.getNode().getAttributes();
    for( Object column1 : columns )
    {
      NamedNode column = ( NamedNode ) column1;
      // Any column that is not valid without a table rejects the whole query.
      if( !ColumnCollector3.isValid(column))
        throw Messages3.error( "Core",Messages3.message( "The table name is not specified." ) );
    }
    // create empty result set for no table queries.
    ResultSet2 source1 = new ResultSetBuilder( session, null ).fetchSingleRow( new ColumnInfo2[0], new Vector() ).getResultSet();
    ConnectionContext3 context = new ConnectionContext3( session, null, new ColumnInfo2[0] );
    // Function resolution by the source is turned off, because the source has no columns to
    // resolve against.
    context.setProperty( ConnectorProperty.SourceResolvesFunctions, "Disable" );
    ResultSetWrapper resultSet = new ResultSetWrapper( session, source.getNode(), source1 );
    resultSet.setMetadataProvider( new ColumnArrayMetadata( source1.getColumns() ) );
    resultSet.setCursor( context );
    resultSet.setUseAlias( false );
    resultSet.open();

    return resultSet;
  }
  /**
   * Builds a select over every column next returns and applies it to that result.
   */
  private ResultSet2 executeFromResult( CdcReader handle, ParamList params, int maxRows ) throws Exception
  {
    ResultSet2 source=null;
    ParsedStatement sql = handle.getBinding().getPayload();
    // With no next handler the select reads an empty source with no columns.
    if( next != null )
      source=next.executeStatement( handle, params, maxRows );
    else
      source=new ResultSetBuilder( session, null ).fetchRows( new ColumnInfo2[0], null ).getResultSet();
    CloneableArrayList fields=new CloneableArrayList(  );
    for(ColumnInfo2 column : source.getColumns())
    {
      NamedNode fc=new ParameterExpression(new TableReference( column.getCatalog(), column.getSchema(), column.getTable()),column.getColumnName(),column.getColumnLabel() );
      fc.setMetadata( new ValueHolder2( column ) );
      fields.add( fc );
    }
    StatementNode query=new SelectQuery( null );
    query.setAttributes( fields );
    TableReference table=null;
    TableReference alias=sql.getNode().getParent();
    // Without a parent table the placeholder name "DUMMY" is used.
    if(alias==null)
      table=new TableReference( "DUMMY" );
    else
      table=new TableReference( alias.getTable(),alias.getAlias() );
    query.setParent( table );
    return new ResultSetBuilder(session, source).applyFilter( new FormulaConverter(),query, true ).getResultSet();
  }
}
