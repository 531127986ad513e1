/*
 * Answers the MySQL field-list command. It logs the request and picks the connection's current
 * database, or INFORMATION_SCHEMA when there is none. It then checks whether the session user may
 * run this statement kind in that schema's privilege group. If so, it returns a field-list
 * response built from a column metadata query; if not, it logs the refusal and returns an
 * access-denied error.
 */
package WelveVex;

final class ComFieldListHandler extends AbstractMysqlCommand {

    public ComFieldListHandler(Channel connection, Logger2 logger) {
        super(connection, logger);
    }

    @Override
    public Response convert(CommandPacket packet) throws Exception {
        logger.log(2, connection.getConnectionId(), CommandPacket.commandName(packet.getCommand())
                                      + " " + packet.getTableName());
        // The chosen schema also decides which privilege group is checked below.
        String schemaName = connection.getDatabase() != null ? connection.getDatabase()
                                                     : "INFORMATION_SCHEMA";
        String tableName = packet.getTableName();
        // The statement supplies the kind used in the privilege check and the text shown in the
        // denial message.
        StatementInfo statement = new StatementInfo("COM_FIELD_LIST " + packet
                                                                             .getTableName(),
                                                   SqlCommandType.COM_FIELD_LIST);
        if (PrivilegeChecker.create(connection.getStore(), connection.getStore()
                                                                        .getGroup(schemaName)).isAllowed(connection
                                                                                                              .getSession().constraint
                                                                                                              .getName(),
                                                                                                 statement.getKind())) {
            // The schema is set as the query's name and the table as its alias, and the result of
            // execute is cast to ColumnList.
            ColumnMetadataQuery columnsMetadataQuery = new ColumnMetadataQuery(
                                                                                  connection);
            columnsMetadataQuery.setName(schemaName);
            columnsMetadataQuery.setAlias(tableName);
            columnsMetadataQuery.setConfig(getDatabase(schemaName));
            return new FieldListResponseTask(connection, (ColumnList)columnsMetadataQuery
                                                                           .execute());
        }
        // The inner message fills in the user and the statement text, and the outer one adds user
        // and host. User u at host h reads "Access denied for user 'u'@'h'. The user u does not
        // have the permission for COM_FIELD_LIST t".
        String message = Messages2.format("Access denied for user \'{0}\'@\'{1}\'. {2}", new Object[]{connection.getSession().constraint
            .getName(), connection.getSession().constraint.getHost(), Messages2.format("The user {0} does not have the permission for {1}", new Object[]{connection
            .getSession().constraint.getName(), statement.getText()})});
        // Logged at level 0 before the error response is returned.
        logger.log(0, connection.getConnectionId(), message);
        return new ErrorResponseTask(connection, SqlErrorCode.ACCESS_DENIED
                                                                       .withDescription(message));
    }
}
