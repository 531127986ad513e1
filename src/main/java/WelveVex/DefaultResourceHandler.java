package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Opens the column stores of a server's databases: each database is served by the ScriptResolver
 * bound to the name of its provider type, which is given the database's name and connection
 * string. The stores opened are kept, and flush closes them.
 */
final class DefaultResourceHandler extends ResourceHandler {

    private final Hashtable<String, ScriptResolver> handlers = new Hashtable<String, ScriptResolver>();
    private final ArrayList<ColumnStore> opened = new ArrayList<ColumnStore>();

    /**
     * The store of the database: the one it holds already, else the one its provider's handler
     * makes; null for no database or a provider with no handler bound.
     */
    @Override
    public ColumnStore openSession(HostedDatabase database) throws Exception {
        if (database == null) {
            return null;
        }
        if (database.getSink() != null) {
            return database.getSink();
        }
        ScriptResolver handler = (database.getProviderType() == null) ? null : handlers.get(database.getProviderType());
        if (handler == null) {
            return null;
        }
        ColumnStore store = handler.resolve(database.getName(), null, null, database.getConnectionString());
        if (store != null) {
            synchronized (opened) {
                if (!opened.contains(store)) {
                    store.open();
                    opened.add(store);
                }
            }
        }
        return store;
    }

    @Override
    public void registerHandler(String providerType, ScriptResolver handler) {
        if (handler == null) {
            handlers.remove(providerType);
        } else {
            handlers.put(providerType, handler);
        }
    }

    /**
     * Closes every store opened; the first failure is thrown once all were tried.
     */
    @Override
    public void flush() throws Exception {
        ColumnStore[] stores;
        synchronized (opened) {
            stores = opened.toArray(new ColumnStore[0]);
            opened.clear();
        }
        Exception failure = null;
        for (ColumnStore store : stores) {
            try {
                store.close();
            } catch (Exception e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Registers the function with every store opened, when it is a function of the SQL engine.
     */
    @Override
    public void handleEvent(FunctionInfo function) {
        if (!(function instanceof Invocable)) {
            return;
        }
        synchronized (opened) {
            for (ColumnStore store : opened) {
                store.registerInvocable((Invocable) function);
            }
        }
    }
}
