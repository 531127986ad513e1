/*
 * Runs ALTER statements: initialization rejects them when finished is set and the connection lacks
 * permission 1, and execution binds the query with the row limit, creates the statement through
 * the connection facade and runs it with the current parameters and flags.
 */
package WelveVex;

class AlterTableStatement extends BaseStatement2 {
    @Override
    protected void initialize() throws Exception {
        super.initialize();

        if (finished && !connection.hasPermission(1)) {
            throw Messages3.formatError("AlterTableStatement", "The provider does not allow the \"{0}\" operation.",
                    new Object[]{"ALTER"});
        }
    }

    @Override
    protected ResultSet2 executeQuery() throws Exception {
        Binding binding = new Binding(query, maxRows, null, null);

        // Create the statement for the operation.
        ConnectionFacade connection = getFactory();
        preparedStatement = createStatement(connection, binding);

        return connection.executeStatement(preparedStatement, parameters, flags);
    }
}
