/*
 * Runs an ExecSP table-valued function: the first argument names a stored procedure, and the
 * remaining arguments become its positional parameters. createResponse reads and checks the
 * arguments into the procInfo, procName and paramValues fields, builds a CALL statement with one
 * placeholder per value, and executes it with a ParamList of those values. For schema-only
 * requests (type 2) it first tries to derive the columns from procedure metadata by matching the
 * selected fields to parameters of type 6. It executes a schema-only request, limited to one row,
 * only when no columns can be derived and the EnableExecSpSchemaOnlyQuery connection property
 * allows it.
 */
package WelveVex;

class ExecSpTableFunction extends RequestHandler {
    private TableReference procInfo;
    private String procName;
    private CloneableArrayList<AbstractTaggedValue> paramValues;

    public ExecSpTableFunction(CDataConnection connection) {
        super(connection);
    }

    /**
     * readParameters must run first, because buildCallStatement and buildParameterValues read the
     * fields it sets.
     */
    public ResultSet2 createResponse(int type) throws Exception {
        // Read and validate parameters
        this.readParameters();

        // A null result means no columns could be found but the property allows running the
        // procedure, so control falls through to a real execution.
        if (type == 2) {
            // Schema only: return it if it can be determined without executing.
            ResultSet2 result = createSchemaOnlyResult(config, reader.getPayload(), procInfo);
            if (result != null)
                return result;
        }

        // Build command text
        ParsedStatement command = buildCallStatement();

        // Bind the command to the request.
        Binding techDoc = new Binding(
                command,
                reader.getType(),
                reader.getId(),
                reader.getLabel());

        // Get the parameter values
        writer = buildParameterValues();

        // Set up the statement
        StoredProcedureStatement storedProcedure = new StoredProcedureStatement();
        // The values built above sit in the inherited writer field and are passed to execute;
        // computeQueryKey runs after the query and row limit are set.
        storedProcedure.setConnection(config);
        storedProcedure.setQuery(techDoc.getPayload());
        // For a schema-only request a single row is enough because only the result shape is needed.
        if (type == 2)
            storedProcedure.setMaxRows(1);
        storedProcedure.computeQueryKey();

        // Execute the query
        return storedProcedure.execute(writer);
    }

    static public TableReference parseProcedureRef(AbstractTaggedValue expression) throws Exception {
        // A null or empty name fails before parsing; only the catalog, schema and table parts of
        // the parsed name are carried into a new TableReference.
        String s = expression.getTagValue().getString(null);

        if (StringUtil2.isNullOrEmpty(s)) {
            throw Messages3.create(
                    "ExecSP",
                    "The first parameter of TabelValueFunction ExecSP should be the procedure name.");
        }

        // Parse the procedure name.
        TableReference parsedName = ExpressionParser.parseName(new TokenStream(s));

        return new TableReference(parsedName.getCatalog(), parsedName.getSchema(), parsedName.getTable());
    }

    static public ResultSet2 createSchemaOnlyResult(
            DriverConnection connection,
            ParsedStatement command,
            TableReference procInfo) throws Exception {

        // Takes the statement's select list, in which each item is either * or a named field.
        Query outputList = command.asSelect();

        // Match unaliased field names to actual procedure parameters.
        QueryStats columns = buildOutputColumns(connection, procInfo, outputList.getColumns());

        // No matched columns, as with * over a procedure that has no type-6 parameters, throws
        // unless the property is on; in that case null tells the caller to execute instead.
        if (columns.getColumnCount() == 0) {
            // We cannot determine the SQL parameters for the procedure output resultset until we execute it.
            if (!connection.getBooleanProperty("EnableExecSpSchemaOnlyQuery", false)) {
                throw Messages3.create(
                        "Core",
                        "The procedure '{0}' is dynamic and must be executed multiple times to determine its outputs. Enable the '{1}' connection property if you want to allow this.",
                        procInfo.getTable(), "EnableExecSpSchemaOnlyQuery");
            }

            return null;
        }

        // Build the schema-only result from the matched columns
        return new ResultSetBuilder(connection, null).queryTable(columns, null, procInfo);
    }

