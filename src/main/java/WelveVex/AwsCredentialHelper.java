/*
 * Resolves the credentials and related settings a connection needs into a Column3 parameter set.
 * Each setting is read from an optional credentials-file profile first and then from the
 * connection properties. resolveCredentials then picks one source: an instance-role fetch, a SAML
 * login through the configured SSO provider, a Cognito fetch, or static keys with an optional
 * session token or MFA values. Fetched temporary credentials are cached on the connection under
 * the four underscore-prefixed properties. needsRefresh and isExpired decide when to fetch again,
 * and the cached keys are copied back into params. assumeRole runs a session-token or assume-role
 * action and stores the result both on the connection and in the context's current record.
 */
package WelveVex;

import java.util.Vector;

public class AwsCredentialHelper
{
  /**
   * Connection property names under which temporary credentials are cached; the fetch methods and
   * assumeRole write them, resolveCredentials copies them into params, and isExpired parses the
   * expires value to decide when to fetch again.
   */
  public final static String accessKeyProp = "_accesskey";
  public final static String secretKeyProp = "_secretkey";
  public final static String sessionTokenProp = "_sessiontoken";
  public final static String expiresProp = "_expires";
  /**
   * Settings copied into params under the same name, with a non-empty profile value taking
   * precedence over the connection value.
   */
  private final static String[] optionalParams = new String[]{"MfaSerialNumber","MfaToken","TemporaryTokenDuration","AwsExternalId","PageSize","Timeout","Location","hidingrequest","hidingresponse"};
  /**
   * Core settings that may be given with an "AWS" prefix (AWSRegion) or bare (Region); the
   * prefixed connection property is tried first.
   */
  private final static String[] awsParams = new String[]{"AccessKey","SecretKey","Region","RoleARN","PrincipalARN","UseVirtualHosting"};
  /**
   * Pattern with placeholders {0} to {3}; assumeRole fills it with key, secret, token and
   * expiration to give "_accesskey=K;_secretkey=S;_sessiontoken=T;_expires=E".
   */
  private static final String credentialsFormat = accessKeyProp + "={0};" + secretKeyProp + "={1};" + sessionTokenProp + "={2};" + expiresProp + "={3}";
  /**
   * Single static monitor shared by every connection, so instance-role and Cognito fetches run one
   * at a time; both paths re-check expiry after taking it.
   */
  private static final Object ec2Lock = new Object();
  
  public static void configure(Column3 params, CDataConnection conn) throws DatabaseException {
    // General settings go into params first; resolveCredentials then writes the credential-related
    // values into the same params.
    Converters.applySettings(params, conn);
    resolveCredentials(params, conn);
  }
  
