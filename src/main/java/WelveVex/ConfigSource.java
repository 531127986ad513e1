package WelveVex;

/**
 * Where a component reads its connection settings and logs from: a connection's properties
 * (ConnectionProperties) and the logger its errors go to.
 */
public interface ConfigSource extends ConnectionProperties {

    /**
     * The logger errors go to; the connection's logger unless the connection gives another one.
     */
    default Logger3 getErrorSink() {
        return createLogger();
    }

    /**
     * A logger of the connection; same as getLogger.
     */
    default Logger3 createLogger() {
        return getLogger();
    }

    /** Same as createLogger. */
    @Override
    default Logger3 getLogger() {
        return createLogger();
    }

    /** The logger sync and transfer tasks write to; same as getErrorSink. */
    default Logger3 getLogTarget() {
        return getErrorSink();
    }
}
