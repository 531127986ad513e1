/*
 * Detects calls named CHARACTER_LENGTH and rewrites each one-argument call into a CHAR_LENGTH call
 * over the same arguments.
 */
package WelveVex;

/**
 * 
 * Rewrites CHARACTER_LENGTH with a single argument to CHAR_LENGTH
 * 
 *
 */
class CharLengthRewriter extends ExpressionFactory implements RowFilter  {
	private final static String lengthFunctionName = "CHARACTER_LENGTH";

	@Override
	public AbstractTaggedValue rewriteCharLength(NamedNode node) throws Exception {
		FunctionExpression fe = (FunctionExpression)node;
		CloneableArrayList fArgs = fe.getArgs();
        // Calls with zero or several arguments are returned unchanged as the original node.
        if (fArgs.size() == 1) {
            return newFunctionLike("CHAR_LENGTH",fArgs, fe);
        }
		return node;
	}

	@Override
	public boolean matchesCharacterLength(NamedNode node) {
		return isNamedFunction(lengthFunctionName,node);
	}
}