  public static void resolveCredentials(Column3 params, CDataConnection conn) throws DatabaseException {
    String authScheme = conn.getProperty("authscheme");
    // Null unless a credentials file is configured or the scheme selects the default file;
    // getSetting and copySettingAs then fall back to connection properties.
    AwsConfigReader.Profile profile = loadCredentialsProfile(conn);
    
    // first read generic all AWS* configs from JDBC properties and set certain params
    for (String name : awsParams) {
      // Profile passed as null, so the prefixed name is read only from the connection; AWSRegion=x
      // lands in params as Region=x.
      copySettingAs(conn, null, params, "AWS" + name, name);
      
      // read actual parameter (w/o AWS prefix) from JDBC properties, if not set through AWS* params
      if ( StringUtil2.isNullOrEmpty(params.getRaw(name))) {
        // Bare-name fallback; this time the profile is consulted before the connection.
        copySettingAs(conn, profile,  params, name, name);
      }
    }
    
    // but if AWS Region is Northern Virginia, then override "Region" with the value that can be passed as config property
    if (!StringUtil2.isNullOrEmpty(conn.getProperty("AWSRegion"))
        && StringUtil2.equalsIgnoreCase(conn.getProperty("AWSRegion"), "NORTHERNVIRGINIA")
        && !StringUtil2.isNullOrEmpty(conn.getProperty("Region"))) {
      // A Northern Virginia AWSRegion gives way to a separately supplied Region property,
      // replacing the value copied above.
      params.setRaw("Region", conn.getProperty("Region"));
    }
    
    // copy optional params from the profile or the connection settings
    for (String name : optionalParams) {
      copySetting(conn, profile, params, name);
    }
    
    // additional exception on token expiration
    StringUtil2.addRule(params,  new String[]{},  new String[]{}, new String[]{"/json/__type"}, new String[]{"ExpiredTokenException"}, "CONTAINS");
    
    SsoProvider provider = SsoSettings.getSsoProvider(conn);
    
    // Defaults to false. When true, the instance-role path fetches even with a token cached, and
    // the cached keys are not copied over params at the end.
    boolean useOriginalCredentials = StringUtil2.parseBoolean(params.getRaw("UseOriginalCredentials"), false);
    
    // check if we running on an EC2 instance
    if (StringUtil2.equalsIgnoreCase(authScheme, "AwsEC2Roles") || getBooleanSetting(conn, profile, "UseEC2Roles", false)) {
      // A cached session token from an earlier fetch suppresses fetching unless original
      // credentials are requested.
      String token = conn.getProperty(sessionTokenProp);
      boolean hasToken = ! StringUtil2.isNullOrEmpty(token);
      
      // fetch main keys from the instance if the token are not set or if we've got original credentials
      if (useOriginalCredentials || ! hasToken) {
        // Recorded in params so later steps can see that the keys came from the instance.
        params.setRaw("Ec2Credentials", "true");
        fetchEc2Credentials(conn, params);
      } 
    }
    else if (provider == SsoProvider.OKTA || provider == SsoProvider.ADFS || provider == SsoProvider.AZURE_AD || provider == SsoProvider.PING_FEDERATE) {
      // duration can be specified, but it is optional
      if (!StringUtil2.isNullOrEmpty(getSetting(conn, profile, "TemporaryTokenDuration"))) params.setRaw("Duration", getSetting(conn, profile, "TemporaryTokenDuration"));
        
      // request temp credentials
      params.setRaw("RoleArn", params.getRaw("RoleARN"));
      // Marks the request as temporary; RoleArn takes the RoleARN value resolved in the loop
      // above.
      params.setRaw("TemporaryCredentials", "true");

      // Fills params with cached or freshly fetched SAML-based keys.
      loadSamlCredentials(conn, params);
    }
    else if (StringUtil2.equalsIgnoreCase(authScheme, "AwsCognitoBasic") || StringUtil2.equalsIgnoreCase(authScheme, "AwsCognitoSrp")) {
      // Only refreshes the cached properties. Params receive them through the copy at the end of
      // this method, which is skipped when UseOriginalCredentials is true.
      loadCognitoCredentials(conn);
    }
    else {
      // Static-key path: the access key falls back to the user property, and if both sources are
      // empty the connection fails.
      if (StringUtil2.isNullOrEmpty(params.getRaw("AccessKey")) && !StringUtil2.isNullOrEmpty(conn.getProperty("user"))) {
        params.setRaw("AccessKey", conn.getProperty("user"));
      } 
      else if (StringUtil2.isNullOrEmpty(params.getRaw("AccessKey"))) {
        throw ErrorMessages.formatError("Connection Exception", "An Access Key must be specified.", new Object[0]);
      }
      
      // The secret key falls back to the password property in the same way.
      if (StringUtil2.isNullOrEmpty(params.getRaw("SecretKey")) && !StringUtil2.isNullOrEmpty(conn.getProperty("password"))) {
        params.setRaw("SecretKey", conn.getProperty("password"));
      } 
      else if (StringUtil2.isNullOrEmpty(params.getRaw("SecretKey"))) {
        throw ErrorMessages.formatError("Connection Exception", "A Secret Key must be specified.", new Object[0]);
      }
      
      
      // Session token precedence is SecurityToken (profile or connection) first, then
      // AwsSessionToken; either marks the keys temporary and skips the MFA settings.
      if (! StringUtil2.isNullOrEmpty(getSetting(conn, profile, "SecurityToken"))) {
        // in case of provided session token - we just use AK/SK/ST as long as user provides them
        params.setRaw("SecurityToken", getSetting(conn, profile, "SecurityToken"));
        params.setRaw("TemporaryCredentials", "true");
      }
      else if (! StringUtil2.isNullOrEmpty(conn.getProperty("AwsSessionToken"))) {
        // in case of provided session token - we just use AK/SK/ST as long as user provides them
        params.setRaw("SecurityToken", getSetting(conn, profile, "AwsSessionToken"));
        params.setRaw("TemporaryCredentials", "true");
      }
      else {
        // in case of MFA - get temporary keys
        if (! StringUtil2.isNullOrEmpty(getSetting(conn, profile, "MfaSerialNumber"))) {
          // The serial is stored as MfaSerial, while the token and duration keep or change names
          // as below; these let a temporary session be requested.
          params.setRaw("MfaSerial", getSetting(conn, profile, "MfaSerialNumber"));
        }
        if (! StringUtil2.isNullOrEmpty(getSetting(conn, profile, "MfaToken"))) {
          params.setRaw("MfaToken", getSetting(conn, profile, "MfaToken"));
        }
        if (! StringUtil2.isNullOrEmpty(getSetting(conn, profile, "TemporaryTokenDuration"))) {
          params.setRaw("Duration", getSetting(conn, profile, "TemporaryTokenDuration"));
        }
      }
    }
    
    // server side encryption set by user
    if ( ! StringUtil2.isNullOrEmpty(conn.getProperty("ServerSideEncryption"))) {
      // Copied only when the user set it; otherwise params keep any earlier value.
      params.setRaw("ServerSideEncryption", conn.getProperty("ServerSideEncryption"));
    }
    
    // get role session name set by user
    if ( ! StringUtil2.isNullOrEmpty(conn.getProperty("_role_session_name"))) {
      // Passed through unchanged when set.
      params.setRaw("_role_session_name", conn.getProperty("_role_session_name"));
    }
    
    // if not going to use original credentials, then set from previously resolved credentials
    if( !useOriginalCredentials) {
      // Cached keys from an earlier fetch by any path, including assumeRole, replace the keys
      // resolved above, so temporary credentials win over static ones.
      if (! StringUtil2.isNullOrEmpty(conn.getProperty(accessKeyProp))) {
        params.setRaw("AccessKey", conn.getProperty(accessKeyProp));
      }
      if (! StringUtil2.isNullOrEmpty(conn.getProperty(secretKeyProp))) {
        params.setRaw("SecretKey", conn.getProperty(secretKeyProp));
      }
      if (! StringUtil2.isNullOrEmpty(conn.getProperty(sessionTokenProp))) {
        params.setRaw("SecurityToken", conn.getProperty(sessionTokenProp));
      }
    }
  }
  
