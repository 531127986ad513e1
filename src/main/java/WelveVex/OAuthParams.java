package WelveVex;

/**
 * Stand-in for the step that gets an access token from the connection's OAuth provider (Azure AD
 * and the like) and adds it to a request's parameters: a sign-in service, which is not rebuilt
 * here. It signs no session in and makes no network call. Like OAuthTokenRequest, it hands on an
 * access token the user supplied (OAuthAccessToken, from the parameters or else the connection)
 * as the parameters' OAuthAccessToken, and refuses without one.
 */
public class OAuthParams {

	/**
	 * Puts the supplied access token into params as OAuthAccessToken. The context and the provider
	 * name where a sign-in would run and which provider it would use; this stand-in reads neither.
	 */
	public static void addOAuthParams(CDataConnection conn, MetadataTable params, RecordStore context, OAuthProvider provider) throws DatabaseException {
		String token = params != null ? params.getRaw("OAuthAccessToken") : null;
		if (StringUtils2.isNullOrEmpty(token) && conn != null) {
			token = conn.getProperty("OAuthAccessToken");
		}
		if (StringUtils2.isNullOrEmpty(token)) {
			throw new DatabaseException("OAuth", "Signing in to get an OAuth access token is not supported. Set OAuthAccessToken to a token obtained outside the driver.");
		}
		params.setRaw("OAuthAccessToken", token);
	}
}