    private static QueryStats buildOutputColumns(
            DriverConnection connection,
            TableReference  procInfo,
            CloneableArrayList<NamedNode> fieldList) throws Exception {

        // Look up the procedure metadata
        CallableParameterInfo procedureMetadata = connection.findProcedure(procInfo.getCatalog(), procInfo.getSchema(), procInfo.getTable());

        // Match unaliased field names to actual procedure parameters.
        QueryStats results = new QueryStats();

        // Each * adds every type-6 parameter, numbered 0, 1, 2 in the order found. A named field
        // adds the first type-6 parameter whose name matches ignoring case, numbered by its
        // position in the full parameter list, and keeps the field's alias. Example: with
        // parameters p0 of another type and A and B of type 6, the fields B, * give columns at
        // index 2, then 0 and 1.
        for (NamedNode field : fieldList) {
            if (field instanceof WildcardSelectItem) {
                // It's "*". Add every procedure parameter of type 6 as a column.
                int index = 0;
                for (ProcedureParamInfo param : procedureMetadata.getParameters()) {
                    if (param.getParamType() == 6)
                    {
                        results.add(new UpperCaseColumnInfo(
                                index++,
                                param.getCatalog(),
                                param.getSchema(),
                                param.getLabel(),
                                param.getLabel(),
                                param.getName(),
                                param.getName(),
                                param.getDataType(),
                                0,
                                param.getPrecision(),
                                param.getLength(),
                                param.getScale(),
                                false,
                                false,
                                false,
                                param.getNullable(),
                                true,
                                false,
                                false,
                                null,
                                null,
                                null));
                    }
                }
            } else {
                // It's a single field. Match with actual parameter.
                String column = field.getName();
                String alias = field.getAlias();

                boolean fieldMatched = false;

                // Only type-6 parameters can match, so the name of a parameter of any other type
                // still counts as missing.
                for (int index = 0; index < procedureMetadata.getParamCount(); ++index) {
                    ProcedureParamInfo param = procedureMetadata.getParam(index);

                    if (param.getParamType() == 6)
                    {
                        if (StringUtil2.equalsIgnoreCase(param.getName(), column)) {
                            results.add(new UpperCaseColumnInfo(
                                    index,
                                    param.getCatalog(),
                                    param.getSchema(),
                                    param.getLabel(),
                                    param.getLabel(),
                                    column,
                                    alias,
                                    param.getDataType(),
                                    0,
                                    param.getPrecision(),
                                    param.getLength(),
                                    param.getScale(),
                                    false,
                                    false,
                                    false,
                                    param.getNullable(),
                                    true,
                                    false,
                                    false,
                                    null,
                                    null,
                                    null));

                            fieldMatched = true;
                            break;
                        }
                    }
                }

                // A field with no matching parameter stops the whole schema build with an error.
                if (!fieldMatched) {
                    throw Messages3.create("", "The column [{0}] does not exist.", column);
                }
            }
        }

        return results;
    }

    private void readParameters() throws Exception {
        // The arguments come from the table function in the statement's source; at least one is
        // required, and the first must be a non-empty name.
        CloneableArrayList<AbstractTaggedValue> arguments = reader.getPayload().asSelect().getSource().getTableFunction().getPrimaryList();

        if (arguments.size() < 1) {
            throw Messages3.create(
                    "ExecSP",
                    "There are no parameters specified in the ExecSP TableValueFunction.");
        }

        // Validate the first parameter the procedure name.
        if (StringUtil2.isNullOrEmpty(arguments.get(0).getTagValue().getString(null))) {
            throw Messages3.create(
                    "ExecSP",
                    "The first parameter of TableValueFunction ExecSP should be the procedure name.");
        }

        this.procInfo = parseProcedureRef(arguments.get(0));
        this.procName = procInfo.getQuoted();
        // The whole list is kept, name included, which is why the later loops start at index 1.
        paramValues = arguments;
    }

    private ParsedStatement buildCallStatement() throws Exception {
        StringBuilder command = new StringBuilder();

        // Adds one ? per argument after the name: arguments p, 5, 'x' give "CALL q (?, ?)", where
        // q is the quoted name, and a name alone gives "CALL q ()". The text is then parsed as a
        // CALL with the connection's dialect.
        command.append("CALL ");
        command.append(procName);
        command.append(" (");

        for (int i = 1; i < paramValues.size(); i++) {
            if (i != 1) command.append(", ");
            command.append("?");
        }

        command.append(")");

        TokenStream cursor = new TokenStream(command.toString());

        return new ParsedStatement(
                command.toString(),
                new ProcedureCallParser(cursor, config.getDialectConfig()),
                QueryType.CALL);

    }

    private ParamList buildParameterValues() throws Exception {
        //Look for the procedure parameters
        CallableParameterInfo procedureMetadata = lookupProcedure(procInfo.getCatalog(), procInfo.getSchema(), procInfo.getTable());

        // More values than the procedure has parameters is an error, and the count in the message
        // adds one for the name argument; fewer values are accepted.
        if (paramValues.size() - 1 > procedureMetadata.getParamCount()) {
            throw Messages3.create(
                    "TableValueFunction",
                    "Invalid parameters. The table value function {'0'} should have no more than {1} parameters.",
                    procInfo.getTable(),
                    procedureMetadata.getParamCount() + 1);
        }

        ParamList param = new ParamList();

        for (int i = 1; i < paramValues.size(); i++) {
            AbstractTaggedValue t = paramValues.get(i);

            Value tagValue = t.getTagValue();

            // A value of NULL kind binds as Java null.
            Object value = tagValue.getKind() == ValueType.NULL ? null : tagValue.getValue();

            // Columns are named by argument position as text, "1", "2" and so on, matching the
            // placeholder order, and each takes the connection's SourceDatetimeStringFormat, which
            // may be null.
            ColumnValue column = new ColumnValue(i + "", value);
            column.setDateFormat(config.getStringOption(ConnectorProperty.SourceDatetimeStringFormat, (String) null));
            param.add(column);
        }
        return param;
    }

    private CallableParameterInfo lookupProcedure(String catalog, String schema, String procedure) throws DatabaseException {
        CallableParameterInfo procedureMetadata = null;

        try {
            // Any lookup failure is rethrown as a DatabaseException tagged ExecSP that keeps its
            // message and cause.
            procedureMetadata = config.findProcedure(catalog, schema, procedure);
        } catch (Exception ex) {
            throw new DatabaseException(
                    "ExecSP",
                    ErrorCodeException.messageOf(ex),
                    ex);
        }

        return procedureMetadata;
    }
}
