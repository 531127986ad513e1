package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The MySQL-protocol server of the remoting service. It keeps the service's settings, users'
 * privileges and the data-source factories registered with it; once started it listens for MySQL
 * clients on its port (3306 unless the Port parameter says otherwise). The databases asked of it
 * are opened through the registered factories and are then served to the clients as well; it runs
 * statements on them, and reports through its listener and log.
 */
class RemotingConnectionHandler extends MysqlServer implements MysqlConnectionHandler
{
    public static final int DEFAULT_PORT = 3306;

    private Logger2 logWriter = null;
    private boolean opened = false;
    private String status = "Closed";
    private int port = DEFAULT_PORT;

    // data-source factories, by the connection string they make the data sources from
    private final Hashtable<String, ScriptResolver> callbacks = new Hashtable<String, ScriptResolver>();
    // the databases opened, by name
    private final Hashtable<String, RemotingDatabase> databases = new Hashtable<String, RemotingDatabase>();
    private final Hashtable<String, String> variables = new Hashtable<String, String>();
    private final Hashtable<String, String> sessionVariables = new Hashtable<String, String>();
    private final Hashtable<String, Object> parameters = new Hashtable<String, Object>();
    // the privileges granted, each as {database or null, user name, privilege}
    private final List<Object[]> grants = new ArrayList<Object[]>();
    // long parameter data sent ahead of a statement, by statement id and parameter position
    private final Hashtable<String, StringBuilder> longData = new Hashtable<String, StringBuilder>();

    // the defaults the service applies to the statements it runs
    private boolean autoCommit = true;
    private boolean readOnly = false;
    private String catalogName = null;
    private int fetchSize = 0;
    private int maxRows = 0;
    private int queryTimeout = 0;
    private int statementMode = 0;
    private int transactionLevel = 0;
    private int timeoutMillis = 0;
    private int checkInterval = 0;
    private boolean timeoutEnabled = false;
    private ConnectionListener currentResult = null;

    public RemotingConnectionHandler()
    {
        super("MySQL");
        // The client connections log through the service's log, which may change or be none.
        this.logger = new ServiceLog();
    }

    @Override
    public void setHandler(RemotingEventListener handle)
    {
        this.setConnectionListener(handle);
    }

    /**
     * Makes the handler ready to be configured; databases opened before are closed. It listens
     * only once reconnect starts it.
     */
    public void open()
    {
        if (this.running)
            this.reset();
        this.closeSession();
        this.opened = true;
        this.status = "Open";
    }

    @Override
    public String getStatus()
    {
        return this.status;
    }

    /**
     * Starts serving: listens for MySQL clients on the port of the bind host. A server already
     * listening goes on.
     */
    @Override
    public void reconnect() throws Exception
    {
        if (!this.opened)
            this.open();
        if (!this.running)
        {
            this.listen(this.getBindHost(), this.port);
            this.running = true;
        }
        this.status = "Running";
        this.report(0, Messages2.format(Messages2.serverRunningOnPort, new Object[] {this.getServerName(), String.valueOf(this.port)}));
    }

