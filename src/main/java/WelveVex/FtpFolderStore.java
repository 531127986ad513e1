package WelveVex;

import java.util.Hashtable;

/**
 * The state a connection keeps between calls: handlers and values registered under string keys.
 * Registering under a key replaces what was there; registering null removes it.
 */
public class FtpFolderStore
{
    private final Hashtable<String, Object> handlers = new Hashtable<String, Object>();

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
}
