package WelveVex;

/**
 * A connection to a real database through its JDBC driver: the cache databases and the databases
 * the engine reads from. All of the work is done by BaseDatabase, the base class of the real db
 * classes; this is the name under which the dialect-specific data access classes extend it.
 */
public abstract class RealDbDataAccess extends BaseDatabase {

    /**
     * The connection properties of a real db access are its config source: the settings it
     * reads and the logger it writes to.
     */
    protected RealDbDataAccess(ConnectionProperties properties) {
        super((ConfigSource) properties);
    }
}
