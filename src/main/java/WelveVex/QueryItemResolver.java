/*
 * Exposes parts of the current parsed statement as text under fixed names. findEntries turns a
 * name into a one-element Vector, or wraps any failure in a DatabaseException tagged ADOQueryItem.
 * resolve compares the name, ignoring case, with the key constants and renders the matching part
 * of the statement tree with a fresh default QueryBuilder. A name that matches nothing, or whose
 * statement type lacks that part, yields an empty string.
 */
package WelveVex;

import java.util.Vector;

/**
 * Gives access to parts of the parsed query by name.
 */
public class QueryItemResolver implements ResourceLookup {

	/**
	 * Keys are compared ignoring case, so "query" and "QUERY" both select Query.
	 */
	private static String queryKey = "Query";
	private static String selectColumnsKey = "SelectColumns";
	private static String tableKey = "Table";
	private static String isJoinKey = "Isjoin";
	private static String joinTableKey = "Jointable";
	private static String criteriaKey = "Criteria";
	private static String resolvedCriteriaKey = "ResolvedCriteria";
	private static String orderByKey = "Orderby";
	private static String groupByKey = "Groupby";
	private static String limitKey = "Limit";
	private static String offsetKey = "Offset";
	private static String insertSelectKey = "Insertselect";
	private static String updateSelectKey = "Updateselect";
	private static String upsertSelectKey = "Upsertselect";
	private static String deleteSelectKey = "Deleteselect";
	private static String bulkOperationColumnsKey = "Bulkoperationcolumns";
	private static String tempTableColumnsKey = "Temptablecolumns";
	private static String nullUpdatesKey = "Nullupdates";
	private static String isSchemaOnlyKey = "Isschemaonly";
	
	private ParsedStatement queryProvider;
	private ParamList formatter;
	/**
	 * mode is only compared with 2, to answer Isschemaonly.
	 */
	private int mode;
	
	public QueryItemResolver(ParsedStatement queryProvider, ParamList formatter, int mode) {
		this.queryProvider = queryProvider;
		this.formatter = formatter;
		this.mode = mode;
	}
	
	@Override
	public Vector findEntries(String name) throws DatabaseException {
		try {
	        String result = resolve(name);
	        // A null from a builder call gives a null result instead of a Vector holding null.
	        if(null == result) return null;
	        Vector<String> ret = new Vector<String>();
	        ret.add(result);
	        return ret;
		} catch (Exception e) {
			// The message comes from messageOf on the caught exception, which is kept as the
			// cause.
			throw new DatabaseException("ADOQueryItem", ErrorCodeException.messageOf(e), e);
		}
	}

	@Override
	public String findValue(String occurrence, String name) throws DatabaseException {
		// Ignores both arguments and returns an empty string.
		return "";
	}

	@Override
	public String[] listNames() {
		return new String[] 
		                  { 
				queryKey,
				selectColumnsKey,
				tableKey,
				isJoinKey,
				joinTableKey,
				criteriaKey,
				orderByKey,
				groupByKey,
				limitKey,
				offsetKey,
				insertSelectKey,
				updateSelectKey,
				upsertSelectKey,
				deleteSelectKey,
				bulkOperationColumnsKey,
				tempTableColumnsKey,
				nullUpdatesKey,
				isSchemaOnlyKey
		                  };
	}

	@Override
	public String getKind() {
		return "_query";
	}
	