  /**
   * Returns the named profile, "default" if none is named. The file is AWSCredentialsFile or, when
   * the scheme is AWSCredentialsFile, .aws/credentials under user.home. Returns null when there is
   * no path and throws when the profile is missing.
   */
  public static AwsConfigReader.Profile loadCredentialsProfile(CDataConnection conn) throws DatabaseException {
    String credentialsFile = conn.getProperty("AWSCredentialsFile");
    String authScheme = conn.getProperty("authscheme");
    if (StringUtil2.isNullOrEmpty(credentialsFile) && StringUtil2.equalsIgnoreCase(authScheme, "AWSCredentialsFile")) {
      credentialsFile = StringUtil2.getSystemProperty("user.home", null);
      if (!StringUtil2.isNullOrEmpty(credentialsFile)) {
        if (credentialsFile.indexOf("/") > -1) {
          credentialsFile += (credentialsFile.endsWith("/") ? "" : "/") + ".aws/credentials";
        } else {
          credentialsFile += (credentialsFile.endsWith("\\") ? "" : "\\") + ".aws\\credentials";
        } 
      } 
    } 
    if (!StringUtil2.isNullOrEmpty(credentialsFile)) {
      String profileName = StringUtil2.defaultIfEmpty(conn.getProperty("AWSCredentialsFileProfile"), "default");
      // The file is read again on every call; nothing is cached here.
      AwsConfigReader config = new AwsConfigReader(credentialsFile);
      if (config.getProfiles().containsKey(profileName)) {
        return config.getProfiles().get(profileName);
      }
      throw new DatabaseException("AmazonadoUtilsV2", "Couldn't find any configurations for profile [" + profileName + "].");
    } 
    return null; 
  } 

  /**
   * A non-null profile value wins even when empty, unlike copySettingAs, which treats an empty
   * profile value as absent.
   */
  private static String getSetting(CDataConnection settings, AwsConfigReader.Profile profile, String name) {
    if (profile != null && (profile.get(name)) != null) {
      return profile.get(name);
    }
    return settings.getProperty(name);
  }
  
