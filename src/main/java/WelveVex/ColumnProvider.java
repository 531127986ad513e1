package WelveVex;

/**
 * Supplies column metadata as an array.
 */
public interface ColumnProvider {

	/**
	 * Returns the columns.
	 * 
	 * @return columns.
	 */
	ColumnInfo2[] getColumns();
}
