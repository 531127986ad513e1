/*
 * Holds a flat, mutable set of public connection and query settings with their defaults, plus
 * named bit values and codes. Four methods test whether a mask shares any bit with one of the flag
 * fields, and copy() builds a field-by-field duplicate that clone() also returns.
 */
package WelveVex;

public class ConnectionSettings11 {

    /**
     * Bit masks for mode, tested through hasModeFlag; the default mode of 3 holds bits 1 and 2, so
     * MODE_BIT_1 and MODE_BIT_2 test true and MODE_BIT_4 tests false.
     */
    public static final int MODE_BIT_1 = 1;
    public static final int MODE_BIT_2 = 2;
    public static final int MODE_BIT_4 = 4;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    /**
     * Powers of two, so several options can be OR-ed into optionFlags and each checked on its own
     * with hasOptionFlag; for example, flags of 40 (32 + 8) test true only for OPTION_BIT_32 and
     * OPTION_BIT_8.
     */
    public static final int OPTION_BIT_1 = 1;
    public static final int OPTION_BIT_2 = 2;
    public static final int OPTION_BIT_4 = 4;
    public static final int OPTION_BIT_8 = 8;
    public static final int OPTION_BIT_16 = 16;
    public static final int OPTION_BIT_32 = 32;
    public static final int EXTRA_BIT_1 = 1;
    public static final int EXTRA_BIT_2 = 2;
    public static final int EXTRA_BIT_4 = 4;
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int SETTING_1 = 1;
    public static final int SETTING_2 = 2;
    public static final int SETTING_0 = 0;
    public static final int FETCH_MODE_1 = 1;
    public static final String DATE_FORMAT = "yyyy-MM-dd\'T\'HH:mm:ss.fffzzz";
    public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss.fff";
    public static final String SKIP_DELETE = "SkipDelete";
    public static final String SOFT_DELETE = "SoftDelete";
    public static final String HARD_DELETE = "HardDelete";
    public static final int ROW_CHECK_NONE = 0;
    public static final int ROW_CHECK_SOME = 1;
    public static final int ROW_CHECK_ALL = 2;
    public int mode = 3;
    public int optionFlags = 0;
    /**
     * 58 is 32 + 16 + 8 + 2, so by default hasStateFlag is true for masks 2, 8, 16 and 32 and
     * false for 1 and 4.
     */
    public int stateFlags = 58;
    public boolean useLegacyMode = false;
    public int fetchDirection = 0;
    public int batchSize = 100;
    public int queryTimeout = -1;
    public int pollInterval = 300;
    public String dataSourceName = null;
    public String schemaName = null;
    public boolean skipCheck = false;
    public int precision = -1;
    public boolean autoCommit = true;
    public int scale = 1;
    public boolean readOnly = false;
    public boolean lazyLoad = true;
    public int maxLength = -1;
    public int columnIndex = 1;
    public boolean trimStrings = true;
    public String collation = null;
    public int extraFlags = 0;
    public boolean verbose = false;
    public String encoding = null;
    public String localName = null;
    public boolean ignoreCase = false;
    public String rawText = null;
    public boolean quoted = false;
    public int rowCount = 0;
    public boolean flushOnWrite = true;
    public boolean sorted = true;
    public boolean nullable = false;
    public boolean unique = false;
    public boolean indexed = false;
    public boolean validated = true;
    public String catalogName;
    public QueryStats queryStats;
    public int offset = 0;
    public int limit = 0;
    public String[] columnNames;
    public String[] extraNames;
    public String prefix = "";
    public boolean trace = false;

    /**
     * True when mode and n share at least one bit, so a mask of several bits passes if any one of
     * them is set; a mask that includes the sign bit gives a negative AND and tests false.
     */
    public boolean hasModeFlag(int n) {
       return (this.mode & n) > 0;
    }

    /**
     * Same any-bit rule as hasModeFlag, applied to stateFlags; hasOptionFlag and hasExtraFlag
     * below follow it for their own fields.
     */
    public boolean hasStateFlag(int n) {
       return (this.stateFlags & n) > 0;
    }

    public boolean hasOptionFlag(int n) {
       return (this.optionFlags & n) > 0;
    }

    public boolean hasExtraFlag(int n) {
       return (this.extraFlags & n) > 0;
    }

    /**
     * Copies each instance field one by one; strings, queryStats and both name arrays are shared
     * references, so changing an array element through the copy also changes the original. A field
     * added to the class but not copied here keeps its default in the copy.
     */
    public ConnectionSettings11 copy() {
       ConnectionSettings11 retval = new ConnectionSettings11();
       retval.mode = this.mode;
       retval.optionFlags = this.optionFlags;
       retval.stateFlags = this.stateFlags;
       retval.useLegacyMode = this.useLegacyMode;
       retval.fetchDirection = this.fetchDirection;
       retval.batchSize = this.batchSize;
       retval.queryTimeout = this.queryTimeout;
       retval.pollInterval = this.pollInterval;
       retval.dataSourceName = this.dataSourceName;
       retval.schemaName = this.schemaName;
       retval.skipCheck = this.skipCheck;
       retval.precision = this.precision;
       retval.autoCommit = this.autoCommit;
       retval.scale = this.scale;
       retval.readOnly = this.readOnly;
       retval.lazyLoad = this.lazyLoad;
       retval.maxLength = this.maxLength;
       retval.columnIndex = this.columnIndex;
       retval.trimStrings = this.trimStrings;
       retval.collation = this.collation;
       retval.extraFlags = this.extraFlags;
       retval.verbose = this.verbose;
       retval.encoding = this.encoding;
       retval.localName = this.localName;
       retval.ignoreCase = this.ignoreCase;
       retval.rawText = this.rawText;
       retval.quoted = this.quoted;
       retval.rowCount = this.rowCount;
       retval.flushOnWrite = this.flushOnWrite;
       retval.sorted = this.sorted;
       retval.nullable = this.nullable;
       retval.unique = this.unique;
       retval.indexed = this.indexed;
       retval.validated = this.validated;
       retval.catalogName = this.catalogName;
       retval.queryStats = this.queryStats;
       retval.offset = this.offset;
       retval.limit = this.limit;
       retval.prefix = this.prefix;
       retval.trace = this.trace;
       retval.extraNames = this.extraNames;
       retval.columnNames = this.columnNames;
       return retval;
    }

    /**
     * Delegates to copy() instead of Object.clone, so the class need not implement Cloneable and
     * this body never throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
       return this.copy();
    }
}