  /**
   * Same precedence as getSetting; the connection supplies defValue when the property is absent.
   */
  private static boolean getBooleanSetting (CDataConnection settings, AwsConfigReader.Profile profile, String name, boolean defValue) throws DatabaseException {
    if (profile != null && (profile.get(name)) != null) {
      return StringUtil2.parseBoolean(profile.get(name), defValue);
    }
    return settings.getBooleanProperty(name, defValue);
  }

  private static void copySetting(ConfigSource conn, AwsConfigReader.Profile profile, Column3 params, String name) throws DatabaseException {
    copySettingAs(conn, profile, params, name, name);
  }
  
  /**
   * When both sources are null or empty, params is left untouched, so an earlier value under
   * dstName survives.
   */
  private static void copySettingAs(ConfigSource conn, AwsConfigReader.Profile profile, Column3 params, String srcName, String dstName) throws DatabaseException {
    if (profile != null && !StringUtil2.isNullOrEmpty(profile.get(srcName)))
      params.setRaw(dstName, profile.get(srcName));
    else if(!StringUtil2.isNullOrEmpty(conn.getValue(srcName))) {
      params.setRaw(dstName, conn.getValue(srcName));
    }
  }
  
  
  private static void fetchEc2Credentials(CDataConnection conn, Column3 params) throws DatabaseException {
    // Double-checked refresh: the unlocked check avoids locking while the cache is fresh, and the
    // locked re-check stops a second waiting thread from fetching again.
    if (needsRefresh(conn)) { 
      synchronized(ec2Lock) {
        if (needsRefresh(conn)) {
          // temporarily disable keep-alive
          String keepAlive = params.getRaw("usehttpkeepalive");
          // Keep-alive is off for the fetch request. It is restored only if it had a non-empty
          // value before; otherwise it stays "false".
          params.setRaw("usehttpkeepalive", "false");
          
          Ec2CredentialsProvider provider = new Ec2CredentialsProvider(conn);
          provider.fetchCredentials(params);
  
          // restore keep alive value
          if(!StringUtil2.isNullOrEmpty(keepAlive)) params.setRaw("usehttpkeepalive", keepAlive);
          
          // An empty session token counts as failure and the cache is left untouched, so earlier
          // values remain.
          if (StringUtil2.isNullOrEmpty(provider.getSessionToken())) {
            throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."), new Object[0]);
          }
          // only change credentials if fetched are not empty - no reason to reset them otherwise
          conn.setProperty(accessKeyProp, provider.getAccessKeyId());
          conn.setProperty(secretKeyProp, provider.getSecretAccessKey());
          conn.setProperty(sessionTokenProp, provider.getSessionToken());
          conn.setProperty(expiresProp, provider.getExpiration());
        } 
      } 
    } 
    
    // Params always receive the cached values, whether just fetched or left from an earlier call.
    params.setRaw("AccessKey", conn.getProperty(accessKeyProp));
    params.setRaw("SecretKey", conn.getProperty(secretKeyProp));
    params.setRaw("SecurityToken", conn.getProperty(sessionTokenProp));
  } 
  
