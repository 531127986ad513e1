/*
 * Builds a signed JWT string from OAuth settings: build() creates an instance that assembles
 * base64url-encoded header and claims JSON, signs their dot-joined text and appends the encoded
 * signature. The JSON is written by hand: appendMember adds a trailing comma after each member and
 * closeObject trims the last one. Settings are read fresh at each step and nothing is cached, so
 * one instance serves a single assembly.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class JwtAssertion {
  private OAuthSettings2 settings;

  private JwtAssertion(OAuthSettings2 settings) {
    this.settings = settings;
  }

  public static String build(OAuthSettings2 settings) throws DatabaseException {
    return (new JwtAssertion(settings)).assemble();
  }

  /**
   * Signs with a key from the given certificate store; any failure, including a bad store,
   * password or subject, is rethrown as an OAuthException carrying the cause's message.
   */
  private byte[] sign(String stringToSign, int certStoreType, String certStorePath, String certStorePassword, String certSubjectName) throws DatabaseException {
    try {
      RsaCryptoFacade facade = new RsaCryptoFacade(null, new Object());
      facade.setHashAlgorithm(2);
      // An empty password takes the initSigner overload that adds an extra configuration string;
      // otherwise the password is passed as given.
      if (StringUtil2.isNullOrEmpty(certStorePassword)) {
        facade.initSigner(certStoreType, certStorePath, "", certSubjectName, "UseInternalSecurityAPI=true");
      } else {
        facade.initSigner(certStoreType, certStorePath, certStorePassword, certSubjectName);
      }
      facade.setSigningInput(stringToSign);
      facade.sign();
      return facade.getSignatureData();
    } catch (Exception e) {
      throw OAuthMessages.createException(e, "OAuthException", "Could not sign the JWT assertion: {0}", StringUtil2.messageOf(e));
    }
  }

  /**
   * Emits typ and alg, then any extra headers in Hashtable enumeration order, which is not
   * defined; appendMember drops an empty alg.
   */
  private String buildHeader() throws DatabaseException {
    StringBuilder json = new StringBuilder();
    openObject(json);
    appendMember(json, "typ", "JWT");
    appendMember(json, "alg", this.settings.getJwtSignatureAlgorithm());
    Hashtable header = this.settings.getJwtExtraHeaders();
    Enumeration headerKeys = header.keys();
    while (headerKeys.hasMoreElements()) {
      String key = headerKeys.nextElement().toString();
      appendMember(json, key, header.get(key));
    }

    closeObject(json);

    return json.toString();
  }

  private String buildClaims() throws DatabaseException {
    StringBuilder json = new StringBuilder();
    openObject(json);

    int expiresIn = this.settings.getJwtValidityTime();
    // Seconds since the epoch; a positive token expiry setting replaces this value as the base
    // time.
    long now = StringUtil2.now().getTime() / 1000L;

    if (this.settings.getTokenExpiry() > 0L) {
      now = this.settings.getTokenExpiry();
    }

    // Only the issuer is required; scope and audience are written just when they are non-empty.
    if (StringUtil2.isNullOrEmpty(this.settings.getJwtIssuer())) {
      throw OAuthMessages.createException("OAuthException", "The OAuth JWT Issuer, OAuth JWT Scope, OAuth JWT Audience properties must be specified.", new Object[0]);
    }

    if (!StringUtil2.isNullOrEmpty(this.settings.getJwtScope())) {
      appendMember(json, "scope", this.settings.getJwtScope());
    }

    if (!StringUtil2.isNullOrEmpty(this.settings.getJwtAudience())) {
      appendMember(json, "aud", this.settings.getJwtAudience());
    }

    // Defaults: with now 1000 and a validity of 3600, iat is 1000 and exp is 4600; the config
    // entries OAuthJWTIssuedAt and OAuthJWTExpiration may override them through
    // parseLongOrDefault, with these values as the fallback.
    long iat = now;
    long exp = iat + expiresIn;

    if (this.settings.getConfig() != null) {
      iat = StringUtil2.parseLongOrDefault(this.settings.getConfig().readString("OAuthJWTIssuedAt"), iat);
      exp = StringUtil2.parseLongOrDefault(this.settings.getConfig().readString("OAuthJWTExpiration"), exp);
    }

    appendMember(json, "iss", this.settings.getJwtIssuer());
    appendMember(json, "iat", Long.valueOf(iat));
    appendMember(json, "exp", Long.valueOf(exp));
    // sub is skipped when the subject is null or empty.
    appendMember(json, "sub", this.settings.getJwtSubject());

    // Extra claims come last, in undefined order, written with the same typing rules as the
    // standard ones.
    Hashtable claims = this.settings.getJwtExtraClaims();
    Enumeration keys = claims.keys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement().toString();
      appendMember(json, key, claims.get(key));
    }

    closeObject(json);

    return json.toString();
  }

  private void openObject(StringBuilder json) {
    json.append("{");
  }

  /**
   * Skips null values and empty strings. Strings are quoted, Booleans are written lowercase, and
   * other values such as Long are written unquoted via toString, so an iat of 1000 becomes
   * "iat":1000, with its trailing comma. Values are escaped; keys are appended as given.
   */
  private void appendMember(StringBuilder json, String key, Object value) {
    if (value == null || (value instanceof String && StringUtil2.isNullOrEmpty(value.toString()))) {
      return;
    }
    json.append("\"" + key + "\":");
    if (value instanceof String)
      json.append("\"");
    if (value instanceof Boolean) {
      json.append(StringUtil2.escapeJson(value.toString().toLowerCase(), false));
    } else {
      json.append(StringUtil2.escapeJson(value.toString(), false));
    }
    if (value instanceof String) {
      json.append("\"");
    }
    json.append(",");
  }

  /**
   * Drops the trailing comma left by appendMember and adds the closing brace if it is absent; an
   * object with no members, "{", becomes "{}".
   */
  private String closeObject(StringBuilder json) {
    if (json.substring(json.length() - 1).equals(",")) {
      json.delete(json.length() - 1, json.length());
    }
    if (!json.substring(json.length() - 1).equals("}")) {
      json.append("}");
    }
    return json.toString();
  }

  /**
   * Checks that the store path and subject are non-empty and the cert type positive, then builds
   * the header and claims before checking the algorithm, so a missing issuer is reported ahead of
   * an unsupported algorithm. Only RS256 is accepted; any other value, including an empty one,
   * throws.
   */
  private String assemble() throws DatabaseException {
    int certType = this.settings.getJwtCertType();
    String certStorePath = this.settings.getJwtCertStore();
    String certStorePassword = this.settings.getJwtCertStorePassword();
    String subjectName = this.settings.getJwtCertSubject();
    String jwtSignatureAlgorithm = this.settings.getJwtSignatureAlgorithm();

    if (StringUtil2.isNullOrEmpty(certStorePath) || StringUtil2.isNullOrEmpty(subjectName) || certType <= 0) {
      throw OAuthMessages.createException("OAuthException", "The OAuth JWT Store Path, OAuth JWT Store Password, OAuth JWT Scope properties must be specified.", new Object[0]);
    }

    String header = StringUtil2.base64UrlEncode(buildHeader());
    String claims = StringUtil2.base64UrlEncode(buildClaims());
    String signature = "";
    if (!StringUtil2.isNullOrEmpty(jwtSignatureAlgorithm) && jwtSignatureAlgorithm.equals("RS256")) {
      byte[] sig = null;

      // The signature covers exactly the encoded header and claims joined by a dot, the same text
      // that begins the result.
      sig = sign(header + "." + claims, certType, certStorePath, certStorePassword, subjectName);
      signature = StringUtil2.base64UrlEncodeBytes(sig);
    } else {
      throw OAuthMessages.createException("OAuthException", "Unknown JWT signature algorithm.", new Object[0]);
    }

    return header + "." + claims + "." + signature;
  }
}
