package WelveVex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Dynamic item reached under <code>_context</code>: the variables of the script context, kept in
 * the context's globals table. Setting null removes a variable.
 */
class ContextVariables extends DynamicTempItem
{
    public static final String contextPrefix = "_context";

    public String pattern = "*";
    private ScriptRunContext connection;

    public ContextVariables(ScriptRunContext connection)
    {
        this.connection = connection;
        itemName = contextPrefix;
    }

    @Override
    public Appender derive(String s, boolean flag)
    {
        ContextVariables contextVariables = new ContextVariables(connection);
        contextVariables.pattern = s;
        return contextVariables;
    }

    @Override
    public String getProperty(String name, boolean decode) throws DatabaseException
    {
        Object value = connection.globals.get(name);
        return (value == null) ? null : value.toString();
    }

    @Override
    public void setAttribute(String name, String value) throws DatabaseException
    {
        if (value == null)
        {
            connection.globals.remove(name);
        }
        else
        {
            connection.globals.put(name, value);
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
        for (Enumeration e = connection.globals.keys(); e.hasMoreElements();)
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
