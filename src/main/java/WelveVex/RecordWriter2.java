/*
 * Declares setting a table entry by string index and fetching records by position.
 */
package WelveVex;

public interface RecordWriter2 {
    public void setEntry(String table, String index, String value)
            throws DatabaseException;

    public MethodLookup getRecord(String table, int index) throws DatabaseException;
}
