package WelveVex;

public interface ConfigResolver {

    /**
     * Keys and values are paired arrays describing the setting to resolve.
     */
    public String resolve(String[] keys, String[] values) throws DatabaseException;

    public String getName();
}
