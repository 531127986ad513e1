package WelveVex;

/**
 * A query node that carries settings, column slots, a handler, child nodes, and an option bucket
 * paired with a count.
 */
public interface QueryNode2 extends TableSource2
{
	TableReference getSettings();
	void setSettings(TableReference value);

	String getName2();

	/** Whether the node has no name. */
	default boolean isUnnamed() {
		return StringUtils.isEmpty(getName2());
	}

	AbstractTaggedValue getSourceType();
	AbstractTaggedValue getTargetType();

	boolean isReadOnly2();

	void setIndex(int value);
	int getIndex() ;

	void setColumn(int index, ColumnInfo2 value);
	void setParent(TreeNode3 parent);

	void dispose();
	void addChild(QueryNode2 child) throws Exception;

	void setEnabled(boolean value);

	/**
	 * Whether the node reads a column of a source by its name; getColumnName gives that name.
	 */
	boolean isColumnRef();
	String getColumnName();

	/** Whether a value has been resolved for the node. */
	boolean hasValue();

	/**
	 * Links a node that stands for the same column in a nested scope; it takes each value this
	 * node resolves.
	 */
	void addLink(QueryNode2 linked);

	/**
	 * Returns a separate node copied from this one.
	 */
	QueryNode2 duplicate() throws Exception;

	QueryNode2 withOption(int optimal, ColumnResolver.ColumnIndex.Bucket handler) throws Exception;
	int getCount3();
	ColumnResolver.ColumnIndex.Bucket getOption();

	/**
	 * Appends this node's text to the buffer it is given and returns a builder.
	 */
	StringBuilder appendTo(StringBuilder buffer) throws Exception;
}
