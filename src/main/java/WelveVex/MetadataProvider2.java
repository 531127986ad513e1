package WelveVex;

/**
 * Provides metadata information for the given SQL data source
 */
abstract class MetadataProvider2
{
    // ___________________________ Constants ____________________________________

    static final public String TABLES = "TABLES";
    /**
     * Values for the type argument of listTables.
     */
    static final public String VIEWS = "VIEWS";

    // ___________________________ Public Methods ____________________________________

    abstract public void setCatalog(String name);

    abstract public String[] listSchemas(String catalogName) throws Exception;

    public abstract ColumnInfo2[] listTables(String catalog, String schema, String type) throws Exception;

    public abstract TableReference fetchRows(TableReference tableName, boolean fetch) throws Exception;

    abstract public boolean isSupported();

    public abstract boolean hasPrivilege(String priv, Query table) throws Exception;

    public abstract boolean checkPrivilege(String privs, Query table) throws Exception;

    public abstract boolean exists(String key) throws Exception;
}
