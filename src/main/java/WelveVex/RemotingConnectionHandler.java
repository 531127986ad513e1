package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the MySQL-protocol server of the remoting service. The wire-protocol engine that
 * accepts MySQL clients is not part of this build, so this handler listens on no port and accepts
 * no client: it keeps the service's settings, users' privileges and the data-source factories
 * registered with it, opens the databases asked of it through those factories, runs statements on
 * them, and reports through its listener and log.
 */
class RemotingConnectionHandler implements MysqlConnectionHandler
{
    private TableRef listener = null;
    private Logger2 logWriter = null;
    private boolean opened = false;
    private boolean running = false;
    private String status = "Closed";

    // data-source factories, by the connection string they make the data sources from
    private final Hashtable<String, ScriptResolver> callbacks = new Hashtable<String, ScriptResolver>();
    // the databases opened, by name
    private final Hashtable<String, ResultHandle> databases = new Hashtable<String, ResultHandle>();
    private final Hashtable<String, String> variables = new Hashtable<String, String>();
    private final Hashtable<String, String> sessionVariables = new Hashtable<String, String>();
    private final Hashtable<String, Object> parameters = new Hashtable<String, Object>();
    private final Hashtable<String, AbstractPrivilege> privileges = new Hashtable<String, AbstractPrivilege>();
    // long parameter data sent ahead of a statement, by statement id and parameter position
    private final Hashtable<String, StringBuilder> longData = new Hashtable<String, StringBuilder>();

    // the defaults the service applies to the statements it runs
    private boolean autoCommit = true;
    private boolean readOnly = false;
    private String catalog = null;
    private int fetchSize = 0;
    private int maxRows = 0;
    private int queryTimeout = 0;
    private int statementMode = 0;
    private int transactionLevel = 0;
    private int timeoutMillis = 0;
    private int checkInterval = 0;
    private boolean timeoutEnabled = false;
    private ConnectionListener currentResult = null;

    public void setConnectionListener(TableRef listener)
    {
        this.listener = listener;
    }

    @Override
    public void setHandler(TableRef handle)
    {
        this.setConnectionListener(handle);
    }

    /**
     * Makes the handler ready to be configured; databases opened before are closed.
     */
    public void open()
    {
        this.closeSession();
        this.opened = true;
        this.running = false;
        this.status = "Open";
    }

    @Override
    public String getStatus()
    {
        return this.status;
    }

    /**
     * Starts serving. As no wire-protocol engine is built in, the start is reported and the
     * databases are served only to the calls made on this handler.
     */
    @Override
    public void reconnect() throws Exception
    {
        if (!this.opened)
            this.open();
        this.running = true;
        this.status = "Running";
        this.report(0, "The MySQL protocol listener is not part of this build; no client connections are accepted.");
    }

    /**
     * Stops serving and closes the databases.
     */
    @Override
    public void reset()
    {
        this.closeSession();
        this.running = false;
        this.opened = false;
        this.status = "Closed";
    }

    /**
     * Runs the SQL statement on the database of the given name; the host is named in the log.
     */
    @Override
    public void sendQuery(String database, String sql, String host) throws Exception
    {
        if (!this.running)
            throw new DatabaseException("RemotingConnectionHandler", "The remoting service is not running.");
        ResultHandle handle = this.getTable(database);
        if (handle == null)
            throw Messages2.formatError("", Messages2.format(Messages2.databaseMissing, new Object[] {database}));
        long start = System.currentTimeMillis();
        ResultSet2 rs = handle.getStore().execute(ParsedStatement.parse(sql), null, this.maxRows);
        try
        {
            this.report(2, Messages2.format(Messages2.updateResult, new Object[] {"query on " + host,
                    String.valueOf(rs == null ? 0 : rs.getUpdateCount()), String.valueOf(System.currentTimeMillis() - start)}));
        }
        finally
        {
            if (rs != null)
                rs.close();
        }
    }

    @Override
    public void setVariable(String varname, String varvalue) throws Exception
    {
        this.variables.put(varname, varvalue);
    }

    @Override
    public void setParameter(String varname, Object val) throws Exception
    {
        this.parameters.put(varname, val);
    }

    /**
     * Closes every database opened; a database that fails to close is reported and dropped.
     */
    @Override
    public void closeSession()
    {
        List<String> names = new ArrayList<String>(this.databases.keySet());
        for (String name : names)
        {
            try
            {
                this.closeDatabase(name);
            }
            catch (Exception e)
            {
                this.report(1, Messages2.format(Messages2.errorMessage, new Object[] {e.getMessage()}));
            }
        }
        this.sessionVariables.clear();
        this.longData.clear();
    }

    @Override
    public boolean hasDatabase(String name)
    {
        return name != null && this.databases.containsKey(name);
    }

    /**
     * Closes the database open under the name: the service's idle cleanup calls this for the
     * names idle past its threshold.
     */
    @Override
    public void selectDatabase(String name) throws Exception
    {
        this.closeDatabase(name);
    }

