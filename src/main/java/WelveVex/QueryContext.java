package WelveVex;

/**
 * Where in a query a rewriter stands when it hands a node to a context-aware rule: the clause
 * being walked.
 */
final class QueryContext {
	/**
	 * The clause the node belongs to; NONE outside every clause.
	 */
	public QueryClause clauseType = QueryClause.NONE;
}
