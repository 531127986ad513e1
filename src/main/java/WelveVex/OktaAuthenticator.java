package WelveVex;

import java.net.URI;
import java.util.Hashtable;

/**
 * Gets a SAML assertion from an Okta application: signs on through Okta's authentication API
 * (POST /api/v1/authn on the host of the app embed link), answers a multi-factor challenge with
 * MFAPassCode when one is asked for, and then opens the app embed link with the one-time session
 * token, whose page carries the SAMLResponse.
 */
public class OktaAuthenticator
{
	private final CDataConnection config;
	private final String username, password;
	private final String embedLink;
	private final String passCode;
	private final boolean rememberDevice;

	public OktaAuthenticator(CDataConnection config) throws DatabaseException
	{
		this.config = config;

		CaseInsensitiveHashtable settings = SsoSettings.loadSsoProperties(config);

		this.embedLink = SsoSettings.resolveLoginUrl(config, settings, SsoProvider.OKTA);
		this.username = SsoSettings.resolveUserName(config, settings);
		this.password = SsoSettings.resolvePassword(config, settings);
		this.passCode = SsoSettings.resolvePassCode(config, settings);
		this.rememberDevice = SsoSettings.shouldRememberDevice(config, settings);
	}

	/**
	 * The SAML assertion for the app; the same as startAuthentication.
	 */
	public String fetchAssertion(RecordStore context) throws DatabaseException
	{
		return startAuthentication(context);
	}

	/**
	 * Runs the whole sign-on and returns the SAML assertion. The context is not read: every
	 * setting comes from the connection.
	 */
	public String startAuthentication(RecordStore context) throws DatabaseException
	{
		if (StringUtils2.isNullOrEmpty(this.username))
			throw new DatabaseException("[Okta]", SsoMessageCatalog.MSG_OKTA_USER_REQUIRED);
		if (StringUtils2.isNullOrEmpty(this.password))
			throw new DatabaseException("[Okta]", SsoMessageCatalog.MSG_OKTA_PASSWORD_REQUIRED);
		if (StringUtils2.isNullOrEmpty(this.embedLink))
			throw new DatabaseException("[Okta]", "The Okta app embed link is not specified inside SSOProperties connection property.");

		JsonWriter body = new JsonWriter();
		body.setIncludeNulls(false);
		body.addField("/json/username", this.username, JsonDocument.TYPE_STRING);
		body.addField("/json/password", this.password, JsonDocument.TYPE_STRING);
		JsonDocument response = postJson(baseUrl() + "/api/v1/authn", body.toString());

		String status = readText(response, "/json/status");
		if ("MFA_REQUIRED".equals(status))
			response = verifyFactor(response);
		else if (!"SUCCESS".equals(status))
			throw new DatabaseException("[Okta]", "Okta authentication failed with status " + status + ".");

		String sessionToken = readText(response, "/json/sessionToken");
		if (StringUtils2.isNullOrEmpty(sessionToken))
			throw new DatabaseException("[Okta]", "Okta authentication returned no session token.");

		String result = SsoSettings.convertValue(openEmbedLink(sessionToken));
		// An empty conversion means the page held no usable assertion.
		if (StringUtils2.isNullOrEmpty(result))
			throw new DatabaseException("[Okta]", "Failed to parse SAML assertion response.");
		return result;
	}

	/**
	 * Answers the multi-factor challenge with the first enrolled factor other than a push. With no
	 * pass code the factor is only asked to send one (an SMS, a call or an e-mail), and the user
	 * is told to connect again with MFAPassCode.
	 */
	private JsonDocument verifyFactor(JsonDocument response) throws DatabaseException
	{
		String stateToken = readText(response, "/json/stateToken");
		String verifyUrl = null;
		for (int i = 1; response.hasXPath("/json/_embedded/factors/[" + i + "]"); i++)
		{
			String factorType = readText(response, "/json/_embedded/factors/[" + i + "]/factorType");
			if (!"push".equals(factorType))
			{
				verifyUrl = readText(response, "/json/_embedded/factors/[" + i + "]/_links/verify/href");
				break;
			}
		}
		if (StringUtils2.isNullOrEmpty(verifyUrl))
			throw new DatabaseException("[Okta]", "No Okta factor that takes a pass code is enrolled for the user.");

		JsonWriter body = new JsonWriter();
		body.setIncludeNulls(false);
		body.addField("/json/stateToken", stateToken, JsonDocument.TYPE_STRING);
		if (StringUtils2.isNullOrEmpty(this.passCode))
		{
			postJson(verifyUrl, body.toString());
			throw new DatabaseException("[Okta]", SsoMessageCatalog.MSG_MFA_CHALLENGE);
		}
		body.addField("/json/passCode", this.passCode, JsonDocument.TYPE_STRING);

		String url = verifyUrl + (verifyUrl.indexOf('?') < 0 ? "?" : "&") + "rememberDevice=" + StringUtils2.formatBoolean(this.rememberDevice);
		JsonDocument verified = postJson(url, body.toString());
		String status = readText(verified, "/json/status");
		if (!"SUCCESS".equals(status))
			throw new DatabaseException("[Okta]", "Okta multi-factor verification failed with status " + status + ".");
		return verified;
	}

	/**
	 * The scheme and host of the app embed link, where Okta's API is served.
	 */
	private String baseUrl() throws DatabaseException
	{
		try
		{
			URI uri = new URI(this.embedLink);
			if (uri.getScheme() == null || uri.getAuthority() == null)
				throw new DatabaseException("[Okta]", "The Okta app embed link is no absolute URL: " + this.embedLink);
			return uri.getScheme() + "://" + uri.getAuthority();
		}
		catch (java.net.URISyntaxException ex)
		{
			throw new DatabaseException("[Okta]", "The Okta app embed link is no valid URL: " + this.embedLink, ex);
		}
	}

	private JsonDocument postJson(String url, String body) throws DatabaseException
	{
		HttpRequest2 request = Converters.toHttpRequest(this.config);
		// The tokens and the password are kept out of logs and error messages.
		request.getSensitiveResponseAttributes().addAll(StringUtil2.asList("sessionToken", "stateToken"));
		request.setEncodingSensitivePostData(true);
		request.setEncodingSensitiveAttributes(true);
		Hashtable<String, String[]> options = new Hashtable<String, String[]>();
		options.put("errormessagepath", new String[] { "/json/errorSummary" });
		options.put("errorcodepath", new String[] { "/json/errorCode" });
		request.applyOptionsMap(options);
		request.setUrl(url);
		request.setContentType("application/json");
		request.setAccept("application/json");

		RequestContext requestContext = new RequestContext(request);
		try
		{
			requestContext.setRequestBody(body);
			ByteChunkHandler client = new ByteChunkHandler();
			String data = client.post(requestContext);

			JsonDocument doc = new JsonDocument();
			doc.setStrict(true);
			doc.setInput(data);
			doc.parse();
			return doc;
		}
		finally
		{
			requestContext.reset();
		}
	}

	private String openEmbedLink(String sessionToken) throws DatabaseException
	{
		HttpRequest2 request = Converters.toHttpRequest(this.config);
		request.getSensitiveUrlParams().add("onetimetoken");
		request.setFollowRedirects(true);
		request.setUrl(this.embedLink + (this.embedLink.indexOf('?') < 0 ? "?" : "&") + "onetimetoken=" + StringUtils2.urlEncode(sessionToken));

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

	/**
	 * The string at the path without its quotes, or null when the path is not there.
	 */
	private static String readText(JsonDocument doc, String path)
	{
		if (!doc.trySetXPath(path))
			return null;
		return doc.getStringValue();
	}
}
