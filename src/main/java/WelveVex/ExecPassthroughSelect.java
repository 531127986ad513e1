package WelveVex;

/**
 * Implements "pass-through" execution for ExecSp and NativeQuery.
 * 
 */
public class ExecPassthroughSelect extends DelegatingConnection2 {

    public final static String EXEC_SP = "ExecSp";

    public static final String NATIVE_QUERY = "NativeQuery";

    public static final String[] SUPPORTED = new String[] { EXEC_SP, NATIVE_QUERY };

    public ExecPassthroughSelect(ConnectionProperties providers, ConnectionFacade connection) {
        super(providers, connection);
    }

    /**
     * Execute the statement. ExecSp goes to its own handler; NativeQuery, or any
     * statement when QueryPassthrough is set, goes to the provider statement;
     * everything else is sent through.
     */
    @Override
    public ResultSet2 executeStatement(CdcReader reader, ParamList values, int flags) throws Exception {

        // QueryPassthrough skips the ExecSp and NativeQuery checks entirely, so even ExecSp goes
        // to the provider statement.
        if (StringUtils2.parseBooleanOr(properties.getProperty("QueryPassthrough"), false)) {
            return super.executeStatement(reader, values, flags);
        }

        // If this is ExecSp, we need to send to the Exec Sp handler.
        Binding binding = reader.getBinding();

        TableReference tableName = null;

        // Without a source reference there is no table name, so the statement falls through to
        // pass-through.
        if (binding.getPayload().getNode() != null) {
            tableName = binding.getPayload().getNode().getParent();
        }

        if (tableName != null && tableName.hasSource()) {
            String table = tableName.getTable();

            // Table names are compared case-insensitively, so "execsp" also reaches the ExecSp
            // handler.
            if (StringUtils2.equalsIgnoreCase(table, EXEC_SP)) {
                RequestHandler p = new ExecSpTableFunction((CDataConnection) properties);

                p.setReader(binding);

                p.setWriter(values);

                return p.createResponse(flags);
            }

            if (StringUtils2.equalsIgnoreCase(table, NATIVE_QUERY)) {
                return super.executeStatement(reader, values, flags);
            }
        }

        // Otherwise send via pass-through.

        PassthroughStatement p = new PassthroughStatement();

        p.setConnection((CDataConnection) properties);

        p.setQuery(binding.getPayload());

        // Flags 1 selects the pass-through execution path of PassthroughStatement.
        p.setFlags(1);

        ResultSet2 result = p.execute(values);

        return result;
    }

    /**
     * True only for a sourced table whose name matches ExecSp or NativeQuery, ignoring case.
     */
    public static boolean isPassthrough(TableReference tableName) {
        return (tableName != null && tableName.hasSource()
                && StringUtils2.containsIgnoreCase(SUPPORTED, tableName.getTable()));
    }
}
