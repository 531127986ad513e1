/*
 * Rewrites a one-argument MICROSECOND call as EXTRACT(MICROSECOND, arg), keeping any alias, and
 * passes the result to the shared ExtractFunction for its own rewrite. matches decides which
 * expressions qualify.
 */
package WelveVex;

/**
 * This expression rewriter replaces MICROSECOND function with EXTRACT.
 */
final class MicrosecondExtractRewriter implements RowFilter {
	private static final String MICROSECOND_UNIT = "MICROSECOND";

	/**
	 * The same unit argument object is put into every rewritten argument list.
	 */
	private static final ValueExpression microsecondArg = new ValueExpression(
			new Value(ValueType.STRING, MICROSECOND_UNIT));

	private static final ExtractFunction extractFunction = new ExtractFunction();

	/**
	 * Rewrites a qualifying expression into an equivalent expression.
	 */
	@Override
	public AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
		// Relies on matches having returned true, since the cast and get(0) assume a
		// FunctionExpression with an argument.
		FunctionExpression func = (FunctionExpression) expr;
		FunctionExpression newFunc = null;
		CloneableArrayList args = new CloneableArrayList<>();
		args.add(MicrosecondExtractRewriter.microsecondArg);
		args.add(func.getArgs().get(0));
		if (func.hasAlias()) {
			newFunc = new FunctionExpression("EXTRACT", func.getAlias(), args);
		} else {
			newFunc = new FunctionExpression("EXTRACT", args);
		}
		return MicrosecondExtractRewriter.extractFunction.rewrite(newFunc);
	}

	/**
	 * Determines whether a given expression can be rewritten.
	 */
	@Override
	public boolean matches(NamedNode expr) {
		return (expr instanceof FunctionExpression)
				&& StringUtils2.textEquals("MICROSECOND", expr.getName())
				&& ((FunctionExpression) expr).getArgs().size() == 1;
	}
}
