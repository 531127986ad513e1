/*
 * Splits one column value of the current ResultSet2 row by a separator, a comma when the scope
 * gives none, and hands out the tokens through a cursor. isConnected loads the row once per
 * activation, then advances; decodeValue reads the current token; isReady steps back. setActive
 * rewinds, and with true also makes the next isConnected reload.
 */
package WelveVex;

class DelimitedColumnReader implements StreamControl {
	private ResultSet2 _provider = null;
	private int _columnIndex = 0;
	private Scope _domain = null;
	private boolean _currentRowProcessed = false;
	private TokenCursor _currentRow = null;

	static class TokenCursor {
		private String[] _values = null;
		private int _cursor = 0;

		public TokenCursor(String[] values) {
			// A null token array becomes one null token, so a null value still yields one step.
			this._values = values == null ? new String[] { null } : values;
			// Starts before the first token, so the first advance lands on index 0.
			this._cursor = -1;
		}

		public int length() {
			return this._values.length;
		}

		public boolean advance() {
			this._cursor++;
			return this._cursor < this.length();
		}

		public boolean retreat() {
			this._cursor--;
			return this._cursor >= 0;
		}

		public void rewind() {
			_cursor = -1;
		}

		public String currentValue(String defaultValue) {
			// After rewind or past either end, the result is null.
			if (_cursor < 0 || _cursor >= this.length())
				return null;

			return _values[_cursor];
		}
	}

	public DelimitedColumnReader(ResultSet2 provider, int columnIndex, Scope domain) {
		this._provider = provider;
		this._columnIndex = columnIndex;
		this._domain = domain;
	}

	@Override
	public void setActive(boolean forward) throws Exception {
		if (forward) {
			_currentRowProcessed = false;
		}

		if (_currentRow != null) {
			_currentRow.rewind();
		}
	}

	@Override
	public boolean isReady() throws Exception {
		return _currentRow != null && _currentRow.retreat();
	}

	@Override
	public boolean isConnected() throws Exception {
		if (!_currentRowProcessed) {
			loadCurrentRow();
		}

		return _currentRow != null && _currentRow.advance();
	}

	@Override
	public String decodeValue(String defaultValue) throws Exception {
		if (_currentRow != null) {
			return _currentRow.currentValue(defaultValue);
		}

		return null;
	}

	@Override
	public ColumnSpec openChannel(NamedNode identifier) {
		return _domain.resolveEntry(identifier);
	}

	@Override
	public boolean acceptRequest(Scope domain) {
		return _domain == domain;
	}

	private String getSeparator() throws Exception {
		String separator = TableFunctionHelper.getRootPathArgument(_domain);

		if (StringUtils2.isEmpty(separator))
			separator = ",";

		return separator;
	}

	private void loadCurrentRow() throws Exception {
		// The flag is set before reading, so if reading or splitting throws, isConnected does not
		// retry until setActive(true).
		this._currentRowProcessed = true;

		String value = (String) _provider.getValue(_columnIndex);
		String separator = getSeparator();

		String[] tokens = StringUtils2.split(value, separator);

		_currentRow = new TokenCursor(tokens);
	}
}
