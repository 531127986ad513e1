/*
 * Rewrites a call to TRUNCATE, whose name is matched without regard to case, into a TRUNC call
 * with the same arguments, keeping any alias.
 */
package WelveVex;

final class TruncateFunction2 implements RowFilter
{
	// Name of expression to watch
	private static final String NAME = "TRUNCATE"; //$NON-NLS-1$
        
       @Override
        public AbstractTaggedValue build ( NamedNode original) throws Exception
        {
            // The cast relies on matches having accepted the node, since matches admits only
            // FunctionExpression nodes.
            FunctionExpression input = (FunctionExpression) original;
            if ( input.hasAlias ())
                return new FunctionExpression( 
                        "TRUNC", 
                        input.getAlias (), input.getArgs ());
            return new FunctionExpression( 
                    "TRUNC", 
                    input.getArgs () );
        }

	@Override
	public boolean matches(NamedNode expression)
	{
		if (!(expression instanceof FunctionExpression))
			return false;

		FunctionExpression function = (FunctionExpression) expression;
		return StringUtils2.equalsIgnoreCase(NAME,function.getName());
	}
}
