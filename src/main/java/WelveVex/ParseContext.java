/*
 * Extends a SelectQuery with a list of NamedNode attributes plus enabled and marked flags. Copying
 * from another ParseContext carries both flags over and clones its attribute list, while any other
 * source gives an empty list, enabled and unmarked.
 */
package WelveVex;

public class ParseContext extends SelectQuery {
	private CloneableArrayList<NamedNode> attributes = new CloneableArrayList<NamedNode>();
	private boolean disabled, marked;

	public ParseContext(SelectQuery source) {
		this(source,
			(source instanceof ParseContext) ? ((ParseContext) source).isEnabled() : true,
			(source instanceof ParseContext) ? ((ParseContext) source).marked : false);
	}

	public ParseContext(SelectQuery source, boolean enabled, boolean marked) {
		super(source.getContext());
		this.disabled = !enabled;
		this.marked = marked;
		copyFrom(source);
	}

	public CloneableArrayList<NamedNode> getAttributes() {
		return attributes;
	}

	@Override
	public Object clone() {
		// Going through the copy constructor rather than Object.clone gives the new instance its
		// own cloned attribute list.
		return new ParseContext(this);
	}

	@Override
	protected void copyFrom(StatementNode source) {
		super.copyFrom(source);
		if (source instanceof ParseContext)
			this.attributes = (CloneableArrayList<NamedNode>) ((ParseContext) source).attributes
					.clone();
		else
			this.attributes = new CloneableArrayList<NamedNode>();
	}

	public boolean isEnabled() {
		return !disabled;
	}

	public boolean isMarked() {
		return marked;
	}
}
