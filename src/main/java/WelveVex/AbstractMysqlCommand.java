package WelveVex;

/**
 * A handler of one MySQL command: it answers the command packets of its code on a channel and
 * logs to the session logger. It finds the store of the database a statement works on.
 */
abstract class AbstractMysqlCommand implements MysqlCommandHandler {

  protected final Channel connection;

  protected final Logger2 logger;

  /**
   * The OK answer of a command that changes no rows and tells nothing.
   */
  protected final OkPacketInfo okPacket = new OkPacketInfo(0, 0, 0, "");

  protected AbstractMysqlCommand(Channel connection, Logger2 logger) {
    this.connection = connection;
    this.logger = logger;
  }

  @Override
  public abstract Response convert(CommandPacket packet) throws Exception;

  /**
   * The store of the named database.
   */
  protected ColumnStore getDatabase(String name) throws DatabaseException {
    HostedDatabase database = null == name || null == connection.getStore() ? null : connection.getStore().getGroup(name);
    if (null == database) {
      throw new DatabaseException("42000", MessageCatalog.format("Unknown database '{0}'.", new Object[]{name}));
    }
    return database.getSink();
  }

  /**
   * The database a statement works on: the one its tables name, or the default database of the
   * logger when they name none. A statement may name one database only.
   */
  protected String resolveDatabaseName(String[] names) throws DatabaseException {
    if (names.length > 1) {
      throw new DatabaseException("42000",
          MessageCatalog.format("A statement can use the tables of one database only."));
    }
    String name = names.length == 1 ? names[0] : connection.getDatabase();
    if (null == name) {
      throw new DatabaseException("3D000", MessageCatalog.format("No database selected."));
    }
    return name;
  }

  /**
   * The store of the database a statement works on, as resolveDatabaseName finds it.
   */
  protected ColumnStore resolveDatabase(String[] names) throws DatabaseException {
    return getDatabase(resolveDatabaseName(names));
  }

  /**
   * The tables that name one of the given databases lose that name, since the statement goes to
   * the store of that database, where they stand without it.
   */
  protected void applyDefaultDatabase(ParsedStatement statement, String[] names) throws Exception {
    if (names.length == 0 || statement.getNode() == null) {
      return;
    }
    new DatabaseNameRemover(names).rewriteQuery(statement);
  }

  private static final class DatabaseNameRemover extends RewritingVisitor {
    private final String[] names;

    DatabaseNameRemover(String[] names) {
      this.names = names;
    }

    @Override
    protected TableReference rewriteSelect(TableReference select) throws Exception {
      select = super.rewriteSelect(select);
      if (select == null || select.getTable() == null) {
        return select;
      }
      String name = select.getCatalog() != null ? select.getCatalog() : select.getSchema();
      for (String database : names) {
        if (name != null && name.equalsIgnoreCase(database)) {
          return new TableReference(null, null, select.getTable(), select.getAlias(), select.getCondition(),
              select.getParent(), select.getNested(), select.getSource(), select.getTypeInfo(), select.getSettings());
        }
      }
      return select;
    }
  }
}
