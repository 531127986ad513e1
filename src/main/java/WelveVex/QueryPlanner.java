/*
 * Plans the SQL for a query from a tree of column and table nodes. fetchAllRows gathers the
 * topmost nodes of every group source once, sorts them, counts hiddenCount, builds the flat column
 * list and caches everything in rootNodes. loadRows then binds those nodes to result-set metadata,
 * expanding wildcards in place. openCursor turns each table reference into SELECT text and pairs
 * it with the WHERE clauses from the WhereClauseBuilder. applyFilter rewrites PIVOT and UNPIVOT
 * sources into nested selects. setSortOrder must run before fetchAllRows, and setRange must create
 * the resolver before the calls that use it.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Result source whose state builds up over a sequence of calls; most methods read fields filled by
 * earlier ones.
 */
public class QueryPlanner implements ResultSource
{
	/**
	 * Set by setFlag and reported by isEnabled; nothing else here reads it.
	 */
	private boolean enabled = false;

	/**
	 * Group sources by name; the TreeMap makes fetchAllRows visit them in key order. It stays null
	 * until setSortOrder runs.
	 */
	private TreeMap<String, GroupSource> sources;

	/**
	 * After fetchAllRows this holds the hidden root followed by its flattened descendants. Callers
	 * here only use its first element, the root itself.
	 */
	private List<TreeNode3> headNodes = new ArrayList();

	/**
	 * Same layout as headNodes, but for the selected, non-collapsed root that is diverted when
	 * includeOptional is set.
	 */
	private List<TreeNode3> tailNodes = new ArrayList();

	/**
	 * Set by seekTo and read back by getLimit.
	 */
	private int rowLimit;

	/**
	 * Set by skipRows and read back by getPosition.
	 */
	private int rowOffset;

	/**
	 * When true, fetchAllRows moves a selected, non-collapsed root into tailNodes instead of the
	 * main list.
	 */
	private boolean includeOptional = false;

	private EvalContext context;

	/**
	 * Table reference lists keyed by index; setRange passes the entry for index 0 to the resolver.
	 */
	private HashMap<Integer, List<TableReference>> refsByIndex = new HashMap();

	/**
	 * Flat column list rebuilt by buildColumnList. getRowsByKey filters it, so fetchAllRows must
	 * have run first.
	 */
	private List<QueryNode2> columns;

	/**
	 * Columns whose aliases exclude a metadata label from wildcard expansion (see matchesFilter).
	 */
	private CloneableArrayList<NamedNode> filterColumns;

	/**
	 * Processor chains bound to queries. resolveAllNodes resolves every processor of every chain
	 * against each table.
	 */
	private Hashtable<Query, ProcessorChain> bindings = new Hashtable();

	/**
	 * Carries the statements built by openCursor together with a flag given at construction.
	 */
	class QueryResult implements RowBatch
	{
		private ParsedStatement[] statements;

		private boolean partial;

		public QueryResult(ParsedStatement[] statements, boolean partial)
		{
			this.statements = statements;

			this.partial = partial;
		}

		@Override
		public ParsedStatement[] getRows()
		{
			return statements;
		}

		@Override
		public boolean isEmpty()
		{
			// Reports the constructor flag: false for a native query, and the where result's
			// exactness otherwise.
			return partial;
		}

	}

	/**
	 * Per-table string handed to buildWhere by openCursor. Only non-null values are stored, and
	 * isRowLocked removes them.
	 */
	private Hashtable<TableReference, String> hints = new Hashtable();

	public QueryPlanner(EvalContext env)
	{
		context = env;

		rowLimit = 0; rowOffset = 0;
	}