	private String resolve(String name) throws Exception {
        // The builders are created on every lookup, so no formatting state carries over between
        // calls.
        QueryBuilder builder = QueryBuilder.createDefault();
        // second builder that resolves values in the criteria
        QueryBuilder resolvingBuilder = builder.copy();
        // The copy gets a new quoter marked resolved, and only the ResolvedCriteria branch uses
        // that copy.
        IdentifierQuoter quoter = resolvingBuilder.getQuoter().createGenerator();
        quoter.setResolved(true);
        resolvingBuilder.setQuoter(quoter);
        StatementNode root = queryProvider.getNode();

		// A null root makes every name, even Query and Isschemaonly, resolve to an empty string.
		if (null != root) {
			if(StringUtils2.equalsIgnoreCase(queryKey, name)) {
				if(null != queryProvider) {
					return queryProvider.getSql();
				}
			} else if(StringUtils2.equalsIgnoreCase(selectColumnsKey, name)) {
				return builder.formatColumns(root.getColumns());
			} else if(StringUtils2.equalsIgnoreCase(tableKey, name)) {
				return builder.formatTable(root.getFirstTable());
			} else if(StringUtils2.equalsIgnoreCase(isJoinKey, name)) {
				// The answer depends only on whether the first table has a condition.
				return root.getFirstTable().hasCondition() ? "True" : "False";
			} else if(StringUtils2.equalsIgnoreCase(joinTableKey, name)) {
				TableReference ti = root.getFirstTable();
				// Both a condition and a join must be present; otherwise the branch falls through
				// to the empty string.
				if(ti.hasCondition() && ti.getJoin() != null)
					return builder.formatTable(ti.getJoin().getTable());
			} else if(StringUtils2.equalsIgnoreCase(criteriaKey, name)) {
				return builder.formatCriteria(root.getCriteria());
			} else if (StringUtils2.equalsIgnoreCase(resolvedCriteriaKey, name)) {
				return resolvingBuilder.formatCriteria(root.getCriteria());
			} else if(StringUtils2.equalsIgnoreCase(orderByKey, name)) {
				// Order by and group by apply only to SelectQuery roots.
				if(root instanceof SelectQuery)
					return builder.formatOrderBy(((SelectQuery)root).getOrderBy());
			} else if(StringUtils2.equalsIgnoreCase(groupByKey, name)) {
				if(root instanceof SelectQuery)
					return builder.formatGroupBy(((SelectQuery)root).getGroupBy());
			} else if(StringUtils2.equalsIgnoreCase(limitKey, name)) {
				// Limit and offset apply to any Query root and are rendered as values.
				if (root instanceof Query)
					return builder.formatValue(((Query)root).getLimit());
			} else if(StringUtils2.equalsIgnoreCase(offsetKey, name)) {
				if (root instanceof Query)
					return builder.formatValue(((Query)root).getOffset());
			} else if(StringUtils2.equalsIgnoreCase(insertSelectKey, name)) {
				// The select-style keys render the whole statement, and only when that statement
				// has its select part (or, for deletes, a table).
				if (root instanceof InsertStatement2 && ((InsertStatement2) root).getSelect() != null)
					return builder.formatStatement(root);
			} else if(StringUtils2.equalsIgnoreCase(updateSelectKey, name)) {
				if (root instanceof UpdateStatement2 && ((UpdateStatement2) root).getSelectQuery() != null)
					return builder.formatStatement(root);
			} else if(StringUtils2.equalsIgnoreCase(upsertSelectKey, name)) {
				if (root instanceof UpsertCommand && ((UpsertCommand) root).getSelect() != null)
					return builder.formatStatement(root);
			} else if(StringUtils2.equalsIgnoreCase(deleteSelectKey, name)) {
				if (root instanceof DeleteStatement && ((DeleteStatement) root).getTable() != null)
					return builder.formatStatement(root);
			} else if(StringUtils2.equalsIgnoreCase(bulkOperationColumnsKey, name)) {
				// The statement's own columns are returned, except for deletes, which use the
				// target table's columns.
				if (root instanceof InsertStatement2 && ((InsertStatement2) root).getSelect() != null)
					return builder.formatColumns(root.getColumns());
				else  if (root instanceof UpdateStatement2 && ((UpdateStatement2) root).getSelectQuery() != null)
					return builder.formatColumns(root.getColumns());
				else  if (root instanceof UpsertCommand && ((UpsertCommand) root).getSelect() != null)
					return builder.formatColumns(root.getColumns());
				else  if (root instanceof DeleteStatement && ((DeleteStatement) root).getTable() != null)
					return builder.formatColumns(((DeleteStatement) root).getTable().getColumns());
			} else if(StringUtils2.equalsIgnoreCase(tempTableColumnsKey, name)) {
				// The columns come from the inner select, or from the table for deletes, not from
				// the outer statement.
				if (root instanceof InsertStatement2 && ((InsertStatement2) root).getSelect() != null)
					return builder.formatColumns(((InsertStatement2) root).getSelect().getColumns());
				else if (root instanceof DeleteStatement && ((DeleteStatement) root).getTable() != null)
					return builder.formatColumns(((DeleteStatement) root).getTable().getColumns());
				else if (root instanceof UpdateStatement2 && ((UpdateStatement2) root).getSelectQuery() != null)
					return builder.formatColumns(((UpdateStatement2) root).getSelectQuery().getColumns());
				else if (root instanceof UpsertCommand && ((UpsertCommand) root).getSelect() != null)
					return builder.formatColumns(((UpsertCommand) root).getSelect().getColumns());
			} else if(StringUtils2.equalsIgnoreCase(nullUpdatesKey, name)) {
				// Null updates are computed by a separate SqlQueryBuilder on the root.
				return new SqlQueryBuilder().getNullUpdates(root);
			} else if(StringUtils2.equalsIgnoreCase(isSchemaOnlyKey, name)) {
				// Mode 2 is the only value that reports True.
				return (mode == 2) ? "True" : "False";
			}
		}

		// Reached for unknown names and for known names whose condition failed.
		return "";
	}
}
