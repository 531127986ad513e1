/*
 * Routes each command packet to a handler chosen by its command code, using a 127-slot table
 * filled in registerHandlers. Codes 1 to 4 and 22 to 26 have their own handlers, and the other
 * registered slots share one default handler. Any code of 127 or more, or one whose slot was left
 * null, goes to the default stored at slot 126.
 */
package WelveVex;

final class CommandDispatcher
  implements MysqlCommandHandler
{
  private final Channel schema;
  /**
   * One registry shared by the five statement handlers, so a statement prepared by one is visible
   * to the execute, long-data, close and reset handlers.
   */
  private final ResultSetRegistry lookupCache = new ResultSetRegistry();
  private Logger2 config;
  private MysqlCommandHandler[] handlers = new MysqlCommandHandler[127];
  private static final int DEFAULT_HANDLER_INDEX = 126;
  
  public CommandDispatcher(Channel paramChannel, Logger2 paramLogger2)
  {
    schema = paramChannel;
    config = paramLogger2;
    registerHandlers();
  }
  
  private void registerHandlers()
  {
    DefaultCommandHandler defaultHandler = new DefaultCommandHandler(schema, config);
    handlers[0] = defaultHandler;
    handlers[1] = new ComQuitHandler(schema, config);
    handlers[2] = new UseDatabaseHandler(schema, config);
    handlers[3] = new ComQueryHandler(schema, config);
    handlers[4] = new ComFieldListHandler(schema, config);
    handlers[5] = defaultHandler;
    handlers[6] = defaultHandler;
    handlers[7] = defaultHandler;
    handlers[8] = defaultHandler;
    handlers[9] = defaultHandler;
    handlers[10] = defaultHandler;
    handlers[11] = defaultHandler;
    handlers[12] = defaultHandler;
    handlers[13] = defaultHandler;
    handlers[14] = defaultHandler;
    handlers[15] = defaultHandler;
    handlers[16] = defaultHandler;
    handlers[17] = defaultHandler;
    handlers[18] = defaultHandler;
    handlers[19] = defaultHandler;
    handlers[20] = defaultHandler;
    handlers[21] = defaultHandler;
    // Slot 31 also gets the default. Slots 29, 30 and 32 to 125 stay null and reach the default
    // through the fallback in convert.
    handlers[31] = defaultHandler;
    handlers[22] = new ComStmtPrepareHandler(schema, config, lookupCache);
    handlers[23] = new PreparedStatementExecutor(schema, config, lookupCache);
    handlers[24] = new LongDataCommand(schema, config, lookupCache);
    handlers[25] = new ComStmtCloseHandler(schema, config, lookupCache);
    handlers[26] = new ComStmtResetHandler(schema, config, lookupCache);
    handlers[27] = defaultHandler;
    handlers[28] = defaultHandler;
    handlers[126] = defaultHandler;
  }
  
  @Override
  public Response convert(CommandPacket paramCommandPacket)
    throws Exception
  {
    MysqlCommandHandler handler = null;
    int i = paramCommandPacket.getCommand();
    // Example: code 200 is clamped to 126, and code 40 finds a null slot, so both end at
    // handlers[126].
    if (i >= handlers.length) {
      i = 126;
    }
    handler = handlers[i];
    if (null == handler) {
      handler = handlers[126];
    }
    return handler.convert(paramCommandPacket);
  }
}
