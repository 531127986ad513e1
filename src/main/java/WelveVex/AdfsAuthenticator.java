/*
 * Fetches a SAML assertion from an ADFS server for one relying party by posting a user name and
 * password to its IdP-initiated sign-on page. The constructor rejects an empty relying party and
 * resolves the base URL, user name and password from the connection's SSO settings. authenticate
 * refuses to run when both credentials are empty and otherwise posts them. The response goes
 * through SsoSettings.convertValue, and an empty result is reported as a parse failure. A second
 * path sends a GET with Negotiate authentication and no form fields to the same URL.
 */
package WelveVex;

public class AdfsAuthenticator implements SsoAuthenticator
{
	private final String username, password;
	private final String adfsBaseUrl;
	private final String relyingParty;
	private final CDataConnection config;
	
	public AdfsAuthenticator(CDataConnection config, String relyingParty) throws DatabaseException
	{
		this.config = config;
		this.relyingParty = relyingParty;
		
		if(StringUtils2.isNullOrEmpty(relyingParty)) {
			throw new EngineException2("[ADFS] Login failed: You must provide a relyingParty for " +
					"authenticating with ADFS.");
		}
		
		CaseInsensitiveHashtable settings = SsoSettings.loadSsoProperties(config);
		
		this.adfsBaseUrl = SsoSettings.resolveLoginUrl(config, settings, SsoProvider.ADFS);
		
		this.username = SsoSettings.resolveUserName(config, settings);
		this.password = SsoSettings.resolvePassword(config, settings);
	}

	@Override
	public String authenticate(RecordStore context) throws DatabaseException
	{
		// Only the case where both are empty is refused; with just one of them set, the post still
		// goes out with the other field as given.
		if(StringUtils2.isNullOrEmpty(this.username) && StringUtils2.isNullOrEmpty(this.password)) {
			throw new DatabaseException("CoreException", "ADFS without username/password was not supported on the platform.");
		}
		
		return loginWithCredentials();
	}

	private String loginWithCredentials() throws DatabaseException 
	{
		HttpRequest2 request = Converters.createRequest(config);
		// URL encoding of relying party is needed, that is handled in buildSignOnUrl();
		request.setAuthorization(null);
		request.setContentType("application/x-www-form-urlencoded");
		request.setUrl(buildSignOnUrl());
		request.setFollowRedirects(true);
		request.setEncodingSensitivePostData(true);
		request.getSensitiveUrlParams().add("Password");

		RequestContext postContext = new RequestContext(request, false);
		postContext.addFormField("UserName", this.username);
		postContext.addFormField("Password", this.password);
		postContext.addFormField("AuthMethod", "FormsAuthentication");
		
		String samlResp;
		
		try
		{
			ByteChunkHandler client = new ByteChunkHandler();
			samlResp = client.post(postContext);
		}
		finally
		{
			// Runs whether the post succeeds or throws, so the context is reset on every path.
			postContext.reset();
		}
		
		String result = SsoSettings.convertValue(samlResp);
		
		if(StringUtils2.isNullOrEmpty(result)) {
			throw new DatabaseException("", "Failed to parse SAML assertion response.");
		}
		
		return result;
	}

	private String loginIdpInitiated() throws DatabaseException 
	{
		HttpRequest2 request = Converters.createRequest(config);
		request.setUrl(buildSignOnUrl());

		String samlResponse = requestWithNegotiate(request);

		String result = SsoSettings.convertValue(samlResponse);
		
		if(StringUtils2.isNullOrEmpty(result)) {
			throw new DatabaseException("", "Failed to parse SAML assertion response.");
		}
		
		return result;
	}

	private String buildSignOnUrl()
	{
		// The base URL is used as is, so a trailing slash on it gives a doubled slash before adfs.
		return this.adfsBaseUrl + "/adfs/ls/IdpInitiatedSignOn.aspx?loginToRp=" + StringUtils2.urlEncode(this.relyingParty);
	}
	
	private String requestWithNegotiate(HttpRequest2 request) throws DatabaseException 
	{
		request.setFollowRedirects(true);
		
		request.setAuthScheme("Negotiate");
		
		request.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 10.0; WOW64; Trident/7.0; .NET4.0C; .NET4.0E)"); //$NON-NLS-1$
		// The property falls back to true when it is not set.
		request.addExtraHeader("UsePlatformSecurityAPI=" + StringUtils2.formatBoolean(StringUtils2.parseBoolean(config.getProperty("UsePlatformSecurityAPI"), true)));
		request.addExtraHeader("PreAuthenticate=true");

		RequestContext requestContext = new RequestContext(request, false);
		try
		{
			ByteChunkHandler client = new ByteChunkHandler();
			return client.get(requestContext);
		}
		finally
		{
			requestContext.reset();
		}
	}
	
}
