package WelveVex;

/**
 * A named store of string values that outlives one connection, such as the OAuth tokens and
 * credentials of a connection. Each name holds one value.
 */
public interface PropertyStore2
{
    boolean hasProperty(String name) throws Exception;

    String getProperty(String name) throws Exception;

    void setIntProperty(String name, int value) throws Exception;

    void setProperty(String name, String value) throws Exception;

    void removeProperty(String name) throws Exception;
}
