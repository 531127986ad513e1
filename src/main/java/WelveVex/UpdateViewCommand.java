/*
 * Checks view permission during initialization, then prepares and runs the statement through the
 * provider.
 */
package WelveVex;

/**
 * Runs CREATE, ALTER and DROP LOCAL VIEW statements.
 * 
 */
class UpdateViewCommand extends BaseStatement2 {

    @Override
    protected void initialize() throws Exception {
        super.initialize();

        // Provider doesn't allow, so report back error.
        if (finished && !connection.hasPermission(4096)) {
            String operation = "Unknown";

            if (query.asCreateViewStatement() != null) {
                operation = "CREATE LOCAL VIEW";
            } else if (query.asCreateViewStatement2() != null) {
                operation = "ALTER LOCAL VIEW";
            } else if (query.asDrop() != null
                    && StringUtils2.equalsIgnoreCase(query.asDrop().getTableType(), "LOCAL VIEW")) {
                operation = "DROP LOCAL VIEW";
            }

            throw Messages3.format("UpdateViewStatement", "The provider does not allow the \"{0}\" operation.",
                    new Object[] { operation });
        }
    }

    @Override
    protected ResultSet2 executeQuery() throws Exception {
        Binding binding = new Binding(query, maxRows, null, null);

        ConnectionFacade provider = getFactory();

        // The prepared statement is kept in the field before being executed with the current
        // parameters and flags.
        preparedStatement = provider.prepareQuery(binding);

        return provider.executeStatement(preparedStatement, parameters, flags);
    }
}
