package WelveVex;

/**
 * The packet of the current row and the place of each column value in it.
 */
class ByteArrayHolder {
	public byte[] data;
	public RowColumn[] entries = new RowColumn[0];

	/**
	 * Whether no column entries are set up yet.
	 */
	public boolean isEmpty() {
		return this.entries.length == 0;
	}

	/**
	 * Sets up one empty entry per column.
	 */
	public void allocate(int count) {
		this.entries = new RowColumn[count];
		for (int i = 0; i < count; i++) {
			this.entries[i] = new RowColumn();
		}
	}

	/**
	 * Drops the entries, so the next row sets them up again for a new column set.
	 */
	public void clearEntries() {
		this.entries = new RowColumn[0];
	}
}
