package WelveVex;

import java.util.List;

/**
 * The rows of a pushed query that was cut into slices: each slice query is run in turn and its
 * rows follow those of the one before, so the slices read as one result. The first slice's
 * columns describe the whole result.
 */
class SlicedResultSet extends ForwardOnlyRowSet {
	private final List<Query> slices;
	private final ConnectionFacade target;
	private final ExecutionContext context;
	private final ParamList parameters;
	private final int settings;
	private final ResultSource source;
	private final boolean cursorLock;
	/**
	 * The index of the slice being read; -1 before open.
	 */
	private int current = -1;

	public SlicedResultSet(List<Query> slices, ConnectionFacade target, ExecutionContext context,
						   ParamList parameters, int settings, ResultSource source, boolean cursorLock) {
		super(context.getTransaction(), null);
		this.slices = slices;
		this.target = target;
		this.context = context;
		this.parameters = parameters;
		this.settings = settings;
		this.source = source;
		this.cursorLock = cursorLock;
	}

	/**
	 * Runs the first slice that gives a result.
	 */
	public void open() throws Exception {
		openNext();
		if (this.resultSet != null) {
			this.columns = this.resultSet.getColumns();
		}
	}

	/**
	 * Closes the slice being read and runs the next one; false when no slice is left.
	 */
	private boolean openNext() throws Exception {
		if (this.resultSet != null) {
			this.resultSet.close();
			this.resultSet = null;
		}
		while (this.slices != null && ++this.current < this.slices.size()) {
			this.resultSet = runSlice(this.slices.get(this.current));
			if (this.resultSet != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A slice is run the way a single pushed query is: through the locked path when the cursor is
	 * locked, otherwise on the push target.
	 */
	private ResultSet2 runSlice(Query slice) throws Exception {
		ExtendedConnection rq = this.context.buildRequest(this.source.getCursorInfo().getConnection(),
				new ParsedStatement(slice), null);
		this.context.releaseSession(rq);
		if (this.cursorLock) {
			return this.context.executeLocked(rq, this.parameters, this.settings);
		}
		return this.target.executeStatement(rq, this.parameters, this.settings);
	}

	/**
	 * Moves on to the next slice when the current one has no more rows.
	 */
	@Override
	public boolean next() throws Exception {
		while (!this.closed) {
			if (super.next()) {
				return true;
			}
			if (!openNext()) {
				return false;
			}
		}
		return false;
	}
}
