package WelveVex;

/**
 * Makes the rows of named values that metadata, scripts and array parameters are filled into: a
 * writable item (Appender) seen as a Column3, so one name may hold several values.
 */
public class RowFactory {

	private RowFactory() {
	}

	/**
	 * A new, empty row.
	 */
	public static Column3 create() {
		return new RssItemWrapper(new Appender(), true);
	}

	/**
	 * A new row with a copy of the values of the given one.
	 */
	public static Column3 create(Column3 source) throws DatabaseException {
		Column3 row = create();
		if (source != null) {
			row.copyFrom(source);
		}
		return row;
	}

	public static Column3 createRow() {
		return create();
	}

	public static Column3 newRow() {
		return create();
	}

	public static Column3 createTable() {
		return create();
	}
}
