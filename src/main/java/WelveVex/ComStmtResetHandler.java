/*
 * Handles a MySQL statement reset command. It logs the command name and statement id and looks the
 * prepared statement up in the registry. It then replaces the stored results with a fresh array
 * sized to the out parameters and replies with an OK packet.
 */
package WelveVex;

final class ComStmtResetHandler extends AbstractMysqlCommand {
    private final ResultSetRegistry statementCache;


    public ComStmtResetHandler(Channel clock, Logger2 debugLogger,
		ResultSetRegistry statementCache) {
	super(clock, debugLogger);
	this.statementCache = statementCache;
    }

    @Override
    public Response convert(CommandPacket packet) throws Exception {
	logger.log(3, connection.getConnectionId(),
		CommandPacket.commandName(packet.getCommand()) + " " + packet.getStatementId());
	RoutineInfo routine = statementCache.getResult(packet.getStatementId());
	// An unknown statement id fails with a connection error, and no OK reply is sent.
	if (routine == null)
	    throw new DatabaseException("Connection", MessageCatalog
		    .format("No prepared SQL statement."));
	routine.results = new Object[routine.outParams.length];
	
	return new OkResponseTask(connection, okPacket, false);
    }

}
