package WelveVex;

import java.util.Vector;

/**
 * Dynamic item that exposes RSB template variables under the
 * <code>_rsb</code> alias.
 *
 * <p>Defined RSB variables:</p>
 * <ul>
 * <li><code>authuser</code> - authenticated user name,</li>
 * <li><code>script</code> - script path,</li>
 * <li><code>templateCacheFile</code> and <code>templateCacheKey</code> -
 * template cache settings.</li>
 * </ul>
 */
class RsbVariables extends DynamicTempItem
{
    /**
     * Alias under which these variables are reached; the constructor also uses it as the item
     * name.
     */
    public static final String PREFIX = "_rsb";   // object alias prefix

    /**
     * Filter pattern for variables.
     */
    public String pattern = "*";   // default initializer for pattern

    /**
     * Execution context.
     */
    private ScriptExecutionContext context  = null;

    /**
     * Initialize RsbVariables with a ScriptExecutionContext.
     * @param ec ScriptExecutionContext.
     */
    public RsbVariables(ScriptExecutionContext ec)
    {
        context = ec;
        itemName = PREFIX;   // default initializer for name
    }

    /**
     * Derive a copy of RsbVariables and set the pattern.
     */
    @Override
    public Appender derive(String sql, boolean liveObject)
    {
        // Each derived item shares this execution context but has its own filter pattern;
        // defaultUser is not carried over and resets to empty.
        RsbVariables result = new RsbVariables(context);
        result.pattern = sql;
        return result;
    }

    /**
     * The user name to return when no session user is known.
     */
    public String defaultUser = "";

    /**
     * Return a value of the prop attribute with the specified %name.
     */
    @Override
    public String getProperty(String name, boolean sqlStyle)
        throws DatabaseException
    {
        String res = null;
        // Only authuser needs no execution context; it falls back to defaultUser when there is no
        // session or the session user name is null or empty.
        if (name.equalsIgnoreCase("authuser"))
        {
            SessionContext2 sess = SessionContextHolder.get();
            if (sess != null)
            {
                String userName = sess.getUserName();
                if (userName != null && userName.length() > 0)
                    res = userName;
                else
                    res = defaultUser;
            }
            else
                res = defaultUser;
        }
        else if (name.equals("script"))
        {
            // The innermost running script is the top of the stack; an empty stack or a null top
            // makes this branch fail.
            ScriptOperation sc = (ScriptOperation)context.options.savedStates.peek();
            // A response source keeps its path as given, without resolving or shortening it.
            if (sc instanceof ResponseSource)
            {
                res = sc.getLocation();
            }
            else
            {
                res = Utils.normalizeSlashes(
                    Utils.getCanonicalPath(
                    sc.getLocation()));
                SessionContext2 sess = SessionContextHolder.get();
                if (sess != null)
                {
                    // get the document root
                    String docRoot = Utils.normalizeSlashes(
                        context.options.socketFactory);
					// The document root is swapped for "~/" only when it occurs in the path and is
					// shorter than it, so a path equal to the root stays unchanged.
					if (res.indexOf(docRoot) != -1 && docRoot.length() < res.length())
					{
                        res = "~/" + res.substring(docRoot.length());
					}
                }
            }
        }
        else if (name.equalsIgnoreCase("templateCacheFile"))
        {
            // Both cache variables read as null unless output is being teed into a cache.
            if (context.outputStream instanceof CacheTeeOutputStream)
                res = (((CacheTeeOutputStream)
                        context.outputStream).getCache()).getRemotePath();
        }
        else if (name.equalsIgnoreCase("templateCacheKey"))
        {
            if (context.outputStream instanceof CacheTeeOutputStream)
                res = (((CacheTeeOutputStream)
                        context.outputStream).getCache()).getFileName();
        }
        // Names that are not recognised give null rather than an error; "script" is matched
        // case-sensitively, the others ignore case.
        return res;
    }

    /**
     * Set the prop attribute with the specified %name to value.
     *
     * @param name RSB variable name
     * @param value RSB variable value
     * @throws DatabaseException if the variable cannot be set
     */
    @Override
    public void setAttribute(String name, String value)
        throws DatabaseException
    {
        // Only the two cache variables can be set, and setting them does nothing when output is
        // not teed into a cache.
        if (name.equalsIgnoreCase("templateCacheFile"))
        {
            if (context.outputStream instanceof CacheTeeOutputStream)
            {
                ServiceFileOutputStream cache = (((CacheTeeOutputStream)
                        context.outputStream).getCache());
                // The literal text "NULL" clears the setting; a null value here throws instead.
                if (value.equals("NULL"))
                    cache.setRemotePath(null);
                else
                    cache.setRemotePath(value);
            }
        }
        else if (name.equalsIgnoreCase("templateCacheKey"))
        {
            if (context.outputStream instanceof CacheTeeOutputStream)
            {
                ServiceFileOutputStream cache = (((CacheTeeOutputStream)
                        context.outputStream).getCache());
                if (value.equals("NULL"))
                    cache.setFileName(null);
                else
                    cache.setFileName(value);
            }
        }
        else
        {
            throw new DatabaseException("rsb",
                    "The attribute " + name + " cannot be set.");
        }
    }

    /**
     * Return properties names.
     *
     * @param name Object name or pattern.
     * @param sqlStyle Pattern style SQL or Direct.
     * @return Property names Vector.
     */
    @Override
    public Vector getNames(String name, boolean sqlStyle)
    {
        // authuser is not listed, although getProperty answers it; the name and style arguments
        // are ignored.
        Vector ret = new Vector();
        final String[] varproperties = {"script", "templateCacheFile",
            "templateCacheKey"};

        for (int i = 0; i < varproperties.length; i++)
            ret.add(varproperties[i]);

        return ret;
    } // end of getNames
}
