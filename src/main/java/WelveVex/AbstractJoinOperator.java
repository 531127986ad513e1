package WelveVex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * One table of a nested-loop join. JoinPlanner chains one operator per table of the FROM list:
 * the root reads its own rows in pages, and each outer row is joined with the rows of the next
 * operator in the chain. The last operator filters the complete rows; the root projects them onto
 * the select list. Subclasses open and read the table's result, given here as an Object.
 */
public abstract class AbstractJoinOperator implements ResultCursor5 {
	private TableReference table;
	private JoinType joinType;
	private CancellationToken cancellation;
	private AbstractJoinOperator child;
	private ResultSource source;
	private int depth;
	private int offset;
	private ColumnInfo2[] ownColumns;
	private ColumnInfo2[] joinedColumns;
	private ColumnInfo2[] outputColumns;
	private List<TreeNode3> outputNodes;
	private Object result;
	private boolean done;
	private boolean exhausted;
	private List<ItemList6> innerRows;
	private List<ItemList6> rows = new ArrayList<ItemList6>();
	private Options2 listener;
	private int skipRows;
	private int maxRows;
	private int maxDepth;
	private int pageSize;
	private int returned;

	/**
	 * A row whose columns of at least one table were filled with nulls because no row of that
	 * table matched.
	 */
	private static class NullExtendedRow extends ChecksumList {
		NullExtendedRow(int length) {
			super(length);
		}
	}

	private RowProvider provider = new RowProvider() {
		@Override
		public List<ItemList6> getRows() {
			return rows;
		}
	};

	protected AbstractJoinOperator(TableReference table, JoinType joinType, CancellationToken cancellation) {
		this.table = table;
		this.joinType = joinType;
		this.cancellation = cancellation;
	}

	protected abstract Object createCursor(ResultSource source, TableReference table, ColumnInfo2[] columns,
										   ItemList6 row, int settings) throws Exception;

	protected abstract ColumnInfo2[] fetchColumnsForResult(Object result, ResultSource source) throws Exception;

	protected abstract void initRowIterationForResult(Object result) throws Exception;

	/**
	 * Adds the next row's values to row; null once the result has no more rows.
	 */
	protected abstract ItemList6 collectRowsForResult(Object result, ItemList6 row) throws Exception;

	/**
	 * Reads on into the next page of a paged result and restarts the row iteration; -1 when there
	 * is none.
	 */
	protected abstract int readRowIndexForResult(Object result) throws Exception;

	/**
	 * Moves a paged result to its next page; -1 when there is none.
	 */
	protected abstract int readRowIndexWithFlag(Object result) throws Exception;

	protected abstract void setCallbackForResult(Object result, RowHandler2 callback);

	protected abstract void closeResultForResult(Object result) throws Exception;

	/**
	 * Whether values read from the result keep their timestamps as given.
	 */
	protected boolean limitReached() {
		return false;
	}

	/**
	 * A nested query that is simple is resolved against the source's metadata for the outer row.
	 */
	protected boolean isInnerSimple() {
		return table.getNested() != null && table.getNested().isSimple();
	}

	/**
	 * Tells the source where this table's columns stand in the joined row.
	 */
	protected void registerColumns(TableReference info, ResultSource source, ColumnInfo2[] columns) throws Exception {
		ArrayList<TableReference> infos = new ArrayList<TableReference>();
		infos.add(info);
		source.loadRows(false, false, infos, groupColumns(columns), columns, offset);
	}

	/**
	 * The columns by lower-cased alias, and by name where no alias takes that key; a key with more
	 * than one column is ambiguous.
	 */
	private static Hashtable<String, List<ColumnInfo2>> groupColumns(ColumnInfo2[] columns) {
		Hashtable<String, List<ColumnInfo2>> groups = new Hashtable<String, List<ColumnInfo2>>();
		Hashtable<String, List<ColumnInfo2>> names = new Hashtable<String, List<ColumnInfo2>>();
		for (ColumnInfo2 column : columns) {
			String name = column.getName();
			String alias = StringUtils.isEmpty(column.getAlias()) ? name : column.getAlias();
			if (alias == null)
				continue;
			List<ColumnInfo2> group = groups.get(alias.toLowerCase());
			if (group == null) {
				group = new ArrayList<ColumnInfo2>();
				groups.put(alias.toLowerCase(), group);
			}
			group.add(column);
			if (name != null && !name.equalsIgnoreCase(alias) && !names.containsKey(name.toLowerCase())) {
				List<ColumnInfo2> byName = new ArrayList<ColumnInfo2>();
				byName.add(column);
				names.put(name.toLowerCase(), byName);
			}
		}
		for (String key : names.keySet()) {
			if (!groups.containsKey(key))
				groups.put(key, names.get(key));
		}
		return groups;
	}

