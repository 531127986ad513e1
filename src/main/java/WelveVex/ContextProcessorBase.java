package WelveVex;

/**
 * Base of the stored procedures that give the authorization URL of an OAuth provider: the URL the
 * user opens to authorize the app, from which the verifier for the token request is obtained.
 */
public abstract class ContextProcessorBase implements Visitable2 {

	/**
	 * Writes the provider's authorization URL, with the client id, callback URL, scope, state and
	 * prompt of the request, as the Url output. The inputs are read first, then the connection.
	 */
	protected void process(RecordStore store, OAuthProvider provider) throws DatabaseException {
		MetadataTable params = provider.createParams(store);
		ConnectionProperties connection = (ConnectionProperties) store.getObjectValue("connection");

		String url = StringUtils2.firstNonEmpty(params.getRaw("OAuthAuthorizationUrl"), provider.getAuthorizeUrl());
		if (StringUtils2.isNullOrEmpty(url) && connection != null) {
			url = connection.getProperty("OAuthAuthorizationUrl");
		}
		if (StringUtils2.isNullOrEmpty(url)) {
			throw new DatabaseException("OAuth", "No authorization URL specified.");
		}

		String clientId = params.getRaw("oauthclientid");
		if (StringUtils2.isNullOrEmpty(clientId) && connection != null) {
			clientId = connection.getProperty("oauthclientid");
		}
		clientId = StringUtils2.firstNonEmpty(clientId, provider.getClientId());

		String callbackUrl = params.getRaw("CallbackURL");
		if (StringUtils2.isNullOrEmpty(callbackUrl) && connection != null) {
			callbackUrl = connection.getProperty("CallbackUrl");
		}

		// As for the token request, an absent prompt is select_account, sent in lower case.
		String prompt = StringUtils2.firstNonEmpty(params.getRaw("Prompt"), "select_account").toLowerCase();

		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		sb.append("response_type=code");
		appendParam(sb, "client_id", clientId);
		appendParam(sb, "redirect_uri", callbackUrl);
		appendParam(sb, "scope", params.getRaw("Scope"));
		appendParam(sb, "state", params.getRaw("State"));
		appendParam(sb, "prompt", prompt);

		store.writeString("Url", sb.toString());
		store.flush();
	}

	private static void appendParam(StringBuilder sb, String name, String value) {
		if (!StringUtils2.isNullOrEmpty(value)) {
			sb.append('&').append(name).append('=').append(StringUtils2.urlEncode(value, true));
		}
	}

	@Override
	public String describe() {
		return "";
	}
}