  /**
   * Indicates if provided connection settings require us to use another role to access data
   */
  public static boolean needsRoleAssumption(CDataConnection conn) {
    // Checks run in order: root-key and two SSO schemes give false, any configured SSO provider
    // gives false, MFA serial plus token gives true, a profile RoleARN gives true, and otherwise a
    // non-empty AWSRoleARN or RoleARN decides.
    String scheme = StringUtil2.defaultIfEmpty(conn.getProperty("authscheme"), "").toLowerCase();
    if( "awsrootkeys".equals(scheme) || "awsokta".equals(scheme) || "awsadfs".equals(scheme) ) return false;
    
    // Errors in provider detection or profile loading are swallowed so the later checks still
    // decide.
    try { if(SsoSettings.getSsoProvider(conn) != SsoProvider.NONE) return false; }
    catch(DatabaseException ex) { /* in case of any issue we'll go with normal flow */ }
    
    if( !StringUtil2.isNullOrEmpty(conn.getProperty("MfaSerialNumber")) && !StringUtil2.isNullOrEmpty(conn.getProperty("MfaToken")) ) return true;
    
    // if used in credentials file, only check role
    try {
      AwsConfigReader.Profile cred = loadCredentialsProfile(conn);
      if(cred != null && !StringUtil2.isNullOrEmpty(cred.get("RoleARN"))) return true;
    } catch(DatabaseException ex) { /* in case of any issue we'll go with normal flow */ }
    
    // in other schemes only use role if configured;
    return !StringUtil2.isNullOrEmpty(StringUtil2.defaultIfEmpty(conn.getProperty("AWSRoleARN"), conn.getProperty("RoleARN")));
  }
  
  
  public static boolean isSsoLogin(CDataConnection conn) {
    // Instance-role setups and explicit SSOProperties are never SSO logins; otherwise only a set
    // MFA serial and token count.
    if( StringUtil2.equalsIgnoreCase(conn.getProperty("authscheme"), "AwsEC2Roles") || conn.getBooleanProperty("UseEC2Roles", false) ) return false;
    if( !StringUtil2.isNullOrEmpty(conn.getProperty("SSOProperties")) ) return false;
    
    if( !StringUtil2.isNullOrEmpty(conn.getProperty("MfaSerialNumber")) && !StringUtil2.isNullOrEmpty(conn.getProperty("MfaToken")) ) return true;
    
    return false;
  }
  
  
  public static void assumeRole(RecordStore context, CDataConnection conn, Column3 request) throws DatabaseException {
    // Works on a snapshot of the context parameters overlaid with the request values.
    Column3 params = context.getSnapshot();
    StringUtil2.copyValues(request, params, false);
    
    // Takes the first non-empty of params RoleARN, params AWSRoleARN, connection RoleARN and
    // connection AWSRoleARN.
    String roleArn = StringUtil2.defaultIfEmpty(
      StringUtil2.defaultIfEmpty(params.getRaw("RoleARN"), params.getRaw("AWSRoleARN")),
      StringUtil2.defaultIfEmpty(conn.getProperty("RoleARN"), conn.getProperty("AWSRoleARN")));
    
    params.setRaw("RoleArn", roleArn);
    params.setRaw("TemporaryCredentials", "true");
    params.setRaw("encodingsensitiveattributes", "true");
    // Lists the response fields that carry key material.
    params.setRaw("sensitiveresponseattributes", "AccessKeyId,SecretAccessKey,SessionToken");
    
    
    // if no Role ARN is passed in, then use regular session token
    Visitable2 action = new GetSessionTokenAction();
    if(!StringUtil2.isNullOrEmpty(roleArn)) {
      action = new AssumeRoleCredentialProvider();
    }
    
    // Only the first returned row is used; an empty result throws below.
    Column3[] rows = context.listNodeChildren(action, params);
    if (rows.length > 0) {
      String accessKey = rows[0].getRaw("accesskeyid");
      String secretKey = rows[0].getRaw("secretaccesskey");
      String sessionToken = rows[0].getRaw("sessiontoken");
      String expiration = rows[0].getRaw("expiration");
      conn.setProperty("_accesskey", accessKey);
      conn.setProperty("_secretkey", secretKey);
      conn.setProperty("_sessiontoken", sessionToken);
      conn.setProperty("_expires", expiration);
      
      // set system fields as well
      if(! StringUtil2.isNullOrEmpty(expiration)) {
        // Seconds left until expiry; an expiration one hour ahead stores "3600".
        long expTime = DateTimeValue.parseWithPattern(expiration, "yyyy-MM-dd'T'HH:mm:ss.fffZ").getUnixSeconds();
        long crTime = DateTimeValue.now().getUnixSeconds();
        context.getCurrent().setRaw("credentialsexpiresin", "" + (expTime - crTime));
      }
      context.getCurrent().setRaw("credentialstoken", StringUtil2.format(credentialsFormat, new String[]{accessKey, secretKey, sessionToken, expiration}));
      // Writes the current record holding the expiry and credentials-token fields set above.
      context.flush();
    }
    else {
      throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to retrieve temporary credentials with Role: [{0}]."), new Object[]{roleArn});
    }
  }
  
