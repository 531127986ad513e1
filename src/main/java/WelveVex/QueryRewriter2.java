package WelveVex;

/**
 * A normalization step of QueryNormalizer: the kind of rewrite it stands for and the metadata its
 * rewriters look up. apply hands a node to the step when the step accepts it; a step collects its
 * errors instead of throwing them.
 */
abstract class QueryRewriter2
{
	protected final GroupByKind mode;
	protected final Criteria criteria;

	protected QueryRewriter2(GroupByKind mode, Criteria criteria)
	{
		this.mode = mode;
		this.criteria = criteria;
	}

	/**
	 * The name of the step's kind, as the debug output shows it.
	 */
	public String getName()
	{
		return mode.name();
	}

	/**
	 * Rewrites the node in place when the step accepts it.
	 */
	public void apply(ColumnInfoSet node)
	{
		if (node != null && accepts(node))
			visit(node);
	}

	/**
	 * Rewrites one accepted node.
	 */
	protected abstract void visit(ColumnInfoSet node);

	/**
	 * True when the step rewrites this node.
	 */
	protected abstract boolean accepts(ColumnInfoSet node);

	/**
	 * A query, a single SELECT or a set operation, is what most steps rewrite.
	 */
	protected boolean isCandidate(ColumnInfoSet node)
	{
		return node instanceof Query;
	}

	/**
	 * An INSERT, UPDATE or DELETE: a statement that names a table but is not a query.
	 */
	protected boolean isStatementNode(ColumnInfoSet node)
	{
		return node instanceof ModificationStatement || node instanceof UpdateStatement2
				|| node instanceof DeleteStatement;
	}
}
