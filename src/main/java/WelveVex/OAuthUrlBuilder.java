package WelveVex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Checks the settings of a user authorization request and builds its URL with OAuthClient. An
 * OAuth 2.0 URL is made here from the settings alone. OAuth 1.0 first needs a request token from
 * the provider's request token endpoint, a sign-in exchange that is not made here (a stand-in, as
 * OAuthFlow is): that version is refused unless its token is already set.
 */
final class OAuthUrlBuilder {

	private OAuthUrlBuilder() {
	}

	/**
	 * Checks the values the connection settings may have brought in: OAuthVersion must be 1.0 or
	 * 2.0, and a grant type one that OAuthClient knows.
	 */
	static void validate(MetadataTable settings) throws DatabaseException {
		String version = settings.getRaw("OAuthVersion");
		if (!StringUtils2.isEmpty(version) && !StringUtils2.equalsIgnoreCase(version, "1.0") && !StringUtils2.equalsIgnoreCase(version, "2.0")) {
			throw new DatabaseException("OAuthOps", "OAuthVersion should be set to one of these values: 1.0,2.0");
		}
		String grantType = settings.getRaw("GrantType");
		if (!StringUtils2.isEmpty(grantType) && !StringUtils2.equalsIgnoreCase(grantType, "CODE") && !StringUtils2.equalsIgnoreCase(grantType, "IMPLICIT")
				&& !StringUtils2.equalsIgnoreCase(grantType, "PASSWORD") && !StringUtils2.equalsIgnoreCase(grantType, "CLIENT")
				&& !StringUtils2.equalsIgnoreCase(grantType, "REFRESH")) {
			throw new DatabaseException("OAuthOps", "GrantType should be set to one of these values: CODE,IMPLICIT,PASSWORD,CLIENT,REFRESH");
		}
	}

	/**
	 * Whether an access token is already set, so the user has nothing to authorize.
	 */
	static boolean isPreconfigured(MetadataTable settings) throws DatabaseException {
		return !StringUtils2.isEmpty(settings.getRaw("OAuthAccessToken"));
	}

	/**
	 * The authorization URL: the authorize URL with client_id, response_type, redirect_uri (when
	 * sendRedirectUri is set), the PKCE challenge (when PKCE is on) and the OAuth parameters. With
	 * PKCE the verifier is generated unless one is set, and kept in the signature method name for
	 * the caller to write out.
	 */
	static String buildUrl(OAuthSettings2 oauth, RecordStore context, boolean sendRedirectUri) throws DatabaseException {
		if (!StringUtils2.equalsIgnoreCase(oauth.getVersion(), "2.0")) {
			throw new DatabaseException("OAuthOps", "Fetching an OAuth 1.0 request token is not supported. Set OAuthAccessToken and OAuthAccessTokenSecret to a token obtained outside the driver.");
		}
		OAuthClient client = new OAuthClient(context);
		client.setVersion(oauth.getVersion());
		client.setClientId(oauth.getClientId());
		client.setClientSecret(oauth.getClientSecret());
		client.setGrantType(StringUtils2.isEmpty(oauth.getGrantType()) ? "code" : oauth.getGrantType());
		client.setRedirectUri(oauth.getCallbackUrl());
		client.setSendRedirectUri(sendRedirectUri);
		if (oauth.isDebugEnabled()) {
			String verifier = oauth.getSignatureMethodName();
			if (StringUtils2.isEmpty(verifier)) {
				byte[] random = new byte[32];
				new SecureRandom().nextBytes(random);
				verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
			}
			try {
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
				client.setCodeChallenge(Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
			} catch (NoSuchAlgorithmException e) {
				throw new DatabaseException("OAuthOps", "SHA-256 is not available to compute the PKCE code challenge.", e);
			}
			client.setCodeChallengeMethod("S256");
			oauth.setSignatureMethodName(verifier);
		}
		Hashtable params = oauth.getParams();
		if (params != null) {
			for (Enumeration names = params.keys(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				client.setParameter(name, (String) params.get(name));
			}
		}
		return client.getAuthorizationUrl(oauth.getAuthorizeUrl(), new Hashtable());
	}
}