	@Override
	public void setFlag(boolean limit)
	{
		enabled = limit;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setSortOrder(TreeMap<String, GroupSource> map, boolean start)
	{
		// Replacing the sources after fetchAllRows has no effect, because the node list is already
		// cached.
		sources = map;

		includeOptional = start;
	}

	@Override
	public void flush() throws Exception
	{
		if (rootNodes != null)
		{
			for (TreeNode3 element: rootNodes)
			{
				element.initialize();
			}
		}

		if (headNodes != null)
		{
			for (TreeNode3 element: headNodes)
			{
				element.initialize();
			}
		}

		if (tailNodes != null)
		{
			for (TreeNode3 element: tailNodes)
			{
				element.initialize();
			}
		}
	}

	@Override
	public void analyzeConditions(TableReference table) throws Exception
	{
		// Wraps the single table in a list for buildSuffixes. setRange must already have created
		// the resolver.
		List<TableReference> tables = new ArrayList();

		tables.add(table);

		resolver.buildSuffixes(fetchAllRows(), tables);
	}

	@Override
	public void loadRows(boolean flag, boolean backup, List<TableReference> rows,

			Hashtable<String, List<ColumnInfo2>> ordinals, ColumnInfo2[] columns, int marker) throws Exception
	{
		// Ensures the node tree is built before binding it to the metadata columns.
		List<TreeNode3> nodes = fetchAllRows();

		resolveAllNodes(nodes, flag, backup, rows, ordinals, columns, marker);
	}

	@Override
	public void setListener(CloneableArrayList<NamedNode> columns)
	{
		filterColumns = columns;
	}

	@Override
	public List<TableReference> getGroupings(int index)
	{
		// Returns null for an index that was never set.
		return refsByIndex.get(index);
	}

	@Override
	public void setGroupings(int index, List<TableReference> cols)
	{
		if (refsByIndex == null)
		{
			refsByIndex = new HashMap();
		}

		refsByIndex.put(index, cols);
	}

	@Override
	public void attachMetadata(Query sql, ProcessorChain metadata)
	{
		bindings.put(sql, metadata);
	}

	@Override
	public ProcessorChain getMetadata(Query sql)
	{
		return bindings.get(sql);
	}

	@Override
	public void setRange(int pageSize, int pageNumber) throws Exception
	{
		if (resolver == null)
		{
			resolver = new WhereClauseBuilder(pageSize, pageNumber, context);

			resolver.analyze(fetchAllRows(), refsByIndex.get(0), null);
		}
	}

	@Override
	public boolean expectsEmptyResult(TableReference table)
	{
		// Requires setRange to have created the resolver.
		return resolver.isFullyHandled(table);
	}

	@Override
	public void setValue(TableReference table, String param)
	{
		if (param != null)
		{
			hints.put(table, param);
		}
	}

	@Override
	public boolean isRowLocked(TableReference table)
	{
		// Each hint is consumed by the first check, so a second call for the same table returns
		// false.
		if (!hints.containsKey(table))
		{
			return false;
		} else
		{
			hints.remove(table);

			return true;
		}
	}

	@Override
	public List<QueryNode2> getRowsByKey(String keywords) throws Exception
	{
		// Called only so that columns is built.
		fetchAllRows();

		// Shared marker value; only the map's keys matter.
		Object flagObject = new Object();

		HashMap<String, Object> flagMap = new HashMap();

		List<QueryNode2> columnList = new ArrayList();

		for (QueryNode2 element: columns)
		{
			Assertions.check(element.getSettings() != null);

			// With a key given, only columns whose alias matches it pass; with no key, value
			// functions pass only when their alias equals null under StringUtils2's comparison.
			if ((keywords != null || element instanceof ValueFunction)

					&& !StringUtils2.equalsIgnoreCase(element.getSettings().getAlias(), keywords))
			{
				continue;
			}

			// A visible composite column that is not hidden is skipped quietly. Any other visible
			// column carrying one of the listed states causes an exception.
			if (element.isVisible())
			{
				if (element.isComposite() && !element.isHidden())
				{
					continue;
				} else
				if (element.isReadOnly() || element.isEditable()

						|| element.isSelected() || element.isCollapsed()

						|| element.isHidden())
				{
					throw new Exception("Query cannot be executed since there are no results for server function or pseudo-column value: " + element.getName());
				}
			}

			String flag = element.getName2();

			if (flag != null)
			{
				String name = element.getSettings().getAlias();

				if (keywords == null && name != null)
				{
					flag = flag + "->" + name;
				}

				flag = flag.toUpperCase();
			}

			if (element.isColumnRef())
			{
				String field = element.getColumnName();

				if (field != null)
				{
					field = field.toUpperCase();

					if (flag != null)
					{
						flag = flag + "->" + field;
					} else
					{
						flag = field;
					}
				}
			}

			// The first column with a given key wins and the order is kept. Columns with no name2
			// and no column name share the null key, so only the first of them survives.
			if (!flagMap.containsKey(flag))
			{
				flagMap.put(flag, flagObject);

				columnList.add(element);
			}

		}

		return columnList;
	}

	@Override
	public ValueMap2 getRowAt(TableReference cols, int num) throws Exception
	{
		// Delegates to the resolver with no third argument; setRange must have run.
		return resolver.getRange(cols, num, null);
	}

	@Override
	public RowBatch openCursor(boolean flag, TableReference table, ParamList list, Connection2 attrs) throws Exception
	{
		if (ColumnResolver.isNativeQuery(table) && getCursorInfo().getConfig().supportsTableFunctions())
		{
			CloneableArrayList attributes = table.getSource().getPrimaryList();

			// The table-valued function must have exactly one argument carrying the query text.
			if (attributes == null || attributes.size() != 1)
			{
				throw new Exception("The native query cannot be spotted from the SELECT statement with table-valued function");
			}

			StringBuilder sql = new StringBuilder();

			Value env = ((AbstractTaggedValue) attributes.get(0)).getTagValue();

			// Only a string tag is accepted; the default text passed to getString is used when the
			// value yields none.
			if (env != null && env.getKind() == ValueType.STRING)
			{
				sql.append(env.getString("Unknown native query"));

				String forward = sql.toString();

				StatementNode parser = ExpressionParser.parseStatement(new TokenStream(forward), null).getNode();

				ParsedStatement[] array = new ParsedStatement[1];

				array[0] = new ParsedStatement(forward, parser, QueryType.UNPARSED);

				// Adds the context's parameters that are not already in the list.
				mergeHints(list, getCursorInfo().getParameters());

				return new QueryResult(array, false);
			} else
			{
				throw new Exception("Cannot extract the native query");
			}
		}

		// Java evaluates the arguments first, so groupColumnsByRef fills rows before
		// buildSelectSql iterates it.
		List<TableReference> rows = new ArrayList();

		StringBuilder where = buildSelectSql(table, rows,

				groupColumnsByRef(table, rows), flag, attrs);

		// The hint for the table may be null when setValue never stored one.
		return buildStatements(where, rows, list, hints.get(table), attrs);
	}

	/**
	 * Appends each parameter whose name is not already present, comparing names without case;
	 * existing entries are kept. Entries added during the loop also count, so list {A} with params
	 * {a, B, b} ends as {A, B}.
	 */
	private void mergeHints(ParamList list, ParamList params)
	{
		if (params == null)
		{
			return;
		}

		for (ColumnValue element: params)
		{
			boolean present = false;

			for (ColumnValue existed: list)
			{
				if (StringUtils2.equalsIgnoreCase(element.getName(), existed.getName()))
				{
					present = true;

					break;
				}

			}

			if (!present)
			{
				list.add(element);
			}

		}

	}

	/**
	 * Produces one statement per WHERE clause, each made from the SELECT prefix, a space and the
	 * clause. When a connection is given, each statement is normalized for its dialect. Zero
	 * clauses give an empty array.
	 */
	private QueryResult buildStatements(StringBuilder where, List<TableReference> rows,

			ParamList list, String param, Connection2 e) throws Exception
	{
		WhereClauseBuilder.WhereResult flag = resolver.buildWhere(fetchAllRows(), rows, param);

		// Adds the resolver's parameter values for every referenced table to the caller's list.
		for (TableReference element: rows)
		{
			mergeHints(list, resolver.getValues(element));
		}

		String[] conditions = flag.getClauses();

		int i = 0;

		ParsedStatement[] examples = new ParsedStatement[conditions.length];

		for (String selectStatement: conditions)
		{
			StringBuilder builder = new StringBuilder(where);

			builder.append(" ").append(selectStatement);

			ParsedStatement example = ParsedStatement.parse(builder.toString());

			if (e != null)
			{
				ParsedStatement.normalize(example, e, new ForwardingQuery(e.getDialect()), e.getPacketReader());
			}

			examples[i++] = example;
		}

		return new QueryResult(examples, flag.isExact());
	}

	/**
	 * Writes SELECT, then DISTINCT when flag is set, then each table's items and any pivot
	 * function, then FROM and the source. flag3 records whether an item has been written, so that
	 * later items get a ", " separator.
	 */
	private StringBuilder buildSelectSql(TableReference fromTable, List<TableReference> tables,

			Hashtable<TableReference, List<QueryNode2>> attrs, boolean flag, Connection2 hint) throws Exception
	{
		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ");

		if (flag)
		{
			builder.append("DISTINCT ");
		}

		// Stays true only when no table has any column; it drives the single-column fallback
		// below.
		boolean flag2 = true;

		for (TableReference element: tables)
		{
			// groupColumnsByRef stores a list for every table it adds to tables, so this lookup is
			// non-null.
			List<QueryNode2> rows = attrs.get(element);

			if (rows.size() > 0)
			{
				flag2 = false;

				break;
			}

		}

		boolean flag3 = false;

		for (TableReference element: tables)
		{
			List<QueryNode2> except = attrs.get(element);

			// A table is treated as a wildcard when it has no columns or any of its columns is
			// "*".
			boolean bool = except.size() == 0;

			boolean flag4 = false;

			for (QueryNode2 element2: except)
			{
				bool = bool || StringUtils2.equalsIgnoreCase(element2.getColumnName(), "*");

				// flag4 marks wildcard tables that still have visible or column-reference items to
				// write out separately.
				flag4 = flag4 || element2.isVisible() || element2.isColumnRef();
			}

			if (bool)
			{
				DialectBase metadata = DialectBase.createDefault();

				CloneableArrayList find = new CloneableArrayList();

				// A wildcard is written when the table's list includes one, or when nothing has
				// been selected anywhere yet.
				if (except.size() > 0 || flag2)
				{
					AbstractTaggedValue expression = new WildcardSelectItem(attrs.size() > 0 ? element : null);

					find.add(expression);
				}

				// When nothing is selected and the resolver does not fully handle the table, the
				// wildcard is swapped for real columns. The order of preference is every primary
				// key column, then the first column whose IsPseudoColumn attribute is not "true",
				// then simply the first column. Example: pseudo rowid plus name with no key gives
				// name.
				if (flag2 && except.size() == 0 && !expectsEmptyResult(fromTable))
				{
					ColumnInfo2[] cols2 = hint.getColumns(element.getCatalog(), element.getSchema(), element.getTable());

					if (cols2.length > 0)
					{
						CloneableArrayList table = new CloneableArrayList();

						for (ColumnInfo2 col2: cols2)
						{
							if (col2.isPrimaryKey())
							{
								table.add(new ParameterExpression(element, col2.getName()));
							}

						}

						if (table.size() == 0)
						{
							for (ColumnInfo2 col2: cols2)
							{
								if (!StringUtils2.equalsIgnoreCase(col2.getAttribute("IsPseudoColumn"), "true"))
								{
									table.add(new ParameterExpression(element, col2.getName()));

									break;
								}

							}

						}

						if (table.size() == 0)
						{
							table.add(new ParameterExpression(element, cols2[0].getName()));
						}

						find.clear();

						find.addAll(table);
					}

				}

				if (find.size() > 0)
				{
					if (flag3)
					{
						builder.append(", ");
					}

					builder.append(metadata.renderExpressions(find));

					flag3 = true;
				}

				// Cleared so that only the first wildcard table can use the no-columns fallback.
				flag2 = false;
			}

			if (!bool || flag4)
			{
				for (QueryNode2 element2: except)
				{
					// Inside a wildcard table, only visible or column-reference items are written,
					// because the wildcard already covers the rest.
					if (bool && !element2.isVisible() && !element2.isColumnRef())
					{
						continue;
					}

					StringBuilder buffer = flag3 ? builder.append(", ") : builder;

					builder = element2.appendTo(buffer);

					flag3 = true;
				}

			}

			// A pivot table adds a function named by a marker chosen by pivot type. Its arguments
			// are the lower bound, the upper bound (for UNPIVOT only) and the named children
			// re-targeted at this table. The table alias is passed when it is non-empty.
			if (element.getSettings() != null)
			{
				ResultHolder pivot = element.getSettings();

				CloneableArrayList expr = new CloneableArrayList();

				expr.add(pivot.getLowerBound());

				if (pivot.getColumn() == PivotType.UNPIVOT)
				{
					expr.add(pivot.getUpperBound());
				}

				for (AbstractTaggedValue element2: pivot.getChildren())
				{
					if (element2 instanceof NamedNode)
					{
						element2 = rebaseColumn((NamedNode) element2, element);

						expr.add(element2);
					}

				}

				String converter = pivot.getColumn() == PivotType.PIVOT ? "_@@@PIVOT@@@_" : "_@@@UNPIVOT@@@_";

				String currentTable = element.getAlias();

				AbstractTaggedValue function = StringUtils2.isEmpty(currentTable) ? new FunctionExpression(converter, expr) : new FunctionExpression(converter, currentTable, expr);

				CloneableArrayList elements = new CloneableArrayList();

				elements.add(function);

				StringBuilder s = builder.append(", ");

				DialectBase builder2 = DialectBase.createDefault();

				String alias = builder2.renderExpressions(elements);

				s.append(alias);
			}

		}

		builder.append(" FROM ");

		// The FROM part comes from the parent reference if there is one, otherwise from the
		// source, otherwise from the table's own name parts.
		if (fromTable.hasParent())
		{
			DialectBase dialect = DialectBase.createDefault();

			String fields = dialect.renderTable(fromTable.getParent());

			builder.append(fields);
		} else
		if (fromTable.hasSource())
		{
			DialectBase dialect = DialectBase.createDefault();

			String fields = dialect.renderSource(fromTable.getSource());

			builder.append(fields);
		} else
		{
			builder = appendTableRef(builder, fromTable);
		}

		return builder;
	}

	/**
	 * Re-targets a parameter expression at the given table. A wildcard becomes a table-qualified
	 * wildcard; other expressions are rebuilt with the same name, alias, parent and alias flag.
	 * Nodes of any other type come back unchanged.
	 */
	private AbstractTaggedValue rebaseColumn(NamedNode comma, TableReference field)
	{
		if (comma instanceof ParameterExpression)
		{
			if (comma instanceof WildcardSelectItem)
			{
				comma = new WildcardSelectItem(field);
			} else
			{
				comma = new ParameterExpression(field, comma.getName(), comma.getAlias(),

						comma.getParent(), comma.hasAlias());
			}

		}

		return comma;
	}

	/**
	 * Joins catalog, schema and table with "." and skips the null parts, then adds " AS " with the
	 * alias and any rendered scope. Example: null catalog, schema s, table t, alias x gives s.t AS
	 * x, each written by IdentifierWriter.
	 */
	private StringBuilder appendTableRef(StringBuilder builder, TableReference s) throws Exception
	{
		boolean present = false;

		if (s.getCatalog() != null)
		{
			builder = IdentifierWriter.appendIdentifier(builder, s.getCatalog());

			present = true;
		}

		if (s.getSchema() != null)
		{
			if (present)
			{
				builder.append(".");
			}

			builder = IdentifierWriter.appendIdentifier(builder, s.getSchema());

			present = true;
		}

		if (s.getTable() != null)
		{
			if (present)
			{
				builder.append(".");
			}

			builder = IdentifierWriter.appendIdentifier(builder, s.getTable());
		}

		String alias = s.getAlias();

		if (!StringUtils2.isEmpty(alias))
		{
			builder.append(" AS ");

			builder = IdentifierWriter.appendIdentifier(builder, alias);
		}

		Scope scope = s.getTypeInfo();

		if (scope != null)
		{
			DialectBase metadata = DialectBase.createDefault();

			String addition = metadata.renderScope(scope);

			builder.append(addition);
		}

		return builder;
	}

	/**
	 * A table without a parent gets all columns matching its alias. For a table with a parent,
	 * each flattened source receives the columns whose path equals its alias. Because matched
	 * columns are removed, each goes to the first matching source only, and columns that match no
	 * source are dropped.
	 */
	private Hashtable<TableReference, List<QueryNode2>> groupColumnsByRef(TableReference columns, List<TableReference> rows) throws Exception
	{
		Hashtable<TableReference, List<QueryNode2>> result = new Hashtable();

		if (!columns.hasParent())
		{
			result.put(columns, getRowsByKey(columns.getAlias()));

			rows.add(columns);
		} else
		{
			List<QueryNode2> columnsList = getRowsByKey(null);

			for (TableReference element: ColumnResolver.flattenSources(columns))
			{
				String currentTable = element.getAlias();

				List<QueryNode2> nodeList = new ArrayList();

				result.put(element, nodeList);

				rows.add(element);

				for (int index = 0; index < columnsList.size(); )
				{
					QueryNode2 element2 = columnsList.get(index);

					// A source with a null alias is compared null-safely.
					if (!StringUtils2.equalsIgnoreCase(currentTable, element2.getPath()))
					{
						index++;

						continue;
					}

					// The index is not advanced here, because the removal shifts the next column
					// into this slot.
					columnsList.remove(index);

					nodeList.add(element2);
				}

			}

		}

		return result;
	}

	@Override
	public void skipRows(int skip)
	{
		rowOffset = skip;
	}

	@Override
	public void seekTo(int rows)
	{
		rowLimit = rows;
	}

	@Override
	public int getRowCount()
	{
		// Returns the count that fetchAllRows computes and resolveAllNodes grows.
		return hiddenCount;
	}

	@Override
	public int getPosition()
	{
		return rowOffset;
	}

	@Override
	public int getLimit()
	{
		return rowLimit;
	}

	@Override
	public List<TreeNode3> fetchAllRows() throws Exception
	{
		if (rootNodes != null)
		{
			return rootNodes;
		}

		List<TreeNode3> list = new ArrayList();

		TreeNode3 flag = null;

		TreeNode3 alias = null;

		HashSet<TreeNode3> set = new HashSet();

		for (GroupSource element: sources.values())
		{
			Iterator iterator = element.getColumns().iterator();

			while (iterator.hasNext())
			{
				TreeNode3 data;

				for (data = (TableSource2) iterator.next(); data.getParent() != null; data = data.getParent());

				if (data.isHidden())
				{
					flag = data;

				} else
				{
					if (includeOptional && data.isSelected() && !data.isCollapsed())
					{
						alias = data;

						continue;
					}

					if (set.contains(data))
					{
						continue;
					}

					set.add(data);
				}

			}

		}

		if (flag != null)
		{
			List<TableSource2> table = flag.getChildren();

			List<TreeNode3> info = flattenNodes(table);

			headNodes = info; headNodes.add(0, flag);
		}

		if (alias != null)
		{
			List<TableSource2> children = alias.getChildren();

			List<TreeNode3> nestedTables = flattenNodes(children);

			tailNodes = nestedTables; tailNodes.add(0, alias);
		}

		// The HashSet has no stable order, so the sort below fixes it.
		for (TreeNode3 element: set)
		{
			list.add(element);
		}

		Collections.sort(list, new DepthComparator());

		// Counts roots that are neither collapsed, selected nor composite; buildColumnList treats
		// root indexes below this count differently.
		hiddenCount = 0;

		for (TreeNode3 nodeInfo: list)
		{
			if (!nodeInfo.isCollapsed() && !nodeInfo.isSelected() && !nodeInfo.isComposite())
			{
				++hiddenCount;
			}

		}

		// Must be assigned before buildColumnList, which iterates rootNodes.
		rootNodes = list;

		buildColumnList(true); publishNodes(list);

		return list;
	}

	/**
	 * Flattens nodes, keeping each query node whole and replacing any other node by its flattened
	 * children; childless nodes are kept. Example: [A with children [c1, B childless], c2] gives
	 * [c1, B, c2] when c1 and c2 are query nodes.
	 */
	private List<TreeNode3> flattenNodes(List<TableSource2> children)
	{
		List<TreeNode3> nestedTables = new ArrayList();

		for (TreeNode3 nestedNode: children)
		{
			if (nestedNode instanceof QueryNode2)
			{
				nestedTables.add(nestedNode);
			} else
			{
				List<TableSource2> subChildren = nestedNode.getChildren();

				if (subChildren != null && subChildren.size() != 0)
				{
					nestedTables.addAll(flattenNodes(subChildren));
				} else
				{
					nestedTables.add(nestedNode);
				}

			}

		}

		return nestedTables;
	}

	@Override
	public List<TreeNode3> getRowsInFlight()
	{
		return headNodes;
	}

	@Override
	public List<TreeNode3> getRowsDone()
	{
		return tailNodes;
	}

	@Override
	public EvalContext getCursorInfo()
	{
		return context;
	}

	/**
	 * Collects the query nodes under every root, in order, and then under the first head and first
	 * tail nodes. When value is true, a name table is also built from the roots below hiddenCount.
	 * Analytic-dimension columns in later roots whose key is missing from that table are enabled.
	 * Leaf nodes then visit this planner before the list replaces columns.
	 */
	private void buildColumnList(boolean value) throws Exception
	{
		List<QueryNode2> collectionItemsList = new ArrayList();

		HashSet<String> collectionItemsSet = value ? new HashSet() : null;

		for (int depth = 0; depth < rootNodes.size(); depth++)
		{
			TreeNode3 nodeInfo = rootNodes.get(depth);

			List<QueryNode2> value2 = collectColumns(nodeInfo);

			collectionItemsList.addAll(value2);

			if (value)
			{
				for (QueryNode2 item: value2)
				{
					AbstractTaggedValue fieldType = item.getTargetType();

					if (fieldType instanceof NamedNode)
					{
						// The key is the settings table and name2 joined with no separator, in
						// lower case; for example Orders and Amount give "ordersamount".
						String fullName = item.getSettings().getTable() + item.getName2();

						fullName = fullName.toLowerCase();

						if (depth < hiddenCount)
						{
							collectionItemsSet.add(fullName);

							continue;
						}

						if (context.getTableMetaCache().getDimension(fieldType) == DimensionHolder.analyticDimension)
						{
							boolean flag = collectionItemsSet.contains(fullName);

							if (!flag)
							{
								item.setEnabled(true);
							}

						}

					}

				}

			}

		}

		List<QueryNode2> pageItemsList = new ArrayList();

		// Only the first element is used. fetchAllRows puts the root there, and collectColumns
		// walks its whole subtree.
		Iterator<TreeNode3> headNodesIterator = headNodes.iterator();

		if (headNodesIterator.hasNext())
		{
			TreeNode3 element = headNodesIterator.next();

			List<QueryNode2> children = collectColumns(element);

			pageItemsList.addAll(children);
		}

		Iterator<TreeNode3> tailNodesIterator = tailNodes.iterator();

		if (tailNodesIterator.hasNext())
		{
			TreeNode3 element = tailNodesIterator.next();

			List<QueryNode2> children = collectColumns(element);

			pageItemsList.addAll(children);
		}

		for (QueryNode2 nodeInfo: pageItemsList)
		{
			collectionItemsList.add(nodeInfo);
		}

		for (QueryNode2 nodeInfo: collectionItemsList)
		{
			// Correlated subqueries are excluded from the visit even when they are leaves.
			if (nodeInfo.isLeaf() && !(nodeInfo instanceof CorrelatedSubQuery))
			{
				nodeInfo.visit(this);
			}

		}

		columns = collectionItemsList;
	}

	/**
	 * Post-order walk: descendants' columns come first, then the node itself if it is a query
	 * node.
	 */
	private List<QueryNode2> collectColumns(TreeNode3 nodeInfo)
	{
		List<QueryNode2> list = new ArrayList();

		List<TableSource2> children = nodeInfo.getChildren();

		if (children != null)
		{
			for (TreeNode3 element: children)
			{
				List<QueryNode2> temp = collectColumns(element);

				list.addAll(temp);
			}

		}

		if (nodeInfo instanceof QueryNode2)
		{
			QueryNode2 column = (QueryNode2) nodeInfo;

			list.add(column);
		}

		return list;
	}

	/**
	 * Compares the label with each filter alias without case; false when no filter list is set.
	 */
	private boolean matchesFilter(String name)
	{
		if (filterColumns != null)
		{
			for (NamedNode element: filterColumns)
			{
				if (StringUtils2.equalsIgnoreCase(name, element.getAlias()))
				{
					return true;
				}

			}

		}

		return false;
	}

	/**
	 * Hands the sorted roots to the context's processor chain when one exists.
	 */
	private void publishNodes(List<TreeNode3> nodeInfo) throws Exception
	{
		ProcessorChain metadata = context.getProcessorChain();

		if (metadata != null)
		{
			metadata.processAll(nodeInfo);
		}

	}

	/**
	 * Resolves every root against every table. A root that expands to columns is replaced in place
	 * by them, and both depth and hiddenCount grow by the size minus one. Example: a root at depth
	 * 2 that yields 3 columns fills slots 2–4, and the next root checked is at 5. Afterwards the
	 * first head and tail nodes and all bound processors are resolved, and the columns are rebuilt
	 * without enabling.
	 */
	private void resolveAllNodes(List<TreeNode3> nodeInfo, boolean flag, boolean backup,

			List<TableReference> rows,

			Hashtable<String, List<ColumnInfo2>> ordinals,

			ColumnInfo2[] columns, int marker) throws Exception
	{
		for (int depth = 0; depth < nodeInfo.size(); depth++)
		{
			TreeNode3 element = nodeInfo.get(depth);

			for (TableReference element2: rows)
			{
				List<QueryNode2> subTree = resolveNode(flag, backup, ordinals, columns,

						element, element2, marker);

				// Null means the node did not match this table; an empty list means a wildcard
				// found no column and the node stays.
				if (subTree != null)
				{
					if (subTree.size() > 0)
					{
						// Replace the node by the columns it expanded to
						nodeInfo.remove(depth);

						int index = depth;

						for (QueryNode2 expanded: subTree)
						{
							nodeInfo.add(index++, expanded);
						}

						int length = -1 + subTree.size();

						depth += length; hiddenCount += length;
					}

				}

			}

		}

		for (TableReference element: rows)
		{
			Iterator<TreeNode3> iterator = headNodes.iterator();

			if (iterator.hasNext())
			{
				TreeNode3 element2 = iterator.next();

				resolveNode(flag, backup, ordinals, columns, element2, element, marker);
			}

			Iterator<TreeNode3> tailIterator = tailNodes.iterator();

			if (tailIterator.hasNext())
			{
				TreeNode3 element2 = tailIterator.next();

				resolveNode(flag, backup, ordinals, columns, element2, element, marker);
			}

			for (Iterator<ProcessorChain> iterator2 = bindings.values().iterator(); iterator2.hasNext(); )
			{
				ProcessorChain chain = iterator2.next();

				for (TableSource2 element2: chain.getProcessors())
				{
					resolveNode(flag, backup, ordinals, columns, element2,

							element, marker);
				}

			}

		}
		buildColumnList(false);
	}

	/**
	 * Resolves children first and replaces each expanded child by its columns. A query node is
	 * then matched to the source by table name when its topmost ancestor is a RootNode, otherwise
	 * by alias; a mismatch returns null. A wildcard is expanded into one duplicate per metadata
	 * column; other nodes are bound to one column.
	 */
	private List<QueryNode2> resolveNode(boolean flag, boolean backup,

			Hashtable<String, List<ColumnInfo2>> ordinals,

			ColumnInfo2[] columns,

			TreeNode3 element, TableReference source, int marker) throws Exception
	{
		List<TableSource2> children = element.getChildren();

		List<QueryNode2> list = null;

		if (children != null)
		{
			for (TableSource2 element2: children)
			{
				list = resolveNode(flag, backup, ordinals, columns, element2, source, marker);

				if (list != null)
				{
					for (QueryNode2 element3: list)
					{
						element.replaceChild(element2, element3);
					}

					// Reset so that the return value only ever describes this node's own
					// expansion.
					list = null;
				}

			}

		}

		if (element instanceof QueryNode2)
		{
			QueryNode2 column = (QueryNode2) element;

			boolean handler = false;

			boolean backup2 = reachesRootNode(element);

			String name = backup2 ? column.getSettings().getTable() : column.getSettings().getAlias();

			String key = backup2 ? source.getTable() : source.getAlias();

			if (!StringUtils2.equalsIgnoreCase(name, key))
			{
				return null;
			}

			if (StringUtils2.equalsIgnoreCase(column.getName2(), "*"))
			{
				list = new ArrayList();

				handler = true;

				for (ColumnInfo2 element2: columns)
				{
					// With backup set, only metadata columns from this source's alias take part,
					// and filtered labels are always skipped.
					if (!backup || StringUtils2.equalsIgnoreCase(element2.getTableAlias(), source.getAlias()))
					{
						if (!matchesFilter(element2.getLabel()))
						{
							QueryNode2 duplicate = column.duplicate();

							list.add(duplicate);

							// The stored index is offset by marker; for example, marker 10 and
							// ordinal 3 give 13.
							int index = marker + element2.getOrdinal();

							element2 = withTableName(flag, element2, source.getAlias());

							duplicate.setColumn(index, element2);
						}

					}

				}

			} else
			{
				ColumnInfo2 column3 = null;

				if (column.isColumnRef())
				{
					for (ColumnInfo2 element2: columns)
					{
						if (StringUtils2.equalsIgnoreCase(element2.getLabel(), column.getColumnName()))
						{
							column3 = element2;

							break;
						}

					}

				}

				if (column3 == null)
				{
					// Falls back to the ordinal map, whose key is the lower-cased name2, with "::"
					// and the alias added when backup is set. For example, Price with alias t
					// gives "price::t".
					String reference = backup ? column.getName2() + "::" + column.getSettings().getAlias() : column.getName2();

					String link = reference.toLowerCase();

					if (ordinals.containsKey(link))
					{
						List<ColumnInfo2> group = ordinals.get(link);

						if (group.size() > 1)
						{
							// With several candidates, throwAmbiguousColumn is called; if it
							// returns, the first candidate is used.
							ColumnResolver.throwAmbiguousColumn(group.get(0).getLabel(), null);
						}

						column3 = group.get(0);
					}

				}

				if (column3 != null)
				{
					handler = true;

					int index = marker + column3.getOrdinal();

					column3 = withTableName(flag, column3, source.getAlias());

					column.setColumn(index, column3);
				}

			}

			// An unresolved visible column is left as it is; only non-visible ones fail, and the
			// message shows path.name.
			if (!handler && !column.isVisible())
			{
				String flag2 = element.getPath();

				String path = StringUtils2.isEmpty(flag2) ? element.getName() : flag2 + "." + element.getName();

				throw new Exception("Column or function '" + path + "' is not recognized");
			}

		}

		return list;
	}

	/**
	 * Returns the column unchanged when flag is false or the alias starts with the fixed prefix.
	 * Otherwise it builds a ColumnMetadata copying every property and passing the source alias
	 * next to the table. When the InternalTableName attribute is non-empty, the attributes are
	 * copied as name/value pairs and InternalTableName is appended with an empty value; otherwise
	 * no attribute list is passed.
	 */
	private ColumnInfo2 withTableName(boolean flag, ColumnInfo2 function, String nestedTableName)
	{
		if (!flag)
		{
			return function;
		}

		if (nestedTableName != null && nestedTableName.startsWith("mq1234567890"))
		{
			return function;
		}

		List<String> infoList = null;

		String owner = function.getAttribute("InternalTableName");

		if (owner != null && owner.length() > 0)
		{
			infoList = new ArrayList();

			for (String key: function.getAttributeNames())
			{
				infoList.add(key);

				infoList.add(function.getAttribute(key));
			}

			infoList.add("InternalTableName");

			infoList.add("");
		}

		ColumnMetadata metadata = new ColumnMetadata(function.getOrdinal(),

				function.getCatalog(), function.getSchema(), function.getTable(), nestedTableName,

				function.getName(), function.getLabel(), function.getType(), function.getTypeCode(),

				function.getColumnSize(), function.getPrecision(), function.getScale(),

				function.isGenerated(), function.isOwned(), function.isHidden(), function.isNullable(),

				function.isReadOnly(), function.isPrimaryKey(), function.isAutoIncrement(), function.getDescription(), function.getReferences(), infoList);

		return metadata;
	}

	/**
	 * Climbs to the topmost ancestor and tests whether it is a RootNode.
	 */
	private boolean reachesRootNode(TreeNode3 nodeInfo)
	{
		while (nodeInfo.getParent() != null)
		{
			nodeInfo = nodeInfo.getParent();
		}

		return nodeInfo instanceof RootNode;
	}

	/**
	 * Raw comparator used by fetchAllRows to sort roots by ascending position.
	 */
	public class DepthComparator implements Comparator
	{
		public DepthComparator()
		{
		}

		/**
		 * Orders two nodes by their position.
		 */
		@Override
		public int compare(Object arg0, Object arg1)
		{
			return compareDepth((TreeNode3) arg0, (TreeNode3) arg1);
		}

		/**
		 * Orders two nodes by their position.
		 */
		public int compareDepth(TreeNode3 arg0, TreeNode3 arg1)
		{
			return arg0.getPosition() - arg1.getPosition();
		}
	}

	/**
	 * Null until the first fetchAllRows. resolveAllNodes edits the list in place.
	 */
	private List<TreeNode3> rootNodes;

	private int hiddenCount = 0;

	/**
	 * Created once by setRange; most statement-building paths depend on it.
	 */
	private WhereClauseBuilder resolver;

	// Rewrites the statement so that a PIVOT or UNPIVOT source is read through nested selects
	@Override
	public Query applyFilter(Query sql, TableReference table, String[] array) throws Exception
	{
		// Returns null when the table has no pivot settings or the query is missing or is not a
		// SelectQuery.
		if (table.getSettings() == null || sql == null)
		{
			return null;
		}

		if (!(sql instanceof SelectQuery))
		{
			return null;
		}

		ResultHolder pivot = table.getSettings();

		String currentTable = StringUtils2.isEmpty(table.getAlias()) ? "" : table.getAlias();

		if (pivot.getColumn() == PivotType.PIVOT)
		{
			NamedNode property = pivot.getLowerBound();

			// A PIVOT's lower bound must be an aggregate function call.
			if (!(property instanceof FunctionExpression) || !ColumnResolver.isAggregateFunction(property.getName()))
			{
				throw new Exception("Wrong pivot column specified.");
			}

		}

		CloneableArrayList<NamedNode> localProperties = new CloneableArrayList();

		String symbol;

		// Output names that match neither the pivot's own columns nor, for PIVOT, the upper bound
		// become pass-through columns qualified by the table alias.
		if (array != null)
		{
			// For UNPIVOT, the pivot's columns are its named children; for PIVOT, they are the
			// column arguments inside the aggregate.
			CloneableArrayList<NamedNode> singleProperties = pivot.getColumn() == PivotType.UNPIVOT

					? toColumnList(pivot.getChildren()) : collectAggregateColumns(pivot.getLowerBound(), null);

			for (int depth = 0; depth < array.length; depth++)
			{
				symbol = array[depth];

				if (!(pivot.getColumn() == PivotType.PIVOT) || !StringUtils2.equalsIgnoreCase(symbol, pivot.getUpperBound().getName()))
				{
					boolean accept = false;

					for (NamedNode element: singleProperties)
					{
						if (StringUtils2.equalsIgnoreCase(symbol, element.getName()))
						{
							accept = true;

							break;
						}

					}

					if (!accept)
					{
						TableReference rowValue = new TableReference(currentTable);

						ParameterExpression item = new ParameterExpression(rowValue, symbol, symbol);

						localProperties.add(item);
					}

				}

			}

		}

		CloneableArrayList<NamedNode> comparands = pivot.getColumn() == PivotType.PIVOT

				? toColumnList(pivot.getChildren()) : null;

		CloneableArrayList<NamedNode> expressions = new CloneableArrayList();

		// Rebuilds the select list without wildcards. PIVOT drops columns named like the pivot
		// children or the pass-through columns; UNPIVOT drops those named like the upper or lower
		// bound.
		for (NamedNode column: sql.getColumns())
		{
			if (!(column instanceof WildcardSelectItem) && !StringUtils2.equalsIgnoreCase(column.getName(), "*"))
			{
				if (comparands != null)
				{
					boolean located = false;

					for (NamedNode element: comparands)
					{
						if (sameColumn(column, element))
						{
							located = true;

							break;
						}

					}

					for (NamedNode element: localProperties)
					{
						if (sameColumn(column, element))
						{
							located = true;

							break;
						}

					}

					if (!located)
					{
						expressions.add(column);
					}

				} else
				{
					if (!sameColumn(column, pivot.getUpperBound()) && !sameColumn(column, pivot.getLowerBound()))
					{
						expressions.add(column);
					}

				}

			}

		}

		// The reverse loop with insert-at-front keeps the original order: pass-through [a, b]
		// before [x, y] gives [a, b, x, y].
		for (int depth = localProperties.size() - 1; depth >= 0; depth--)
		{
			expressions.add(0, localProperties.get(depth));
		}

		sql.setColumns(expressions);

		// Copies the table reference but passes null as the last argument, so the nested reads do
		// not carry the pivot settings again.
		TableReference source = new TableReference(table.getCatalog(), table.getSchema(),

				table.getTable(), currentTable, table.getCondition(), table.getParent(),

				table.getNested(), table.getSource(), table.getTypeInfo(), null);

		NamedNode currentColumn;

		if (pivot.getColumn() == PivotType.PIVOT)
		{
			CloneableArrayList<NamedNode> internalProperties = new CloneableArrayList();

			CloneableArrayList<NamedNode> externalProperties = new CloneableArrayList();

			// Skips the last expression. The inner list keeps the original order and the outer
			// list is reversed, so [a, b, c, agg] gives inner [a, b, c] and outer [c, b, a].
			for (int depth = expressions.size() - 2; depth >= 0; depth--)
			{
				currentColumn = expressions.get(depth);

				internalProperties.add(0, currentColumn);

				externalProperties.add(currentColumn);
			}

			externalProperties.add(pivot.getUpperBound());

			internalProperties.add(pivot.getUpperBound());

			internalProperties.add(pivot.getLowerBound());

			// The inner select reads the grouping columns, the upper bound and the aggregate from
			// the bare source.
			SelectQuery sub = new SelectQuery(sql.getContext());

			sub.setColumns(internalProperties);

			sub.setSource(source);

			sub.setSelectItems((CloneableArrayList) externalProperties, false);

			source = new TableReference(sub, currentTable);

			CloneableArrayList<NamedNode> expr2 = new CloneableArrayList();

			CloneableArrayList<NamedNode> expressions2 = new CloneableArrayList();

			for (int depth = 0; depth < expressions.size() - 1; depth++)
			{
				// Each clone is shared by the outer select's column list and its select items.
				currentColumn = (NamedNode) expressions.get(depth).clone();

				expr2.add(currentColumn);

				expressions2.add(currentColumn);
			}

			String col2 = "_@@@PIVOT_AGGREGATION@@@_";

			String alias2 = "_@@@PIVOT_AGGREGATION@@@_";

			// COUNT gets a separate marker alias.
			if (StringUtils2.equalsIgnoreCase(pivot.getLowerBound().getName(), AggregateFunction.COUNT_NAME))
			{
				alias2 = "_@@@PIVOT_COUNT_AGGREGATION@@@_";
			}

			CloneableArrayList rowValCollection = new CloneableArrayList();

			String alias = pivot.getLowerBound().getAlias();

			rowValCollection.add(pivot.getUpperBound());

			rowValCollection.add(new ParameterExpression(alias));

			FunctionExpression funcCallItem = new FunctionExpression(RowValue2.ROWVALUE, rowValCollection);

			CloneableArrayList collection = new CloneableArrayList();

			collection.add(funcCallItem);

			expr2.add(new FunctionExpression(col2, alias2, collection));

			// The outer select keeps the grouping columns and wraps a row value of the upper bound
			// and the aggregate's alias in the marker function.
			SelectQuery sub2 = new SelectQuery(sql.getContext());

			sub2.setColumns(expr2);

			sub2.setSource(source);

			sub2.setSelectItems((CloneableArrayList) expressions2, false); ParseContext arg1 = new ParseContext(sub2, false, true);

			source = new TableReference(arg1, currentTable);

			// The last expression must be a function call; its first argument is redirected to the
			// aggregation alias.
			FunctionExpression tagValue = (FunctionExpression) expressions.get(expressions.size() - 1);

			tagValue.getArgs().set(0, new ParameterExpression(alias2));
		}

		sql.setSource(source); ParseContext arg00 = new ParseContext((SelectQuery) sql, false, true);

		return arg00;
	}

	/**
	 * Keeps only the named entries, in order.
	 */
	private CloneableArrayList<NamedNode> toColumnList(AbstractTaggedValue[] expressions)
	{
		CloneableArrayList<NamedNode> properties = new CloneableArrayList();

		for (int depth = 0; depth < expressions.length; depth++)
		{
			AbstractTaggedValue column = expressions[depth];

			if (column instanceof NamedNode)
			{
				properties.add((NamedNode) column);
			}

		}

		return properties;
	}

	/**
	 * Recursively gathers the parameter arguments of an aggregate call into fc, creating fc on
	 * first use. Example: SUM(price) gives [price]. A nested function that isAggregateFunction
	 * rejects leads to the exception below.
	 */
	private CloneableArrayList<NamedNode> collectAggregateColumns(NamedNode function, CloneableArrayList<NamedNode> fc) throws Exception
	{
		String functionName = function.getName();

		if (function instanceof FunctionExpression && ColumnResolver.isAggregateFunction(functionName))
		{
			if (fc == null)
			{
				fc = new CloneableArrayList();
			}

			FunctionExpression call = (FunctionExpression) function;

			for (AbstractTaggedValue element: call.getArgs())
			{
				if (element instanceof ParameterExpression)
				{
					ParameterExpression column = (ParameterExpression) element;

					fc.add(column);
				} else if (element instanceof FunctionExpression)
				{
					FunctionExpression column2 = (FunctionExpression) element;

					fc = collectAggregateColumns(column2, fc);
				}

			}

			return fc;
		}

		throw new Exception("Incorrect column " + functionName + ". Aggregate function expected.");
	}

	/**
	 * Two nodes count as the same column when their names match without regard to case.
	 */
	private boolean sameColumn(NamedNode column1, NamedNode column2)
	{
		return StringUtils2.equalsIgnoreCase(column1.getName(), column2.getName());
	}
}
