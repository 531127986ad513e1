/*
 * An SQL function named MYSQL_SYSTEM_VARIABLE that returns the value of a server variable. It
 * finds the channel for the given connection id and reads from that channel's global or local
 * variable store, depending on the scope argument.
 */
package WelveVex;

class SystemVariableFunction extends AbstractNamedObject {

    public static final String FUNCTION_NAME = "MYSQL_SYSTEM_VARIABLE";

    public SystemVariableFunction( FunctionContext context ) {
        // 12 is the VARCHAR type code
        super( context, FUNCTION_NAME, 12, 3, 3 );
    }

    @Override
    public Object invoke( FunctionCallContext ctx, Object[] args )
        throws Exception {
        // Arguments arrive in the order variable name, scope, connection id, and each must be a
        // String.
        String connId = ( String )args[2];
        String scopeStr = ( String )args[1];
        String variableName = ( String )args[0];
        Object retV = null;

        Channel channelRef = ( Channel )( ( FunctionContext )parent ).getChannel( connId );

        ServerVariables variables;
        // "GLOBAL" in any letter case selects the global store; any other scope selects the local
        // store.
        if ( StringUtil2.equalsIgnoreCase( "GLOBAL", scopeStr ) ) {
            variables = channelRef.getSettings(  ).globalStore;
        }
        else {
            variables = channelRef.getSettings(  ).localStore;
        }
        // The value is returned exactly as the store's get returns it.
        retV = variables.get( variableName );
        return retV;
    }
}
