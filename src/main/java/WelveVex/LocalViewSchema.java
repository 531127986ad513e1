package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Data context that supports user defined view.
 */
class LocalViewSchema extends ViewDataSource implements Task
{
    /**
     * Null or blank path means the views are not file based and isSupported reports false.
     */
    private String path;
    private boolean fileBased;
    
    /**
     * Returns the instance already registered under "JSONViewsInstance" in the connection's state
     * store; a later call with a different path still gets the first instance.
     */
    public static LocalViewSchema getInstance(CDataConnection conn, String path)
    {
        ConnectionStateStore store = conn.getConnectionStateStore();
        LocalViewSchema instance = (LocalViewSchema)store.getHandler("JSONViewsInstance");
        if (instance != null)
            return instance;
        
        instance = new LocalViewSchema(conn, path);
        store.registerHandler("JSONViewsInstance", instance);
        return instance;
    }
    
    public LocalViewSchema(CDataConnection conn, String path)
    {
        super(conn);
        this.path = path;
        if (StringUtil2.hasText(path))
            fileBased = true;
        else
            fileBased = false;
    }
    
    @Override
    public boolean isSupported()
    {
        return fileBased;
    }
    
    @Override
    protected void loadSchema()
        throws Exception
    {
        // Loads only once; clearViews nulls columnNames so the next call reloads from the file.
        if (columnNames == null)
        {
            if (StringUtil2.hasText(path))
            {
                UserDefinedViewReader reader = new UserDefinedViewReader(path, context.getErrorSink());
                reader.read();
                List<String> colList = new ArrayList<String>();
                List<String> schemaList = new ArrayList<String>();
                while (reader.hasNext())
                {
                    colList.add(reader.getName());
                    schemaList.add(reader.getQuery());
                }
                // View names and queries stay index aligned: viewQueries[i] is the query of
                // columnNames[i].
                columnNames = colList.toArray(new String[0]);
                viewQueries = schemaList.toArray(new String[0]);
            }
            else
            {
                // Without a path the schema is empty, so every lookup misses.
                columnNames = new String[0];
                viewQueries = new String[0];
            }
        }
    }
    
    /**
     * Applies a local view change: 0 creates, 1 alters and 2 drops the view.
     */
    @Override
    protected boolean applyChange(int operation, String viewName, Query query)
        throws Exception
    {
        // Load the current schema to ensure we have the needed metadata at hand.
        loadSchema();
        // Lookup ignores case, so "Sales" and "SALES" name the same view.
        int index = queryViewColumns(viewName);
        
        // Operation 0 needs a missing view, while 1 and 2 need an existing one; other codes pass
        // the checks and rewrite the file unchanged.
        if (operation == 0)
        {
            if (index != -1)
            {
                throw Messages3.createException("CustomizedSchemaDataContext", "CREATE LOCAL VIEW failed. The local view already exists. View: {0}", new Object[] { viewName });
            }
        }
        else if (operation == 1)
        {
            if (index == -1)
            {
                throw Messages3.createException("CustomizedSchemaDataContext", "ALTER LOCAL VIEW failed. The local view does not exist. View: {0}", new Object[] { viewName });
            }
        }
        else if (operation == 2)
        {
            if (index == -1)
            {
                throw Messages3.createException("CustomizedSchemaDataContext", "DROP LOCAL VIEW failed. The local view does not exist. View: {0}", new Object[] { viewName });
            }
        }
        
        // Rewrite the stored view definitions.
        UserDefinedViewWriter writer = null;
        try {
            // A drop passes a null query, so no SQL text is produced for it.
            String strQuery = null;
            if (query != null)
                strQuery = DialectBase.createDefault().toSql(query);

            // The file is rewritten in full from the loaded arrays, so it must be loaded before
            // this point.
            writer = new UserDefinedViewWriter(path, this.context.getErrorSink());
            writer.open();

            for (int i=0;i<columnNames.length;i++)
            {
                // The matched view is written only for an alter; on a drop it is skipped, which
                // removes it.
                if (index == i)
                {
                    // Re-write the query for the to-be modified view.
                    if (operation == 1)
                        writer.writeView(columnNames[i], strQuery);
                }
                else
                {
                    // Write all others
                    writer.writeView(columnNames[i], viewQueries[i]);
                }
            }
            
            // Write the newly added view
            if (operation == 0)
                writer.writeView(viewName, strQuery);
        } finally {
            // Closing in finally releases the file even when a write or the SQL conversion fails.
            if (writer != null)
                writer.close();
        }
        
        // Re-query the views.
        clearViews();
        
        // Reached only after the write succeeds; any failure propagates as an exception.
        return true;
    }
    private int queryViewColumns(String viewName) {
        if (columnNames != null) {
            for (int i = 0; i < columnNames.length; i++) {
                // First case insensitive match wins; -1 means not found or not yet loaded.
                if (StringUtil2.equalsIgnoreCase(viewName, columnNames[i]))
                    return i;
            }
        }
        return -1;
    }
    
    /**
     * Clears the internal lists for views data.
     */
    private void clearViews() {
        // Set the lists to null to "soft" clear them.
        columnNames = null;
        viewQueries = null;
        // columnCache is dropped too, so no stale column data outlives the rewrite.
        columnCache = null;
    }

}