    /**
     * The database of the given name, opened on first use through the registered factories; null
     * when no factory has it.
     */
    @Override
    public ResultHandle getTable(String key)
    {
        if (key == null)
            return null;
        synchronized (this.databases)
        {
            ResultHandle handle = this.databases.get(key);
            if (handle != null)
                return handle;
            Enumeration<String> connStrs = this.callbacks.keys();
            while (connStrs.hasMoreElements())
            {
                String connStr = connStrs.nextElement();
                try
                {
                    ColumnStore store = this.callbacks.get(connStr).resolve(key, key, connStr, null);
                    if (store != null)
                    {
                        handle = new ResultHandle(key, store);
                        this.databases.put(key, handle);
                        this.report(2, Messages2.format(Messages2.databaseSelected, new Object[] {key}));
                        return handle;
                    }
                }
                catch (Exception e)
                {
                    this.report(1, Messages2.format(Messages2.errorMessage, new Object[] {e.getMessage()}));
                }
            }
            return null;
        }
    }

    /**
     * Keeps the data for the parameter at stmtIndex of statement stmtId, after the data sent
     * for it before.
     */
    @Override
    public void sendLongData(String query, String stmtId, int stmtIndex) throws Exception
    {
        String key = stmtId + ":" + stmtIndex;
        synchronized (this.longData)
        {
            StringBuilder data = this.longData.get(key);
            if (data == null)
            {
                data = new StringBuilder();
                this.longData.put(key, data);
            }
            data.append(query);
        }
    }

    @Override
    public void registerCallback(String key, ScriptResolver callback)
    {
        this.callbacks.put(key, callback);
    }

    /**
     * Writes the event to the log at the given level, under its category.
     */
    @Override
    public void logEvent(int relObject, String message, String sectionNameRef, String name)
    {
        String text = StringUtil2.isNullOrEmpty(name) ? sectionNameRef : sectionNameRef + " " + name;
        if (this.logWriter != null)
            this.logWriter.log(relObject, message, text);
        if (this.listener != null)
            this.listener.onLog(message, text);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        this.autoCommit = autoCommit;
    }

    @Override
    public void setFetchSize(int fetchSize) throws Exception
    {
        this.fetchSize = fetchSize;
    }

    @Override
    public void setCatalog(String catalog) throws Exception
    {
        this.catalog = catalog;
    }

    @Override
    public void setTransactionLevel(int level) throws Exception
    {
        this.transactionLevel = level;
    }

    @Override
    public void setMaxRows(int n) throws Exception
    {
        this.maxRows = n;
    }

    @Override
    public void setQueryTimeout(int seconds) throws Exception
    {
        this.queryTimeout = seconds;
    }

    @Override
    public void setTimeoutMillis(int timeoutMillis) throws Exception
    {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void setCheckInterval(int intervalMillis) throws Exception
    {
        this.checkInterval = intervalMillis;
    }

    @Override
    public void setTimeoutEnabled(boolean enabled) throws Exception
    {
        this.timeoutEnabled = enabled;
    }

    @Override
    public void setStatementMode(int generatedKeys) throws Exception
    {
        this.statementMode = generatedKeys;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws Exception
    {
        this.readOnly = readOnly;
    }

    /**
     * Sets the log the handler writes to; null writes none.
     */
    @Override
    public void addBatch(Logger2 batchEntry) throws Exception
    {
        this.logWriter = batchEntry;
    }

    @Override
    public void setSessionVariable(String key, String value) throws Exception
    {
        this.sessionVariables.put(key, value);
    }

    @Override
    public ConnectionListener currentResult()
    {
        return this.currentResult;
    }

    @Override
    public void setResultSet(ConnectionListener resultSet)
    {
        this.currentResult = resultSet;
    }

    /**
     * Drops the long parameter data kept for statements.
     */
    @Override
    public void flushBuffers()
    {
        this.longData.clear();
    }

    @Override
    public void grantPrivilege(String database, String userName, MysqlPrivilege privilege) throws Exception
    {
        String key = database == null ? userName : database + "." + userName;
        synchronized (this.privileges)
        {
            AbstractPrivilege granted = this.privileges.get(key);
            if (granted == null)
            {
                granted = new PrivilegeMap(key);
                this.privileges.put(key, granted);
            }
            granted.grant(privilege, YesNo.YES);
        }
    }

    private void closeDatabase(String name) throws Exception
    {
        ResultHandle handle = name == null ? null : this.databases.remove(name);
        if (handle != null)
            handle.close();
    }

    /**
     * Level 0 is information, 1 an error, 2 detail.
     */
    private void report(int level, String message)
    {
        if (this.logWriter != null)
            this.logWriter.log(level, "Remoting", message);
        if (this.listener != null)
            this.listener.onStatus(message, level, message, "");
    }
}
