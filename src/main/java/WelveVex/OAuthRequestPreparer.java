/*
 * Checks and completes the OAuth settings held in a record store, then builds an authorization URL
 * and writes it back. The accept method merges the store's snapshot into its root metadata table.
 * It then fills empty settings with defaults or rejects values outside fixed lists, and hands the
 * table to OAuthSettingsMerger and OAuthUrlBuilder. Unless the settings are already preconfigured,
 * it builds an OAuthSettings2 from the table and writes the URL, any token, secret and PKCE value,
 * and for version 1.0 the request parameters, into the store before flushing it.
 */
package WelveVex;

import java.util.Enumeration;

public class OAuthRequestPreparer implements Visitable2 {
  public OAuthRequestPreparer() {
  }

  @Override
  public String describe() {
    // The description is always an empty string.
    return "";
  }

  @Override
  public void accept(RecordStore context) throws DatabaseException {
    // Extract the metadata
    MetadataTable metadata = context.getRoot();
    // The snapshot is copied into the root table before any check, so every later read, default
    // and validation sees the merged values.
    metadata.copyFrom(context.getSnapshot());

    // Use reasonable default values for missing configs
    if ((StringUtils2.isEmpty(metadata.getRaw("OAuthVersion")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("OAuthVersion"), "1.0") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("OAuthVersion"), "2.0") == false)) {
      // An empty OAuthVersion is allowed and no default is written for it; only a non-empty value
      // other than 1.0 or 2.0 fails, compared case-insensitively, so "2.0" passes and "3" throws.
      throw new EngineException2("OAuthVersion should be set to one of these values: 1.0,2.0");
    }

