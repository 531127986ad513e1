package WelveVex;

/**
 * Stand-in for the SAML bearer authenticator (the exchange of a SAML assertion for an OAuth access
 * token at a provider's token endpoint): a sign-in service, which is not rebuilt here. It makes no
 * network call and refuses, so a connection that asks for a SAML bearer token fails with a message
 * that says why.
 */
public class SamlBearerAuthenticator
{
	private String refreshToken = null;
	private String expiresIn = null;

	public SamlBearerAuthenticator()
	{
	}

	/**
	 * Always refuses: exchanging a SAML assertion for an access token is not available in this
	 * build.
	 */
	public String authenticate(RecordStore store) throws DatabaseException
	{
		throw new DatabaseException("OAuth", "Signing in with a SAML bearer assertion is not available; set OAuthAccessToken to a token obtained outside the driver.");
	}

	/**
	 * The refresh token of the last sign-in; null, as no sign-in takes place.
	 */
	public String getRefreshToken()
	{
		return refreshToken;
	}

	/**
	 * The lifetime of the token of the last sign-in; null, as no sign-in takes place.
	 */
	public String getExpiresIn()
	{
		return expiresIn;
	}
}
