/*
 * Rewrites a one-argument LENGTH call into an OCTET_LENGTH call on the same arguments.
 * isLengthCall picks out which expressions qualify. translate casts its input to
 * FunctionExpression without checking, so it expects only expressions that isLengthCall accepted.
 */
package WelveVex;

final class LengthFunctionTranslator implements FunctionBuilderFactory {

  private static final String TO_LENGTH = "OCTET_LENGTH";
  private static final String LENGTH_NAME = "LENGTH";
  
  @Override
  public AbstractTaggedValue translate( NamedNode expr) throws Exception {
    FunctionExpression func = (FunctionExpression)expr;
    
    AbstractTaggedValue value = null;
    
    FunctionExpression reformed;
    
    // The second argument is the existing alias, or LENGTH when the call has none.
    if ( func.hasAlias() ) {
      reformed = new FunctionExpression( TO_LENGTH, func.getAlias(), func.getArgs());
    } else {
      reformed = new FunctionExpression( TO_LENGTH, LENGTH_NAME, func.getArgs());
    }
    
    value = reformed;
    
    return value;
  }

  @Override
  public boolean isLengthCall(NamedNode expr) {
    if ( ! ( expr instanceof FunctionExpression) ) {
      return false;
    } 
    
    FunctionExpression func = (FunctionExpression)expr;

    return StringUtils2.equalsIgnoreCase(LENGTH_NAME, func.getName())
            && 1 == func.getArgs().size();
  }
}
