package WelveVex;

import java.util.List;

final class ExpandAsteriskTask extends QueryRewriter2
{
	private List<Exception> errors = null;

	public ExpandAsteriskTask(Options options, List<Exception> errors)
	{
		super(PropertyKey.ExpandAsterisk, options);
		this.errors = errors;
	}

	/**
	 * Rewrites the column set with wildcard expansion; strict column checking is on and problems
	 * are added to the shared errors list.
	 */
	@Override
	protected void process(ColumnInfoSet columnInfoSet)
	{
		boolean allowStrictColumnCheck = true;
		WildcardColumnExpander expander = new WildcardColumnExpander(null, errors, allowStrictColumnCheck);
		SubqueryRewriter qr = new SubqueryRewriter(expander, errors);
		qr.rewrite((Query)columnInfoSet, options);
	}

	/**
	 * Only runs when the configured option matches this set.
	 */
	@Override
	protected boolean accepts(ColumnInfoSet columnInfoSet)
	{
		return matches(columnInfoSet);
	}
}
