/*
 * Handles a prepare-statement command. It logs the command and parses the argument with
 * MySqlStatementParser. It then checks the session user's privilege for the statement kind. On
 * success it rewrites database functions, picks the column store from the table names and prepares
 * the statement there. The result is registered in the shared ResultSetRegistry, and the response
 * carries the registered id and the in and out parameter data. A denied privilege returns an error
 * response, and nothing is prepared.
 */
package WelveVex;

final class ComStmtPrepareHandler extends AbstractMysqlCommand {
    private final ResultSetRegistry executor;

    public ComStmtPrepareHandler(Channel connection, Logger2 logger, ResultSetRegistry executor) {
        super(connection, logger);
        this.executor = executor;
    }

    @Override
    public Response convert(CommandPacket command) throws Exception {
        logger.log(2, connection.getConnectionId(),
                CommandPacket.commandName(command.getCommand()) + " " + command.getArgument());
        ParsedStatement parsed = ParsedStatement.parseWith(command.getArgument(), MySqlStatementParser.getInstance());
        StatementInfo info = StatementInfo.classify(parsed.getSql(), parsed.getNode());
        // Resolved from the statement as first parsed, before any rewrite; the same value is later
        // passed to createResult with the prepared holder.
        String statementType = resolveDatabaseName(new TableNameResolver(parsed).getNames());
        // The privilege lookup is keyed by the name of the database the statement works on, not by
        // the raw command type.
        PrivilegeChecker checker = PrivilegeChecker.create(connection.getStore(), connection.getStore().getGroup(statementType));
        // The check uses the session constraint's name and the kind from StatementInfo; on denial
        // the message is logged at level 0 and returned inside an ACCESS_DENIED error.
        if (!checker.isAllowed(connection.getSession().constraint.getName(), info.getKind())) {
            String message = Messages2.format("Access denied for user '{0}'@'{1}'. {2}",
                    new Object[]{connection.getSession().constraint.getName(),
                    connection.getSession().constraint.getHost(),
                    Messages2.format("The user {0} does not have the permission for {1}",
                            new Object[]{connection.getSession().constraint.getName(), parsed.getSql()})});
            logger.log(0, connection.getConnectionId(), message);
            SqlErrorCode error = SqlErrorCode.ACCESS_DENIED.withDescription(message);
            return new ErrorResponseTask(connection, error);
        }
        // Read before preparing and handed to the registry together with the prepared result.
        int charsetId = connection.getStringCharsetWidth();
        // Rewriting works on the syntax tree, so a statement the parser produced no node for is
        // prepared as parsed.
        if (parsed.getNode() != null) {
            DatabaseFunctionRewriter rewriter = new DatabaseFunctionRewriter(connection.getDatabase());
            rewriter.rewriteQuery(parsed);
        }
        // A fresh resolver runs after the in-place rewrite, so the store and the default database
        // come from the rewritten statement.
        TableNameResolver collector = new TableNameResolver(parsed);
        ColumnStore store = resolveDatabase(collector.getNames());
        applyDefaultDatabase(parsed, collector.getNames());
        ResultHolder2 holder = store.prepare(parsed);
        RoutineInfo info2 = executor.createResult(charsetId, statementType, holder);
        // The registry id is narrowed to int for the response packet.
        return new PrepareResponseTask(connection, new PrepareResult((int) info2.id, info2.inParams, info2.outParams));
    }
}
