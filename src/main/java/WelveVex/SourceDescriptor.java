package WelveVex;

/**
 * Pairs a constraint source with its column list; both are fixed after construction.
 */
public abstract class SourceDescriptor {
	private final ConstraintType source;
	private final CloneableArrayList<ColumnItem> columns;

	protected SourceDescriptor(ConstraintType source, CloneableArrayList<ColumnItem> columns) {
		this.source = source;
		this.columns = columns;
	}

	public ConstraintType getSource() {
		return source;
	}

	public CloneableArrayList<ColumnItem> getColumns() {
		return columns;
	}
}
