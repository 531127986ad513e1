/*
 * Abstract pair of a constraint-type source and a column list, both fixed at construction;
 * getColumns returns the stored list itself.
 */
package WelveVex;

public abstract class SourceDescriptor {
	private final ConstraintType source;
	private final CloneableArrayList<NamedNode> columns;

	protected SourceDescriptor(ConstraintType source, CloneableArrayList<NamedNode> columns) {
		this.source = source;
		this.columns = columns;
	}

	public ConstraintType getSource() {
		return source;
	}

	public CloneableArrayList<NamedNode> getColumns() {
		return columns;
	}
}
