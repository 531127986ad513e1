package WelveVex;

/**
 * The settings of a pool of sessions: its smallest and largest size, how long (in milliseconds) a
 * session may stay idle, live and be waited for (0 for no limit), whether pooling is on, and
 * whether a pooled session is tested before it is handed out again.
 */
class PoolSettings
{
    public final int minSize;
    public final int maxSize;
    public final int idleTimeout;
    public final int lifetime;
    public final int waitTime;
    public final boolean enabled;
    public final boolean testConnection;

    public PoolSettings(int minSize, int maxSize, int idleTimeout, int lifetime,
        int waitTime, boolean enabled, boolean testConnection)
    {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.idleTimeout = idleTimeout;
        this.lifetime = lifetime;
        this.waitTime = waitTime;
        this.enabled = enabled;
        this.testConnection = testConnection;
    }
}
