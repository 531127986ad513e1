/*
 * Contract for a navigable set of rows, each a MetadataTable and iterable as such. It covers
 * cursor movement, row insertion and update, and fetch-size, max-rows and timeout settings.
 */
package WelveVex;

public interface RecordSet extends Iterable<MetadataTable> {
    boolean advance() throws DatabaseException;

    boolean absolute(int i) throws DatabaseException;

    MetadataTable first() throws DatabaseException;

    MetadataTable last() throws DatabaseException;

    void addRow(RecordStore recordSet) throws DatabaseException;

    void beforeFirst() throws DatabaseException;

    void updateRow(DatabaseException exception) throws DatabaseException;

    MetadataTable current() throws DatabaseException;

    boolean isEmpty();

    int getRowCount();

    void setFetchSize(int i) throws DatabaseException;

    int getFetchSize();

    void setMaxRows(int i) throws DatabaseException;

    int getMaxRows();

    void setTimeout(int i) throws DatabaseException;
}
