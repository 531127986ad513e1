package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dynamic item reached under <code>_log</code>: setting an attribute writes its value to the
 * context's log with the attribute name as the event type (info, warning, error, debug, verbose).
 * Reading an attribute gives the last message written with that type.
 */
class LogAppender extends DynamicTempItem
{
    public static final String LOG_SUFFIX = "_log";

    public String pattern = "*";
    private ScriptRunContext connection;
    private Hashtable messages = new Hashtable();

    public LogAppender(ScriptRunContext connection)
    {
        this.connection = connection;
        itemName = LOG_SUFFIX;
    }

    @Override
    public Appender derive(String s, boolean flag)
    {
        // The derived item writes to the same log and shares the messages written so far.
        LogAppender logAppender = new LogAppender(connection);
        logAppender.pattern = s;
        logAppender.messages = messages;
        return logAppender;
    }

    @Override
    public String getProperty(String name, boolean decode) throws DatabaseException
    {
        return (String) messages.get(name.toLowerCase());
    }

    @Override
    public void setAttribute(String name, String value) throws DatabaseException
    {
        if (value == null)
        {
            messages.remove(name.toLowerCase());
            return;
        }
        messages.put(name.toLowerCase(), value);
        if (connection.database != null)
        {
            connection.database.logMessage(name, value);
        }
    }

    @Override
    public Vector getNames(String s, boolean flag)
    {
        if (s == null)
        {
            s = "*";
        }
        Vector names = new Vector();
        for (Enumeration e = messages.keys(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            if (WildcardMatcher3.matchPattern(name, s) && WildcardMatcher3.matchPattern(name, pattern))
            {
                names.add(name);
            }
        }
        return names;
    }
}
