/*
 * A name/value store whose contents live behind the "rsbProfile" procedure. Each read or write
 * invokes that procedure through the execution context with this store as the handler, and handle
 * rebuilds the local values table from the result's "profile:"-prefixed names. derive creates a
 * store on the same context limited to a wildcard pattern, and getNames applies that pattern on
 * top of any requested one.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProfileStore extends DynamicTempItem implements PacketHandler
{

    public ProfileStore(ScriptExecutionContext executioncontext3)
    {
        pattern = "*";
        connection = null;
        sessionState = null;
        values = new Hashtable();
        connection = executioncontext3;
        itemName = profileSuffix;
    }

    @Override
    public Appender derive(String s, boolean flag)
    {
        // The new store shares the context but starts with an empty cache.
        ProfileStore profilestore = new ProfileStore(connection);
        profilestore.pattern = s;
        return profilestore;
    }

    @Override
    public String getProperty(String s, boolean flag) throws DatabaseException
    {
        Appender appender = connection.createAppender();
        appender.setValue("action", "get");
        Appender appender1 = connection.createAppender();
        Appender appender2 = connection.createAppender();
        connection.invoke("rsbProfile", appender, this, appender1, appender2);
        // Reads the cache after the call; only handle writes to values, so a name that is not
        // there yields null.
        return (String)values.get(s);
    }

    @Override
    public void setAttribute(String s, String s1) throws DatabaseException
    {
        Appender appender = connection.createAppender();
        // A null value deletes the name and any other value updates it; for example, ("theme",
        // "dark") sends profile:theme = dark.
        if(s1 == null)
        {
            appender.setValue("action", "delete");
            appender.setValue((new StringBuilder()).append("profile:").append(s).toString(), "");
        } else
        {
            appender.setValue("action", "update");
            appender.setValue((new StringBuilder()).append("profile:").append(s).toString(), s1);
        }
        Appender appender1 = connection.createAppender();
        Appender appender2 = connection.createAppender();
        connection.invoke("rsbProfile", appender, this, appender1, appender2);
    }

    @Override
    public Vector getNames(String s, boolean flag)
    {
        Vector vector = new Vector();
        String s1 = s;
        if(s1 == null)
            s1 = "*";
        // A store pattern other than "*" overrides the request: with pattern "a*" and request
        // "b*", both checks below use "a*".
        if(!pattern.equals("*"))
            s1 = pattern;
        try
        {
            Appender appender = connection.createAppender();
            appender.setValue("action", "get");
            Appender appender1 = connection.createAppender();
            Appender appender2 = connection.createAppender();
            connection.invoke("rsbProfile", appender, this, appender1, appender2);
        }
        catch(Exception exception) { }
        for(Enumeration enumeration = values.keys(); enumeration.hasMoreElements();)
        {
            String s2 = (String)enumeration.nextElement();
            if(WildcardMatcher3.matchPattern(s2, s1) && WildcardMatcher3.matchPattern(s2, pattern))
                vector.add(s2);
        }

        return vector;
    }

    @Override
    public void handle(ScriptExecutionContext executioncontext3, Appender appender)
        throws DatabaseException
    {
        Vector vector = appender.findNames("profile:*");
        // The cache is cleared first so that names the procedure no longer returns drop out of it.
        values.clear();
        for(int i = 0; i < vector.size(); i++)
        {
            String s = (String)vector.elementAt(i);
            String s1 = appender.getString(s);
            // Strips the prefix, so "profile:theme" is stored as "theme".
            String s2 = s.substring("profile:".length());
            values.put(s2, s1);
        }

    }

    public static String profileSuffix = "_profile";
    public String pattern;
    private static final String procedureName = "rsbProfile";
    private ScriptExecutionContext connection;
    private Visitable2 sessionState;
    private Hashtable values;

}
