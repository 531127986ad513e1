package WelveVex;

/**
 * Prepares OAuth parameters for a provider according to auth scheme and grant type, then runs the
 * token request.
 */
public class OAuthAuthenticator2 implements Visitable2 {

	/**
	 * authenticate - handles the authentication process
	 * @param warehouse
	 *  The current warehouse.
	 * @param provider
	 *  The OAuth provider for this authentication request.
	 * @throws DatabaseException
	 */
	public void authenticate(RecordStore warehouse, OAuthProvider provider) throws DatabaseException {
		MetadataTable params = provider.createParams(warehouse);
		ConnectionProperties connection = (ConnectionProperties) warehouse.getObjectValue("connection");
		String authType = getAuthType(connection, provider);
		String scheme = connection.getProperty("authscheme");

		// AzureMSI goes to its own authenticator with the provider type as resource, skipping all
		// grant handling.
		if (StringUtils2.equalsIgnoreCase(scheme, "AzureMSI")) {
			// managed identity authentication is handled by its own authenticator
			params.setRaw("Resource", authType);
			warehouse.insertNodeValue(new AzureMsiAuthenticator(), params);
			return;
		}

		// if we're connecting using Azure Service Principal Authentication we need to make sure that the Azure Tenant is set
		if (StringUtils2.equalsIgnoreCase("AzureServicePrincipal", scheme) && StringUtils2.isNullOrEmpty(connection.getProperty(OAuthTokenRequest.AZURE_TENANT))) {
			throw new DatabaseException("500", "When connecting with AzureServicePrincipal Authentication, the " + OAuthTokenRequest.AZURE_TENANT + " must be specified!");
		}

		String grant = params.getRaw("GrantType");
		String prompt = params.getRaw("prompt");
		// Absent prompt defaults to select_account and is always sent in lower case.
		if (StringUtils2.isNullOrEmpty(prompt)) {
			prompt = "select_account";
		}
		params.setRaw("param:prompt", prompt.toLowerCase());

		// A grant in the parameter table overrides the connection property.
		if (StringUtils2.isNullOrEmpty(grant)) {
			grant = connection.getProperty("OAuthGrantType");
		}

		if (StringUtils2.equalsIgnoreCase(grant, "CLIENT") && StringUtils2.isNullOrEmpty(connection.getProperty(OAuthTokenRequest.AZURE_TENANT))) {
			throw new DatabaseException("", "When using CLIENT OAuthGrantType, the " + OAuthTokenRequest.AZURE_TENANT + " must be specified!");
		}

		OAuthTokenRequest auth = new OAuthTokenRequest(authType, params);
		// Empty or unrecognised grants go through the provider's authorize and token endpoints;
		// CLIENT, SAML_1 and password do not.
		if (StringUtils2.isNullOrEmpty(grant) || !(StringUtils2.equalsIgnoreCase(grant, "CLIENT")
			|| StringUtils2.equalsIgnoreCase(grant, "SAML_1")
			|| StringUtils2.equalsIgnoreCase(grant, "password"))) {
			// other grants use the provider's authorize and token URLs
			auth.authorizeUrl = provider.getAuthorizeUrl();
			auth.tokenUrl = provider.getTokenUrl();
		}
		else {
			// SAML and password grants need a client id
			if ((StringUtils2.equalsIgnoreCase(grant, "SAML_1") || StringUtils2.equalsIgnoreCase(grant, "password"))
				&& StringUtils2.isNullOrEmpty(params.getRaw("oauthclientid")) && StringUtils2.isNullOrEmpty(connection.getProperty("oauthclientid"))) {
				params.setRaw("oauthclientid", provider.getClientId());
			}
		}

		// iscdataapp wins; UseCDataCallback applies only when iscdataapp is unset, and false
		// otherwise.
		boolean embeddedApp = StringUtils2.booleanOrDefault(params.getRaw("iscdataapp"), StringUtils2.booleanOrDefault(params.getRaw("UseCDataCallback"), false));
		auth.isEmbeddedApp = embeddedApp;

		// SAML_1 first obtains a WS-Trust assertion with connection credentials as fallback and
		// sends it as the verifier.
		if (StringUtils2.equalsIgnoreCase(grant, "SAML_1")) {
			if (StringUtils2.isNullOrEmpty(params.getRaw("user")) && !StringUtils2.isNullOrEmpty(connection.getProperty("user"))) {
				params.setRaw("user", connection.getProperty("user"));
			}

			if (StringUtils2.isNullOrEmpty(params.getRaw("password")) && !StringUtils2.isNullOrEmpty(connection.getProperty("password"))) {
				params.setRaw("password", connection.getProperty("password"));
			}

			String wsTrustAuth = WsTrustClient.requestToken(params, params, connection);
			if (StringUtils2.isNullOrEmpty(wsTrustAuth)) {
				throw new DatabaseException("WSTrustAuth", "Failed to get ws-trust assertion.");
			}

			params.setRaw("verifier", StringUtils2.toVerifier(wsTrustAuth));
		}

		// OAUTHJWT always uses a JWT; the listed schemes only when a JWT certificate is set.
		if (StringUtils2.equalsIgnoreCase(scheme, "OAUTHJWT")
			|| (StringUtils2.containsValue(new String[] { "AzureServicePrincipal", "AzureAd", "oauth", "auto", "AzureADOpenID" }, scheme) && !StringUtils2.isNullOrEmpty(connection.getProperty("oauthjwtcert")))) {
			// we're using a JWT to authenticate...
			configureJwt(connection, params);
		}

		auth.execute(warehouse, params);
	}

