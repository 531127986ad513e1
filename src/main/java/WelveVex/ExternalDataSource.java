package WelveVex;

/**
 * A forward cursor over rows with named, typed columns; column indexes are zero-based.
 */
public abstract class ExternalDataSource {
	/**
	 * Checks whether there are any more records to process.
	 * 
	 * @return True if there are more records to process; otherwise, false.
	 */
	public abstract boolean hasMore();

	/**
	 * Gets the array of the column names.
	 * 
	 * @return An array of strings containing the column names.
	 */
	public abstract String[] getColumnNames();

	/**
	 * Gets the array of the data types of the columns.
	 * 
	 * @return An array of strings containing the data types of the columns.
	 */
	public abstract String[] getColumnTypes();

	/**
	 * Finds the index of the column with the specified name.
	 */
	public abstract int findColumn(String columnName);

	/**
	 * Gets the number of total rows.
	 * 
	 * @return the number of rows.
	 */
	public abstract int getRowCount() throws DatabaseException;

	/**
	 * Moves the cursor to a given row.
	 * 
	 * @return true if the requested row is available; otherwise false.
	 */
	public abstract boolean moveTo(int rowIndex) throws DatabaseException;

	/**
	 * Reads the string value of the given column index at current cursor position.
	 * 
	 * @param columnIndex the zero-based index of the column to read.
	 */
	public abstract String getString(int columnIndex) throws DatabaseException;

	/**
	 * Reads a block of bytes from the given field. This function has no end of line
	 * or end of lob marker detection as it reads binary data. This function reads
	 * the binary data from the given column index at current cursor row.
	 * 
	 * @param columnIndex the zero-based index of the column to read.
	 * @param buffer      the buffer to copy the data to.
	 * @param offset      the zero-based offset within the buffer at which to place
	 *                    the data.
	 * @param maxlen      the maximum number of bytes to read.
	 * @return the number of bytes read or zero if there's no more data available.
	 */
	public abstract int readBytes(int columnIndex, byte[] buffer, int offset, int maxlen) throws DatabaseException;

	/**
	 * Releases all unmanaged resources associated with this instance.
	 */
	public abstract void close() throws DatabaseException;
}
