package WelveVex;

import java.util.Hashtable;

/**
 * The state a connection keeps between calls: handlers and values registered under string keys.
 * Registering under a key replaces what was there; registering null removes it.
 */
public class ConnectionStateStore
{
    private final Hashtable<String, Object> handlers = new Hashtable<String, Object>();

    /**
     * The log of the session the store belongs to; may be null.
     */
    private final Logger3 log;

    public ConnectionStateStore(Logger3 log)
    {
        this.log = log;
    }

    /**
     * The handler registered under the key, or null.
     */
    public Object getHandler(String key)
    {
        return key == null ? null : this.handlers.get(key);
    }

    public void registerHandler(String key, Object handler)
    {
        if (key == null)
            return;
        if (handler == null)
            this.handlers.remove(key);
        else
            this.handlers.put(key, handler);
    }

    /**
     * Empties the store when its connection is reset. Each handler that is a Task is run to
     * release what it holds; a failing one is logged and does not stop the others, and the first
     * failure is thrown once all have run.
     */
    public void close() throws Exception
    {
        Exception failure = null;
        for (Object handler : this.handlers.values())
        {
            if (handler instanceof Task)
            {
                try
                {
                    ((Task) handler).execute();
                }
                catch (Exception e)
                {
                    if (this.log != null)
                        this.log.write(1, "", e);
                    if (failure == null)
                        failure = e;
                }
            }
        }
        this.handlers.clear();
        if (failure != null)
            throw failure;
    }
}
