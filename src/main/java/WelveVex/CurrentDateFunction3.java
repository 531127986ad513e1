/*
 * Matches calls named CURDATE and rewrites a call with no arguments into a CURRENT_DATE
 * function-like node based on the original; calls that have arguments come back unchanged.
 */
package WelveVex;

class CurrentDateFunction3 extends ExpressionFactory implements RowFilter {

    private static final String FUNCTION_NAME = "CURDATE";

	@Override
	public AbstractTaggedValue rewrite(NamedNode original) throws Exception {
	    CloneableArrayList<AbstractTaggedValue> args = 
	        ((FunctionExpression)original).getArgs();
	    
	    if(args.size() == 0)
            return newFunctionLike("CURRENT_DATE", args,
	            (FunctionExpression)original);

		return original;
	}

	@Override
	public boolean matches(NamedNode original) {
        return isNamedFunction(FUNCTION_NAME, original);
	}
}
