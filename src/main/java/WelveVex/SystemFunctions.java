/*
 * Recognises a fixed set of seven system function names, ignoring case, and finds the first such
 * function among a select query's attributes.
 */
package WelveVex;

class SystemFunctions {

  public static String CONNECTION_ID_FUNCTION   = "CONNECTION_ID";
  public static String CURRENT_USER_FUNCTION    = "CURRENT_USER";
  public static String DATABASE_FUNCTION        = "DATABASE";
  public static String VERSION_FUNCTION         = "VERSION";
  
  public static String SCOPE_IDENTITY_FUNCTION   = "SCOPE_IDENTITY";
  public static String LAST_INSERT_ID_FUNCTION  = "LAST_INSERT_ID";
  public static String USER_FUNCTION            = "USER";

	/**
	 * Returns the first system function of any of the seven kinds, with its name as written.
	 * Returns null for non-select statements, or when no such function is present.
	 */
	public static String findIdentityFunction(StatementNode node) {
  	if ( node instanceof SelectQuery ) {
      for( NamedNode attr : node.getAttributes() ) {
        if ( attr instanceof FunctionExpression ) {
        	if ( isSystemFunction(attr.getName()) ) 
        	  return attr.getName();
        }
      }
    }
  	return null;
	}

	public static boolean isSystemFunction(String fx) {
	  // A null name becomes "" and so never matches any of the names.
	  String name = fx==null ? "" : fx.toUpperCase();
	  return name.equals(CONNECTION_ID_FUNCTION) ||
           name.equals(CURRENT_USER_FUNCTION)    ||
           name.equals(DATABASE_FUNCTION)        ||
           name.equals(VERSION_FUNCTION)         ||
           name.equals(SCOPE_IDENTITY_FUNCTION)  ||
           name.equals(LAST_INSERT_ID_FUNCTION)  ||
           name.equals(USER_FUNCTION);
	}
	
}
