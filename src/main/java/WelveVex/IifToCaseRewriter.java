/*
 * Rewrites a three-argument IIF call into a CASE function call, keeping any alias; matches accepts
 * only FunctionExpression nodes named IIF in any letter case with exactly three arguments.
 */
package WelveVex;

final class IifToCaseRewriter implements RowFilter {
	private static final String FUNCTION_NAME = "IIF";

	@Override
	public AbstractTaggedValue rewrite(NamedNode node) throws Exception {
		if (!StringUtils2.equalsIgnoreCase(FUNCTION_NAME, node.getName()))
			return node;
		FunctionExpression expression = (FunctionExpression) node;
		// rewrite checks only the name, so it relies on matches having passed. For example, IIF(a,
		// b, c) becomes CASE(null, a, b, c).
		CloneableArrayList args = new CloneableArrayList();
		args.add(null);
		args.add(expression.getArgs().get(0));
		args.add(expression.getArgs().get(1));
		args.add(expression.getArgs().get(2));
		if (node.hasAlias())
			return new FunctionExpression("CASE", expression.getAlias(), args);
		return new FunctionExpression("CASE", args);
		
	}


	@Override
	public boolean matches(NamedNode node) {
		if (!(node instanceof FunctionExpression))
			return false;

		FunctionExpression expression = (FunctionExpression) node;
		return StringUtils2.equalsIgnoreCase(FUNCTION_NAME, expression.getName()) && 3 == expression.getArgs().size();
	}

}
