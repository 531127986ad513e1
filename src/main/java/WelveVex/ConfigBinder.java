package WelveVex;

/**
 * Writes OAuth settings back into a configuration, under the same names OAuthSettings2.fromContext
 * reads them from, so that a configuration read, completed with defaults and bound again holds
 * the completed values.
 */
public class ConfigBinder {

	/**
	 * Writes each setting of oauth into config. With overwrite false a value is written only where
	 * the configuration has none yet, so the values it already holds stay as they are and only the
	 * settings left empty (such as those filled with defaults) are added. With overwrite true every
	 * setting is written. Empty settings are never written.
	 */
	public static void bind(OAuthSettings2 oauth, RecordStore config, boolean overwrite) throws DatabaseException {
		put(config, "access_token_url", oauth.getAccessTokenUrl(), overwrite);
		put(config, "verifier", oauth.getVerifier(), overwrite);
		put(config, "version", oauth.getVersion(), overwrite);
		put(config, "user", oauth.getUserName(), overwrite);
		put(config, "password", oauth.getPassword(), overwrite);
		put(config, "scope", oauth.getScope(), overwrite);
		put(config, "client_id", oauth.getClientId(), overwrite);
		put(config, "client_secret", oauth.getClientSecret(), overwrite);
		put(config, "launch_browser_cmd", oauth.getLaunchBrowserCmd(), overwrite);
		put(config, "include_callback_url", String.valueOf(oauth.isUseCallbackServer()), overwrite);
		put(config, "token", oauth.getToken(), overwrite);
		put(config, "token_secret", oauth.getTokenSecret(), overwrite);
		put(config, "sign_method", signMethodName(oauth.getSignMethod()), overwrite);
		put(config, "grant_type", oauth.getGrantType(), overwrite);
		put(config, "post_data", oauth.getPostData(), overwrite);
		put(config, "callback_url", oauth.getCallbackUrl(), overwrite);
		put(config, "authorize_url", oauth.getAuthorizeUrl(), overwrite);
		put(config, "request_token_url", oauth.getRequestTokenUrl(), overwrite);
		put(config, "other_options", oauth.getOtherOptions(), overwrite);
		put(config, "refresh_token", oauth.getRefreshToken(), overwrite);
		put(config, "logfile", oauth.getLogFile(), overwrite);
		put(config, "verbosity", oauth.getVerbosity(), overwrite);
		put(config, "hiderequestfromlogfile", String.valueOf(Boolean.TRUE.equals(oauth.getHideRequestFromLogFile())), overwrite);
		put(config, "oauth_use_jwt", String.valueOf(oauth.isUseJwt()), overwrite);
		put(config, "jwt_issuer", oauth.getJwtIssuer(), overwrite);
		put(config, "jwt_subject", oauth.getJwtSubject(), overwrite);
		put(config, "jwt_audience", oauth.getJwtAudience(), overwrite);
		put(config, "jwt_scope", oauth.getJwtScope(), overwrite);
		put(config, "jwt_signature_algorithm", oauth.getJwtSignatureAlgorithm(), overwrite);
		// The cert type is written as its number, which StringUtil2.toCertStoreType reads back.
		put(config, "jwt_cert_store_type", String.valueOf(oauth.getJwtCertType()), overwrite);
		put(config, "jwt_cert_store", oauth.getJwtCertStore(), overwrite);
		put(config, "oauth_use_jwt_cert_store", String.valueOf(oauth.isUseJwtCertStore()), overwrite);
		put(config, "jwt_cert_store_password", oauth.getJwtCertStorePassword(), overwrite);
		put(config, "jwt_cert_subject", oauth.getJwtCertSubject(), overwrite);
		put(config, "jwt_validity_time", String.valueOf(oauth.getJwtValidityTime()), overwrite);
		put(config, "webservertimeout", String.valueOf(oauth.getWebServerTimeout()), overwrite);
		put(config, "SSLCert", oauth.getSslCert(), overwrite);
		put(config, "firewall_server", oauth.getFirewallServer(), overwrite);
		put(config, "firewall_type", oauth.getFirewallType(), overwrite);
		put(config, "firewall_user", oauth.getFirewallUser(), overwrite);
		put(config, "firewall_password", oauth.getFirewallPassword(), overwrite);
		put(config, "firewall_port", oauth.getFirewallPort(), overwrite);
		put(config, "proxy_auto", oauth.getProxyAuto(), overwrite);
		put(config, "proxy_authscheme", oauth.getProxyAuthScheme(), overwrite);
		put(config, "proxy_ssltype", oauth.getProxySslType(), overwrite);
		put(config, "proxy_server", oauth.getProxyServer(), overwrite);
		put(config, "proxy_user", oauth.getProxyUser(), overwrite);
		put(config, "proxy_password", oauth.getProxyPassword(), overwrite);
		put(config, "proxy_port", oauth.getProxyPort(), overwrite);
		put(config, "recordtofile", oauth.getRecordToFile(), overwrite);
		put(config, "iscdataapp", String.valueOf(oauth.isVendorApp()), overwrite);
	}

	private static void put(RecordStore config, String name, String value, boolean overwrite) throws DatabaseException {
		if (StringUtil2.isEmpty(value)) {
			return;
		}
		if (overwrite || StringUtil2.isEmpty(config.readString(name))) {
			config.writeString(name, value);
		}
	}

	/**
	 * The name parseSignMethod reads for a sign method.
	 */
	private static String signMethodName(int signMethod) {
		switch (signMethod) {
		case OAuthSettings2.SIGN_RSA_SHA1:
			return "RSA-SHA1";
		case OAuthSettings2.SIGN_PLAINTEXT:
			return "PLAINTEXT";
		case OAuthSettings2.SIGN_HMAC_SHA256:
			return "HMAC-SHA256";
		default:
			return "HMAC-SHA1";
		}
	}
}
