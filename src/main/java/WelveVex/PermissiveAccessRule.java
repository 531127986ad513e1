package WelveVex;

import java.util.HashMap;

/**
 * The privileges of the predefined admin user: every privilege reads as YES unless it was
 * explicitly granted as NO.
 */
final class PermissiveAccessRule extends AbstractPrivilege
{
    private final HashMap<MysqlPrivilege, YesNo> privileges = new HashMap<MysqlPrivilege, YesNo>();

    public PermissiveAccessRule(String name)
    {
        super(name);
    }

    @Override
    public void grant(MysqlPrivilege privilege, YesNo value)
    {
        this.privileges.put(privilege, value);
    }

    /**
     * Privileges never granted read as YES.
     */
    @Override
    public YesNo lookup(MysqlPrivilege privilege)
    {
        if (this.privileges.containsKey(privilege))
            return this.privileges.get(privilege);
        return YesNo.YES;
    }
}
