/*
 * Rewrites a query's column list so that function calls the resolver cannot take are replaced by
 * the plain nodes they read. The constructor records the first table and collects the
 * ParameterExpression and LiteralNode table refs as candidates. rewriteList overrides the base
 * visitor's hook and tests every item with isPushable. Items that fail are expanded through
 * collectMatching, which resolves the extracted nodes against those candidates. One ColumnMatcher,
 * re-pointed before every check, handles optional de-duplication, and an expanded item with an
 * alias also sends the query's select and group-by lists through a GroupOrderRewriter.
 */
package WelveVex;

final class ColumnGroupByRewriter extends RewritingVisitor {

	private final FunctionResolver functionResolver;
	private final ParsedStatement query;
	private CloneableArrayList<NamedNode> candidateList;
	private final TableReference currentTable;
	/**
	 * The two-argument constructor sets this to true; when it is false every kept item and every
	 * expanded node is appended, duplicates included.
	 */
	private final boolean skipDuplicateItems;
	/**
	 * One matcher serves every duplicate check: rewriteList sets its current node just before each
	 * ColumnCollector3.collect call, so that node is always the item being tested.
	 */
	private final ColumnMatcher<NamedNode> nullVisitor = new ColumnMatcher<NamedNode>();

	public ColumnGroupByRewriter(FunctionResolver functionResolver, ParsedStatement query, boolean skipDuplicateItems) {
		super();
		this.functionResolver = functionResolver;
		this.query = query;
		this.currentTable = this.query.getNode().getFirstTable();
		this.skipDuplicateItems = skipDuplicateItems;
		this.buildCandidateList();
	}

	public ColumnGroupByRewriter(FunctionResolver functionResolver, ParsedStatement query) {
		this(functionResolver, query, true);
	}

	/**
	 * Keeps only the ParameterExpression and LiteralNode entries of the query's table refs, in
	 * their order; collectMatching resolves extracted nodes against this list, which is empty when
	 * the query has no such refs.
	 */
	private void buildCandidateList() {
		this.candidateList = new CloneableArrayList<NamedNode>();
		for (NamedNode visitor : this.query.getNode().getTableRefs()) {
			if (visitor instanceof ParameterExpression) {
				candidateList.add(visitor);
			}
			else if (visitor instanceof LiteralNode) {
				candidateList.add(visitor);
			}
		}
	}