    String value = metadata.getRaw("SignMethod");
    // Each setting from here on follows one pattern: an empty value gets a default written back
    // into the table, so OAuthSettings2.fromSettings later sees it, and a non-empty value must
    // match a fixed list ignoring case.
    if (StringUtils2.isEmpty(value) == true) {
      value = "HMAC-SHA1";
      metadata.setRaw("SignMethod", value);
    } else if ((StringUtils2.isEmpty(metadata.getRaw("SignMethod")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("SignMethod"), "HMAC-SHA1") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("SignMethod"), "HMAC-SHA256") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("SignMethod"), "RSA-SHA1") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("SignMethod"), "PLAINTEXT") == false)) {
      throw new EngineException2("SignMethod should be set to one of these values: HMAC-SHA1,RSA-SHA1,PLAINTEXT");
    }

    value = metadata.getRaw("ResponseType");
    if (StringUtils2.isEmpty(value) == true) {
      value = "CODE";
      metadata.setRaw("ResponseType", value);
    } else if ((StringUtils2.isEmpty(metadata.getRaw("ResponseType")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("ResponseType"), "CODE") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("ResponseType"), "IMPLICIT") == false)) {
      // Unlike the other value checks, a bad ResponseType raises DatabaseException tagged "OAuth"
      // rather than EngineException2.
      throw new DatabaseException("OAuth", "ResponseType should be set to one of these values: CODE,IMPLICIT");
    }

    value = metadata.getRaw("CallbackUrl");
    if (StringUtils2.isEmpty(value) == true) {
      // CallbackUrl and timeout get defaults when empty, but any non-empty value is kept without
      // checking.
      value = "http://127.0.0.1/";
      metadata.setRaw("CallbackUrl", value);
    }

    value = metadata.getRaw("timeout");
    if (StringUtils2.isEmpty(value) == true) {
      // The timeout default is stored as the string "60"; it is not parsed here.
      value = "60";
      metadata.setRaw("timeout", value);
    }

    // webproxy options
    value = metadata.getRaw("proxy_auto");
    if (StringUtils2.isEmpty(value) == true) {
      value = "FALSE";
      metadata.setRaw("proxy_auto", value);
    } else if ((StringUtils2.isEmpty(metadata.getRaw("proxy_auto")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_auto"), "TRUE") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_auto"), "FALSE") == false)) {
      throw new EngineException2("proxy_auto should be set to one of these values: TRUE,FALSE");
    }

    value = metadata.getRaw("proxy_authscheme");
    if (StringUtils2.isEmpty(value) == true) {
      value = "BASIC";
      metadata.setRaw("proxy_authscheme", value);
    } else if ((StringUtils2.isEmpty(metadata.getRaw("proxy_authscheme")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_authscheme"), "BASIC") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_authscheme"), "DIGEST") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_authscheme"), "PROPRIETARY") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_authscheme"), "NONE") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_authscheme"), "NTLM") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_authscheme"), "NEGOTIATE") == false)) {
      throw new EngineException2("proxy_authscheme should be set to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE");
    }

    value = metadata.getRaw("proxy_ssltype");
    if (StringUtils2.isEmpty(value) == true) {
      value = "AUTO";
      metadata.setRaw("proxy_ssltype", value);
    } else if ((StringUtils2.isEmpty(metadata.getRaw("proxy_ssltype")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_ssltype"), "AUTO") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_ssltype"), "ALWAYS") == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_ssltype"), "NEVER") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("proxy_ssltype"), "TUNNEL") == false)) {
      throw new EngineException2("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
    }

    value = metadata.getRaw("firewall_type");
    if (StringUtils2.isEmpty(value) == true) {
      value = "NONE";
      metadata.setRaw("firewall_type", value);
    } else if ((StringUtils2.isEmpty(metadata.getRaw("firewall_type")) == false) && (StringUtils2.equalsIgnoreCase(metadata.getRaw("firewall_type"), "NONE") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("firewall_type"), "TUNNEL") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("firewall_type"), "SOCKS4") == false)
        && (StringUtils2.equalsIgnoreCase(metadata.getRaw("firewall_type"), "SOCKS5") == false)) {
      throw new EngineException2("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
    }

    // Apply any metadata OAuth settings
    OAuthSettingsMerger.inheritConnectionSettings(context, metadata);

    // Validate the settings
    OAuthUrlBuilder.validate(metadata);

    // Check if the system is already pre-configured with required parameters
    if (OAuthUrlBuilder.isPreconfigured(metadata)) {
      // A preconfigured table returns before the required-attribute checks, so nothing is written
      // to the store and the flush at the end is never reached.
      return;
    }

    // Check required parameters
    if (StringUtils2.isEmpty(metadata.getRaw("OAuthAuthorizationUrl"))) {
      throw new DatabaseException("OAuthOps", "The attribute OAuthAuthorizationUrl is required by GetUserAuthorizationURL.");
    }

    // The client id may come from either OAuthClientId or client_id; it throws only when both are
    // empty.
    if ((StringUtils2.isEmpty(metadata.getRaw("OAuthClientId")) == true) && (StringUtils2.isEmpty(metadata.getRaw("client_id")) == true)) {
      throw new DatabaseException("OAuthOps", "The attribute OAuthClientId is required by GetUserAuthorizationURL.");
    }

    // Construct the OAuth object
    OAuthSettings2 OAuth = OAuthSettings2.fromSettings(metadata);

    // attach the context
    OAuth.setConfig(context);

    // Update OAuth properties
    boolean usePKCE = StringUtils2.parseBoolean(metadata.getRaw("UsePKCE"), false);
    // UsePKCE falls back to false, so PKCE handling here runs only when the setting parses as
    // true.
    if (usePKCE) {
      OAuth.setDebugEnabled(true);
    }

    // Parameters are merged after the settings object exists and the store is attached, and before
    // buildUrl runs.
    OAuthSettingsMerger.mergeOAuthParams(OAuth, metadata);

    // Build the OAuth url and write it out
    String OAuthUrl = OAuthUrlBuilder.buildUrl(OAuth, context, true);
    // The url entry is written on every path that gets this far.
    context.writeString("url", OAuthUrl);

    // Write the OAuth token when present
    if (StringUtils2.isEmpty(OAuth.getToken()) == false) {
      // The token and the secret are each written only when non-empty, so the store lacks these
      // entries otherwise.
      context.writeString("AuthToken", OAuth.getToken());
    }

    // Write the OAuth authorization key when present
    if (StringUtils2.isEmpty(OAuth.getTokenSecret()) == false) {
      context.writeString("AuthKey", OAuth.getTokenSecret());
    }

    if (usePKCE) {
      // The PKCEVerifier entry is written only when UsePKCE is true, and its value comes from
      // getSignatureMethodName.
      context.writeString("PKCEVerifier", OAuth.getSignatureMethodName());
    }

    // Writes back all the OAuth params
    if (metadata.getRaw("OAuthVersion").equals("1.0")) {
      // Parameters are written back only when OAuthVersion equals "1.0" exactly, case included.
      for (Enumeration e = OAuth.getParams().keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        String paramValue = (String) OAuth.getParams().get(key);

        // Sort out extension parameters
        if (key.indexOf(':') > 0) {
          // Everything up to and including the first colon is dropped, and only when that colon is
          // not the first character: "ext:scope" becomes "scope", "a:b:c" becomes "b:c", and ":x"
          // is kept as is.
          key = key.substring(key.indexOf(':') + 1);
        }
        // Each parameter is stored under the prefix "OAuthParam:", so "ext:scope" lands as
        // "OAuthParam:scope".
        context.writeString("OAuthParam:" + key, paramValue);
      }
    }

    // flush the document
    context.flush();
  }
}
