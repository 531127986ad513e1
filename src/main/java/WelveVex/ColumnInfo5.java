/*
 * Holds one column's metadata in public, mutable fields and gives columns a total order: by
 * ordinal, then sub-ordinal, then name. The ordering lives in compareWith, and both the static
 * compare and compareTo delegate to it, so sorting through a comparator and through natural order
 * agree.
 */
package WelveVex;

class ColumnInfo5 implements Comparable {
    public String name;
    public String schema;
    public String table;
    public String catalog;
    public String label;
    public String type;
    public String comment;
    public String defaultValue;
    public String extra;
    public String charset;
    public boolean nullable;

    public Integer ordinal;
    public Integer subOrdinal;

    public ColumnInfo5(
        final String name,
        final String schema,
        final String table,
        final String catalog,
        final String label,
        final String type,
        final String comment,
        final String extra,
        final String charset,
        final String defaultValue,
        final boolean nullable,
        final Integer ordinal,
        final Integer subOrdinal
    ) {
        this.name = name;
        this.schema = schema;
        this.table = table;
        this.catalog = catalog;
        this.label = label;
        this.type = type;
        this.comment = comment;
        this.nullable = nullable;
        this.ordinal = ordinal;
        this.subOrdinal = subOrdinal;
        this.extra = extra;
        this.charset = charset;
        this.defaultValue = defaultValue;
    }

    /**
     * Both ordinal and subOrdinal are unboxed by the subtraction, so they must be non-null.
     * Example: ordinals 3 and 3 with sub-ordinals 1 and 2 give -1, and the name is never reached.
     */
    public int compareWith(final ColumnInfo5 other) {
        int n = this.ordinal - other.ordinal;
        if (n == 0) {
            n = this.subOrdinal - other.subOrdinal;
            if (n == 0) {
                n = this.name.compareTo(other.name);
            }
        }
        return n;
    }

    /**
     * The static form matches a Comparator's shape, so it can be passed as ColumnInfo5::compare.
     */
    public static int compare(ColumnInfo5 a, ColumnInfo5 b) {
        return a.compareWith(b);
    }

    @Override
    public int compareTo(Object other) {
        // The raw Comparable accepts any Object, and the cast throws ClassCastException for
        // anything that is not a ColumnInfo5.
        return this.compareWith((ColumnInfo5) other);
    }
}
