package WelveVex;

/**
 * Runs the SQL text of COM_QUERY: after the privilege check the statement goes, with its MySQL
 * functions rewritten, to the store of the database it works on. A result with columns is sent as
 * a result set, any other as an OK packet with the count of the rows it changed.
 */
final class ComQueryHandler extends AbstractMysqlCommand {

  public ComQueryHandler(Channel connection, Logger2 logger) {
    super(connection, logger);
  }

  @Override
  public Response convert(CommandPacket command) throws Exception {
    logger.log(2, connection.getConnectionId(),
        CommandPacket.commandName(command.getCommand()) + " " + command.getArgument());
    ParsedStatement parsed = ParsedStatement.parseWith(command.getArgument(), MySqlStatementParser.getInstance());
    StatementInfo info = StatementInfo.classify(parsed.getSql(), parsed.getNode());
    TableNameResolver collector = new TableNameResolver(parsed);
    String databaseName = resolveDatabaseName(collector.getNames());
    PrivilegeChecker checker = PrivilegeChecker.create(connection.getStore(), connection.getStore().getGroup(databaseName));
    String userName = connection.getSession().constraint.getName();
    if (!checker.isAllowed(userName, info.getKind())) {
      String message = Messages2.format("Access denied for user '{0}'@'{1}'. {2}",
          new Object[]{userName, connection.getSession().constraint.getHost(),
          Messages2.format("The user {0} does not have the permission for {1}",
              new Object[]{userName, parsed.getSql()})});
      logger.log(0, connection.getConnectionId(), message);
      return new ErrorResponseTask(connection, SqlErrorCode.ACCESS_DENIED.withDescription(message));
    }
    if (parsed.getNode() != null) {
      new DatabaseFunctionRewriter(connection.getDatabase()).rewriteQuery(parsed);
    }
    ColumnStore store = getDatabase(databaseName);
    applyDefaultDatabase(parsed, collector.getNames());
    ResultSet2 rows = store.execute(parsed, new ParamList(), 0);
    if (null == rows || rows.getColumnCount() == 0) {
      long count = null == rows ? 0 : rows.getUpdateCount();
      if (rows != null) {
        rows.close();
      }
      return new OkResponseTask(connection, new OkPacketInfo(count, 0, 0, ""), false);
    }
    try {
      FieldDescriptor[] fields = MetadataConstants.fieldsFromResult(rows, connection.getStringCharsetWidth());
      RowSet resultRows = new RowSet(databaseName, fields, rows);
      resultRows.setStreamMode(true);
      return new RowStreamTask(logger, connection, resultRows, false);
    } catch (Exception e) {
      // The result set is closed only when wrapping it fails; a close error is ignored so the
      // first exception is the one rethrown.
      try {
        rows.close();
      } catch (Exception ignored) {
      }
      throw e;
    }
  }
}
