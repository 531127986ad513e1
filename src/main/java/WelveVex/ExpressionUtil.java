package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the normalization of a statement tree: the rewrite steps that the options turn on, in the
 * order QueryNormalizer gives them. The steps collect their errors instead of throwing; the first
 * one is kept for the caller.
 */
public class ExpressionUtil
{
	/**
	 * When set, QueryNormalizer prints the tree before and after each step.
	 */
	public static boolean debug = false;

	private static final String FATAL_MARKER = "Fatal error on normalization";

	private Exception error;

	/**
	 * Normalizes the node in place with the steps the options turn on and returns it.
	 */
	public StatementNode expand(NormalizationOptionSet options, StatementNode node, Criteria criteria)
	{
		List<Exception> errors = new ArrayList<Exception>();
		new QueryNormalizer(options, criteria, errors).normalize(node);
		this.error = errors.isEmpty() ? null : errors.get(0);
		return node;
	}

	/**
	 * The first error of the last expand, or null.
	 */
	public Exception getError()
	{
		return error;
	}

	/**
	 * A fatal error is a DatabaseException whose SQL state carries the fatal normalization marker;
	 * it stops the chain of rewriters.
	 */
	public static boolean isFatal(Exception e)
	{
		return e instanceof DatabaseException
				&& StringUtils2.containsText(((DatabaseException) e).getSqlState(), FATAL_MARKER);
	}

	/**
	 * The item of the list whose alias is the name of the unqualified node, or the node itself.
	 */
	public static NamedNode resolve(NamedNode node, List<NamedNode> items)
	{
		if (node == null || items == null || node.getNamespace() != null || node.getName() == null)
			return node;
		for (NamedNode item : items)
		{
			if (item != null && item != node && node.getName().equalsIgnoreCase(item.getAlias()))
				return item;
		}
		return node;
	}
}
