package WelveVex;

/**
 * The session listener a request gets when its caller takes none of the response events: every
 * event of the response (columns, rows, headers, messages, counts and data blocks) is dropped, and
 * the response is read through the request's own result.
 */
class DefaultListener implements SessionListener {
	public void onColumnName(int index, String columnName) {
	}

	public void onTableColumn(String tableName, int index, String columnName) {
	}

	public void onColumnLabel(int index, String columnLabel) {
	}

	public void onRowIndex(int rowIndex) {
	}

	public void onParameterName(int index, String parameterName) {
	}

	public void onKeyValue(String key, String value) {
	}

	public void onIndexedText(int index, String key, String value) {
	}

	public void onFlagArray(String key, boolean[] values) {
	}

	public void onColumnDescriptor(String name, String datatype, String direction, String dbtype, String precision, boolean fixed) {
	}

	public void onBinaryColumn(byte[] value, String rawName, String datatype, String direction, boolean[] flags) {
	}

	public void onMessage(String message) {
	}

	public void onCount(int count) {
	}

	public void onNamedIndex(String key, int index, String value) {
	}

	public void onLongBlock(int blockIndex, long offset, int size, byte[] data) {
	}
}
