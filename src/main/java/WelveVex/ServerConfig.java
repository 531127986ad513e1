package WelveVex;

/**
 * The options of a script engine connection.
 */
public class ServerConfig
{
    private static final boolean[] flags = new boolean[64];

    public static boolean isFlag(int index)
    {
        return flags[index];
    }

    public static void setFlag(int index, boolean value)
    {
        flags[index] = value;
    }

    public static ServerConfig copy(ServerConfig source)
    {
        ServerConfig copy = new ServerConfig();
        return copy;
    }
}
