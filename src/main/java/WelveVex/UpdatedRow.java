package WelveVex;

/**
 * The values of one row of an updatable result set, by 0-based column index, and which of them
 * are set: the pending edits of the current row, or a row read again after an update, whose values
 * are all set.
 */
public class UpdatedRow {
	/**
	 * Whether each column has a value.
	 */
	private final boolean[]	set;

	private final Object[]	values;

	/**
	 * @param set which values are set; null when none is set yet.
	 * @param values the values of the row, one per column.
	 */
	public UpdatedRow(boolean[] set, Object[] values) {
		this.values = values == null ? new Object[0] : values;
		this.set = set == null ? new boolean[this.values.length] : set;
	}

	/**
	 * Sets the value of the column; an index beyond the row fails.
	 */
	public void setValue(int index, Object value) {
		values[index] = value;
		set[index] = true;
	}

	public boolean isSet(int index) {
		return index >= 0 && index < set.length && set[index];
	}

	/**
	 * The value of the column as stored; the reader converts it to the type it asks for, -99
	 * being the column's own type.
	 */
	public Object getValue(int index, int type) throws Exception {
		if (index < 0 || index >= values.length) {
			throw new DatabaseException("UpdatedRow", Messages3.format("Invalid index [{0}].", Integer.valueOf(index)));
		}
		return values[index];
	}

	public int size() {
		return values.length;
	}
}
