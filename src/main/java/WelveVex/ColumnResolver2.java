/*
 * Qualifies each unqualified column reference in a select query with the alias of the one source
 * table that supplies it, and handles set-operation branches and derived tables by recursing.
 * visit first lets ErrorCollectingVisitor3 walk the node, then collects the query's source tables.
 * It then resolves the select list, join conditions, where, group-by, having and order-by in that
 * order, switching the scope of one shared ColumnResolveVisitor before each part. The resolver
 * keeps only the first ambiguous or unknown column it meets, and visit throws it at the end unless
 * the query has no first table.
 */
package WelveVex;

import java.util.List;

final class ColumnResolver2 extends ChainedVisitor
{
	/**
	 * Passed to ColumnCollector3.collect both for a query's own sources and for the tables beneath
	 * a derived table.
	 */
	private static final QueryNodeFilter TABLE_FILTER = new QueryNodeFilter(true);

	public ColumnResolver2(ChainedVisitor parent, List<Exception> list)
	{
		super(parent, list);
	}

	/**
	 * Runs visit on a throwaway SelectQuery with an empty select list whose first table is the
	 * derived table's parent. If that run replaced the parent, it returns a new TableReference
	 * that keeps this table's name, alias and join condition but points at the expanded parent.
	 * Otherwise it returns the argument itself, so callers can spot a change by identity.
	 */
	private TableReference expandDerived(TableReference table, Criteria criteria) throws Exception
	{
		if(!table.hasParent())
			return table;

		SelectQuery select = new SelectQuery(null);

		select.setTableRefs(new CloneableArrayList<NamedNode>());
		select.setFirstTable(table.getParent());
		visit(select, criteria);

		TableReference expanded = select.getFirstTable();
		if(expanded != table.getParent())
			return new TableReference(null, null, table.getTable(), table.getAlias(), table.getCondition(), expanded, null, null, null, null);

		return table;
	}

