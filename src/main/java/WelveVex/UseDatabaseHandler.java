/*
 * Handles a MySQL-protocol command that switches database. It logs the command name and argument.
 * If the connection knows the named database, it points the session at the store's group of that
 * name and answers OK; otherwise it logs the message and answers error 1049.
 */
package WelveVex;

final class UseDatabaseHandler extends AbstractMysqlCommand {

    public UseDatabaseHandler(Channel channel, Logger2 logger2) {
        super(channel, logger2);
    }

    @Override
    public Response convert(CommandPacket commandPacket) throws Exception {
        logger.log(2, connection.getConnectionId(), (new StringBuilder()).append(CommandPacket.commandName(commandPacket.getCommand())).append(" ").append(commandPacket.getArgument()).toString());
        if (connection.hasDatabase(commandPacket.getArgument())) {
            // The group is looked up by the same argument that passed the hasDatabase check.
            connection.getSession().column = connection.getStore().getGroup(commandPacket.getArgument());
            return new OkResponseTask(connection, new OkPacketInfo(0, 0, 0, MessageCatalog.format("Database Changed.")), false);
        } else {
            String s = MessageCatalog.format("Unknown database '{0}'.", new Object[]{
                commandPacket.getArgument()
            });
            logger.log(0, connection.getConnectionId(), s);
            // 1049 with SQL state 42000, carrying the same message that was logged at level 0.
            return new ErrorResponseTask(connection, new SqlErrorCode(1049, "42000", s));
        }
    }
}
