package WelveVex;

/**
 * Stand-in for the PingFederate single sign-on client (a sign-in service, not rebuilt): it makes
 * no network call and refuses, so a connection that asks for a PingFederate SAML response fails
 * with a message that says why.
 */
public class PingFederateAuthenticator
{
	private final String exchangeUrl;

	public PingFederateAuthenticator(CDataConnection config, String exchangeUrl) throws DatabaseException
	{
		this.exchangeUrl = exchangeUrl;
	}

	/**
	 * Always refuses: signing in through PingFederate is not available in this build.
	 */
	public String requestSamlResponse(RecordStore context) throws DatabaseException
	{
		throw new DatabaseException("[PingFederate]", "Signing in through PingFederate" + (StringUtils2.isNullOrEmpty(exchangeUrl) ? "" : " (" + exchangeUrl + ")")
			+ " is not available; supply the SAML assertion or credentials another way.");
	}
}
