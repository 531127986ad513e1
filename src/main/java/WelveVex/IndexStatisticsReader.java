/*
 * Answers an index-metadata request held in a RecordStore: it reads the catalog, schema and table
 * names and the driver connection from the store, fetches the table's columns, and writes one
 * record back into the same store for each key column. Any exception during the fetch or the
 * writing is rethrown as a DatabaseException tagged "Core" with the original as cause.
 */
package WelveVex;

public class IndexStatisticsReader implements Visitable2
{
    private RecordStore request;
    private DriverConnection connection;
    
    @Override
    public String describe() {
        return null;
    }
    
    @Override
    public void accept(final RecordStore request) throws DatabaseException {
        this.request = request;
        // The store must carry a DriverConnection under the key connection, or this cast fails
        // before the try block, so that failure is not wrapped.
        this.connection = (DriverConnection)request.getObjectValue("connection");
        CdcReader cdcReader = null;
        ResultSet2 cursor = null;
        final String catalogName = this.request.readString("catalogName");
        final String schemaName = this.request.readString("schemaName");
        final String tableName = this.request.readString("tableName");
        try {
            final ColumnLookupOptions options = new ColumnLookupOptions();
            for (final ColumnInfo2 column : this.connection.fetchColumns(catalogName, schemaName, tableName, options)) {
                if (column.isKey()) {
                    // Each key column is reported as a unique key index of type 3 and flushed, so
                    // records follow the order in which fetchColumns returns the columns; non-key
                    // columns are skipped.
                    request.writeString("IndexName", Converters.getIndexName(column));
                    request.writeString("ColumnName", column.getColumnName());
                    request.writeString("BaseCatalogName", column.getCatalogName());
                    request.writeString("BaseSchemaName", column.getSchemaName());
                    request.writeString("TableName", column.getTableName());
                    request.writeString("IsKey", "true");
                    request.writeString("IsUnique", "true");
                    request.writeString("IndexType", "3");
                    request.flush();
                }
            }
        }
        catch (Exception e) {
            throw new DatabaseException("Core", StringUtils2.getMessage(e), e);
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception ex) {}
            }
            if (cdcReader != null) {
                try {
                    cdcReader.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
}