	@Override
	public void visit(StatementNode node, Criteria criteria) throws Exception
	{
		// Only Query nodes are processed; anything else passes through unchanged.
		if(!(node instanceof Query))
			return;

		// Each side of a CompositeSource is resolved on its own, against its own tables.
		if(node instanceof CompositeSource)
		{
			visit(((CompositeSource)node).getLeft(), criteria);
			visit(((CompositeSource)node).getRight(), criteria);
		}
		else
		{
			node.visit(new ErrorCollectingVisitor3(this, errors, criteria));

			// With no source table there is nothing to qualify against, so the query is left as
			// the earlier visitor left it.
			CloneableArrayList<TableReference> sources = ColumnCollector3.collect(node, TABLE_FILTER);
			if(sources.size() == 0)
				return;

			// The cast assumes every non-composite Query that reaches this point is a SelectQuery.
			SelectQuery select = (SelectQuery) node;
			CloneableArrayList<NamedNode> tableRefs = select.getTableRefs();
			CloneableArrayList<NamedNode> aliased = new CloneableArrayList<NamedNode>();

			ColumnResolveVisitor resolver = new ColumnResolveVisitor();
			resolver.setScope(QueryClause.COLUMNS);
			resolver.setMetadata(criteria);
			resolver.setSources(sources);

			// count follows the list's length while wildcard expansion inserts and removes
			// entries, so i moves from one original item to the next.
			int count = select.getTableRefs().size();
			int i = 0;
			while(i < count)
			{
				NamedNode item = tableRefs.get(i);

				// Aliased items are gathered before the namespace check, so qualified items count
				// too; later clauses use this list to recognise select aliases.
				if(item.hasAlias())
					aliased.add(item);

				// Items that already have a namespace need no resolution.
				if(item.getNamespace() != null)
				{
					i++;
					continue;
				}

				if(item instanceof WildcardSelectItem)
				{
					// A wildcard is expanded into one wildcard per source table
					for(int j = 0; j < sources.size(); j++)
					{
						TableReference source = sources.get(j);
						TableReference reference = new TableReference(source.getAlias());
						tableRefs.add(i + j, new WildcardSelectItem(reference));
					}
					// Example: the list [*, a] with sources t1 and t2 becomes [t1.*, t2.*, *, a]
					// after the inserts. The remove drops the original * to give [t1.*, t2.*, a],
					// count goes from 2 to 3, and i jumps to 2, the index of a.
					int added = sources.size();
					tableRefs.remove(i + added);
					count--;
					i += added;
					count += added;
				}
				else
				{
					// Otherwise it is a named column to be resolved
					NamedNode resolved = (NamedNode) ExpressionUtils.transform(item, null, resolver);

					// The transform returns the same object when nothing matched, so the list is
					// written only when something changed.
					if(item != resolved)
						tableRefs.set(i, resolved);
					i++;
				}
			}
			// Set only once the select list is finished: the COLUMNS scope ignores it, while later
			// scopes use it to leave select aliases alone.
			resolver.setColumns(aliased);
			select.setTableRefs(tableRefs);
			TableReference first = select.getFirstTable();

			// Derived tables are expanded before their join conditions are resolved.
			if(first.hasParent())
				first = expandDerived(first, criteria);
			TableReference joined;
			// Walks the join chain hanging off the first table; each step continues from the table
			// just joined, which may be the expanded copy.
			for(JoinSpec join = first.getCondition(); join != null; join = joined.getCondition())
			{
				joined = join.getTable();
				if(joined.hasParent())
					joined = expandDerived(joined, criteria);
				AbstractExpression condition = (AbstractExpression) ExpressionUtils.transform(join.getCondition(), null, resolver);

				// A changed condition or table is put into the chain through replaceJoinCondition,
				// and its result becomes the first table used from then on.
				if(condition != join.getCondition() || joined != join.getTable())
				{
					JoinSpec replacement = new JoinSpec(join.getJoinType(), joined, condition, join.isNatural(), join.isOuter());
					first = ExpressionUtils.replaceJoinCondition(first, join, replacement);
				}
			}
			if(first != select.getFirstTable())
				select.setFirstTable(first);

			// Each remaining clause is transformed under its own scope, so matches can treat
			// select aliases differently from plain columns.
			if(select.getWhereClause() != null)
			{
				resolver.setScope(QueryClause.CRITERIA);
				select.setWhereClause((AbstractExpression) ExpressionUtils.transform(select.getWhereClause(), null, resolver));
			}

			CloneableArrayList<AbstractTaggedValue> groupBy = select.getGroupBy();
			if(groupBy != null && groupBy.size() > 0)
			{
				resolver.setScope(QueryClause.GROUPBY);
				for(int j = 0; j < groupBy.size(); j++)
				{
					AbstractTaggedValue value = groupBy.get(j);
					AbstractTaggedValue transformed = ExpressionUtils.transform(value, null, resolver);

					if(value != transformed)
						groupBy.set(j, transformed);
				}
				// The group-by list, updated in place, is stored back through setSelectItems with
				// the query's current distinct flag.
				select.setSelectItems(groupBy, select.isDistinct());
			}

			if(select.getHavingClause() != null)
			{
				resolver.setScope(QueryClause.HAVING);
				select.setHavingClause((AbstractExpression) ExpressionUtils.transform(select.getHavingClause(), null, resolver));
			}

			CloneableArrayList<ExpressionRef> orderBy = select.getOrderByItems();
			if(orderBy != null && orderBy.size() > 0)
			{
				resolver.setScope(QueryClause.ORDERBY);
				for(int j = 0; j < orderBy.size(); j++)
				{
					ExpressionRef ref = orderBy.get(j);
					AbstractTaggedValue value = ref.getExpression();
					AbstractTaggedValue transformed = ExpressionUtils.transform(value, null, resolver);
					// An order-by entry is rebuilt only when its expression changed, and it keeps
					// its meta, outer and negated flags.
					if(value != transformed)
						orderBy.set(j, new ExpressionRef(transformed, ref.getMeta(), ref.isOuter(), ref.isNegated()));
				}
				select.setOrderByItems(orderBy);
			}

			// A select without a table returns quietly without raising the collected resolution
			// error.
			if(select.getFirstTable() == null)
				return;

			// Thrown only after every clause has been transformed; references met after the first
			// error are left unqualified.
			Exception error = resolver.getError();
			if(error != null)
				throw error;
		}
	}

	/**
	 * Rewrite rule for ExpressionUtils.transform: matches picks the values to rewrite and rewrite
	 * qualifies them. visit sets the scope, sources, aliased select items and metadata before each
	 * pass.
	 */
	class ColumnResolveVisitor implements NodeRule
	{
		private CloneableArrayList<TableReference> sources;
		private CloneableArrayList<NamedNode> columns;
		private Criteria metadata;
		private QueryClause scope = QueryClause.COLUMNS;
		/**
		 * Holds only the first error; once it is set, rewrite returns every later value unchanged.
		 */
		private Exception error = null;

		public void setScope(QueryClause clause)
		{
			scope = clause;
		}

		public void setMetadata(Criteria criteria)
		{
			metadata = criteria;
		}

		public void setSources(CloneableArrayList<TableReference> tables)
		{
			sources = tables;
		}

