package WelveVex;

/**
 * Stand-in for the OAuth token request (the call to a provider's authorize and token endpoints,
 * Azure AD and the like): a sign-in service, which is not rebuilt here. It signs no session in and
 * makes no network call. When the connection or the request parameters hold an access token the
 * user supplied (OAuthAccessToken), it hands that token on as the request's outputs, the way a
 * token request does; without one it fails with a DatabaseException that asks for it.
 */
public class OAuthTokenRequest {
	/**
	 * The connection property that names the Azure tenant.
	 */
	public static final String AZURE_TENANT = "AzureTenant";

	public String authorizeUrl = null;
	public String tokenUrl = null;
	public boolean isEmbeddedApp = false;

	private final String authType;
	private final MetadataTable params;

	public OAuthTokenRequest(String authType, MetadataTable params) {
		this.authType = authType;
		this.params = params;
	}

	/**
	 * Writes OAuthAccessToken (and ExpiresIn, when OAuthExpiresIn is set) to the store's current
	 * item and hands it on; the parameters are read first, then the connection.
	 */
	public void execute(RecordStore warehouse, MetadataTable params) throws DatabaseException {
		MetadataTable settings = params != null ? params : this.params;
		ConnectionProperties connection = (ConnectionProperties) warehouse.getObjectValue("connection");
		String token = settings != null ? settings.getRaw("oauthaccesstoken") : null;
		if (StringUtils2.isNullOrEmpty(token) && connection != null) {
			token = connection.getProperty("oauthaccesstoken");
		}
		if (StringUtils2.isNullOrEmpty(token)) {
			throw new DatabaseException("OAuth", "Signing in to get an OAuth access token" + (StringUtils2.isNullOrEmpty(this.authType) ? "" : " (" + this.authType + ")")
				+ " is not supported. Set OAuthAccessToken to a token obtained outside the driver.");
		}
		String expiresIn = settings != null ? settings.getRaw("oauthexpiresin") : null;
		if (StringUtils2.isNullOrEmpty(expiresIn) && connection != null) {
			expiresIn = connection.getProperty("oauthexpiresin");
		}
		warehouse.writeString("OAuthAccessToken", token);
		if (!StringUtils2.isNullOrEmpty(expiresIn)) {
			warehouse.writeString("ExpiresIn", expiresIn);
		}
		warehouse.flush();
	}
}