    /**
     * Stops serving: stops listening, closes the client connections and the databases.
     */
    @Override
    public void reset()
    {
        this.closeSession();
        super.reset();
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
        RemotingDatabase handle = this.getTable(database);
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

    /**
     * Sets the server's global variable, which the client sessions begin with.
     */
    @Override
    public void setVariable(String varname, String varvalue) throws Exception
    {
        this.variables.put(varname, varvalue);
        this.globalVariables.setVariable(varname, varvalue);
    }

    /**
     * Port, MaxThreads and MaxConnections set the server's; every parameter is kept.
     */
    @Override
    public void setParameter(String varname, Object val) throws Exception
    {
        this.parameters.put(varname, val);
        String value = String.valueOf(val).trim();
        if (varname.equalsIgnoreCase("Port"))
            this.port = Integer.parseInt(value);
        else if (varname.equalsIgnoreCase("MaxThreads"))
            this.setMaxThreads(Integer.parseInt(value));
        else if (varname.equalsIgnoreCase("MaxConnections"))
            this.setMaxConnections(Integer.parseInt(value));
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

    /**
     * Whether a database is open under the name, or a client is connected under that connection
     * id: the service's idle cleanup tracks the connections it is told of.
     */
    @Override
    public boolean hasDatabase(String name)
    {
        return name != null && (this.databases.containsKey(name) || this.isConnected(name));
    }

    /**
     * Closes the database open under the name, else the client connection of that id: the
     * service's idle cleanup calls this for the names idle past its threshold.
     */
    @Override
    public void selectDatabase(String name) throws Exception
    {
        if (name != null && this.databases.containsKey(name))
            this.closeDatabase(name);
        else if (name != null && this.isConnected(name))
            this.disconnect(name);
    }

    /**
     * The database of the given name, opened on first use through the registered factories and
     * then served to the clients; null when no factory has it.
     */
    @Override
    public RemotingDatabase getTable(String key)
    {
        if (key == null)
            return null;
        synchronized (this.databases)
        {
            RemotingDatabase handle = this.databases.get(key);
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
                        handle = new RemotingDatabase(key, store);
                        this.databases.put(key, handle);
                        this.report(2, Messages2.format(Messages2.databaseSelected, new Object[] {key}));
                    }
                }
                catch (Exception e)
                {
                    this.report(1, Messages2.format(Messages2.errorMessage, new Object[] {e.getMessage()}));
                }
                if (handle != null)
                {
                    try
                    {
                        this.serveDatabase(key, connStr, handle.getStore());
                    }
                    catch (Exception e)
                    {
                        this.report(1, Messages2.format(Messages2.errorMessage, new Object[] {e.getMessage()}));
                    }
                    return handle;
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

    /**
     * Registers the factory of the data sources of the connection string, also as the provider
     * of the server's databases of that type.
     */
    @Override
    public void registerCallback(String key, ScriptResolver callback)
    {
        this.callbacks.put(key, callback);
        this.bindHandler(key, callback);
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
        if (this.connectionListener != null)
            this.connectionListener.onLog(message, text);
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
        this.catalogName = catalog;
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
     * Sets the log the handler and its client connections write to; null writes none.
     */
    @Override
    public void addBatch(Logger2 batchEntry) throws Exception
    {
        this.logWriter = batchEntry;
    }

    /**
     * Sets the variable in the session of each client that connects from now on.
     */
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

    /**
     * Grants the privilege to the user in the server's catalog; a grant on a database served later,
     * or to a user whose login is created later, takes effect then.
     */
    @Override
    public void grantPrivilege(String database, String userName, MysqlPrivilege privilege) throws Exception
    {
        synchronized (this.grants)
        {
            this.grants.add(new Object[] {database, userName, privilege});
        }
        this.createUser(database, userName, privilege);
    }

    /**
     * Besides creating the login, grants the user the privileges granted to it before.
     */
    @Override
    public void createLogin(String username, String password) throws Exception
    {
        super.createLogin(username, password);
        for (Object[] grant : this.grantsOf(null, username))
            this.createUser((String)grant[0], (String)grant[1], (MysqlPrivilege)grant[2]);
    }

    @Override
    protected ByteSink2 createHandler(String connectionId)
    {
        ByteSink2 handler = super.createHandler(connectionId);
        if (handler instanceof AbstractConnectionHandler)
        {
            ServerVariables session = ((AbstractConnectionHandler)handler).config.localStore;
            synchronized (this.sessionVariables)
            {
                for (String name : this.sessionVariables.keySet())
                    session.setVariable(name, this.sessionVariables.get(name));
            }
        }
        return handler;
    }

    /**
     * Adds the opened database to the server's catalog, so the clients can use it, with the
     * privileges granted on it.
     */
    private void serveDatabase(String name, String connStr, ColumnStore store) throws Exception
    {
        if (this.getDatabase(name) != null)
            return;
        ServerDatabase database = new ServerDatabase(name, connStr, connStr);
        database.setStore(store);
        this.catalog.addGroup(database);
        for (Object[] grant : this.grantsOf(name, null))
            this.createUser((String)grant[0], (String)grant[1], (MysqlPrivilege)grant[2]);
    }

    /**
     * The grants on the database (null: on every database) and, when userName is not null, to
     * that user.
     */
    private List<Object[]> grantsOf(String database, String userName)
    {
        List<Object[]> found = new ArrayList<Object[]>();
        synchronized (this.grants)
        {
            for (Object[] grant : this.grants)
            {
                boolean sameDatabase = database == null ? grant[0] == null : database.equalsIgnoreCase((String)grant[0]);
                if (sameDatabase && (userName == null || userName.equalsIgnoreCase((String)grant[1])))
                    found.add(grant);
            }
        }
        return found;
    }

    private void closeDatabase(String name) throws Exception
    {
        RemotingDatabase handle = name == null ? null : this.databases.remove(name);
        if (handle != null)
        {
            HostedDatabase served = this.getDatabase(name);
            if (served != null && served.getSink() == handle.getStore())
                this.catalog.removeGroup(name);
            handle.close();
        }
    }

    /**
     * Level 0 is information, 1 an error, 2 detail.
     */
    private void report(int level, String message)
    {
        if (this.logWriter != null)
            this.logWriter.log(level, "Remoting", message);
        if (this.connectionListener != null)
            this.connectionListener.onStatus(message, level, message, "");
    }

    /**
     * The log of the server and its client connections: the service's log, when it has one.
     */
    private class ServiceLog implements Logger2
    {
        @Override
        public void log(int level, String title, String text)
        {
            Logger2 writer = RemotingConnectionHandler.this.logWriter;
            if (writer != null)
                writer.log(level, title, text);
        }

        @Override
        public void logData(int level, String message, String tag1, String type, byte[] data, int selected_length, int max_length)
        {
            Logger2 writer = RemotingConnectionHandler.this.logWriter;
            if (writer != null)
                writer.logData(level, message, tag1, type, data, selected_length, max_length);
        }
    }
}
