package WelveVex;

//-----------------------------------------------------------------------------------
// LengthFunctionRewriter
//-----------------------------------------------------------------------------------
/**
 * Rewrites LENGTH(x) as CHAR_LENGTH(RTRIM(x)).
 */
class LengthFunctionRewriter extends ExpressionFactory implements RowFilter {

	/** The Constant LENGTH_NAME. */
	private static final String LENGTH_NAME = "LENGTH";
	
	/**
	 * Rewrite length.
	 *
	 * @param tv
	 *            the node
	 * @return the rewritten value, or the node itself
	 * @throws Exception
	 *             on failure
	 */
	@Override
	public AbstractTaggedValue rewriteLength(NamedNode tv) throws Exception {
		CloneableArrayList args = ((FunctionExpression)tv).getArgs();
		// Only a one-argument LENGTH is rewritten; any other argument count returns the node
		// unchanged.
		if(args.size() == 1) {
			// The argument list itself is passed to RTRIM, not a copy.
			FunctionExpression trim = new FunctionExpression("RTRIM", args);
			CloneableArrayList tmp = new CloneableArrayList(1);
			tmp.add(trim);
			
			return newFunctionLike("CHAR_LENGTH", tmp,(FunctionExpression)tv);
		}
		else {
			return tv;
		}
	}
	
	@Override
	public boolean isLengthFunction(NamedNode tv) {
		return isNamedFunction(LENGTH_NAME, tv);
	}
}
