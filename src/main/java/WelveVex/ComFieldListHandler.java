package WelveVex;

final class ComFieldListHandler extends AbstractMysqlCommand {

    public ComFieldListHandler(Channel connection, Logger2 session) {
        super(connection, session);
    }

    @Override
    public Response convert(CommandPacket packet) throws Exception {
        // The logged request text includes the table name taken from the packet.
        session.a(2, connection.r(), CommandPacket.a(packet.a())
                                      + " " + packet.c());
        // With no schema selected, INFORMATION_SCHEMA is used as the schema.
        String schemaName = connection.f().a != null ? connection.f().a.d()
                                                     : "INFORMATION_SCHEMA";
        String tableName = packet.c();
        StatementInfo statement = new StatementInfo("COM_FIELD_LIST " + packet
                                                                             .c(),
                                                   SqlCommandType.COM_FIELD_LIST);
        // The privilege check runs before any metadata query. On denial the message is logged and
        // an access-denied error packet is returned instead of column data.
        if (PrivilegeChecker.create(connection.g().f, connection.g().f
                                                                        .b(schemaName)).isAllowed(connection
                                                                                                              .f().b
                                                                                                              .c(),
                                                                                                 statement.c())) {
            ColumnMetadataQuery columnsMetadataQuery = new ColumnMetadataQuery(
                                                                                  connection);
            columnsMetadataQuery.a(schemaName);
            columnsMetadataQuery.b(tableName);
            columnsMetadataQuery.a(connection.o().b(schemaName).g());
            return new EncryptTask(connection, (ColumnList)columnsMetadataQuery
                                                                           .a());
        }
        // The message nests a second formatted message naming the user and the statement text.
        String message = Messages2.format("Access denied for user \'{0}\'@\'{1}\'. {2}", new Object[]{connection.f().b
            .c(), connection.f().b.b(), Messages2.format("The user {0} does not have the permission for {1}", new Object[]{connection
            .f().b.c(), statement.a()})});
        session.a(0, connection.r(), message);
        return new ErrorResponseTask(connection, SqlErrorCode.ACCESS_DENIED
                                                                       .withDescription(message));
    }
}
