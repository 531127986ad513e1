package WelveVex;

/**
 * A database that the remoting service opened: its name and the data source that serves it.
 */
public final class RemotingDatabase
{
    private final String name;
    private final ColumnStore store;

    RemotingDatabase(String name, ColumnStore store)
    {
        this.name = name;
        this.store = store;
    }

    public String getName()
    {
        return this.name;
    }

    public ColumnStore getStore()
    {
        return this.store;
    }

    public void close() throws Exception
    {
        this.store.close();
    }
}
