package WelveVex;

/**
 * The sign-in values a cloud storage client (CloudProviderClient) hands to its providers: the OAuth
 * access token and token secret, the user name and password, the client id and secret, the
 * authentication mechanism, the scope, the verifier and the callback URL. Each provider takes the
 * ones its service signs in with.
 */
public class AuthSettings
{
  private String oauthAccessToken;
  private String oauthTokenSecret;
  private String userName;
  private String password;
  private String clientId;
  private String clientSecret;
  private String scope;
  private String verifier;
  private String callbackUrl;
  private int authMechanism;

  public AuthSettings()
  {
    reset();
  }

  /** Clears every value; the mechanism goes back to 0. */
  public void reset()
  {
    oauthAccessToken = "";
    oauthTokenSecret = "";
    userName = "";
    password = "";
    clientId = "";
    clientSecret = "";
    scope = "";
    verifier = "";
    callbackUrl = "";
    authMechanism = 0;
  }

  private static String text(String value)
  {
    return value == null ? "" : value;
  }

  public String getOauthAccessToken() { return oauthAccessToken; }

  public void setOauthAccessToken(String value) { oauthAccessToken = text(value); }

  public String getOauthTokenSecret() { return oauthTokenSecret; }

  public void setOauthTokenSecret(String value) { oauthTokenSecret = text(value); }

  public String getUserName() { return userName; }

  public void setUserName(String value) { userName = text(value); }

  public String getPassword() { return password; }

  public void setPassword(String value) { password = text(value); }

  public String getClientId() { return clientId; }

  public void setClientId(String value) { clientId = text(value); }

  public String getClientSecret() { return clientSecret; }

  public void setClientSecret(String value) { clientSecret = text(value); }

  public String getScope() { return scope; }

  public void setScope(String value) { scope = text(value); }

  public String getVerifier() { return verifier; }

  public void setVerifier(String value) { verifier = text(value); }

  public String getCallbackUrl() { return callbackUrl; }

  public void setCallbackUrl(String value) { callbackUrl = text(value); }

  public int getAuthMechanism() { return authMechanism; }

  public void setAuthMechanism(int value) { authMechanism = value; }
}
