package WelveVex;

/**
 * A store that keeps a list of the databases it answers for, each a name with the column store of
 * that database, as the INFORMATION_SCHEMA provider does over its ConnectionContext2. The server
 * tells it of a database created or dropped (addDatabase, removeDatabase), the name registry of
 * a group added or removed (record, forget); each comes down to registerStore or unregisterStore.
 */
interface DatabaseStoreRegistry
{
    /**
     * Adds the store of a database, in place of one registered before under the same name.
     */
    void registerStore(String typeName, ColumnStore mapping);

    void unregisterStore(String typeName);

    default void addDatabase(String name, ColumnStore store)
    {
        registerStore(name, store);
    }

    default void removeDatabase(String name)
    {
        unregisterStore(name);
    }

    default void record(String name, ColumnStore store)
    {
        registerStore(name, store);
    }

    default void forget(String name)
    {
        unregisterStore(name);
    }
}