	protected TableReference getTable() {
		return table;
	}

	protected JoinType getJoinType() {
		return joinType;
	}

	@Override
	public void setWindow(int rowOffset, int rowCount, int levelCount, int pageRows) {
		skipRows = rowOffset;
		maxRows = rowCount;
		maxDepth = levelCount;
		pageSize = pageRows;
	}

	@Override
	public RowProvider getContext() {
		return provider;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public void bindInputs(ResultSource container, int rowIndex, ColumnInfo2[] columns) throws Exception {
		source = container;
		depth = rowIndex;
		offset = columns == null ? 0 : columns.length;
		if (maxDepth > 0 && depth >= maxDepth)
			throw new Exception("The query joins more than " + maxDepth + " tables.");
		// The root opens its result for good; an inner table is only asked for its schema here and
		// is read once the outer rows are known.
		int settings = source.getCursorInfo().getEffectiveOptions();
		if (depth == 0) {
			result = open(columns, null, settings);
			ownColumns = fetchColumnsForResult(result, source);
		} else {
			Object schema = open(columns, null, 2);
			try {
				ownColumns = fetchColumnsForResult(schema, source);
			} finally {
				closeResultForResult(schema);
			}
		}
		if (ownColumns == null)
			ownColumns = new ColumnInfo2[0];
		registerColumns(table, source, ownColumns);
		joinedColumns = new ColumnInfo2[offset + ownColumns.length];
		if (columns != null)
			System.arraycopy(columns, 0, joinedColumns, 0, offset);
		System.arraycopy(ownColumns, 0, joinedColumns, offset, ownColumns.length);
		if (child != null) {
			child.maxDepth = maxDepth;
			child.bindInputs(source, depth + 1, joinedColumns);
		}
		if (depth == 0 && result != null)
			initRowIterationForResult(result);
	}

	private Object open(ColumnInfo2[] columns, ItemList6 row, int settings) throws Exception {
		cancellation.checkCancelled();
		Object opened = createCursor(source, table, columns, row, settings);
		if (opened != null && listener != null)
			setCallbackForResult(opened, asHandler(listener));
		return opened;
	}

	private static RowHandler2 asHandler(final Options2 target) {
		if (target instanceof RowHandler2)
			return (RowHandler2)target;
		return new RowHandler2() {
			@Override
			public void handle(Object value) throws Exception {
				target.handle(value);
			}
			@Override
			public void handleRow(NamedValue2 rowValue) throws Exception {
				target.handleRow(rowValue);
			}
		};
	}

	/**
	 * true closes the operator and the rest of the chain for good; false closes them so that the
	 * next fetch starts over.
	 */
	@Override
	public void setEnabled(boolean enable) throws Exception {
		try {
			if (result != null)
				closeResultForResult(result);
		} finally {
			result = null;
			innerRows = null;
			rows.clear();
			returned = 0;
			exhausted = false;
			done = enable;
			if (child != null)
				child.setEnabled(enable);
		}
	}

	@Override
	public void attachChild(ResultCursor5 cursor) {
		child = (AbstractJoinOperator)cursor;
	}

	/**
	 * Fills the context with the next page of result rows; false once there are none.
	 */
	@Override
	public boolean applyFilter(boolean force) throws Exception {
		rows.clear();
		if (done)
			return false;
		if (force && result == null && !exhausted) {
			result = open(depth == 0 ? null : joinedColumns, null, source.getCursorInfo().getEffectiveOptions());
			if (result != null)
				initRowIterationForResult(result);
		}
		while (rows.isEmpty()) {
			if (maxRows > 0 && returned >= maxRows)
				break;
			List<ItemList6> outer = fetchRows();
			if (outer.isEmpty())
				break;
			for (ItemList6 row : transformRows(outer)) {
				ItemList6 output = resolveNode(row);
				if (output == null)
					continue;
				// Rows before the window's offset are read and dropped.
				if (skipRows > 0) {
					skipRows--;
					continue;
				}
				if (maxRows > 0 && returned >= maxRows)
					break;
				rows.add(output);
				returned++;
			}
		}
		if (rows.isEmpty())
			done = true;
		return !rows.isEmpty();
	}

	/**
	 * Joins each outer row with this table's rows and, through the chain, with the tables after
	 * it; returns the complete rows that pass the filter.
	 */
	@Override
	public List<ItemList6> transformRows(List<ItemList6> outerRows) throws Exception {
		List<ItemList6> joined = new ArrayList<ItemList6>();
		for (ItemList6 outer : outerRows) {
			cancellation.checkCancelled();
			List<ItemList6> candidates = depth == 0 ? single(outer) : innerRowsFor(outer);
			int before = joined.size();
			for (ItemList6 inner : candidates) {
				ItemList6 row = depth == 0 ? inner : combine(outer, inner, false);
				addJoined(joined, row);
			}
			// An outer row without a match keeps its place with nulls for this table, unless the
			// table is one whose columns must not come back all null.
			if (depth > 0 && joined.size() == before && isNullable())
				addJoined(joined, combine(outer, null, true));
		}
		return joined;
	}

	private void addJoined(List<ItemList6> joined, ItemList6 row) throws Exception {
		if (child != null) {
			joined.addAll(child.transformRows(single(row)));
		} else if (passes(row)) {
			joined.add(row);
		}
	}

	private static List<ItemList6> single(ItemList6 row) {
		List<ItemList6> list = new ArrayList<ItemList6>();
		list.add(row);
		return list;
	}

	private boolean isNullable() {
		HashSet<TableReference> required = source.getCursorInfo().getSeenItems();
		return required == null || !required.contains(table);
	}

	private ItemList6 combine(ItemList6 outer, ItemList6 inner, boolean nulls) {
		int width = offset + ownColumns.length;
		ChecksumList row = nulls || outer instanceof NullExtendedRow ? new NullExtendedRow(width) : new ChecksumList(width);
		for (RowValue value : outer)
			row.addItem(value);
		for (int i = 0; i < ownColumns.length; i++)
			row.addItem(nulls ? TypedValue.NULL_VALUE : inner.getItem(i));
		return row;
	}

	/**
	 * The rows of an inner table. A nested query is run again for each outer row, since it may
	 * read the outer row's values; any other table is read once and kept.
	 */
	private List<ItemList6> innerRowsFor(ItemList6 outer) throws Exception {
		boolean correlated = table.getNested() != null;
		if (!correlated && innerRows != null)
			return innerRows;
		List<ItemList6> read = new ArrayList<ItemList6>();
		Object inner = open(offset == 0 ? null : Arrays.copyOf(joinedColumns, offset),
				correlated ? outer : null, source.getCursorInfo().getEffectiveOptions());
		try {
			if (inner != null) {
				initRowIterationForResult(inner);
				readAll(inner, read, Integer.MAX_VALUE);
			}
		} finally {
			if (inner != null)
				closeResultForResult(inner);
		}
		if (!correlated)
			innerRows = read;
		return read;
	}

	/**
	 * Reads up to max rows of a result into read, moving on through its pages; returns false once
	 * the result has no more rows.
	 */
	private boolean readAll(Object opened, List<ItemList6> read, int max) throws Exception {
		while (read.size() < max) {
			ItemList6 row = collectRowsForResult(opened, new ChecksumList(ownColumns == null ? 0 : ownColumns.length));
			if (row == null) {
				if (opened instanceof RowCursor3 && readRowIndexForResult(opened) >= 0)
					continue;
				return false;
			}
			read.add(row);
		}
		return true;
	}

	/**
	 * Reads the next page of this table's own rows; empty once the result is exhausted.
	 */
	@Override
	public List<ItemList6> fetchRows() throws Exception {
		List<ItemList6> read = new ArrayList<ItemList6>();
		if (result == null || exhausted)
			return read;
		cancellation.checkCancelled();
		if (!readAll(result, read, pageSize > 0 ? pageSize : Integer.MAX_VALUE))
			exhausted = true;
		return read;
	}

	/**
	 * The number of columns the operator returns.
	 */
	@Override
	public int getPosition() {
		return getColumns().length;
	}

	/**
	 * The select list's columns: each node gives one column per entry of its child array. Before
	 * any select list is known, the joined tables' columns.
	 */
	@Override
	public ColumnInfo2[] getColumns() {
		if (outputColumns == null) {
			List<TreeNode3> nodes = getOutputNodes();
			if (nodes == null) {
				ColumnInfo2[] all = getJoinedColumns();
				return all == null ? new ColumnInfo2[0] : all;
			}
			List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
			for (TreeNode3 node : nodes) {
				TreeNode3[] parts = partsOf(node);
				for (int k = 0; k < parts.length; k++)
					columns.add(parts[k].slice(columns.size(), k));
			}
			outputColumns = columns.toArray(new ColumnInfo2[columns.size()]);
		}
		return outputColumns;
	}

	private static TreeNode3[] partsOf(TreeNode3 node) {
		TreeNode3[] parts = node.getChildArray();
		return parts == null || parts.length == 0 ? new TreeNode3[] { node } : parts;
	}

	private ColumnInfo2[] getJoinedColumns() {
		return child != null ? child.getJoinedColumns() : joinedColumns;
	}

	/**
	 * The visible select-list nodes of the source: the first getRowCount roots.
	 */
	private List<TreeNode3> getOutputNodes() {
		if (outputNodes == null && source != null) {
			try {
				List<TreeNode3> roots = source.fetchAllRows();
				int visible = Math.min(source.getRowCount(), roots.size());
				outputNodes = new ArrayList<TreeNode3>(roots.subList(0, visible));
			} catch (Exception ex) {
				return null;
			}
		}
		return outputNodes;
	}

	/**
	 * Whether the result can give more rows; with flag set a paged result is moved to its next
	 * page first.
	 */
	@Override
	public boolean checkFlag(boolean flag) throws Exception {
		if (result == null || exhausted)
			return false;
		if (flag && result instanceof RowCursor3) {
			if (readRowIndexWithFlag(result) < 0) {
				exhausted = true;
				return false;
			}
			initRowIterationForResult(result);
		}
		return true;
	}

	@Override
	public boolean isOpen() {
		return result != null;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void setListener(Options2 listener) {
		this.listener = listener;
		if (result != null && listener != null)
			setCallbackForResult(result, asHandler(listener));
		if (child != null)
			child.setListener(listener);
	}

	/**
	 * Projects a complete joined row, one that passed the filter, onto the select list.
	 */
	@Override
	public ItemList6 resolveNode(ItemList6 node) throws Exception {
		if (child != null)
			return child.resolveNode(node);
		List<TreeNode3> nodes = getOutputNodes();
		if (nodes == null)
			return node;
		ChecksumList output = new ChecksumList(getColumns().length);
		for (TreeNode3 column : nodes) {
			int parts = partsOf(column).length;
			RowValue value = valueOf(column, node);
			if (parts == 1) {
				output.addItem(value);
				continue;
			}
			// A node of several columns gives a row value with one item per column.
			for (int k = 0; k < parts; k++) {
				Cursor items = value instanceof Cursor ? (Cursor)value : null;
				output.addItem(items != null && k < items.getCount2() ? items.getNode(k) : TypedValue.NULL_VALUE);
			}
		}
		return output;
	}

	/**
	 * A node's value for a joined row: its preset result, or the value it resolves from the row.
	 */
	private static RowValue valueOf(TreeNode3 node, ItemList6 row) throws Exception {
		return node.resolve(row);
	}

	/**
	 * A row passes when the source's filter holds for it. A row filled with nulls for an outer join
	 * passes unless the filter is false, since comparisons with its null columns are unknown.
	 */
	private boolean passes(ItemList6 row) throws Exception {
		List<TreeNode3> filters = source.getRowsInFlight();
		if (filters == null || filters.isEmpty())
			return true;
		RowValue value = valueOf(filters.get(0), row);
		Object verdict = value == null ? null : value.getValue();
		if (row instanceof NullExtendedRow)
			return !Boolean.FALSE.equals(verdict);
		return Boolean.TRUE.equals(verdict);
	}

	/**
	 * Whether the join of this operator and of every one after it is of a type in the list.
	 */
	@Override
	public boolean acceptsAll(List<JoinType> list) throws Exception {
		if (list == null || !list.contains(joinType))
			return false;
		return child == null || child.acceptsAll(list);
	}

	@Override
	public String describeSource() throws Exception {
		StringBuilder text = new StringBuilder();
		if (depth > 0)
			text.append(' ').append(joinType).append(" JOIN ");
		text.append(table == null ? "" : table.getTable());
		if (table != null && !StringUtils.isEmpty(table.getAlias()))
			text.append(" AS ").append(table.getAlias());
		if (child != null)
			text.append(child.describeSource());
		return text.toString();
	}

	/**
	 * The counters of the result read at the root, when it keeps them.
	 */
	@Override
	public ValueReader2 getValue() {
		return result instanceof ValueSource2 ? ((ValueSource2)result).getValue() : null;
	}
}
