/*
 * Looks up schema names by calling two methods, listSchemas and getSchema, bound through
 * AbstractCommand into numbered slots. Each public call first makes sure both are bound, then
 * invokes by slot index: slot 0 with no arguments, slot 1 with one String. Failures never reach
 * the caller; they are logged as level 3 warnings when a logger is set, and listNames then returns
 * an empty list while resolveName returns null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class SchemaCatalog extends AbstractCommand implements NameCatalog {
    private static final int LIST_SCHEMAS_INDEX = 0;
    private static final int GET_SCHEMA_INDEX   = 1;

    private ErrorSink logger;
    private Object lock = new Object();
    private Boolean initialized = false;

    public SchemaCatalog(Object holder) {
        // Two slots, one for each index constant above.
        super(holder, 2);
    }

    @Override
    public List<String> listNames() {
        try {
            initialize();

            Object result = invoke(LIST_SCHEMAS_INDEX, new Object[0]);
            // A List result is copied into a new ArrayList, so callers can change it freely; any
            // other result gives an empty list.
            if (result instanceof List) {
                List<String> incoming = (List<String>) result;
                return new ArrayList<>(incoming);
            }
            return new ArrayList<>();
        } catch (Exception e) {
            if (logger != null) {
                logger.log(3, "[ |Q-Id]\t[META|Schema] ListSchemas ",
                         LogMessages.format("Warning: {0}", new Object[]{StringUtil2.formatException(e)}));
            }
            return new ArrayList<>();
        }
    }

    @Override
    public String resolveName(String schema) throws Exception {
        try {
            initialize();

            return (String) invoke(GET_SCHEMA_INDEX, new Object[]{schema});
        } catch (Exception e) {
            if (logger != null) {
                logger.log(3, "[ |Q-Id]\t[META|Schema] GetSchema ",
                        LogMessages.format("Warning: {0}", new Object[]{StringUtil2.formatException(e)}));
            }
            return null;
        }
    }

    public void setLogger(ErrorSink logger) {
        this.logger = logger;
    }

    // binds the reflected methods once, on first use
    private void initialize() throws Exception {
        // Fast path without locking; the second check inside the lock stops two threads from both
        // binding.
        if (initialized) return;

        synchronized (lock) {
            if (initialized) return;
            initialized = true;

            bindMethod(LIST_SCHEMAS_INDEX, "listSchemas", new Class[0]);
            bindMethod(GET_SCHEMA_INDEX, "getSchema", new Class[] { String.class });
        }
    }
}
