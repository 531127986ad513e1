package WelveVex;

/**
 * The rows of a query answered from the cache, described by the columns of the original query:
 * column i of the cached rows is given the metadata at index i of the columns passed in.
 */
class CachedResultSet extends ForwardOnlyRowSet {

    public CachedResultSet(SessionContext connection, ResultSet2 cachedRows, ColumnInfo2[] columns) {
        super(connection, cachedRows);
        this.columns = columns;
    }
}
