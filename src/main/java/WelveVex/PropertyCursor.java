package WelveVex;

/**
 * Walks the connection property table of a ConnectionPropertyProvider one property at a time.
 * The table is one flat String array in which each property takes ROW_WIDTH consecutive
 * entries; next moves to the following property and getField reads an entry of the current one.
 */
public class PropertyCursor {

	/**
	 * The number of entries that describe one property.
	 */
	public static final int ROW_WIDTH = 19;

	/**
	 * The entry of a property that holds its visible flag.
	 */
	private static final int VISIBLE_FIELD = 8;

	private final String[] data;

	private int row = -1;

	public PropertyCursor(ConnectionPropertyProvider provider) {
		String[] definitions = (provider == null) ? null : provider.getPropertyDefinitions();
		this.data = (definitions == null) ? new String[0] : definitions;
	}

	/**
	 * Moves to the next property; false once all the whole rows have been read.
	 */
	public boolean next() {
		if ((this.row + 1) * ROW_WIDTH + ROW_WIDTH > this.data.length) {
			this.row = this.data.length / ROW_WIDTH;
			return false;
		}
		this.row++;
		return true;
	}

	/**
	 * The entry at the index of the current property's row, or null before the first call to next,
	 * after the last row, or for an index outside the row.
	 */
	public String getField(int index) {
		if (this.row < 0 || index < 0 || index >= ROW_WIDTH) {
			return null;
		}
		int position = this.row * ROW_WIDTH + index;
		return (position < this.data.length) ? this.data[position] : null;
	}

	public String getString(int index) {
		return getField(index);
	}

	/**
	 * Whether the current property is visible; a missing or unparsable flag counts as false.
	 */
	public boolean isFlagSet() {
		return StringUtils2.toBoolean(getField(VISIBLE_FIELD), false);
	}
}
