package WelveVex;

/**
 * Tells whether a user may run a kind of statement on a database: the user may when it holds the
 * privilege the statement needs either for all databases (its own entry in the store) or on the
 * database. Statements that need no privilege (SET, USE, SHOW of other things) are always allowed.
 */
final class PrivilegeChecker {

  private final KeyValueStore2 store;
  private final HostedDatabase database;

  private PrivilegeChecker(KeyValueStore2 store, HostedDatabase database) {
    this.store = store;
    this.database = database;
  }

  /**
   * A checker for the given database of the store; the database may be null when it is unknown.
   */
  public static PrivilegeChecker create(KeyValueStore2 store, HostedDatabase database) {
    return new PrivilegeChecker(store, database);
  }

  public boolean isAllowed(String userName, SqlCommandType kind) throws Exception {
    MysqlPrivilege privilege = privilegeOf(kind);
    if (null == privilege) {
      return true;
    }
    NamedComponent user = null == store ? null : store.getItem(userName);
    if (user != null && user.acceptOption(privilege)) {
      return true;
    }
    return database != null && database.hasPrivilege(userName, privilege);
  }

  /**
   * The privilege a kind of statement needs, or null when it needs none.
   */
  private static MysqlPrivilege privilegeOf(SqlCommandType kind) {
    if (null == kind) {
      return null;
    }
    switch (kind) {
      case ALTER:
        return MysqlPrivilege.Alter_priv;
      case CREATE_USER:
        return MysqlPrivilege.Create_user_priv;
      case CREATE_DATABASE:
      case CREATE_TABLE:
        return MysqlPrivilege.Create_priv;
      case DROP:
        return MysqlPrivilege.Drop_priv;
      case DELETE:
        return MysqlPrivilege.Delete_priv;
      case GRANT:
      case REVOKE:
        return MysqlPrivilege.Grant_priv;
      case INSERT:
      case UPSERT:
        return MysqlPrivilege.Insert_priv;
      case UPDATE:
        return MysqlPrivilege.Update_priv;
      case EXEC:
        return MysqlPrivilege.Execute_priv;
      case SELECT:
      case COM_FIELD_LIST:
      case SHOW_COLUMNS:
      case SHOW_TABLES:
      case DESCRIBE:
        return MysqlPrivilege.Select_priv;
      default:
        return null;
    }
  }
}
