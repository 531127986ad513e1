/*
 * Walks the elements of a JSON array held as text in one column of a result set and exposes each
 * element's values by path. setActive(true) drops the parsed document. The next isConnected call
 * then parses the column and positions the reader at the first element. Each later call steps to
 * the next element, and decodeValue reads from the current one. The root path comes from the
 * scope's argument and falls back to "$" when that is empty.
 */
package WelveVex;

class JsonArrayIterator implements StreamControl
{
	private int index;
	private ResultSet2 connection;
	private String path;
	private JsonDocument reader;
	private int length;
	private boolean hasArray;
	private Scope pathBuilder;
	private boolean started;
	private int column;

	public JsonArrayIterator (ResultSet2 connection, int columnIndex, Scope pathBuilder)
			throws Exception {
		this.connection = connection;
		this.column = columnIndex;
		this.path = TableFunctionHelper.getRootPathArgument(pathBuilder);
		this.pathBuilder = pathBuilder;
		if (StringUtils2.isEmpty(this.path)) {
			this.path = "$";
		}
		this.started = false;
	}

	@Override
    public void setActive(boolean value) throws Exception {
		if (value) {
			// we will force the re-reading of this json
			this.reader = null;
			this.hasArray = false;
			this.started = false;
			this.length = 0;
		}
		this.index = -1;
	}

	@Override
    public boolean isConnected() throws Exception {
		if (!this.started) {
			// the first call only loads the document
			start();
			return true;
		} else {
			this.advance();
			// The first call returns true even for an empty or missing value. From the second call
			// on, the result is whether the stepped index is still inside the array, so a document
			// with length 0 stops there.
			return (this.index < this.length);
		}
	}

	@Override
    public boolean isReady() throws Exception {
		return false;
	}

	@Override
    public String decodeValue(String path1) throws Exception {
		if (this.reader == null) {
			return null;
		}
		// A value is read only while the index is inside the array and the sub-path exists. Type
		// codes other than the three below leave the result null, though setPath("..") is still
		// called.
		if ((this.index < this.length) && this.reader.hasPath(path1)) {
			String retVal = null;
			switch (this.reader.getType())
			{
				case 2:
					retVal = this.stripQuotes(this.reader.getCurrentText());
					break;
				case 3:
					retVal = this.reader.getCurrentText();
					break;
				case 4:
					retVal = this.reader.getCurrentText();
					break;
			}
			this.reader.setPath("..");
			return retVal;
		} else {
			return null;
		}
	}

	private String stripQuotes(String jsonVal) {
		if ((jsonVal == null) || (jsonVal.length() == 0)) {
			return jsonVal;
		}
		// Drops the first and last characters, e.g. "ab" with its quotes becomes ab.
		return jsonVal.substring(1, jsonVal.length() - 1);
	}

	@Override
    public ColumnSpec openChannel(NamedNode auto_column) {
		return this.pathBuilder.resolveEntry(auto_column);
	}

	@Override
    public boolean acceptRequest(Scope request) {
		return this.pathBuilder == request;
	}

	private void start() throws Exception {
		this.started = true;
		// A negative column index marks the iterator as started but leaves no document, so
		// decodeValue returns null for every path.
		if (column < 0) {
			return;
		}
		String columnValue = (String) this.connection.getValue(column);
		if (!StringUtils2.isEmpty(columnValue)) {
			this.reader = new JsonDocument();
			this.reader.setActive(true);
			this.reader.parse(columnValue);
			this.reader.finish();
			// position the reader at the root path
			this.reader.setPath(this.path);
			if (this.reader.getType() == 1) 
			{
				this.hasArray = true;
				this.length = this.reader.elementCount();
				this.index = -1;
				// advance moves the index from -1 to 0 and points the reader at the first element,
				// so the true returned by the first isConnected covers element 0.
				this.advance();
			} else if (this.reader.getType() == 0) {
				this.hasArray = false;
				this.length = 0;
				this.index = -1;
			}
		}
	}

	private void advance() {
		this.index += 1;
		if (this.hasArray && (this.index < this.length)) {
			// Element paths are built from the root path, e.g. root $.items at index 2 gives
			// $.items[2].
			this.reader.setPath(this.path + "[" + this.index + "]");
		}
	}
}
