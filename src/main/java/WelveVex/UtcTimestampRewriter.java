/*
 * A RowFilter that turns a call to UTC_TIMESTAMP, matched case-insensitively, into SYSUTCDATETIME
 * with the same arguments and alias. matches requires a FunctionExpression with no arguments,
 * while rewrite checks only the name and then casts, so it expects nodes that matches has
 * accepted.
 */
package WelveVex;

final class UtcTimestampRewriter implements RowFilter {
	private static final String FUNCTION_NAME = "UTC_TIMESTAMP";

	@Override
	public AbstractTaggedValue rewrite(NamedNode rector) throws Exception {
		if (!StringUtils2.equalsIgnoreCase(FUNCTION_NAME, rector.getName()))
			return rector;
		FunctionExpression function = (FunctionExpression) rector;
		// The alias is carried over so the output column keeps its name.
		if (rector.hasAlias())
			return new FunctionExpression("SYSUTCDATETIME", function.getAlias(), function.getArgs());
		return new FunctionExpression("SYSUTCDATETIME", function.getArgs());
	}

	@Override
	public boolean matches(NamedNode rector) {
		if (!(rector instanceof FunctionExpression))
			return false;
		FunctionExpression function = (FunctionExpression) rector;
		return StringUtils2.equalsIgnoreCase(FUNCTION_NAME, function.getName()) && 0 == function.getArgs().size();
	}
}
