package WelveVex;

/**
 * Tests on the behaviour flags a statement runs with (BaseStatement2.OPT_*, the cursor mode): 1
 * asks for a single result, 2 for the schema of the result only, without rows or bound values
 * (UnionQuery sets mode 2 for that), 4 for the key and column metadata only, and 8 for a single
 * row, which only a plain single-table SELECT keeps. The several names of the schema-only test
 * are those its callers use.
 */
public final class FlagUtils {
    public static final int SINGLE_RESULT = 1;
    public static final int SCHEMA_ONLY = 2;
    public static final int METADATA_ONLY = 4;
    public static final int SINGLE_ROW = 8;

    private FlagUtils() {
    }

    public static boolean isNoFlag(int flags) {
        return flags == 0;
    }

    public static boolean isSchemaOnly(int flags) {
        return (flags & SCHEMA_ONLY) != 0;
    }

    public static boolean isSet(int flags) {
        return isSchemaOnly(flags);
    }

    public static boolean hasFlag(int flags) {
        return isSchemaOnly(flags);
    }

    public static boolean isFlagSet(int flags) {
        return isSchemaOnly(flags);
    }

    public static boolean hasReservedFlag(int flags) {
        return isSchemaOnly(flags);
    }

    public static boolean isMetadataOnly(int flags) {
        return (flags & METADATA_ONLY) != 0;
    }

    public static boolean isMatchFlag(int flags) {
        return isMetadataOnly(flags);
    }

    public static boolean hasSelectFlag(int flags) {
        return (flags & SINGLE_ROW) != 0;
    }
}
