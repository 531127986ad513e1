package WelveVex;

/**
 * Base of the INFORMATION_SCHEMA tables whose rows are read from the databases of a connection
 * context (COLUMNS, SCHEMATA, KEY_COLUMN_USAGE, ...). It is the AbstractSchemaProcessor that
 * SystemConnection drives, with its settings under the names these tables read: the schema and
 * table filters are the group and type names, the result columns the filters, and the log the
 * context's; createResult makes the rows, all at once, as a RowSet2 over defaultMode.
 */
abstract class RoutineColumnsBase extends AbstractSchemaProcessor {
	protected final ConnectionContext2 context;
	protected final ColumnInfo2[] resultColumns;
	protected final ColumnInfo2[] columns;
	/** The store of the privileges, for the tables that list them. */
	protected KeyValueStore2 source;
	protected static final DateTimeValue clock = log;
	protected String schemaFilter;
	protected String tableFilter;
	/** The log the warnings go to, when the context's log is one; and their prefix. */
	protected ErrorSink listener;
	protected ErrorSink logger;
	protected String warningSource;
	protected String logSource;
	protected String sourceName;

	protected RoutineColumnsBase(ConnectionContext2 context, ColumnInfo2[] resultColumns) {
		super(context, resultColumns);
		this.context = context;
		this.resultColumns = this.columns = resultColumns;
	}

	protected ConnectionContext2 getConfig() {
		return context;
	}

	protected ConnectionContext2 getContext() {
		return context;
	}

	protected ConnectionContext2 getCatalog() {
		return context;
	}

	@Override
	public void setGroupName(String name) {
		super.setGroupName(name);
		schemaFilter = name;
	}

	@Override
	public void setTypeName(String type) {
		super.setTypeName(type);
		tableFilter = type;
	}

	@Override
	public void setContext(Logger2 ctxt) {
		super.setContext(ctxt);
		listener = logger = (ctxt instanceof ErrorSink) ? (ErrorSink) ctxt : null;
	}

	@Override
	public void setDescription(String desc) {
		super.setDescription(desc);
		warningSource = logSource = sourceName = desc;
	}

	/**
	 * The rows are made by createResult, when they are asked for; there is nothing to run first.
	 */
	@Override
	public void run() {
	}

	/**
	 * The rows are made in memory, so nothing is left to release.
	 */
	@Override
	public void finish() throws Exception {
	}
}
