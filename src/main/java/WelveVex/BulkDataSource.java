package WelveVex;

/**
 * The rows a bulk copy writes in one go, with the settings of the session they are written
 * under (date time storage, case sensitivity, timeout).
 */
class BulkDataSource {

    /** The buffered rows, read once by the writer. */
    public final ResultSet2 rows;

    /** The settings of the session the rows are written under. */
    public final TableTransferSettings settings;

    public BulkDataSource(ResultSet2 rows, TableTransferSettings settings) {
        this.rows = rows;
        this.settings = settings;
    }
}
