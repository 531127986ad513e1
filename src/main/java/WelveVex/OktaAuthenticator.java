package WelveVex;

/**
 * Stand-in for the Okta single sign-on client (a sign-in service, not rebuilt): it makes no
 * network call and refuses, so a connection that asks for an Okta SAML assertion fails with a
 * message that says why.
 */
public class OktaAuthenticator
{
	public OktaAuthenticator(CDataConnection config) throws DatabaseException
	{
	}

	/**
	 * The SAML assertion for the app; the same as startAuthentication.
	 */
	public String fetchAssertion(RecordStore context) throws DatabaseException
	{
		return startAuthentication(context);
	}

	/**
	 * Always refuses: signing in through Okta is not available in this build.
	 */
	public String startAuthentication(RecordStore context) throws DatabaseException
	{
		throw new DatabaseException("[Okta]", "Signing in through Okta is not available; supply the SAML assertion or credentials another way.");
	}
}
