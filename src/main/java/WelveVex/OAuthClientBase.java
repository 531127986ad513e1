package WelveVex;

/**
 * Stand-in for the OAuth sign-in client that the retrying connection wrappers sit on. The OAuth
 * identity services (OAuth, AzureAD and the like) are sign-in services and are not part of this
 * build: this class never signs in and makes no network call. It reads the InitiateOAuth setting
 * and an access token the user supplies (OAuthAccessToken), and it marks the token expired the way
 * the wrappers expect; a call that needs a token it does not have fails with a DatabaseException.
 */
public abstract class OAuthClientBase {
   protected ConfigSource properties;

   public OAuthClientBase(ConfigSource properties) {
      this.properties = properties;
   }

   /**
    * The value of a connection setting, or null when there are no settings or it is not set.
    */
   public String getSetting(String name) {
      return this.properties != null ? this.properties.getProperty(name) : null;
   }

   /**
    * InitiateOAuth as a number: OFF (or not set) is 0, GETANDREFRESH is 1 and REFRESH is 2. The
    * setting applies only to the OAuth schemes (OAuth, OAuth2, OAuthJWT, AzureAD and
    * AzureServicePrincipal); with any other AuthScheme the mode is 0.
    */
   public int getInitiateMode() {
      String scheme = this.getSetting("AuthScheme");
      if (!(StringUtil2.equalsIgnoreCase(scheme, "OAuth") || StringUtil2.equalsIgnoreCase(scheme, "OAuth2")
            || StringUtil2.equalsIgnoreCase(scheme, "OAuthJWT") || StringUtil2.equalsIgnoreCase(scheme, "AzureAD")
            || StringUtil2.equalsIgnoreCase(scheme, "AzureServicePrincipal"))) {
         return 0;
      }

      String mode = this.getSetting("InitiateOAuth");
      if (StringUtil2.equalsIgnoreCase(mode, "GETANDREFRESH")) {
         return 1;
      } else if (StringUtil2.equalsIgnoreCase(mode, "REFRESH")) {
         return 2;
      } else {
         return 0;
      }
   }

   /**
    * Sets the expiry to one second so that the next authenticate sees the token as expired.
    */
   public void markTokenExpired() throws Exception {
      if (this.properties != null) {
         this.properties.setProperty("oauthexpiresin", "1");
      }
   }

   /**
    * Checks that a current access token is there before a call of the given type. A disconnect
    * needs no token, and with InitiateOAuth OFF the token is left to the caller. No token is ever
    * requested: a missing or expired token is an error.
    */
   public void authenticate(CallType callType) throws Exception {
      if (callType == CallType.CALL_DISCONNECT || this.getInitiateMode() == 0) {
         return;
      }

      if (StringUtil2.isNullOrEmpty(this.getSetting("oauthaccesstoken"))) {
         throw new DatabaseException("OAuth", "No OAuth access token is set, and signing in to get one is not supported. Set OAuthAccessToken.");
      }

      String expiresIn = this.getSetting("oauthexpiresin");
      if (!StringUtil2.isNullOrEmpty(expiresIn) && StringUtil2.toInt(expiresIn.trim(), 0) <= 1) {
         throw new DatabaseException("OAuth", "The OAuth access token has expired, and signing in to refresh it is not supported. Set a new OAuthAccessToken.");
      }
   }

   /**
    * Makes sure a token is in place, whatever the call.
    */
   public void ensureAuthenticated() throws Exception {
      this.authenticate(CallType.CALL_OPERATION);
   }

   /**
    * Makes sure a token is in place before a query reads data.
    */
   public void authenticateForQuery() throws Exception {
      this.authenticate(CallType.CALL_TABLE_DATA);
   }
}
