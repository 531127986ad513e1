package WelveVex;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * A normalization step of QueryNormalizer: the kind of rewrite it stands for and the metadata its
 * rewriters look up. apply hands a node to the step when the step accepts it; a step collects its
 * errors instead of throwing them.
 */
abstract class NormalizationStep
{
	protected final NormalizationKind mode;
	protected final Criteria criteria;

	protected NormalizationStep(NormalizationKind mode, Criteria criteria)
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
	public void apply(StatementNode node)
	{
		if (node != null && accepts(node))
			visit(node);
	}

	/**
	 * Rewrites one accepted node.
	 */
	protected abstract void visit(StatementNode node);

	/**
	 * True when the step rewrites this node.
	 */
	protected abstract boolean accepts(StatementNode node);

	/**
	 * A query, a single SELECT or a set operation, is what most steps rewrite.
	 */
	protected boolean isCandidate(StatementNode node)
	{
		return node instanceof Query;
	}

	/**
	 * An INSERT, UPDATE or DELETE: a statement that names a table but is not a query.
	 */
	protected boolean isStatementNode(StatementNode node)
	{
		return node instanceof ModificationStatement || node instanceof UpdateStatement2
				|| node instanceof DeleteStatement;
	}

	/**
	 * Hands each select of a query to the action: the query itself, or each select on both sides
	 * of a set operation.
	 */
	protected static void forEachSelect(Query query, Consumer<SelectQuery> action)
	{
		if (query instanceof CompositeSource)
		{
			forEachSelect(((CompositeSource) query).getLeft(), action);
			forEachSelect(((CompositeSource) query).getRight(), action);
		}
		else if (query instanceof SelectQuery)
			action.accept((SelectQuery) query);
	}

	/**
	 * Replaces the WHERE and HAVING conditions of a select, where it has them, by what the rule
	 * makes of them.
	 */
	protected static void rewriteConditions(SelectQuery select, UnaryOperator<AbstractTaggedValue> rule)
	{
		if (select.getWhereClause() != null)
			select.setWhereClause((AbstractExpression) rule.apply(select.getWhereClause()));
		if (select.getHavingClause() != null)
			select.setHavingClause((AbstractExpression) rule.apply(select.getHavingClause()));
	}

	/**
	 * An AND, OR or NOT condition with its operands rewritten by the rule; the same node when no
	 * operand changes, and null for a condition of any other kind.
	 */
	protected static AbstractTaggedValue rewriteOperands(AbstractTaggedValue condition,
			UnaryOperator<AbstractTaggedValue> rule)
	{
		if (condition instanceof LogicalExpression)
		{
			LogicalExpression link = (LogicalExpression) condition;
			AbstractTaggedValue left = rule.apply(link.getLeft());
			AbstractTaggedValue right = rule.apply(link.getRight());
			if (left == link.getLeft() && right == link.getRight())
				return condition;
			return new LogicalExpression(left, link.getOperator(), right);
		}
		if (condition instanceof NotExpression)
		{
			AbstractTaggedValue wrapped = ((NotExpression) condition).getWrapped();
			AbstractTaggedValue newWrapped = rule.apply(wrapped);
			return newWrapped == wrapped ? condition : new NotExpression(newWrapped);
		}
		return null;
	}
}
