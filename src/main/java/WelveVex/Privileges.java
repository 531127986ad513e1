/*
 * Holds a map of privileges for one named component and translates between integer bit flags and
 * named privileges. setIntValue and setOption only add grants. acceptInt tests exactly one flag
 * value, and acceptOption tests a named privilege, with All_priv granting everything. copy and
 * clone return a DelegatingLocation that wraps a new Privileges over the map's clone, under the
 * same name.
 */
package WelveVex;

final class Privileges extends NamedComponent {
	
    private final PrivilegeMap rights;
	
    public static final int createFlag = 32;
    public static final int dropFlag = 64;
    public static final int grantFlag = 128;
	
    public Privileges(String name, String value) {
        super(StringUtils2.defaultIfNull(name, ""),StringUtils2.defaultIfNull(value, ""));
        // The superclass receives "" for a null name or value, but the map is built from the raw
        // name, which may be null.
        rights = new PrivilegeMap(name);
    }
    private Privileges(PrivilegeMap map) {
        // Used only by copy; the wrapper carries the name, so the inner object gets null name and
        // value.
        super(null, null);
        rights = map;
    }
    @Override
    public NamedComponent copy() {
        return new DelegatingLocation(this.getName(), new Privileges((PrivilegeMap)rights.clone()));
    }
    @Override
    public void setIntValue(int value) {
        // Each set bit grants its privilege and nothing is revoked. For example, 40 (32 + 8)
        // grants Create and Select, and bit 16 grants both Show_db and Show_view.
        if((createFlag & value) > 0) {
            rights.grant(MysqlPrivilege.Create_priv,YesNo.YES);
        }
        if((dropFlag & value) > 0)
            rights.grant(MysqlPrivilege.Drop_priv,YesNo.YES);
        if((grantFlag & value) > 0)
            rights.grant(MysqlPrivilege.Grant_priv,YesNo.YES);
        if((1 & value) > 0)
            rights.grant(MysqlPrivilege.Insert_priv,YesNo.YES);
        if((2 & value) > 0)
            rights.grant(MysqlPrivilege.Update_priv,YesNo.YES);
        if((4 & value) > 0)
            rights.grant(MysqlPrivilege.Delete_priv,YesNo.YES);
        if((8 & value) > 0)
            rights.grant(MysqlPrivilege.Select_priv,YesNo.YES);
        if((16 & value) > 0) {
            rights.grant(MysqlPrivilege.Show_db_priv,YesNo.YES);
            rights.grant(MysqlPrivilege.Show_view_priv,YesNo.YES);
        }
    }
    @Override
    public void setOption(MysqlPrivilege option) {
        rights.grant(option, YesNo.YES);
    }
    @Override
    public boolean acceptInt(int value) throws Exception {
        // The value must equal a single flag. A combined value such as 3, or any unlisted value,
        // leaves NO and returns false. 16 checks only Show_db_priv, and All_priv is not consulted
        // here.
        YesNo state = YesNo.NO;
        if(1 == value) 
            state = rights.lookup(MysqlPrivilege.Insert_priv);
        else if(2 == value)
            state = rights.lookup(MysqlPrivilege.Update_priv);
        else if(4 == value)
            state = rights.lookup(MysqlPrivilege.Delete_priv);
        else if(8 == value)
            state = rights.lookup(MysqlPrivilege.Select_priv);
        else if(16 == value)
            state = rights.lookup(MysqlPrivilege.Show_db_priv);
        else if(createFlag == value)
            state = rights.lookup(MysqlPrivilege.Create_priv);
        else if(dropFlag == value)
            state = rights.lookup(MysqlPrivilege.Drop_priv);
        else if(grantFlag == value)
            state = rights.lookup(MysqlPrivilege.Grant_priv);

        return (state == YesNo.YES);
    }
    @Override
    public boolean acceptOption(MysqlPrivilege option) throws Exception {
        // A YES for All_priv answers true for every option before the option itself is looked up.
        if(YesNo.YES == rights.lookup(MysqlPrivilege.All_priv)) return true;
        return (rights.lookup(option) == YesNo.YES);
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The result is the DelegatingLocation from copy, not a Privileges instance.
        return copy();
    }
}
