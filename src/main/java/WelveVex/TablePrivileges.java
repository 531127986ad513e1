/*
 * Holds the table-level privileges granted to a user on one table, each mapped to a YesNo value. A
 * static table maps privilege names, compared in upper case, to MysqlPrivilege constants. grant
 * records only the privileges that isTablePrivilege accepts, and lookup answers NO for anything
 * not recorded. A clone gets its own map, so later grants on one object do not appear in the
 * other.
 */
package WelveVex;

import java.util.HashMap;

final class TablePrivileges
    extends AbstractPrivilege
{
    /**
     * Several names share a constant: GRANT and GRANT OPTION, and SHOW and SHOW VIEW.
     */
    private static final HashMap<String, MysqlPrivilege> privilegeNames =
        new HashMap<String, MysqlPrivilege>();

    /**
     * This public list has 19 entries and leaves out All_priv; isTablePrivilege accepts 14 of them
     * plus All_priv, so grant drops Alter_routine_priv, Create_routine_priv,
     * Create_tmp_table_priv, Event_priv and Lock_tables_priv even though they are listed here.
     */
    public static final MysqlPrivilege[] supportedPrivileges = new MysqlPrivilege[] {
        MysqlPrivilege.Alter_priv,
        MysqlPrivilege.Alter_routine_priv,
        MysqlPrivilege.Create_priv,
        MysqlPrivilege.Create_routine_priv,
        MysqlPrivilege.Create_tmp_table_priv,
        MysqlPrivilege.Create_view_priv,
        MysqlPrivilege.Delete_priv,
        MysqlPrivilege.Drop_priv,
        MysqlPrivilege.Event_priv,
        MysqlPrivilege.Execute_priv,
        MysqlPrivilege.Grant_priv,
        MysqlPrivilege.Index_priv,
        MysqlPrivilege.Insert_priv,
        MysqlPrivilege.Lock_tables_priv,
        MysqlPrivilege.References_priv,
        MysqlPrivilege.Select_priv,
        MysqlPrivilege.Show_view_priv,
        MysqlPrivilege.Trigger_priv,
        MysqlPrivilege.Update_priv
    };

    static
    {
        privilegeNames.put("ALL", MysqlPrivilege.All_priv);
        privilegeNames.put("ALTER", MysqlPrivilege.Alter_priv);
        privilegeNames.put("ALTER ROUTINE", MysqlPrivilege.Alter_routine_priv);
        privilegeNames.put("CREATE", MysqlPrivilege.Create_priv);
        privilegeNames.put("CREATE ROUTINE", MysqlPrivilege.Create_routine_priv);
        privilegeNames.put("CREATE TEMPORARY TABLES", MysqlPrivilege.Create_tmp_table_priv);
        privilegeNames.put("CREATE VIEW", MysqlPrivilege.Create_view_priv);
        privilegeNames.put("DELETE", MysqlPrivilege.Delete_priv);
        privilegeNames.put("DROP", MysqlPrivilege.Drop_priv);
        privilegeNames.put("EVENT", MysqlPrivilege.Event_priv);
        privilegeNames.put("EXECUTE", MysqlPrivilege.Execute_priv);
        privilegeNames.put("GRANT OPTION", MysqlPrivilege.Grant_priv);
        privilegeNames.put("GRANT", MysqlPrivilege.Grant_priv);
        privilegeNames.put("INDEX", MysqlPrivilege.Index_priv);
        privilegeNames.put("INSERT", MysqlPrivilege.Insert_priv);
        privilegeNames.put("LOCK TABLES", MysqlPrivilege.Lock_tables_priv);
        privilegeNames.put("REFERENCES", MysqlPrivilege.References_priv);
        privilegeNames.put("SELECT", MysqlPrivilege.Select_priv);
        privilegeNames.put("SHOW", MysqlPrivilege.Show_view_priv);
        privilegeNames.put("SHOW VIEW", MysqlPrivilege.Show_view_priv);
        privilegeNames.put("TRIGGER", MysqlPrivilege.Trigger_priv);
        privilegeNames.put("UPDATE", MysqlPrivilege.Update_priv);
    }

    /**
     * Names are upper-cased before matching, so select and Select both give Select_priv; null,
     * unknown names and spacing variants such as SHOW  VIEW with two spaces give Unknown_priv.
     */
    public static MysqlPrivilege parsePrivilege(String name)
    {
        if( null == name )
            return MysqlPrivilege.Unknown_priv;
        if( privilegeNames.containsKey(name.toUpperCase()) )
            return privilegeNames.get(name.toUpperCase());
        return MysqlPrivilege.Unknown_priv;
    }

    private final String user;

    /**
     * Holds only the privileges recorded by grant; the map belongs to this instance, and clone
     * passes in its own copy.
     */
    private final HashMap<MysqlPrivilege, YesNo> privileges;

    public TablePrivileges(String user, String table)
    {
        this(user, table, new HashMap<MysqlPrivilege, YesNo>());
    }

    private TablePrivileges(
            String user, String table,
            HashMap<MysqlPrivilege, YesNo> privileges)
    {
        super(table);
        this.user = user;
        this.privileges = privileges;
    }

    @Override
    public void grant(MysqlPrivilege p, YesNo assignmentPermitted)
    {
        // Privileges outside the table set are ignored without raising an error.
        if( !isTablePrivilege(p) )
            return;

        // Granting the same privilege again overwrites the earlier YesNo value.
        this.privileges.put(p, assignmentPermitted);
    }

    @Override
    public YesNo lookup(MysqlPrivilege privilege)
    {
        if( this.privileges.containsKey(privilege) )
            return this.privileges.get(privilege);
        // Absent privileges, including Unknown_priv, which grant never records, read as NO.
        return YesNo.NO;
    }

    @Override
    public Object clone()
    {
        // HashMap.clone copies the map itself but not its keys and values, which the clone shares
        // with this instance.
        return new TablePrivileges(this.user, this.getName(),
            (HashMap<MysqlPrivilege, YesNo>) this.privileges.clone());
    }

    private static boolean isTablePrivilege(MysqlPrivilege privilege)
    {
        if( MysqlPrivilege.Select_priv == privilege )
            return true;
        if( MysqlPrivilege.Insert_priv == privilege )
            return true;
        if( MysqlPrivilege.Update_priv == privilege )
            return true;
        if( MysqlPrivilege.Delete_priv == privilege )
            return true;
        if( MysqlPrivilege.Create_priv == privilege )
            return true;
        if( MysqlPrivilege.Drop_priv == privilege )
            return true;
        if( MysqlPrivilege.Grant_priv == privilege )
            return true;
        if( MysqlPrivilege.References_priv == privilege )
            return true;
        if( MysqlPrivilege.Index_priv == privilege )
            return true;
        if( MysqlPrivilege.Alter_priv == privilege )
            return true;
        if( MysqlPrivilege.Create_view_priv == privilege )
            return true;
        if( MysqlPrivilege.Show_view_priv == privilege )
            return true;
        if( MysqlPrivilege.Trigger_priv == privilege )
            return true;
        if( MysqlPrivilege.Execute_priv == privilege )
            return true;
        if( MysqlPrivilege.All_priv == privilege )
            return true;
        return false;
    }
}
