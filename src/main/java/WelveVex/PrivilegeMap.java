/*
 * Holds one named holder's yes or no grants over MySQL privileges, plus a static table that turns
 * privilege keywords into enum values. grant records a value per privilege, lookup returns it, and
 * a privilege never granted reads as NO. clone gives a holder with the same name and its own copy
 * of the map, so later grants on either side do not affect the other.
 */
package WelveVex;

import java.util.HashMap;

/**
 * Maps specific privileges to ACLS.
 */
final class PrivilegeMap extends AbstractPrivilege {

  /**
   * Keys are upper case with single spaces. GRANT and GRANT OPTION both map to Grant_priv, and
   * SHOW and SHOW DATABASES both map to Show_db_priv.
   */
  private static final HashMap<String, MysqlPrivilege> privilegeNames;

  static {
    privilegeNames = new HashMap<String, MysqlPrivilege>();
    privilegeNames.put("ALL", MysqlPrivilege.All_priv);
    privilegeNames.put("ALTER", MysqlPrivilege.Alter_priv);
    privilegeNames.put("ALTER ROUTINE", MysqlPrivilege.Alter_routine_priv);
    privilegeNames.put("CREATE", MysqlPrivilege.Create_priv);
    privilegeNames.put("CREATE ROUTINE", MysqlPrivilege.Create_routine_priv);
    privilegeNames.put("CREATE TABLESPACE", MysqlPrivilege.Create_tablespace_priv);
    privilegeNames.put("CREATE TEMPORARY TABLES", MysqlPrivilege.Create_tmp_table_priv);
    privilegeNames.put("CREATE USER", MysqlPrivilege.Create_user_priv);
    privilegeNames.put("CREATE VIEW", MysqlPrivilege.Create_view_priv);
    privilegeNames.put("DELETE", MysqlPrivilege.Delete_priv);
    privilegeNames.put("DROP", MysqlPrivilege.Drop_priv);
    privilegeNames.put("EVENT", MysqlPrivilege.Event_priv);
    privilegeNames.put("EXECUTE", MysqlPrivilege.Execute_priv);
    privilegeNames.put("FILE", MysqlPrivilege.File_priv);
    privilegeNames.put("GRANT OPTION", MysqlPrivilege.Grant_priv);
    privilegeNames.put("GRANT", MysqlPrivilege.Grant_priv);
    privilegeNames.put("INDEX", MysqlPrivilege.Index_priv);
    privilegeNames.put("INSERT", MysqlPrivilege.Insert_priv);
    privilegeNames.put("LOCK TABLES", MysqlPrivilege.Lock_tables_priv);
    privilegeNames.put("PROXY", MysqlPrivilege.Proxies_priv);
    privilegeNames.put("REFERENCES", MysqlPrivilege.References_priv);
    privilegeNames.put("RELOAD", MysqlPrivilege.Reload_priv);
    privilegeNames.put("REPLICATION CLIENT", MysqlPrivilege.Repl_client_priv);
    privilegeNames.put("REPLICATION SLAVE", MysqlPrivilege.Repl_slave_priv);
    privilegeNames.put("SELECT", MysqlPrivilege.Select_priv);
    privilegeNames.put("SHOW", MysqlPrivilege.Show_db_priv);
    privilegeNames.put("SHOW DATABASES", MysqlPrivilege.Show_db_priv);
    privilegeNames.put("SHOW VIEW", MysqlPrivilege.Show_view_priv);
    privilegeNames.put("SHUTDOWN", MysqlPrivilege.Shutdown_priv);
    privilegeNames.put("SUPER", MysqlPrivilege.Super_priv);
    privilegeNames.put("TRIGGER", MysqlPrivilege.Trigger_priv);
    privilegeNames.put("UPDATE", MysqlPrivilege.Update_priv);
  }

  /**
   * Matching ignores case but not spacing. "alter routine" gives Alter_routine_priv, while "alter
   * routine" with two spaces, like any unlisted name or null, gives Unknown_priv.
   */
  public static MysqlPrivilege privilegeByName(String name) {
    if (null == name) {
      return MysqlPrivilege.Unknown_priv;
    }
    if ( privilegeNames.containsKey(name.toUpperCase()) ) {
       return privilegeNames.get(name.toUpperCase());
    }
    return MysqlPrivilege.Unknown_priv;
  }

  /**
   * Lists each distinct privilege once and leaves out All_priv, so looping over it never touches
   * the ALL entry.
   */
  public static final MysqlPrivilege [] allPrivileges = new MysqlPrivilege[] {
            MysqlPrivilege.Alter_priv,
            MysqlPrivilege.Alter_routine_priv,
            MysqlPrivilege.Create_priv,
            MysqlPrivilege.Create_routine_priv,
            MysqlPrivilege.Create_tablespace_priv,
            MysqlPrivilege.Create_tmp_table_priv,
            MysqlPrivilege.Create_user_priv,
            MysqlPrivilege.Create_view_priv,
            MysqlPrivilege.Delete_priv,
            MysqlPrivilege.Drop_priv,
            MysqlPrivilege.Event_priv,
            MysqlPrivilege.Execute_priv,
            MysqlPrivilege.File_priv,
            MysqlPrivilege.Grant_priv,
            MysqlPrivilege.Index_priv,
            MysqlPrivilege.Insert_priv,
            MysqlPrivilege.Lock_tables_priv,
            MysqlPrivilege.Proxies_priv,
            MysqlPrivilege.References_priv,
            MysqlPrivilege.Reload_priv,
            MysqlPrivilege.Repl_client_priv,
            MysqlPrivilege.Repl_slave_priv,
            MysqlPrivilege.Select_priv,
            MysqlPrivilege.Show_db_priv,
            MysqlPrivilege.Show_view_priv,
            MysqlPrivilege.Shutdown_priv,
            MysqlPrivilege.Super_priv,
            MysqlPrivilege.Trigger_priv,
            MysqlPrivilege.Update_priv
    };

  /**
   * Holds only explicit grants. An absent key reads as NO, while a key granted with null reads
   * back as null.
   */
  private final HashMap<MysqlPrivilege, YesNo> privileges;

  public PrivilegeMap(String name) {
    this(name, new HashMap<MysqlPrivilege, YesNo>());
  }

  /**
   * Keeps the given map itself rather than copying it; clone relies on this to hand over its copy.
   */
  private PrivilegeMap(String name, HashMap<MysqlPrivilege, YesNo> privileges) {
    super(name);
    this.privileges = privileges;

  }

  /**
   * Replaces any earlier value. Granting All_priv sets that key only and does not change what
   * lookup returns for any other privilege.
   */
  @Override
  public void grant(MysqlPrivilege privilege, YesNo priv) {
    privileges.put(privilege, priv);
  }

  @Override
  public YesNo lookup(MysqlPrivilege privilege) {
    if (privileges.containsKey(privilege)) {
      return privileges.get(privilege);
    }

    // Default to deny.
    return YesNo.NO;
  }

  @Override
  public Object clone() {
    // HashMap.clone copies the table but not the keys and values it holds.
    return new PrivilegeMap(getName(), (HashMap<MysqlPrivilege, YesNo>) privileges.clone());
  }
}
