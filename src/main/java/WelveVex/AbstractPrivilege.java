package WelveVex;

/**
 * The privileges granted under one name (a user, or a table of a user); a privilege that was never
 * granted reads as NO.
 */
abstract class AbstractPrivilege
{
    private final String name;

    protected AbstractPrivilege(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public abstract void grant(MysqlPrivilege privilege, YesNo value);

    public abstract YesNo lookup(MysqlPrivilege privilege);
}