	/**
	 * Recursive: parameters, literals, values and any unlisted type are pushable, a compound
	 * condition only when every operand is, and a function call only when the resolver accepts it
	 * for currentTable; so a comparison of a column with an unaccepted call gives false.
	 */
	private boolean isPushable(AbstractTaggedValue v, FunctionResolver functionResolver) {
		if (v instanceof ParameterExpression) {
			return true;
		}
		else if (v instanceof LiteralNode) {
			return true;
		}
		else if (v instanceof ValueExpression) {
			return true;
		}
		else if (v instanceof ResolvedTypeRef) {
			ResolvedTypeRef wrapper = (ResolvedTypeRef) v;
			// Precondition: the wrapped child must be a BinaryExpression2, otherwise this cast
			// throws ClassCastException.
			BinaryExpression2 expr = (BinaryExpression2) wrapper.getChild();
			return isPushable(expr.getLeft(), functionResolver) && isPushable(expr.getRight(), functionResolver);
		}
		else if (v instanceof LogicalExpression) {
			LogicalExpression expr = (LogicalExpression) v;
			return isPushable(expr.getLeft(), functionResolver) && isPushable(expr.getRight(), functionResolver);
		}
		else if (v instanceof NotExpression) {
			NotExpression not = (NotExpression) v;
			return isPushable(not.getWrapped(), functionResolver);
		}
		else if (v instanceof ComparisonCondition) {
			ComparisonCondition expr = (ComparisonCondition) v;
			return isPushable(expr.getLeft(), functionResolver) && isPushable(expr.getRight(), functionResolver);
		}
		else if (v instanceof FunctionExpression) {
			FunctionExpression functionCall = (FunctionExpression) v;
			if (functionResolver.accepts(currentTable, functionCall)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return true;
		}
	}

	@Override
	protected <T> CloneableArrayList<T> rewriteList(CloneableArrayList<T> list) throws Exception {
		// Only the columns clause is rewritten, and only when no enclosing clause context is on
		// the stack or the top one is NONE; every other list comes back as the same object.
		if (clauseType != QueryClause.COLUMNS) {
			return list;
		}
		if (contextStack.empty() != true) {
			NodeContextPair current = contextStack.peek();
			if (current.context != QueryClause.NONE) {
				return list;
			}
		}
		CloneableArrayList<T> result = new CloneableArrayList<T>();
		int changed = 0;
		CloneableArrayList<NamedNode> nodes = new CloneableArrayList<NamedNode>();
		for (Object n : list) {
			boolean pushable = false;
			// An item is kept as it is when it is not a function call, when it names a system
			// function, or when it passes isPushable; only unaccepted, non-system function calls
			// reach the expansion branch.
			if (!(n instanceof FunctionExpression)) {
				pushable = true;
			}
			if (!pushable) {
				if (n instanceof FunctionExpression) {
					FunctionExpression functionCall = (FunctionExpression) n;
					if (SystemFunctions.isSystemFunction(functionCall.getName())) {
						pushable = true;
					}
				}
			}
			if (!pushable) {
				if (isPushable((AbstractTaggedValue) n, this.functionResolver)) {
					pushable = true;
				}
			}
			if (pushable) {
				// With skipDuplicateItems true, an item is added only when no equivalent column
				// (same alias, name, schema and catalog) is already in the result.
				if (this.skipDuplicateItems) {
					this.nullVisitor.setCurrent((NamedNode) n);
					nodes.clear();
					ColumnCollector3.collect(result, nodes, nullVisitor);
					if (nodes.size() == 0) {
						result.add((T) n);
					}
				}
				else {
					result.add((T) n);
				}
			}
			else {
				// Expands the call into the nodes it reads: with f unaccepted and b, c plain
				// pushable named nodes, [a, f(b, c)] becomes [a, b, c], each extracted node
				// passing the same duplicate check as kept items.
				CloneableArrayList<NamedNode> items = this.collectMatching((AbstractTaggedValue) n, this.candidateList,
						functionResolver);
				for (NamedNode item : items) {
					if (this.skipDuplicateItems) {
						this.nullVisitor.setCurrent(item);
						nodes.clear();
						ColumnCollector3.collect(result, nodes, nullVisitor);
						if (nodes.size() == 0) {
							result.add((T) item);
						}
					}
					else {
						result.add((T) item);
					}
				}
				if (n instanceof NamedNode) {
					NamedNode alias = (NamedNode) n;
					if (alias.hasAlias()) {
						Query select = (Query) this.currentNode;
						if (select.getSelectItems().size() > 0) {
							// Runs the select items through a GROUPBY GroupOrderRewriter on a
							// scratch SelectQuery whose first table has an empty name and whose
							// only table ref is the aliased item; the list left on the scratch
							// query replaces the real select items, keeping the select modifier.
							GroupOrderRewriter rewriter = new GroupOrderRewriter(null, null, QueryClause.GROUPBY);
							SelectQuery parent = new SelectQuery(null);
							parent.setFirstTable(new TableReference(""));
							CloneableArrayList<NamedNode> list2 = new CloneableArrayList<NamedNode>();
							list2.add((NamedNode) n);
							parent.setTableRefs(list2);
							parent.setSelectItems(select.getSelectItems(), select.getSelectModifier());
							rewriter.visitChained(parent, null);
							((SelectQuery) select).setSelectItems(parent.getSelectItems(), select.getSelectModifier());
						}
						if (select.getGroupByItems().size() > 0) {
							GroupOrderRewriter rewriter = new GroupOrderRewriter(null, null, QueryClause.GROUPBY);
							SelectQuery parent = new SelectQuery(null);
							parent.setFirstTable(new TableReference(""));
							CloneableArrayList<NamedNode> list2 = new CloneableArrayList<NamedNode>();
							list2.add((NamedNode) n);
							parent.setTableRefs(list2);
							parent.setGroupByItems(select.getGroupByItems());
							rewriter.visitChained(parent, null);
							select.setGroupByItems(parent.getGroupByItems());
						}
					}
				}
				changed = 1;
			}
		}
		// When nothing was expanded, the original list object is returned and result is discarded,
		// so duplicates are removed only from a list that also had an expansion.
		if (changed != 0) {
			return result;
		}
		else {
			return list;
		}
	}

	/**
	 * Returns the pushable named nodes inside w in left-to-right order, with nested function
	 * arguments concatenated; list is used only by ExpressionUtil.resolve, and node types not
	 * handled below contribute nothing.
	 */
	private CloneableArrayList<NamedNode> collectMatching(AbstractTaggedValue w, CloneableArrayList<NamedNode> list,
			FunctionResolver functionResolver) throws Exception {
		CloneableArrayList<NamedNode> result = new CloneableArrayList<NamedNode>();
		// A pushable named node stands for itself and is not resolved; because this runs before
		// the ResolvedTypeRef unwrap, a wrapper that is itself a pushable named node is returned
		// whole.
		if (w instanceof NamedNode && this.isPushable(w, functionResolver)) {
			result.add((NamedNode) w);
			return result;
		}
		else if (w instanceof FunctionExpression) {
			FunctionExpression functionCall = (FunctionExpression) w;
			for (Object param : functionCall.getParameters()) {
				CloneableArrayList<NamedNode> subList = collectMatching((AbstractTaggedValue) param, list,
						functionResolver);
				for (NamedNode node : subList) {
					result.add(node);
				}
			}
			return result;
		}

		if (w instanceof ResolvedTypeRef) {
			ResolvedTypeRef wrapper = (ResolvedTypeRef) w;
			w = wrapper.getChild();
		}

		if (w instanceof BinaryExpression2) {
			BinaryExpression2 expr = (BinaryExpression2) w;
			// Nodes from the left operand are added as returned; only those from the right operand
			// go through ExpressionUtil.resolve.
			CloneableArrayList<NamedNode> subList = collectMatching(expr.getLeft(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(node);
			}
			subList = collectMatching(expr.getRight(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(ExpressionUtil.resolve(node, list));
			}
			return result;
		}
		else if (w instanceof ParameterExpression) {
			ParameterExpression item = (ParameterExpression) w;
			NamedNode visitor = ExpressionUtil.resolve(item, list);
			result.add(visitor);
			return result;
		}
		else if (w instanceof ComparisonCondition) {
			ComparisonCondition expr = (ComparisonCondition) w;
			CloneableArrayList<NamedNode> subList = collectMatching(expr.getLeft(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(ExpressionUtil.resolve(node, list));
			}
			subList = collectMatching(expr.getRight(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(ExpressionUtil.resolve(node, list));
			}
			return result;
		}
		else if (w instanceof LogicalExpression) {
			LogicalExpression expr = (LogicalExpression) w;
			CloneableArrayList<NamedNode> subList = collectMatching(expr.getLeft(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(ExpressionUtil.resolve(node, list));
			}
			subList = collectMatching(expr.getRight(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(ExpressionUtil.resolve(node, list));
			}
			return result;
		}
		else if (w instanceof NotExpression) {
			NotExpression expr = (NotExpression) w;
			CloneableArrayList<NamedNode> subList = collectMatching(expr.getWrapped(), list, functionResolver);
			for (NamedNode node : subList) {
				result.add(ExpressionUtil.resolve(node, list));
			}
			return result;
		}
		else {
			return result;
		}
	}

	static class ColumnMatcher<T extends NamedNode> implements KeyedIndexer {

		private NamedNode current;

		public void setCurrent(NamedNode current) {
			this.current = current;
		}

		/**
		 * Returns 0 for a match and -1 otherwise: item must be a ParameterExpression with
		 * current's alias and name, and both namespaces null or both present with equal schema and
		 * catalog; a null namespace never matches a present one.
		 */
		public int matchColumn(T item) {
			if (item == null || current == null) {
				return -1;
			}
			if (!(item instanceof ParameterExpression)) {
				return -1;
			}
			if (!StringUtils2.isEqual(current.getAlias(), item.getAlias())) {
				return -1;
			}
			if (!StringUtils2.isEqual(current.getName(), item.getName())) {
				return -1;
			}
			if (current.getNamespace() == null && item.getNamespace() == null) {
				return 0;
			}
			if (current.getNamespace() != null && item.getNamespace() != null) {
				if (StringUtils2.isEqual(current.getNamespace().getSchemaName(),
						item.getNamespace().getSchemaName())
						&& StringUtils2.isEqual(current.getNamespace().getCatalogName(),
								item.getNamespace().getCatalogName())) {
					return 0;
				}
			}
			return -1;
		}

		@Override
		public int indexOf(Visitor3 object) {
			return matchColumn((T) object);
		}
	}
}
