/*
 * Forces a token refresh whenever the session's authscheme is AwsEC2Roles, ignoring case;
 * otherwise the inherited refresh check decides.
 */
package WelveVex;

class AwsEc2RolesAuth extends OAuthConnection 
{

	public AwsEc2RolesAuth(ConnectionProperties props, ConnectionFacade cancelHandler, OAuthProvider refresh) 
	{
		super(props, cancelHandler, refresh);
	}

	@Override
	protected boolean needsRefresh() throws Exception
	{
		return StringUtils2.equalsIgnoreCase(getSession().get("authscheme"), "AwsEC2Roles") || super.needsRefresh();
	}

}
