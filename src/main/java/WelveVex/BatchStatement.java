/*
 * Runs a fixed array of statements one at a time through a cursor. next advances and copies the
 * current statement's query, row limit and flags into the inherited fields. execute runs the
 * current statement with the given parameters and wraps its result in a MultipleResultSet that
 * refers back to this batch. close closes them all, and next must be called before execute.
 */
package WelveVex;

public class BatchStatement extends BaseStatement2 {
	private BaseStatement2[] statements;
	private MultipleResultSet result;
	private int cursor;

	public BatchStatement(final CDataConnection connection, final BaseStatement2[] statements) throws Exception {
		super();
		this.cursor = -1;
		super.connection = connection;
		this.statements = statements;
		this.result = null;
		// The cursor starts before the first statement; the first call to next moves on to the
		// first.
		this.cursor = -1;
	}

	/**
	 * Once past the end, the cursor is set to -2. Each later call raises it to -1, fails the range
	 * test and resets it to -2, so the batch never starts over.
	 */
	public boolean next() {
		++this.cursor;
		if (this.cursor > -1 && this.cursor < this.statements.length) {
			final BaseStatement2 current = this.current();
			super.query = current.getQuery();
			super.maxRows = current.getMaxRows();
			super.flags = current.getFlags();
			return true;
		}
		super.query = null;
		this.cursor = -2;
		return false;
	}

	public BaseStatement2 current() {
		if (this.statements == null) {
			return null;
		}
		if (this.cursor < this.statements.length && this.cursor >= 0) {
			return this.statements[this.cursor];
		}
		return null;
	}

	/**
	 * Whether close has run: it drops the statements.
	 */
	public boolean isClosed() {
		return this.statements == null;
	}

	@Override
	protected ResultSet2 executeQuery() throws Exception {
		return null;
	}

	@Override
	public ResultSet2 execute(final ParamList parameters) throws Exception {
		super.parameters = parameters;
		final BaseStatement2 current = this.current();
		if (current == null) {
			throw new DatabaseException("CDataStatement",
					Messages3.localize("No statement to execute."));
		}
		final ResultSet2 execute = current.execute(super.parameters);
		this.result = new MultipleResultSet(this, execute);
		return this.result;
	}

	@Override
	public int getQueryTimeout() {
		int n = 0;
		if (this.statements != null) {
			final BaseStatement2[] statements = this.statements;
			for (int length = statements.length, i = 0; i < length; ++i) {
				// The timeouts are combined as a maximum; for example, 5 and 10 give 10.
				n = Math.max(n, statements[i].getQueryTimeout());
			}
		}
		return n;
	}

	/**
	 * Attempts to close every statement even after a failure, and rethrows the first failure once
	 * the array has been dropped; a second call finds no statements and does nothing.
	 */
	@Override
	public void close() throws Exception {
		Exception ex = null;
		if (this.statements != null) {
			final BaseStatement2[] statements = this.statements;
			for (int length = statements.length, i = 0; i < length; ++i) {
				final BaseStatement2 baseStatement2 = statements[i];
				try {
					baseStatement2.close();
				} catch (Exception ex2) {
					if (ex == null) {
						ex = ex2;
					}
				}
			}
			this.statements = null;
			super.query = null;
			this.cursor = -1;
		}
		if (ex != null) {
			throw ex;
		}
	}
}