	/**
	 * Sets up a signed client assertion (RS256 with an x5t header) whose issuer, subject and
	 * client id all fall back to the client id.
	 */
	private static void configureJwt(ConnectionProperties connection, MetadataTable params) throws DatabaseException {
		// JWT Auth...
		String issuer = StringUtils2.firstNonEmpty(connection.getProperty("OAuthJWTIssuer"), connection.getProperty("oauthclientid"));
		String scheme = connection.getProperty("authscheme");

		params.setRaw("jwt_signature_algorithm", "RS256");
		params.setRaw("jwt_extraHeaderParams", "x5t");

		String certThumbprint = OAuthProvider.buildCertThumbprint(connection);
		params.setRaw("jwt_extraHeaderParamsValue", certThumbprint);

		int index = 0;
		params.setValueAt("jwt_extraClaimParams", "nbf", index);
		// index++ in the value call moves each claim name/value pair to the next slot: nbf 0, jti
		// 1, sub 2.
		params.setValueAt("jwt_extraClaimParamsValue", DateTimeValue.now().toUnixSeconds() + "", index++);

		params.setValueAt("jwt_extraClaimParams", "jti", index);
		params.setValueAt("jwt_extraClaimParamsValue", StringUtils2.randomId(), index++);

		params.setValueAt("jwt_extraClaimParams", "sub", index);
		params.setValueAt("jwt_extraClaimParamsValue", issuer, index++);

		params.setRaw("jwt_assertion_name", "client_assertion");
		params.setRaw("jwt_cert_subject", StringUtils2.firstNonEmpty(connection.getProperty("OAuthJWTSubject"), "*"));
		params.setRaw("jwt_issuer", issuer);
		params.setRaw("param:client_id", issuer);
		params.setRaw("param:client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");

		// get the grant in case it was specified on the connection string
		String grant = StringUtils2.firstNonEmpty(params.getRaw("GrantType"), connection.getProperty("oauthgranttype"));
		// client grants and app-only schemes use client credentials
		if (StringUtils2.equalsIgnoreCase(grant, "CLIENT") || StringUtils2.containsValue(new String[] { "AzureServicePrincipal", "OAuthJWT" }, scheme)) {
			params.setRaw("param:grant_type", "client_credentials");
		}
		else if (StringUtils2.equalsIgnoreCase(grant, "code") && !StringUtils2.isNullOrEmpty(connection.getProperty("CallbackUrl"))) {
			params.setRaw("param:redirect_uri", connection.getProperty("CallbackUrl"));
			params.setRaw("param:grant_type", "authorization_code");
		}
		else if (StringUtils2.equalsIgnoreCase(grant, "code") && StringUtils2.isNullOrEmpty(connection.getProperty("CallbackUrl"))) {
			throw new DatabaseException("300", "When connecting with Azure AD Certificate Authentication and CODE grant type, the Callback Url must be specified!");
		}

		// the tenant is part of the token audience
		String tenant = connection.getProperty(OAuthTokenRequest.AZURE_TENANT);
		// The tenant is needed for every JWT flow because it forms part of the audience URL.
		if (StringUtils2.isNullOrEmpty(tenant)) {
			throw new DatabaseException("300", "When connecting with Azure AD Certificate Authentication, the AzureTenant must be specified!");
		}

		params.setRaw("jwt_audience", "https://login.microsoftonline.com/" + tenant + "/oauth2/token");
	}

	/**
	 * Gets the OAuth type specific to the provider of the connection.
	 * @param connection
	 *  The connection the auth type belongs to.
	 * @param provider
	 *  The auth provider the type belongs to.
	 * @return
	 *  The OAuth type of the provider.
	 */
	public String getAuthType(ConnectionProperties connection, OAuthProvider provider) {
		return provider.getProviderType();
	}

	@Override
	public void accept(RecordStore warehouse) throws DatabaseException {
	}

	@Override
	public String describe() {
		return "";
	}
}
