/*
 * Checks the OAuth options held in a record-store, builds settings from the same record-store with
 * defaults for unset values, and hands them to the OAuth flow. Each enumerated option must be
 * empty or one of its listed values; otherwise an EngineException2 names the allowed values and
 * nothing further runs. Only after every check passes are the settings built, defaults filled in
 * and the flow started, in a mode picked by the authmode option.
 */
package WelveVex;

/**
 * Validates the OAuth options of a record-store, fills in defaults on an
 * instance of OAuthSettings2 and runs the OAuth flow with it.
 */
public class OAuthOptionsValidator implements Visitable2 {

	@Override
	public String describe() {
		return "";
	}

	@Override
	public void accept(RecordStore recordStore) throws DatabaseException {

		// access_token_url is the one required option: a null or empty value stops validation
		// before any other option is read.
		if (StringUtils2.isNullOrEmpty(recordStore.readString("access_token_url")))
			throw new EngineException2("access_token_url is required");

		// Every optional option below follows one pattern: empty passes, and any other value must
		// match a listed one under StringUtils2.textEquals. For example, version 3.0 throws, while
		// an unset version passes here and is set to 1.0 further down.
		if (!StringUtils2.isNullOrEmpty(recordStore.readString("version")) &&
				!StringUtils2.textEquals(recordStore.readString("version"), "1.0") &&
				!StringUtils2.textEquals(recordStore.readString("version"), "2.0"))
			throw new EngineException2(
					"version should be set to one of these values: 1.0,2.0");

		if (!StringUtils2.isNullOrEmpty(recordStore.readString("sign_method")) &&
				!StringUtils2.textEquals(recordStore.readString("sign_method"), "HMAC-SHA1") &&
				!StringUtils2.textEquals(recordStore.readString("sign_method"), "PLAINTEXT"))
			throw new EngineException2(
					"sign_method should be set to one of these values: HMAC-SHA1,PLAINTEXT");

		if (!StringUtils2.isNullOrEmpty(recordStore.readString("grant_type")) &&
				!StringUtils2.textEquals(recordStore.readString("grant_type"), "CODE") &&
				!StringUtils2.textEquals(recordStore.readString("grant_type"), "PASSWORD") &&
				!StringUtils2.textEquals(recordStore.readString("grant_type"), "CLIENT") &&
				!StringUtils2.textEquals(recordStore.readString("grant_type"), "REFRESH"))
			throw new EngineException2(
					"grant_type should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH");

		if (!StringUtils2.isNullOrEmpty(recordStore.readString("proxy_auto")) &&
				!StringUtils2.textEquals(recordStore.readString("proxy_auto"), "TRUE") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_auto"), "FALSE"))
			throw new EngineException2(
					"proxy_auto should be set to one of these values: TRUE,FALSE");

		if (!StringUtils2.isNullOrEmpty(recordStore.readString("proxy_authscheme")) &&
				!StringUtils2.textEquals(recordStore.readString("proxy_authscheme"), "BASIC") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_authscheme"), "DIGEST") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_authscheme"), "PROPRIETARY") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_authscheme"), "NONE") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_authscheme"), "NTLM") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_authscheme"), "NEGOTIATE"))
			throw new EngineException2(
					"proxy_authscheme should be set to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE");

		if (!StringUtils2.isNullOrEmpty(recordStore.readString("proxy_ssltype")) &&
				!StringUtils2.textEquals(recordStore.readString("proxy_ssltype"), "AUTO") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_ssltype"), "ALWAYS") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_ssltype"), "NEVER") &&
				!StringUtils2.textEquals(recordStore.readString("proxy_ssltype"), "TUNNEL"))
			throw new EngineException2(
					"proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");

		if (!StringUtils2.isNullOrEmpty(recordStore.readString("firewall_type")) &&
				!StringUtils2.textEquals(recordStore.readString("firewall_type"), "NONE") &&
				!StringUtils2.textEquals(recordStore.readString("firewall_type"), "TUNNEL") &&
				!StringUtils2.textEquals(recordStore.readString("firewall_type"), "SOCKS4") &&
				!StringUtils2.textEquals(recordStore.readString("firewall_type"), "SOCKS5"))
			throw new EngineException2(
					"firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");

		// Settings are built only after all checks, from the same record-store, so each value they
		// hold has passed validation or is empty.
		OAuthSettings2 settings = OAuthSettings2
				.fromContext(recordStore);

		// A default is written only where the settings value is null or empty; sign_method is
		// validated above but gets no default here.
		if (StringUtils2.isNullOrEmpty(settings.getVersion())) {
			settings.setVersion("1.0");
		}
		if (StringUtils2.isNullOrEmpty(settings.getGrantType())) {
			settings.setGrantType("CODE");
		}
		if (StringUtils2.isNullOrEmpty(settings.getProxyAuto())) {
			settings.setProxyAuto("FALSE");
		}
		if (StringUtils2.isNullOrEmpty(settings.getProxyAuthScheme())) {
			settings.setProxyAuthScheme("BASIC");
		}
		if (StringUtils2.isNullOrEmpty(settings.getProxySslType())) {
			settings.setProxySslType("AUTO");
		}
		if (StringUtils2.isNullOrEmpty(settings.getFirewallType())) {
			settings.setFirewallType("NONE");
		}

		// authmode becomes APP when empty and is upper-cased before the compare. So app, APP or an
		// unset value run the flow with 1, and any other value runs it with 0.
		if (StringUtils2.defaultIfEmpty(recordStore.readString("authmode"), "APP").toUpperCase().equals(
				"APP")) {
			OAuthFlow.execute(settings, recordStore, false, 1);
		} else {
			OAuthFlow.execute(settings, recordStore, false, 0);
		}
	}
}
