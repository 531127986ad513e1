package WelveVex;

/**
 * The options and capabilities of a data context (a database the driver reaches): options with
 * public fields; useDefaults starts true, ignoredNames starts empty and the other
 * flags start false.
 */
public final class QueryOptions
{
    public boolean useDefaults = true;
    public String[] extraArgs;
    public boolean strict;
    public boolean trace;
    public boolean debug;
    public String[] ignoredNames;
    public boolean quoted;
    public boolean sorted;
    public boolean unique;
    public String[] columns;
    public String prefix;
    public String suffix;
    public String separator;
    public String alias;
    public String template;

    public String[] keys;
    public boolean nullable; 
    public String[] values;
    public boolean ascending;
		
	public boolean verified;
	public boolean locked;
	public boolean cached;
	public boolean requiresOpen;
	public boolean supportsSqlInfo;
	/** The database tracks changes itself, so any column can serve as the CDC column. */
	public boolean cdcSupported;
	/** ALTER TABLE is supported; set together with "ALTER" in extraArgs. */
	public boolean supportsAlter;

    /**
     * These mode constants are public and not final, so they can be reassigned; mode starts at
     * MODE_DEFAULT.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_FAST = 1;
    public static int MODE_SAFE = 2;
    public static int MODE_FULL = 3;

    public int mode;
    public boolean compact;
    public boolean explicit;

    public QueryOptions()
    {
        trace = false;
        debug = false;
        ignoredNames = new String[0];
        quoted = false;
        sorted = false;
        unique = false;
        columns = null;
        prefix = null;
        suffix = null;
        separator = null;
        alias = null;
        template = null;
		nullable=false;

        keys = null;
        values = null;
        ascending = false;

		verified=false;
		locked=false;
		cached=false;

        mode = MODE_DEFAULT;
        compact = false;
        explicit = false;
    }

    /**
     * Whether rows can be sent in batches: an empty extraArgs list supports every capability,
     * otherwise it must name BULKINSERT.
     */
    public boolean supportsBatch()
    {
        if (extraArgs == null)
            return true;
        for (String arg : extraArgs)
        {
            if ("BULKINSERT".equalsIgnoreCase(arg))
                return true;
        }
        return false;
    }
}