  private static void loadSamlCredentials(CDataConnection conn, Column3 params) throws DatabaseException {
    // The login and role exchange run only when the cache is missing or near expiry; otherwise
    // only the final copy into params happens.
    if (needsRefresh(conn)) { 
      // copy SSO connection properties to params
      SsoSettings.copySsoProperties(conn, params);
      SsoProvider provider = SsoSettings.getSsoProvider(conn);
      
      String samlAssertion = null;
      if (provider == SsoProvider.OKTA) {
        OktaAuthenticator oktaAuth = new OktaAuthenticator(conn);
        samlAssertion = oktaAuth.startAuthentication(null);
      } 
      else if (provider == SsoProvider.ADFS) {
        AdfsAuthenticator adfs = new AdfsAuthenticator(conn, "urn:amazon:webservices");
        samlAssertion = adfs.authenticate(null);
      }
      else if(provider == SsoProvider.AZURE_AD) {
        // fetch access token from OAuth provider and use it as SAML response (actually, just contains access token)
        OAuthParams.addOAuthParams(conn, params, null, null);
        // The OAuth token goes where a SAML assertion would, with Token preferred over
        // OAuthAccessToken.
        samlAssertion = StringUtil2.defaultIfEmpty(params.getRaw("Token"), params.getRaw("OAuthAccessToken"));
      } 
      else if (provider == SsoProvider.PING_FEDERATE) { 
        PingFederateAuthenticator ping = new PingFederateAuthenticator(conn, conn.getProperty("SSOExchangeUrl"));
        samlAssertion = ping.requestSamlResponse(null); 
      } 

      // Also catches a provider that matches no branch above, since the assertion then stays null.
      if (StringUtil2.isNullOrEmpty(samlAssertion)) {
        throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to retrieve the SAML response from the {0} identity provider."), new Object[]{SsoSettings.getProviderName(provider)}); 
      } 
      params.setRaw("SamlAssertion", samlAssertion);
      
      // detect Role ARN and Principal ARN if not set
      if(StringUtil2.isNullOrEmpty(params.getRaw("RoleARN")) || StringUtil2.isNullOrEmpty(params.getRaw("PrincipalARN"))) {
        if (conn.getLog() != null) {
          conn.getLog().logEvent(5, "", "The AWSPrincipalARN or AWSRoleARN connection property is empty. Trying to extract them from the SAML response.");
        }
        // The assertion is base64-decoded to XML. Anything other than exactly one role/provider
        // pair, including none, is rejected.
        Vector<String[]> arns = parseSamlRoles(StringUtil2.bytesToString(StringUtil2.decodeBase64(samlAssertion)));
        if (arns.size() != 1) {
          if (conn.getLog() != null) { 
            conn.getLog().logEvent(5, "", "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
          } 
          throw new DatabaseException("AmazonAdoUtilsV2", "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
        } 
        // override role and principal here
        params.setRaw("RoleARN", arns.get(0)[0]); 
        params.setRaw("PrincipalARN", arns.get(0)[1]);
      } 
      // use 2nd step (assumeRole) to get actual user credentials
      SamlRoleCredentials samlRoleProvider = new SamlRoleCredentials();
      // Second step: exchanges the assertion and role for temporary keys, which are cached only if
      // a session token came back.
      samlRoleProvider.assumeRoleWithSaml(conn, params);
      if (StringUtil2.isNullOrEmpty(samlRoleProvider.getSessionToken())) {
        throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to retrieve temporary credentials with Role: [{0}]."), new Object[]{params.getRaw("RoleARN")}); 
      }
      else { 
        // only change credentials if fetched are not empty - no reason to reset them otherwise
        conn.setProperty("_accesskey", samlRoleProvider.getAccessKeyId());
        conn.setProperty("_secretkey", samlRoleProvider.getSecretAccessKey());
        conn.setProperty("_sessiontoken", samlRoleProvider.getSessionToken());
        conn.setProperty("_expires", samlRoleProvider.getExpiration());
      } 
    } 
    
    // copy resolved values to params 
    params.setRaw("AccessKey", conn.getProperty("_accesskey"));
    params.setRaw("SecretKey", conn.getProperty("_secretkey"));
    params.setRaw("SecurityToken", conn.getProperty("_sessiontoken"));
  } 
  
  public static boolean needsRefresh(CDataConnection conn) throws DatabaseException {
    // True when no expiry is cached or the cached expiry is less than two minutes away.
    return isExpired(conn, "yyyy-MM-dd'T'HH:mm:ssZ");
  } 
  
  private static boolean isExpired(CDataConnection conn, String dateFormat) throws DatabaseException {
    if (StringUtil2.isNullOrEmpty(conn.getProperty("_expires"))) return true; 
    DateTimeValue expiration = DateTimeValue.parseWithPattern(conn.getProperty("_expires"), dateFormat);
    DateTimeValue now = DateTimeValue.now();
    // An expiry 100 s ahead gives 100 < 120, so it refreshes; 300 s ahead does not; a past expiry
    // is negative and refreshes.
    return (expiration.getUnixSeconds() - now.getUnixSeconds() < 120L);
  } 

  /**
   * Finds the first AttributeStatement child whose Name matches the role attribute URI, then
   * splits each of its values at a comma into a pair, role first and provider second.
   */
  private static Vector<String[]> parseSamlRoles(String response) throws DatabaseException {
    Vector<String[]> ret = new Vector<String[]>();
    
    ConnectionPropertiesWrapper doc = new ConnectionPropertiesWrapper(null);
    doc.appendText(response);

    String rootXpath = null;
    // Accepts either namespace prefix for the response root; neither present throws.
    for (String root : new String[] { "/samlp:Response", "/saml2p:Response" }) {
      if(doc.hasFeature(root)) { rootXpath = root; break; }
    }
    
    if (StringUtil2.isNullOrEmpty(rootXpath)) {
      throw new DatabaseException("AmazonAdoUtilsV2", "Getting Arn is failed. The XPath is not found.");
    } 
    
    boolean found = false;
    int i = 0;
    
    doc.setLabel(rootXpath + "/Assertion/AttributeStatement");
    // After the break, i stays at the matching child's index, which is reused below; the
    // XPath-style indexes are one-based, hence i + 1.
    for (int size = doc.getParamCount(); i < size; i++) {
      doc.setLabel(rootXpath + "/Assertion/AttributeStatement/[" + (i + 1) + "]");
      int colCount = doc.getColumnCount();
      for (int j = 0; j < colCount; j++) {
        if (StringUtil2.equalsIgnoreCase("Name", doc.getColumnName(j))) {
          if (StringUtil2.equalsIgnoreCase("https://aws.amazon.com/SAML/Attributes/Role", doc.getColumnSize(j))) {
            found = true;
            break; 
          }
        } 
      } 
      if (found)
        break; 
    } 
    if (!found) {
      throw new DatabaseException("AmazonAdoUtilsV2", "Getting Arn failed. The Arn Attribute was not found.");
    }
    
    doc.setLabel(rootXpath + "/Assertion/AttributeStatement/[" + (i + 1) + "]");
    for (int j = 0, size = doc.getParamCount(); j < size; j++) {
      doc.setLabel(rootXpath + "/Assertion/AttributeStatement/[" + (i + 1) + "]/[" + (j + 1) + "]");
      String arns = doc.getHostName();
      String[] arn = StringUtil2.split(arns, ",");
      // Every value must split into exactly two parts, or the whole parse fails.
      if (arn == null || arn.length != 2) {
        throw new DatabaseException("AmazonAdoUtilsV2", "Getting Arn failed. The Arn format is incorrect. arns:" + arns);
      } 
      // "a:role/R,a:saml-provider/P" is kept as is, the reversed order is swapped, and values
      // matching neither pattern are skipped.
      if (arn[0].contains(":role") && arn[1].contains(":saml-provider")) {
        ret.add(arn);
      }
      else if (arn[1].contains(":role") && arn[0].contains(":saml-provider")) {
        ret.add(new String[] { arn[1], arn[0] });
      } 
    } 
    return ret;
  } 

  private static void loadCognitoCredentials(CDataConnection conn) throws DatabaseException {
    // Same double-checked pattern and lock as the instance-role path; the expiry is parsed with
    // the "UNIX" format, and params are not touched here.
    if (isExpired(conn, "UNIX")) {
      synchronized(ec2Lock) {
        if (isExpired(conn, "UNIX")) {
          CognitoSrpAuth cognito = new CognitoSrpAuth(conn);
          cognito.fetchCredentials();
          if (StringUtil2.isNullOrEmpty(cognito.getSessionToken())) {
            throw ErrorMessages.formatError("500", ErrorMessages.format("Unable to retrieve the temporary AWS credentials from AWS Cognito."), new Object[0]);
          }
          conn.setProperty("_accesskey", cognito.getAccessKeyId());
          conn.setProperty("_secretkey", cognito.getSecretKey());
          conn.setProperty("_sessiontoken", cognito.getSessionToken());
          conn.setProperty("_expires", cognito.getExpiration());
        } 
      } 
    } 
  }
  

}
