/*
 * Executes a stored procedure call: executeQuery binds the statement's parameters by matching
 * their names against procedure metadata, then runs the call through the connection or, for two
 * listed procedure names, through a script lookup instead. The metadata (procParams) and the
 * argument-filtered lists (inputParams, boundValues) are filled together and lazily by
 * loadProcedureParams, which always runs validateParameters first. systemState and paramsValidated
 * cache one-time checks for the life of the statement, so a changed query is not re-examined.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class StoredProcedureStatement extends BaseStatement2
{
    // fields
    private static final int UNKNOWN_SYSTEM_STATE  = -1;
    private static final int   SYSTEM_PROCEDURE     =  0;
    /**
     * Set before the name check and kept when no name matches, so after the first check this value
     * means "not a system procedure".
     */
    private static final int     CHECKING_SYSTEM_STATE =  1;
    /**
     * Compared only against the procedure's bare name, so the catalog and schema play no part.
     */
    private static final String[] SYSTEM_PROCEDURE_NAMES = new String[] {
        "sys_installtriallicense",
        "sys_activatelicense"
    };
    /**
     * Full parameter metadata returned by connection.findProcedure.
     */
    protected CallableParameterInfo procParams = null;
    /**
     * Parallel to boundValues: entry i of inputParams describes the procedure parameter that the
     * call argument at boundValues index i is bound to.
     */
    protected CallableParameterInfo inputParams = null;
    protected List<ValueExpression> boundValues = null;
    private int systemState = UNKNOWN_SYSTEM_STATE;
    private boolean paramsValidated = false;


    public StoredProcedureStatement ()
    {
    }

    /**
     * Each of the three getters triggers the same loadProcedureParams call, which fills all three
     * fields in one pass.
     */
    public CallableParameterInfo getProcParams () throws Exception
    {
        if (procParams == null)
            loadProcedureParams();

        return procParams;
    }

    public CallableParameterInfo getInputParams () throws Exception
    {
        if (inputParams == null)
            loadProcedureParams();

        return inputParams;
    }

    public List<ValueExpression> getBoundValues () throws Exception
    {
        if (boundValues == null)
            loadProcedureParams();

        return boundValues;
    }

    @Override
    protected ResultSet2 executeQuery () throws Exception
    {
        // Runs before the system-procedure check, so a null entry in parameters fails here on both
        // execution paths.
        bindParameters();

        // isSystemProcedure returns 0 (SYSTEM_PROCEDURE) only when the name matched one of
        // SYSTEM_PROCEDURE_NAMES.
        if ( SYSTEM_PROCEDURE == isSystemProcedure() )
        {
            return executeSystemProcedure();
        }
        else
        {
            ConnectionFacade       cnCurrent       = getFactory();
            ResultSet2  crsResult       = null;

            // An existing prepared statement is reused only when a result cursor also exists;
            // otherwise a new statement is built and this object is registered as its listener.
            if ( preparedStatement != null && resultCursor != null )
            {
                crsResult = cnCurrent.executeStatement( preparedStatement, parameters, getFlags() );
            }
            // create new Statement
            else
            {
                preparedStatement = createStatement(cnCurrent, new Binding(query, maxRows, null, null));
                if (preparedStatement instanceof PreparedQuery)
                    ((PreparedQuery)preparedStatement).setListener(this);
                crsResult = cnCurrent.executeStatement( preparedStatement, parameters, getFlags());
            }

            // A null result from the connection is reported as the procedure not being found.
            if (crsResult == null)
                throw Messages3.create("ExecuteException", "The \"{0}\" Stored Procedure is not found.", new Object[] {query.getName()});

            return crsResult;
        }
    }

    @Override
    protected void initialize () throws Exception
    {
        super.initialize();

        if (finished && ! connection.hasPermission(32))
            throw Messages3.create("SpStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {"EXECUTE"});

        // Read-only connections reject procedure calls unless query passthrough is on.
        if ( connection.getBoolean("readonly", false) && ! connection.isQueryPassthrough() )
            throw Messages3.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0] );
    }

    @Override
    protected void preprocess () throws Exception
    {
        validateParameters();

        if (query.getNode() instanceof ProcedureCallParser)
        {
            CallableParameterInfo colsInputParams = getInputParams();
            List        lstBoundValues   = getBoundValues();

            // SET PARAM FOR CALL STATEMENT
            CloneableArrayList lstMatchParams   = query.getNode().getChildren();

            // Gives each call argument the name of the parameter it is bound to, with an "@"
            // prefix. Example: if the argument at bound index 0 sits in inputParams beside a
            // column named "id", it becomes "@id"; a name that is already "@id" is kept as it is.
            for (int i = 0; i < lstMatchParams.size(); i++)
            {
                ValueExpression objExpr = (ValueExpression)lstMatchParams.get(i);
                // indexOf depends on ValueExpression equality. The index is valid in inputParams
                // because the two lists are filled together.
                int        intIndex = lstBoundValues.indexOf(objExpr);

                if (intIndex > -1)
                {
                    String strName = colsInputParams.getColumnName(intIndex);

                    if (strName.startsWith("@"))
                        lstMatchParams.set(i, objExpr.withName(strName));
                    else
                        lstMatchParams.set(i, objExpr.withName("@" + strName));
                }
            }
        }
    }

    @Override
    public int getQueryTimeout ()
    {
        // no time outs on system commands
        if ( SYSTEM_PROCEDURE == isSystemProcedure() )
            return 0;

        // System procedures return 0 earlier, so the configured timeout applies only to ordinary
        // procedures.
        return super.getQueryTimeout();
    }

    protected void validateParameters () throws Exception
    {
        if ( paramsValidated )
            return;
        try
        {
            // Checked only when the connection option is on and no metadata has been loaded yet.
            // Lookup errors are swallowed, so a failing lookup is reported the same way as a
            // procedure that does not exist.
            if ( connection.getBoolean("ValidateStoredProcedureParameters", false) &&
                 (procParams == null || procParams.getCount() <= 0) )
            {
                TableReference        objTable = getProcedureName();
                LookupSpec[]     cols     = null;

                try
                {
                    cols = connection.getProcedures( objTable.getCatalog(), objTable.getSchema(), objTable.getName());
                }
                catch (Exception ignored) {}

                if (cols == null || cols.length == 0)
                    throw Messages3.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] {objTable.getName()});
            }
        }
        finally
        {
            // Set in finally, so a failed validation is not repeated: a second call returns at
            // once without throwing.
            paramsValidated = true;
        }
    }

    /**
     * Uses the parsed target's parent when there is one. Otherwise it parses the raw query name,
     * and an unparsable name becomes a bare TableReference with no catalog or schema.
     */
    protected TableReference getProcedureName ()
    {
        if (query.getTarget() != null)
        {
            return query.getNode().getParent();
        }
        else
        {
            TableReference objTable = null;

            try
            {
                objTable = ExpressionParser.parseName(new TokenStream(query.getName()));
            }
            catch (Exception exc)
            {
                // bad name
                objTable = new TableReference(query.getName());
            }

            // Rebuilt from catalog, schema and name alone, so any other data held by the parsed
            // reference is dropped.
            return new TableReference(objTable.getCatalog(), objTable.getSchema(), objTable.getName());
        }
    }

    protected void bindParameters () throws Exception
    {
        StatementNode   select = query.getNode();
        ColumnDescriptor  param;

        // With no parameters, bindQueryParameters is skipped as well.
        if (parameters != null)
        {
            for (int intParam = 0; intParam < parameters.size(); intParam++)
            {
                ColumnValue objParam = (ColumnValue)parameters.get(intParam);

                if (objParam == null)
                    throw Messages3.create("ExecuteException", "Unable to bind the parameter: {0}.", new Object[] {intParam});

                String getName = objParam.getName();

                param = null;

                // Names that begin with "?" are looked up among inputParams column names with
                // caseMatch 1. Any other name is matched against the bound argument names with
                // caseMatch 0, but only when the query has a node.
                if (getName != null && getName.startsWith("?"))
                    param = findOutputParam(getName, 1);
                else
                    if (select != null)
                        param = findInputParam(getName, 0);

                // When a descriptor is found, its name is passed to setValue on the parameter;
                // when none is found, the parameter is left unchanged.
                if (param != null)
                    objParam.setValue(param.getName());
            }

            if ( query.getNode() != null )
            {
                bindQueryParameters(query, parameters, connection.getCodec());
            }
        }
    }

    /**
     * Scans the full metadata and returns the first descriptor whose name matches, or null when
     * none does.
     */
    protected ColumnDescriptor findProcParam ( String paramName, int caseMatch )
        throws Exception
    {
        CallableParameterInfo colParams  = getProcParams();
        ColumnDescriptor      objParam = null;

        for (int i = 0; i < colParams.getCount(); i++)
        {
            objParam = (ColumnDescriptor)colParams.getAt(i);

            if (StringUtil2.matches(objParam.getName(), 0, paramName, caseMatch))
                return objParam;
        }

        return null;
    }

    /**
     * Relies on boundValues and inputParams being parallel: a match at index k returns inputParams
     * entry k. If k is past the end of inputParams, the scan goes on to later matches.
     */
    protected ColumnDescriptor findInputParam ( String paramName, int caseMatch )
        throws Exception
    {
        List                       lstBoundValues = getBoundValues();
        CallableParameterInfo colParams      = null;

        for (int intIndex = 0; intIndex < lstBoundValues.size(); intIndex++)
        {
            if (StringUtil2.matches(((ValueExpression)lstBoundValues.get(intIndex)).getName(),
                                         1, paramName, caseMatch))
            {
                colParams = getInputParams();

                if (intIndex < colParams.getCount())
                    return (ColumnDescriptor)colParams.getAt( intIndex );
            }
        }

        return null;
    }

    /**
     * Scans inputParams, not the full metadata, and returns the first name match or null.
     */
    protected ColumnDescriptor findOutputParam (String paramName, int caseMatch)
        throws Exception
    {
        CallableParameterInfo colParams  = getInputParams();
        ColumnDescriptor      objParam = null;

        for (int i = 0; i < colParams.getCount(); i++)
        {
            objParam = (ColumnDescriptor)colParams.getAt(i);

            if (StringUtil2.matches(objParam.getName(), 0, paramName, caseMatch))
                return objParam;
        }

        return null;
    }

    /**
     * Returns the inputParams entry at that position, or null when the index is at or past the
     * count.
     */
    protected ColumnDescriptor getOutputParam (int index) throws Exception
    {
        CallableParameterInfo colParams  = getInputParams();

        if (index < colParams.getCount())
            return (ColumnDescriptor)colParams.getAt(index);

        return null;
    }

    private List<String> collectParamNames ( CallableParameterInfo colParams )
    {
        List colCols = colParams.getColumns();
        List<String> lstNames = new ArrayList<String>();

        for (int i = 0; i < colCols.size(); i++)
        {
            if ( ((ColumnDescriptor)colCols.get(i)).getType() != 5 )
            {
                lstNames.add( ((ColumnDescriptor)colCols.get(i)).getName() );
            }
        }

        return lstNames;
    }

    private int isSystemProcedure ()
    {
        // Only the first call does the lookup; every later call returns the cached state.
        if ( UNKNOWN_SYSTEM_STATE == systemState )
        {
            // Set before the lookup so the check runs at most once, even if getProcedureName
            // throws; later calls then report not-system.
            systemState = CHECKING_SYSTEM_STATE;
            TableReference        objTable = getProcedureName();
            String     procName = null;

            if ( objTable != null )
            {
                for (int i = 0; i < SYSTEM_PROCEDURE_NAMES.length; i++)
                {
                    procName = SYSTEM_PROCEDURE_NAMES[i];

                    if ( StringUtil2.namesEqual(procName, objTable.getName()) )
                        systemState = SYSTEM_PROCEDURE;
                }
            }
        }

        return systemState;
    }

    private ResultSet2 executeSystemProcedure () throws Exception
    {
        TableReference objTable = getProcedureName();
        SchemaResolver  link     = new SchemaResolver( connection, null );
        // Builds the script lookup name from the bare procedure name; for example,
        // "sys_activatelicense" becomes "sys_activatelicense.rsb".
        String queryText = objTable.getName() +
                                       "." +
                                       "rsb";
        DnsSettings objStmt = link.findObjectWithFlags( queryText, 2 );

        if ( objStmt == null )
            throw Messages3.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] {objTable.getName()});

        Hashtable hshParams = new Hashtable();

        if ( parameters != null )
        {
            for (int i = 0, limit = parameters.size(); i < limit; i++)
            {
                ColumnValue objParam = (ColumnValue)parameters.get(i);

                // Keys are lowercased, so "UserName" becomes "username". Two parameters that
                // differ only in case collapse into one key, and Hashtable.put keeps the later
                // value.
                hshParams.put(objParam.getName().toLowerCase(),
                    objParam.formatDefault());
            }
        }

        ScriptOutputCollector output = new ScriptOutputCollector();

        link.runObject( link.execute( CommandRequest.build(
            objTable.getName(), hshParams ), output ), objStmt );

        // The caller receives an empty result that has no columns and no rows.
        return new UpdateResult( connection, null ).fetchRows(
            new ColumnInfo2[0], new Vector() ).getCursor();
    }

    protected void loadProcedureParams () throws Exception
    {
        // Validation comes first, so a missing procedure is reported before the metadata lookup is
        // attempted.
        validateParameters();

        if (procParams == null)
        {
            TableReference objTable = getProcedureName();

            try
            {
                String catalog = objTable.getCatalog();
                String schema = objTable.getSchema();
                String table = objTable.getName();

                procParams = connection.findProcedure(catalog, schema, table);
            }
            catch (Exception exc)
            {
                // Any lookup failure is wrapped in a DatabaseException that carries the original
                // exception's message and cause.
                throw new DatabaseException ("StoredProcedureStatement", ErrorCodeException.messageOf(exc), exc);
            }

            // With no parsed call node, or for an EXEC query, every procedure parameter counts as
            // input and boundValues stays empty. findInputParam then finds nothing, and preprocess
            // renames nothing.
            if (query == null || query.getNode() == null || query.getType() == QueryType.EXEC)
            {
                inputParams = procParams;
                boundValues = new ArrayList<ValueExpression>();
            }
            else
            {
                final int procParamCount = procParams.getCount();
                final CloneableArrayList exprList = query.getNode().getChildren();

                inputParams = new CallableParameterInfo();
                boundValues = new ArrayList<ValueExpression>(procParamCount);

                {   // FILTER THE INPUT PARAMS FOR NAMED PARAMS
                    // Walks the procedure parameters by position, and call arguments beyond the
                    // parameter count are ignored. Only named arguments are bound, so an unnamed
                    // argument leaves its parameter out of both lists.
                    for (int i = 0; i < procParamCount; i++)
                    {
                        if (i < exprList.size())
                        {
                            ValueExpression val = (ValueExpression)exprList.get(i);

                            if (val != null && val.hasName() )
                            {
                                ColumnDescriptor param = (ColumnDescriptor)procParams.getAt(i);

                                // Only parameters with type codes 1, 2 or 4 are added; a named
                                // argument whose parameter has any other type is skipped.
                                switch (param.getType())
                                {
                                    case 1:
                                    case 2:
                                    case 4:
                                        inputParams.add(param);
                                        boundValues.add(val);
                                        break;
                                    default:
                                        // other parameter types are not bound
                                        break;
                                }
                            }
                        }
                        else
                        {
                            ColumnDescriptor param =
                                (ColumnDescriptor)procParams.getAt(i);

                            // Missing trailing arguments are allowed only when the parameter is
                            // optional or has a default. Example: for a procedure with 3
                            // parameters called with 2 arguments, i = 2 reaches this branch, and
                            // it throws if parameter 2 is required and has no "default" property.
                            if (param.isRequired() &&
                                param.getProperty("default") == null )
                            {
                                throw Messages3.create("ExecuteException", "The number of parameters specified does not match the number of required parameters to execute this procedure.", new Object[0]);
                            }
                        }
                    }
                }
            }
        }
    }
}
