package WelveVex;

/**
 * Stand-in for a provider's OAuth token request with the client's own id and secret: a sign-in
 * service, which is not rebuilt here. Like OAuthTokenRequest, whose behaviour it takes, it signs
 * no session in and makes no network call: it hands on an access token the user supplied
 * (OAuthAccessToken) and refuses without one. The client id and secret are kept but not sent
 * anywhere.
 */
public class OAuthRequest extends OAuthTokenRequest {
	public String clientId = null;
	public String clientSecret = null;

	public OAuthRequest(String authType, MetadataTable params) {
		super(authType, params);
	}

	/**
	 * Runs the request: see OAuthTokenRequest.execute.
	 */
	public void process(RecordStore context, MetadataTable params) throws DatabaseException {
		execute(context, params);
	}
}