		public void setColumns(CloneableArrayList<NamedNode> aliased)
		{
			columns = aliased;
		}

		@Override
		public boolean matches(AbstractTaggedValue value, AbstractTaggedValue parent)
		{
			// A wildcard that has a parent is never matched.
			if(value instanceof WildcardSelectItem && parent != null)
				return false;

			if(!(value instanceof ParameterExpression))
				return false;

			ParameterExpression column = (ParameterExpression) value;
			if(column.getNamespace() != null)
				return false;
			if(scope == QueryClause.COLUMNS || scope == QueryClause.CRITERIA)
			{
				// Column names in SELECT clause and criteria must either exist or they are an error.
				return true;
			}
			// With no aliased select items there is no name to exclude, so every unqualified
			// column matches.
			if(columns == null || columns.size() == 0)
				return true;

			// Identifiers in any other clause that match a column name in the SELECT clause are not columns
			for(NamedNode item : columns)
			{
				// The comparison ignores case: if a select item is aliased Total, an ORDER BY
				// total is not rewritten.
				if(StringUtils2.sameIgnoreCase(item.getAlias(), column.getName()))
					return false;
			}
			return true;
		}

		@Override
		public AbstractTaggedValue rewrite(AbstractTaggedValue value, AbstractTaggedValue parent)
		{
			ParameterExpression column = (ParameterExpression) value;
			CloneableArrayList<TableReference> found = new CloneableArrayList<TableReference>();

			for(int i = 0; sources != null && i < sources.size(); i++)
			{
				TableReference table = findColumn(sources.get(i), column, metadata);
				if(table != null)
					found.add(table);
			}

			// A name found in more than one source is ambiguous, and a name found in none is
			// unknown; both record only the first error. Exactly one hit with no earlier error
			// qualifies the column with that source's alias.
			if(found.size() > 1)
			{
				if(error == null)
					error = ErrorFactory.formatError("Column Ambiguous Exception", "Column '{0}' is ambiguous.", new Object[] { column.getName() });
			}
			else if(found.size() == 0 && error == null)
				error = ErrorFactory.formatError("Column Ambiguous Exception", "Unknown column '{0}'.", new Object[] { column.getName() });

			if(error != null)
				return value;

			return rebuildColumn(column, found.get(0));
		}

		/**
		 * Returns the source itself, not an inner table, when the column can be seen through it,
		 * and otherwise returns null. A nested select matches through a wildcard or a matching
		 * item alias, a derived table through a recursive search of the tables under its parent,
		 * and a simple table through the column metadata from criteria.
		 */
		private TableReference findColumn(TableReference source, ParameterExpression column, Criteria criteria)
		{
			TableReference result = null;
			if(source.hasNested())
			{
				for(NamedNode item : source.getNested().getTableRefs())
				{
					if(item instanceof WildcardSelectItem)
					{
						result = source;
						break;
					}
					if(StringUtils2.sameIgnoreCase(item.getAlias(), column.getName()))
					{
						result = source;
						break;
					}
				}
			}
			else if(source.hasParent())
			{
				SelectQuery select = new SelectQuery(null);
				select.setTableRefs(new CloneableArrayList<NamedNode>());
				select.setFirstTable(source.getParent());

				CloneableArrayList<TableReference> derived = null;
				try
				{
					derived = ColumnCollector3.collect(select, TABLE_FILTER);
				}
				catch(Exception e)
				{
					// Checked exceptions are wrapped because rewrite declares none.
					throw new RuntimeException(e);
				}

				for(TableReference table : derived)
				{
					if(null != findColumn(table, column, criteria))
					{
						result = source;
						break;
					}
				}
			}
			else if(source.isSimple() && criteria != null)
			{
				// Only simple tables with non-null criteria reach this branch; a simple table with
				// null criteria contributes no match.
				ColumnInfo2[] infos = null;
				try
				{
					infos = criteria.getColumnInfos(source.getCatalog(), source.getSchema(), source.getTable());
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}

				for(ColumnInfo2 info : infos)
				{
					if(StringUtils2.sameIgnoreCase(info.getName(), column.getName()))
					{
						result = source;
						break;
					}
				}
			}
			return result;
		}

		/**
		 * Builds a new column qualified only by the table's alias, keeping the column's name and
		 * any alias.
		 */
		private ParameterExpression rebuildColumn(ParameterExpression column, TableReference table)
		{
			if(column.hasAlias())
			{
				return new ParameterExpression(new TableReference(table.getAlias()), column.getName(), column.getAlias());
			}
			return new ParameterExpression(new TableReference(table.getAlias()), column.getName());
		}

		public Exception getError()
		{
			return error;
		}
	}
}
