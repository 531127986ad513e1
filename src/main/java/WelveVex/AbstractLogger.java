/*
 * Keeps connection settings, a ConnectionHandler, a log writer and an idle-entry table for
 * subclasses that supply the command name, protocol name, handler resolver and connect step.
 * open() must run first: it asks the subclass resolver for a handler, and most other public
 * methods forward to that handler only when it exists, otherwise doing nothing. setOption stores
 * four keys locally that openLog later reads to build a file writer, so those keys must be set
 * before openLog. The logging methods write to that writer when present and echo to standard
 * output in every case. setThreshold starts a timer, while touch and flushExpired share the
 * lastUsed table under its own lock.
 */
package WelveVex;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractLogger
{

    /**
     * Option names that setOption keeps on this object instead of forwarding them to the handler;
     * they are matched ignoring case.
     */
    public static String verbosityKey = "Verbosity";
    public static String logFileKey = "LogFile";
    public static String logFormatKey = "LogFormat";
    public static String rtkKey = "RTK";

    protected String host = "";
    protected String protocol = "";
    protected boolean connected = false;

    protected String version;
    private ConnectionHandler connection = null;
    /**
     * Passed both to the resolver and to setHandler in open(), so one instance serves every
     * handler this object creates.
     */
    private ConnectionLogger connectionLogger = new ConnectionLogger(this);
    /**
     * Idle limit in minutes used by flushExpired; the constructor's -1 leaves the cleanup timer
     * off until setThreshold gets a positive value.
     */
    private int threshold;
    private int level;
    private String logFileName;
    private int logFormatCode;

    private Logger2 logWriter;
    private IdleTimer cleanupTimer;
    /**
     * Maps each key to its last-use time; touch and flushExpired synchronize on the table itself
     * for every read and write.
     */
    private Hashtable<String, Date> lastUsed = new Hashtable<String, Date>();

    // Constructor
    protected AbstractLogger()
    {
        // Defaults are no idle cleanup, verbosity 1, no log file and format code 0, so openLog
        // yields no writer until a log file option is set.
        this.threshold = -1;
        this.level = 1;
        this.logFileName = null;
        this.logFormatCode = 0;
        this.version = null;
    }

    // Initialize the connection data.
    public void setHost(String px2)
    {
        this.host = px2;
    }

    // Initialize the connection data.
    public void setProtocol(String px2) throws DatabaseException
    {
        this.protocol = px2;
    }

    public abstract String getCommandName();

    // Reopen the connection.
    public void reconnect() throws Exception
    {
        // The subclass connect step runs first; the current log writer, which is null unless
        // openLog found a file name, is then added before the handler reconnects.
        this.connect();

        // Hand the log writer to the connection, then open it.
        if (this.connection != null)
        {
            this.connection.addBatch(this.logWriter);
            this.connection.reconnect();
        }
    }


    /**
     * The connection field is nulled even if reset throws, and the timer field even if stop
     * throws, so later forwarding calls find no handler.
     */
    public void close() throws Exception
    {
        try 
        {
            if (this.connection != null)
                this.connection.reset();
        }
        finally
        {
            this.connection = null;

        }
        
        try 
        {
            if (this.cleanupTimer != null)
                this.cleanupTimer.stop();
        }
        finally
        {
            this.cleanupTimer = null;
        }
        
    }


    // Test a connection; state "600" is not treated as a failure.
    public void testConnection(String px2) throws Exception
    {
        // Uses a fresh connection from the pooled factory, not this.connection, keyed by the
        // subclass protocol name and the given string.
        CDataConnection dc = (CDataConnection)PooledSessionFactory.getInstance().createConnection(this.getProtocolName(), px2);
        
        try
        {
            dc.open();
            dc.connect();
        }
        catch(DatabaseException ex)
        {
            // Only a DatabaseException with SQL state "600" is swallowed; any other exception
            // propagates to the caller.
            if(StringUtil2.isEqual("600", ex.getSqlState()) == false)
            {
                throw ex;
            }
        }
        finally
        {
            // close2 is attempted on every path and its errors are dropped, so a close failure
            // cannot replace the exception from open or connect.
            try{dc.close2();} catch(Exception exx) {/*Ignore*/}
        }
    }


    // Set a variable.
    public void setVariable(String name, String value) throws Exception
    {
        // Like the other forwarding methods, this does nothing before open() or after close(),
        // because the handler is null then.
        if (this.connection != null)
        {
            this.connection.setVariable(name, value);
        }
    }


    public void sendQuery(String px2, String sql2) throws Exception
    {
        if (this.connection != null)
        {
            this.connection.sendQuery(px2, sql2, this.host);
        }
    }


    public void sendLongData(String px2, String sql2) throws Exception
    {

        if (this.connection != null)
        {
            // The third argument is fixed at 255 for every call.
            this.connection.sendLongData(px2, sql2, 255);
        }
    }


    public void grantPrivileges(String userName)
    throws Exception
    {
        // Only handlers of the MySQL type receive grants; each entry of PrivilegeMap.allPrivileges
        // is granted in turn with null as the first argument, and other handler types are skipped
        // silently.
        if (this.connection instanceof MysqlConnectionHandler)
        {
            for (MysqlPrivilege privilege : PrivilegeMap.allPrivileges)
            {
                ((MysqlConnectionHandler)this.connection).grantPrivilege(null, userName, privilege);
            }
        }
    }

    public void logEvent(int t, String cat, String msg, String sql)
    throws Exception
    {
        if (this.connection != null)
        {
            connection.logEvent(t, cat, msg, sql);
        }
    }


    // AutoCommit/manual commit.
    public void setAutoCommit(boolean b) throws Exception
    {
        if (this.connection != null)
        {
            this.connection.setAutoCommit(b);
        }
    }


    public void setTransactionLevel(int k) throws Exception
    {
        if (this.connection != null)
        {
            this.connection.setTransactionLevel(k);
        }
    }


    // Set a timeout given in seconds.
    public void setTimeout(int seconds) throws Exception
    {
        // Seconds become milliseconds, e.g. 30 gives 30000; inputs above 2147483 overflow int and
        // wrap. The check interval is fixed at 1000 ms.
        int timeoutMillis = seconds * 1000;
        int interval = 1000;
        if (this.connection != null)
        {
            this.connection.setTimeoutMillis(timeoutMillis);
            this.connection.setCheckInterval(interval);
            this.connection.setTimeoutEnabled(true);
        }
    }


    // Set the maximum number of rows that will be processed for a command.
    public void setMaxRows(int maxRows) throws Exception
    {
        if (this.connection != null)
        {
            this.connection.setMaxRows(maxRows);
        }
    }


    // Set the maximum number of threads.
    public void setMaxThreads(int maxThreads) throws Exception
    {
        if (this.connection != null)
        {
            // The value is passed as an int, unlike setOption, which forwards its values as
            // strings.
            this.connection.setParameter("MaxThreads", maxThreads);
        }
    }


    public void setOption(String name, Object value) throws Exception
    {
        // The four local keys are tested first and return early, so they never reach the handler;
        // their values must be Integer or String as cast, or a ClassCastException follows. A null
        // name throws NullPointerException here.
        if (name.equalsIgnoreCase(AbstractLogger.verbosityKey))
        {
            this.level = ((Integer)value).intValue();
            return;
        }
        else if (name.equalsIgnoreCase(AbstractLogger.logFileKey))
        {
            this.logFileName = (String)value;
            return;
        }
        else if (name.equalsIgnoreCase(AbstractLogger.logFormatKey))
        {
            this.logFormatCode = ((Integer)value).intValue();
            return;
        }
        else if (name.equalsIgnoreCase(AbstractLogger.rtkKey))
        {
            // The RTK option is stored in the version field.
            this.version = (String)value;
            return;
        }

        if (this.connection != null)
        {
            // Any other name is forwarded as text; a null value throws here when a handler exists.
            this.connection.setParameter(name, value.toString());
        }
    }


    // Set the idle time in minutes after which entries are closed.
    public void setThreshold(int threshold)
    {
        // Any previous timer is stopped and the table cleared first, so repeated calls replace the
        // timer instead of adding another one.
        this.threshold = threshold;

        if (this.cleanupTimer != null)
        {
            this.cleanupTimer.stop();
            this.cleanupTimer = null;
            this.lastUsed.clear();
        }

        // Zero or a negative value leaves no timer; a positive value schedules a RefreshTask for
        // this object with no initial delay and a 5000 ms period.
        if (threshold > 0)
        {
            this.cleanupTimer = new IdleTimer();
            this.cleanupTimer.schedule(new RefreshTask(this), 0L, 5000L);
        }
    }


    public void openLog()
    {
        // A null or empty file name sets the writer to null, so later logging only prints to
        // standard output; options changed after this call take effect only when it runs again.
        if (!StringUtil2.isNullOrEmpty(this.logFileName))
        {
            this.logWriter = new FileLogger(this.logFileName, this.level, this.logFormatCode);
        }
        else
        {
            this.logWriter = null;
        }
    }

    public void logDebug(String message)
    {
        if (this.logWriter != null)
        {
            // Level 2 is passed here and in logError; logLine and log pass 0.
            this.logWriter.log(2, "", message);
        }

        System.out.println(message);
    }


    public void logError(String category, int id, String msg, String[] arguments)
    {
        String s = msg;
        // Formatting happens only with a non-empty argument array; otherwise msg is written as
        // given.
        if (arguments != null && arguments.length > 0)
        {
            s = StringUtil2.format(msg, arguments);
        }

        if (this.logWriter != null)
        {
            this.logWriter.log(2, category, s);
        }

        System.out.println(s);
    }


    public void logLine(String line)
    {
        if (this.logWriter != null)
        {
            this.logWriter.log(0, "", line);
        }

        System.out.println(line);
    }


    public void log(String category, int id, String msg, String[] arguments)
    {
        String s = msg;
        if (arguments != null && arguments.length > 0)
        {
            s = StringUtil2.format(msg, arguments);
        }

        if (this.logWriter != null)
        {
            this.logWriter.log(0, category, s);
        }

        System.out.println(s);
    }


    /**
     * Prints the product's name and, below it, each line of the license message.
     */
    protected void printLicenseMessage(String messages, String product)
    {
        // Splits on LF or CRLF and skips empty lines, e.g. "A\r\n\r\nB" logs A then B; the product
        // line is logged even when messages is empty.
        this.logLine(product);
        if (!StringUtil2.isNullOrEmpty(messages))
        {
            String[] lines = messages.split("\r?\n");
            for (int i = 0; i < lines.length; i++)
            {
                if (lines[i].length() > 0)
                {
                    this.logLine(lines[i]);
                }
            }
        }
    }


    /**
     * Null gives " (N/A)"; otherwise the result is a leading space, then each byte as 0x plus
     * lowercase hex, joined by ", ". For example, {1, -1} gives " 0x1, 0xff", and an empty array
     * gives a single space.
     */
    public static String toHexString(byte[] bytes)
    {
        StringBuilder buffer = new StringBuilder();

        if (bytes == null)
        {
            buffer.append(" (N/A)");
        }
        else
        {
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < bytes.length; i++)
            {
                byte b = bytes[i];

                if (i > 0)
                {
                    temp.append(", ");
                }
                temp.append(String.format("0x%x", b));
            }

            buffer.append(" ").append(temp.toString());
        }

        return buffer.toString();
    }


    void flushExpired()
    {
        int i;
        String[] keys;

        // Keys are copied under the lock first so that closeOne runs without holding it; each
        // key's age is then checked under the lock again.
        synchronized (this.lastUsed)
        {
            keys = new String[this.lastUsed.size()];

            Enumeration temp = this.lastUsed.keys();
            i = 0;
            while (temp.hasMoreElements())
            {
                keys[i++] = (String)temp.nextElement();
            }
        }

        for (i = 0; i < keys.length; i++)
        {
            // An exception for one key is swallowed so the remaining keys are still processed.
            try
            {
                String key = keys[i];
                boolean flush = false;
                synchronized (this.lastUsed)
                {
                    // Rechecked because touch may have removed the key since the snapshot was
                    // taken.
                    if (this.lastUsed.containsKey(key))
                    {
                        Date date = this.lastUsed.get(key);
                        // Age is truncated to whole minutes before comparing, e.g. with threshold
                        // 5 an entry idle 5 min 59 s stays and one idle 6 min is flushed.
                        if ((((new Date()).getTime() - date.getTime()) / 1000) / 60 > this.threshold)
                        {
                            flush = true;
                        }
                    }
                }

                if (flush)
                {
                    try
                    {
                        this.closeOne(key);
                    }
                    finally
                    {
                        try
                        {
                            synchronized (this.lastUsed)
                            {
                                if (this.lastUsed.containsKey(key))
                                {
                                    // Removed in the finally block so a failing closeOne still
                                    // drops the entry instead of leaving it for the next pass.
                                    this.lastUsed.remove(key);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // ignore
                        }
                    }

                }
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }


    public void touch(String px2, boolean removeIt)
    {
        synchronized (this.lastUsed)
        {
            // removeIt drops the key; otherwise the key is timestamped only if the handler reports
            // it through hasDatabase, and dropped if not, so with no handler every touch removes.
            if (removeIt)
            {
                if (this.lastUsed.containsKey(px2))
                {
                    this.lastUsed.remove(px2);
                }
            }
            else if (!this.isInUse(px2))
            {
                if (this.lastUsed.containsKey(px2))
                {
                    this.lastUsed.remove(px2);
                }
            }
            else
            {
                this.lastUsed.put(px2, new Date());
            }
        }
    }


    protected void setSessionVariable(String name, String value)
    throws Exception
    {
        if (this.connection != null)
        {
            this.connection.setSessionVariable(name, value);
        }
    }

    // Connect event. 
    protected abstract void connect() throws Exception;

    protected abstract String getProtocolName();

    protected abstract ConnectionHandlerResolver createProtocol();


    // Open the connection.
    public void open() throws DatabaseException
    {
        // Reset the connection.
        if (this.connection != null)
            this.connection.reset();

        // A new handler comes from the subclass resolver; a null result throws an error naming
        // protocol and host and leaves the field null.
        ConnectionHandlerResolver pp2 = this.createProtocol();
        this.connection = pp2.resolve(this.host, this.protocol, this.connectionLogger);

        if (this.connection == null)
        {
            throw Messages2.formatError("",
                              Messages2.format("The {0} protocol is not supported in this version of {1}.",
                              new Object[] {this.protocol, this.host}));
        }

        this.connection.setHandler(this.connectionLogger);
    }


    private boolean isInUse(String px2)
    {
        if (this.connection != null)
        {
            // No handler means not in use, which makes touch drop the key.
            return this.connection.hasDatabase(px2);
        }

        return false;
    }


    private void closeOne(String px2) throws Exception
    {
        if (this.connection != null)
        {
            // Closing an entry here means calling selectDatabase with its key; nothing happens
            // without a handler.
            this.connection.selectDatabase(px2);
        }
    }

}
