/*
 * Represents an admin principal whose int and option setters ignore their input, that accepts any
 * int, and that accepts an option only when its access rule answers YES for it.
 */
package WelveVex;

final class AdminPrincipal extends NamedComponent
{
    public final static String ADMIN = "admin";

    private final AbstractPrivilege accessPolicy = new PermissiveAccessRule(this.getName());

    public AdminPrincipal(String name)
    {
        super(ADMIN, name);
    }

    @Override
    public void setIntValue(int intVal)
    {
    }

    @Override
    public void setOption(MysqlPrivilege option)
    {
    }

    @Override
    public boolean acceptInt(int intVal) throws Exception
    {
        return true;
    }
    
    @Override
    public boolean acceptOption(MysqlPrivilege option) throws Exception
    {
        return accessPolicy.lookup(option) == YesNo.YES;
    }
    
    @Override
    public NamedComponent copy()
    {
        // The copy is a DelegatingLocation that keeps this object and its name, and clone returns
        // that same kind of copy.
        return new DelegatingLocation(getName(), this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
