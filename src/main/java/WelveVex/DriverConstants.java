/*
 * Holds the fixed description of a JDBC driver: identity strings, a flat table of
 * connection-property metadata, lists of property keys that carry secrets or OAuth state, the SQL
 * features and comparison operators it advertises, and a keyword lookup for driver facts.
 * getPropertyMetadata builds its table again on every call and wraps it in a PropertyMetadataList.
 * getSupportedFeatures and getComparisonOperators fill a private static cache on their first call
 * and return that cache from then on. getDriverInfo maps a keyword, ignoring case, to a literal,
 * to one of this class's fields, or to a call into SystemInfo, LicenseManager or StringUtil2. No
 * method here needs another to be called first.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class DriverConstants {
  /**
   * Every public field from here down to jarFileName is static but not final, so any code can
   * reassign it, and readers such as getDriverInfo then see the new value. buildId holds the same
   * digits as the third part of the "Version" string in getDriverInfo; the two are separate
   * literals and must be changed together.
   */
  public static String buildId = "8462";
  public static String productNamespace = "cdata.jdbc.mysql";
  public static String productCode = "DMRHV";
  /**
   * getDriverInfo returns this field's current value for the "Datasource" keyword.
   */
  public static String datasourceName = "MySQL";
  /**
   * Holds the URL scheme prefix; it ends in a colon, so whatever follows in a connection URL
   * begins right after it.
   */
  public static String urlPrefix = "jdbc:mysql:";
  /**
   * getDriverInfo returns this field for the "HelpURL" keyword.
   */
  public static String helpUrl = "https://cdn.examplesoft.example/help/DMH/jdbc/default.htm";
  public static String copyrightHolder = "Examplesoft Corp.";
  public static String websiteUrl = "www.examplesoft.example";
  public static String copyrightNotice = "All rights reserved.";
  /**
   * Declared as a boxed Boolean rather than a primitive, so it can be reassigned to null; anything
   * that unboxes it would then throw a NullPointerException.
   */
  public static Boolean flagEnabled = false;
  /**
   * Equals productNamespace followed by ".jar", but it is written as a separate literal, so
   * renaming one does not change the other.
   */
  public static String jarFileName = "cdata.jdbc.mysql.jar";
  
  /**
   * Lists the property keys treated as passwords. Every block that has "PASSWORD" in its index 9
   * slot (Password, SSL Client Cert Password, SSH Client Cert Password, SSH Password, Firewall
   * Password, Proxy Password) has its key here. The array also holds OdaPassword and PWD, which
   * have no block in getPropertyMetadata, so this list is maintained by hand and is not built from
   * the table.
   */
  private static String[] passwordProperties = new String[] { "FirewallPassword", "OdaPassword", "Password", "ProxyPassword", "PWD" , "SSHClientCertPassword", "SSHPassword", "SSLClientCertPassword" };
  
  /**
   * Lists the keys treated as sensitive. AWSAccessKey, AWSSecretKey, OAuthClientSecret,
   * OAuthAccessToken, OAuthVerifier and SSLClientCert match the blocks that carry "SENSITIVE" at
   * index 9. OAuthEncryptKey, OEMKey and PLI have no block in the table.
   */
  private static String[] sensitiveProperties = new String[] { "AWSAccessKey", "AWSSecretKey", "OAuthAccessToken", "OAuthClientSecret", "OAuthEncryptKey", "OAuthVerifier", "OEMKey", "PLI", "SSLClientCert" };
  
  /**
   * Holds exactly the three keys whose blocks have "true" at index 8 of the metadata table: OAuth
   * Access Token, OAuth Expires In and OAuth Token Timestamp.
   */
  private static String[] oauthProperties = new String[] { "OAuthAccessToken", "OAuthExpiresIn", "OAuthTokenTimestamp" };
  
  /**
   * A one-entry subset of oauthProperties. OAuthAccessToken is the one key that appears in this
   * array, in oauthProperties and in sensitiveProperties.
   */
  private static String[] oauthTokenProperties = new String[] { "OAuthAccessToken" };
  
  /**
   * Stays null until the first getSupportedFeatures call, which sets it. That call is not
   * synchronized, so concurrent first calls may each assign it, but they all assign the same
   * literal.
   */
  private static String supportedFeatures = null;
  
  /**
   * Stays null until the first getComparisonOperators call. After that, every caller gets this
   * same array object.
   */
  private static String[] comparisonOperators = null;
  
  // Each connection property is described by 18 consecutive entries in the flat list.
  public static PropertyMetadataList getPropertyMetadata() {
    // A fresh list is built on every call, so each PropertyMetadataList returned owns its own
    // strings. The block for property k starts at index 18*k; for example, Port is block 2, so its
    // key "Port" sits at index 2*18+10 = 46 and its default "3306" at index 40.
    List<String> metadataList = new ArrayList<String>();
    // Index 0 of each block is the label, which may contain spaces. The key without spaces comes
    // later, at index 10.
    metadataList.add("Auth Scheme"); 
    // Index 1 holds free text. Some of it names other keys and their values, but nothing in this
    // class checks that text against the table.
    metadataList.add("The scheme used for authentication. Accepted entries are Password, AzureAD, AzurePassword, AzureMSI, AwsIAMRoles, AwsEC2Roles."); 
    // Index 2 holds the type name; across this table it is always "String", "Boolean" or
    // "Integer".
    metadataList.add("String"); 
    // Index 3 holds a comma-separated list of the accepted values, or is empty when the value is
    // free-form. Here seven values are listed, and the default at index 4, "Password", is one of
    // them.
    metadataList.add("AzureMSI,Password,AwsIAMRoles,NTLM,AwsEC2Roles,AzureAD,AzurePassword"); 
    // Index 4 is the default as text. Booleans are written as "false", "False", "true" or "True"
    // in different blocks, so anything reading them must not depend on letter case.
    metadataList.add("Password"); 
    // Index 5 holds the category name. Blocks of one category sit next to each other, and each
    // category name has its own index 12 number (for example "Authentication" goes with "1" and
    // "SSH" with "21").
    metadataList.add("Authentication"); 
    // Index 6 is a "true" or "false" flag. It is "true" only for Server, Port, User, Password,
    // Database and the AWS and Azure blocks.
    metadataList.add("false"); 
    // Index 7 is empty in every block of this table. It must still be added, or every later field
    // would shift one place and break the 18-entry stride.
    metadataList.add(""); 
    // Index 8 is "true" only for the three OAuth keys that oauthProperties lists, and "false"
    // everywhere else.
    metadataList.add("false"); 
    // Index 9 holds "PASSWORD", "SENSITIVE" or nothing. Its marks agree with the
    // passwordProperties and sensitiveProperties arrays above, but those arrays are declared
    // separately and not read from here.
    metadataList.add(""); 
    // Index 10 holds the key, which is the label with its spaces removed in each block here (for
    // example "NTLM Version" becomes "NTLMVersion").
    metadataList.add("AuthScheme"); 
    // Index 11 holds a number as text, which rises within a category (Authentication uses 1, 3, 4,
    // 5, 6, 7, 8, 10, 11, 13). It is empty for every Miscellaneous block.
    metadataList.add("1"); 
    metadataList.add("1"); 
    // Index 13 holds a condition of the form key=value1,value2,... naming another property, or is
    // left empty. This block has no condition, because it is the property that other blocks'
    // conditions test.
    metadataList.add(""); 
    // Index 14 repeats the key from index 10 in every block of this table, so changing a key means
    // changing both places.
    metadataList.add("AuthScheme"); 
    // Index 15 holds "RequiredBasic", "UnRequiredBasic" or nothing. It is not tied to the index 6
    // flag: Database has "true" at index 6 but "UnRequiredBasic" here.
    metadataList.add("RequiredBasic"); 
    // Index 16 is empty in every block except AWS Role ARN, where it holds a sample value.
    metadataList.add(""); 
    // Index 17 is "true" only for User and Password, "false" for three OAuth blocks, and empty
    // elsewhere.
    metadataList.add(""); 
    
    // Block 1 begins at index 18. It has no allowed-value list and no default, and its index 6
    // flag is "true".
    metadataList.add("Server"); 
    metadataList.add("The host name or IP address of the server. Supports cluster servers, for example '192.168.0.1,192.168.0.2'."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Server"); 
    metadataList.add("3"); 
    metadataList.add("1"); 
    metadataList.add(""); 
    metadataList.add("Server"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed String rather than Integer, even though the default is numeric, because the
    // description allows a comma list such as '3306, 3307' that pairs each port with a server. An
    // Integer parse of such a list would fail.
    metadataList.add("Port"); 
    metadataList.add("The port of the MySQL server. Supports cluster servers, for example: '3306, 3307', the number of the port should match with Servers."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("3306"); 
    metadataList.add("Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Port"); 
    metadataList.add("4"); 
    metadataList.add("1"); 
    metadataList.add(""); 
    metadataList.add("Port"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The index 13 condition lists six Auth Scheme values but leaves out NTLM, which Auth Scheme
    // accepts. Both User and Password carry "true" at index 17.
    metadataList.add("User"); 
    metadataList.add("The MySQL user account used to authenticate."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("User"); 
    metadataList.add("5"); 
    metadataList.add("1"); 
    metadataList.add("AuthScheme=Password,AzurePassword,AzureAD,AzureMSI,AwsIAMRoles,AwsEC2Roles"); 
    metadataList.add("User"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add("true"); 
    
    // This key appears in passwordProperties, which matches the "PASSWORD" mark at index 9. Its
    // condition is narrower than User's and names only Password and AzurePassword.
    metadataList.add("Password"); 
    metadataList.add("The password used to authenticate the user."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("PASSWORD"); 
    metadataList.add("Password"); 
    metadataList.add("6"); 
    metadataList.add("1"); 
    metadataList.add("AuthScheme=Password,AzurePassword"); 
    metadataList.add("Password"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add("true"); 
    
    // The index 6 flag is "true" here while index 15 is "UnRequiredBasic", which shows that the
    // two fields are set independently.
    metadataList.add("Database"); 
    metadataList.add("The name of the MySQL database."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Database"); 
    metadataList.add("7"); 
    metadataList.add("1"); 
    metadataList.add(""); 
    metadataList.add("Database"); 
    metadataList.add("UnRequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // This block, NTLM Version and Integrated User each carry the condition AuthScheme=NTLM.
    // Removing NTLM from Auth Scheme's accepted list would therefore leave all three unreachable
    // through that condition.
    metadataList.add("Domain"); 
    metadataList.add("The name of the domain for a Windows (NTLM) security login."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Authentication"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Domain"); 
    metadataList.add("8"); 
    metadataList.add("1"); 
    metadataList.add("AuthScheme=NTLM"); 
    metadataList.add("Domain"); 
    metadataList.add("UnRequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The allowed list is "1,2", and the default "1" is one of its members; a new default must
    // stay inside that list.
    metadataList.add("NTLM Version"); 
    metadataList.add("The NTLM version."); 
    metadataList.add("String"); 
    metadataList.add("1,2"); 
    metadataList.add("1"); 
    metadataList.add("Authentication"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("NTLMVersion"); 
    metadataList.add("10"); 
    metadataList.add("1"); 
    metadataList.add("AuthScheme=NTLM"); 
    metadataList.add("NTLMVersion"); 
    metadataList.add("UnRequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Unlike the Authentication blocks above it, index 15 is empty here.
    metadataList.add("Integrated User"); 
    metadataList.add("The user that is authenticating to the Windows."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Authentication"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("IntegratedUser"); 
    metadataList.add("11"); 
    metadataList.add("1"); 
    metadataList.add("AuthScheme=NTLM"); 
    metadataList.add("IntegratedUser"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The first Boolean block. Its default is written in lower case, "false", at index 4.
    metadataList.add("Use SSL"); 
    metadataList.add("This field sets whether SSL is enabled."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("Authentication"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("UseSSL"); 
    metadataList.add("13"); 
    metadataList.add("1"); 
    metadataList.add(""); 
    metadataList.add("UseSSL"); 
    metadataList.add("UnRequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Starts the "AWS Authentication" category, whose blocks share index 12 value "3". The key is
    // marked "SENSITIVE" and also appears in sensitiveProperties.
    metadataList.add("AWS Access Key"); 
    metadataList.add("Your AWS account access key. This value is accessible from your AWS security credentials page."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("AWS Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("SENSITIVE"); 
    metadataList.add("AWSAccessKey"); 
    metadataList.add("5"); 
    metadataList.add("3"); 
    metadataList.add("AuthScheme=AwsIAMRoles"); 
    metadataList.add("AWSAccessKey"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Matches AWS Access Key field for field except for the label, description, key and index 11
    // number ("6" against "5").
    metadataList.add("AWS Secret Key"); 
    metadataList.add("Your AWS account secret key. This value is accessible from your AWS security credentials page."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("AWS Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("SENSITIVE"); 
    metadataList.add("AWSSecretKey"); 
    metadataList.add("6"); 
    metadataList.add("3"); 
    metadataList.add("AuthScheme=AwsIAMRoles"); 
    metadataList.add("AWSSecretKey"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The one block with a value at index 16: a template string with placeholder words where the
    // real account and role go.
    metadataList.add("AWS Role ARN"); 
    metadataList.add("The Amazon Resource Name of the role to use when authenticating."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("AWS Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("AWSRoleARN"); 
    metadataList.add("10"); 
    metadataList.add("3"); 
    metadataList.add("AuthScheme=AwsIAMRoles"); 
    metadataList.add("AWSRoleARN"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add("arn:aws:iam::accountid:role/role-name"); 
    metadataList.add(""); 
    
    // Its condition lists AzureServicePrincipal, which is not one of the values in Auth Scheme's
    // index 3 list.
    metadataList.add("Azure Tenant"); 
    metadataList.add("The Microsoft Online tenant being used to access data. If not specified, your default tentant will be used."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Azure Authentication"); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("AzureTenant"); 
    metadataList.add("20"); 
    metadataList.add("4"); 
    metadataList.add("AuthScheme=AzureAD,AzureServicePrincipal,AzurePassword"); 
    metadataList.add("AzureTenant"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Allowed values are OFF, GETANDREFRESH and REFRESH, with OFF as the default. OAuth Access
    // Token's condition tests this key instead of AuthScheme.
    metadataList.add("Initiate OAuth"); 
    metadataList.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect."); 
    metadataList.add("String"); 
    metadataList.add("OFF,GETANDREFRESH,REFRESH"); 
    metadataList.add("OFF"); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("InitiateOAuth"); 
    metadataList.add("1"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("InitiateOAuth"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The OAuth category blocks share index 12 value "10", and most of them repeat the same
    // five-value AuthScheme condition.
    metadataList.add("OAuth Client Id"); 
    metadataList.add("The client Id assigned when you register your application with an OAuth authorization server."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("OAuthClientId"); 
    metadataList.add("3"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("OAuthClientId"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "SENSITIVE", and its key is listed in sensitiveProperties.
    metadataList.add("OAuth Client Secret"); 
    metadataList.add("The client secret assigned when you register your application with an OAuth authorization server."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("SENSITIVE"); 
    metadataList.add("OAuthClientSecret"); 
    metadataList.add("4"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("OAuthClientSecret"); 
    metadataList.add("RequiredBasic"); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The index 8 flag is "true", it is marked "SENSITIVE", and its condition is
    // InitiateOAuth=REFRESH,OFF. Its key is the one name present in oauthProperties,
    // oauthTokenProperties and sensitiveProperties alike.
    metadataList.add("OAuth Access Token"); 
    metadataList.add("The access token for connecting using OAuth."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("true"); 
    metadataList.add("SENSITIVE"); 
    metadataList.add("OAuthAccessToken"); 
    metadataList.add("5"); 
    metadataList.add("10"); 
    metadataList.add("InitiateOAuth=REFRESH,OFF"); 
    metadataList.add("OAuthAccessToken"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("false"); 
    
    metadataList.add("OAuth Settings Location"); 
    metadataList.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("%APPDATA%\\Examplesoft\\MySQL Data Provider\\OAuthSettings.txt"); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("OAuthSettingsLocation"); 
    metadataList.add("10"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("OAuthSettingsLocation"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "SENSITIVE" and listed in sensitiveProperties. Its index 17 is "false", as it is for
    // OAuth Access Token and OAuth Expires In.
    metadataList.add("OAuth Verifier"); 
    metadataList.add("The verifier code returned from the OAuth authorization URL."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("SENSITIVE"); 
    metadataList.add("OAuthVerifier"); 
    metadataList.add("30"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("OAuthVerifier"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("false"); 
    
    // The index 8 flag is "true", matching this key's place in oauthProperties. It is typed String
    // even though the description speaks of seconds.
    metadataList.add("OAuth Expires In"); 
    metadataList.add("The lifetime in seconds of the OAuth AccessToken."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("OAuthExpiresIn"); 
    metadataList.add("37"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("OAuthExpiresIn"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("false"); 
    
    // The index 8 flag is "true", and the key is in oauthProperties. The value is milliseconds
    // since the Unix epoch but is typed String; a reader converting it needs a long, because such
    // values are larger than an int can hold.
    metadataList.add("OAuth Token Timestamp"); 
    metadataList.add("The Unix epoch timestamp in milliseconds when the current Access Token was created."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("OAuth"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("true"); 
    metadataList.add(""); 
    metadataList.add("OAuthTokenTimestamp"); 
    metadataList.add("40"); 
    metadataList.add("10"); 
    metadataList.add("AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal"); 
    metadataList.add("OAuthTokenTimestamp"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Starts the "SSL" category (index 12 "20"). This block is marked "SENSITIVE" and its key is
    // in sensitiveProperties.
    metadataList.add("SSL Client Cert"); 
    metadataList.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL)."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSL"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("SENSITIVE"); 
    metadataList.add("SSLClientCert"); 
    metadataList.add("1"); 
    metadataList.add("20"); 
    metadataList.add(""); 
    metadataList.add("SSLClientCert"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Sixteen accepted store types, with the first, USER, as the default. This list differs from
    // the one SSH Client Cert Type uses.
    metadataList.add("SSL Client Cert Type"); 
    metadataList.add("The type of key store containing the TLS/SSL client certificate."); 
    metadataList.add("String"); 
    metadataList.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB"); 
    metadataList.add("USER"); 
    metadataList.add("SSL"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSLClientCertType"); 
    metadataList.add("2"); 
    metadataList.add("20"); 
    metadataList.add(""); 
    metadataList.add("SSLClientCertType"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "PASSWORD", and its key is in passwordProperties.
    metadataList.add("SSL Client Cert Password"); 
    metadataList.add("The password for the TLS/SSL client certificate."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSL"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("PASSWORD"); 
    metadataList.add("SSLClientCertPassword"); 
    metadataList.add("3"); 
    metadataList.add("20"); 
    metadataList.add(""); 
    metadataList.add("SSLClientCertPassword"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The default is the single character "*", as it is for SSH Client Cert Subject.
    metadataList.add("SSL Client Cert Subject"); 
    metadataList.add("The subject of the TLS/SSL client certificate."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("*"); 
    metadataList.add("SSL"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSLClientCertSubject"); 
    metadataList.add("4"); 
    metadataList.add("20"); 
    metadataList.add(""); 
    metadataList.add("SSLClientCertSubject"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Has no default and no allowed list, so the value is free text.
    metadataList.add("SSL Server Cert"); 
    metadataList.add("The certificate to be accepted from the server when connecting using TLS/SSL."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSL"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSLServerCert"); 
    metadataList.add("11"); 
    metadataList.add("20"); 
    metadataList.add(""); 
    metadataList.add("SSLServerCert"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Accepts None, Password and Public_Key, with Password as the default. This value is separate
    // from the Auth Scheme value also called Password.
    metadataList.add("SSH Auth Mode"); 
    metadataList.add("The authentication method to be used to log on to an SFTP server."); 
    metadataList.add("String"); 
    metadataList.add("None,Password,Public_Key"); 
    metadataList.add("Password"); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHAuthMode"); 
    metadataList.add("1"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHAuthMode"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Index 9 is empty here even though SSL Client Cert is marked "SENSITIVE"; sensitiveProperties
    // likewise leaves SSHClientCert out.
    metadataList.add("SSH Client Cert"); 
    metadataList.add("A private key to be used for authenticating the user."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCert"); 
    metadataList.add("2"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCert"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "PASSWORD", and its key is in passwordProperties.
    metadataList.add("SSH Client Cert Password"); 
    metadataList.add("The password of the SSHClientCert key if it has one."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("PASSWORD"); 
    metadataList.add("SSHClientCertPassword"); 
    metadataList.add("3"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCertPassword"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("SSH Client Cert Subject"); 
    metadataList.add("The subject of the SSH client certificate."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("*"); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCertSubject"); 
    metadataList.add("4"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCertSubject"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Twelve accepted key types with PEMKEY_FILE as the default. The list has PPKBLOB but none of
    // the PUBLIC_KEY entries that the SSL list has.
    metadataList.add("SSH Client Cert Type"); 
    metadataList.add("The type of SSHClientCert private key."); 
    metadataList.add("String"); 
    metadataList.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PPKFILE,PPKBLOB,XMLFILE,XMLBLOB"); 
    metadataList.add("PEMKEY_FILE"); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCertType"); 
    metadataList.add("5"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHClientCertType"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("SSH Server"); 
    metadataList.add("The SSH server."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHServer"); 
    metadataList.add("6"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHServer"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The default "22" is typed String here, while Firewall Port and Proxy Port are typed Integer.
    metadataList.add("SSH Port"); 
    metadataList.add("The SSH port."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("22"); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHPort"); 
    metadataList.add("7"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHPort"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("SSH User"); 
    metadataList.add("The SSH user."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHUser"); 
    metadataList.add("8"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHUser"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "PASSWORD", and its key is in passwordProperties.
    metadataList.add("SSH Password"); 
    metadataList.add("The SSH password."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("PASSWORD"); 
    metadataList.add("SSHPassword"); 
    metadataList.add("9"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHPassword"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("SSH Server Fingerprint"); 
    metadataList.add("The SSH server fingerprint."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("SSHServerFingerprint"); 
    metadataList.add("10"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("SSHServerFingerprint"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // A Boolean defaulting to "false". Its index 11 is "15", the highest in the SSH category.
    metadataList.add("Use SSH"); 
    metadataList.add("Whether to tunnel the MySQL connection over SSH. Use SSH."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("SSH"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("UseSSH"); 
    metadataList.add("15"); 
    metadataList.add("21"); 
    metadataList.add(""); 
    metadataList.add("UseSSH"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Accepts NONE, TUNNEL, SOCKS4 and SOCKS5, with NONE as the default; the "Firewall" blocks
    // share index 12 value "25".
    metadataList.add("Firewall Type"); 
    metadataList.add("The protocol used by a proxy-based firewall."); 
    metadataList.add("String"); 
    metadataList.add("NONE,TUNNEL,SOCKS4,SOCKS5"); 
    metadataList.add("NONE"); 
    metadataList.add("Firewall"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("FirewallType"); 
    metadataList.add("1"); 
    metadataList.add("25"); 
    metadataList.add(""); 
    metadataList.add("FirewallType"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Firewall Server"); 
    metadataList.add("The name or IP address of a proxy-based firewall."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Firewall"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("FirewallServer"); 
    metadataList.add("2"); 
    metadataList.add("25"); 
    metadataList.add(""); 
    metadataList.add("FirewallServer"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with default "0", so a reader parsing it gets 0 when it is not set.
    metadataList.add("Firewall Port"); 
    metadataList.add("The TCP port for a proxy-based firewall."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("0"); 
    metadataList.add("Firewall"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("FirewallPort"); 
    metadataList.add("3"); 
    metadataList.add("25"); 
    metadataList.add(""); 
    metadataList.add("FirewallPort"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Firewall User"); 
    metadataList.add("The user name to use to authenticate with a proxy-based firewall."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Firewall"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("FirewallUser"); 
    metadataList.add("4"); 
    metadataList.add("25"); 
    metadataList.add(""); 
    metadataList.add("FirewallUser"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "PASSWORD", and its key is in passwordProperties.
    metadataList.add("Firewall Password"); 
    metadataList.add("A password used to authenticate to a proxy-based firewall."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Firewall"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("PASSWORD"); 
    metadataList.add("FirewallPassword"); 
    metadataList.add("5"); 
    metadataList.add("25"); 
    metadataList.add(""); 
    metadataList.add("FirewallPassword"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The default is written "False" with a capital letter. The description says this setting must
    // be false for the other Proxy settings to take effect.
    metadataList.add("Proxy Auto Detect"); 
    metadataList.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("False"); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxyAutoDetect"); 
    metadataList.add("1"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyAutoDetect"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Proxy Server"); 
    metadataList.add("The hostname or IP address of a proxy to route HTTP traffic through."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxyServer"); 
    metadataList.add("2"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyServer"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with default "80". The "Proxy" blocks share index 12 value "26".
    metadataList.add("Proxy Port"); 
    metadataList.add("The TCP port the ProxyServer proxy is running on."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("80"); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxyPort"); 
    metadataList.add("3"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyPort"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Six accepted schemes with BASIC as the default. This key is separate from Auth Scheme even
    // though both accept NTLM.
    metadataList.add("Proxy Auth Scheme"); 
    metadataList.add("The authentication type to use to authenticate to the ProxyServer proxy."); 
    metadataList.add("String"); 
    metadataList.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY"); 
    metadataList.add("BASIC"); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxyAuthScheme"); 
    metadataList.add("4"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyAuthScheme"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Proxy User"); 
    metadataList.add("A user name to be used to authenticate to the ProxyServer proxy."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxyUser"); 
    metadataList.add("5"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyUser"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Marked "PASSWORD", and its key is in passwordProperties.
    metadataList.add("Proxy Password"); 
    metadataList.add("A password to be used to authenticate to the ProxyServer proxy."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("PASSWORD"); 
    metadataList.add("ProxyPassword"); 
    metadataList.add("6"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyPassword"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Accepts AUTO, ALWAYS, NEVER and TUNNEL, with AUTO as the default.
    metadataList.add("Proxy SSL Type"); 
    metadataList.add("The SSL type to use when connecting to the ProxyServer proxy."); 
    metadataList.add("String"); 
    metadataList.add("AUTO,ALWAYS,NEVER,TUNNEL"); 
    metadataList.add("AUTO"); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxySSLType"); 
    metadataList.add("7"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxySSLType"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Per its description the value is separated by semicolons, unlike the comma lists used at
    // index 3 and in Tables or Views.
    metadataList.add("Proxy Exceptions"); 
    metadataList.add("A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer ."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Proxy"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ProxyExceptions"); 
    metadataList.add("10"); 
    metadataList.add("26"); 
    metadataList.add(""); 
    metadataList.add("ProxyExceptions"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Starts the "Logging" category (index 12 "30"). It has no default, so an empty string is
    // stored at index 4.
    metadataList.add("Logfile"); 
    metadataList.add("A filepath which designates the name and location of the log file."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Logging"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Logfile"); 
    metadataList.add("1"); 
    metadataList.add("30"); 
    metadataList.add(""); 
    metadataList.add("Logfile"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed String although its default is the number "1".
    metadataList.add("Verbosity"); 
    metadataList.add("The verbosity level that determines the amount of detail included in the log file."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("1"); 
    metadataList.add("Logging"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Verbosity"); 
    metadataList.add("5"); 
    metadataList.add("30"); 
    metadataList.add(""); 
    metadataList.add("Verbosity"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Log Modules"); 
    metadataList.add("Core modules to be included in the log file."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Logging"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("LogModules"); 
    metadataList.add("6"); 
    metadataList.add("30"); 
    metadataList.add(""); 
    metadataList.add("LogModules"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed String because the default "100MB" carries a unit suffix that an Integer parse would
    // reject.
    metadataList.add("Max Log File Size"); 
    metadataList.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB)."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("100MB"); 
    metadataList.add("Logging"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("MaxLogFileSize"); 
    metadataList.add("10"); 
    metadataList.add("30"); 
    metadataList.add(""); 
    metadataList.add("MaxLogFileSize"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with the negative default "-1", so a reader must accept negative values.
    metadataList.add("Max Log File Count"); 
    metadataList.add("A string specifying the maximum file count of log files."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("-1"); 
    metadataList.add("Logging"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("MaxLogFileCount"); 
    metadataList.add("11"); 
    metadataList.add("30"); 
    metadataList.add(""); 
    metadataList.add("MaxLogFileCount"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The default is the same literal that getDefaultLocation returns; the two are written
    // separately and must be kept equal by hand.
    metadataList.add("Location"); 
    metadataList.add("A path to the directory that contains the schema files defining tables, views, and stored procedures."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add("%APPDATA%\\Examplesoft\\MySQL Data Provider\\Schema"); 
    metadataList.add("Schema"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Location"); 
    metadataList.add("1"); 
    metadataList.add("35"); 
    metadataList.add(""); 
    metadataList.add("Location"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Starts its list with a comma-separated example in the description; the "Schema" blocks share
    // index 12 value "35".
    metadataList.add("Browsable Schemas"); 
    metadataList.add("This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Schema"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("BrowsableSchemas"); 
    metadataList.add("2"); 
    metadataList.add("35"); 
    metadataList.add(""); 
    metadataList.add("BrowsableSchemas"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Like Browsable Schemas and Views, it takes a comma-separated list written in the value
    // itself.
    metadataList.add("Tables"); 
    metadataList.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Schema"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Tables"); 
    metadataList.add("3"); 
    metadataList.add("35"); 
    metadataList.add(""); 
    metadataList.add("Tables"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Views"); 
    metadataList.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Schema"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Views"); 
    metadataList.add("4"); 
    metadataList.add("35"); 
    metadataList.add(""); 
    metadataList.add("Views"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Starts the "Miscellaneous" category. Each block from here to the end has an empty index 11
    // and "99" at index 12.
    metadataList.add("Allow User Variables"); 
    metadataList.add("When set to True, user variables (prefixed by an @) can be used in SQL queries."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("AllowUserVariables"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("AllowUserVariables"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with default "0".
    metadataList.add("Batch Size"); 
    metadataList.add("The maximum size of each batch operation to submit."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("0"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("BatchSize"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("BatchSize"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Characterset"); 
    metadataList.add("The default client character set used by the provider. For example, 'utf8'."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Characterset"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("Characterset"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with default "0"; the description measures the value in seconds.
    metadataList.add("Connection Life Time"); 
    metadataList.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("0"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ConnectionLifeTime"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("ConnectionLifeTime"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Connect On Open"); 
    metadataList.add("This property specifies whether to connect to the MySQL when the connection is opened."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ConnectOnOpen"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("ConnectOnOpen"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with default "-1".
    metadataList.add("Max Rows"); 
    metadataList.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("-1"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("MaxRows"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("MaxRows"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Every flag here is "false" and every optional slot is empty, the same as the other plain
    // Miscellaneous blocks.
    metadataList.add("Other"); 
    metadataList.add("These hidden properties are used only in specific use cases."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Other"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("Other"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The four Pool blocks are all typed Integer, with defaults 60, 100, 1 and 60.
    metadataList.add("Pool Idle Timeout"); 
    metadataList.add("The allowed idle time for a connection before it is closed."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("60"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("PoolIdleTimeout"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("PoolIdleTimeout"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Pool Max Size"); 
    metadataList.add("The maximum connections in the pool."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("100"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("PoolMaxSize"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("PoolMaxSize"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Pool Min Size"); 
    metadataList.add("The minimum number of connections in the pool."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("1"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("PoolMinSize"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("PoolMinSize"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Pool Wait Time"); 
    metadataList.add("The max seconds to wait for an available connection."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("60"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("PoolWaitTime"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("PoolWaitTime"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // One of two Boolean blocks whose default is true. This one writes it in lower case, "true",
    // while Zero Dates To Null writes "True".
    metadataList.add("Query Passthrough"); 
    metadataList.add("This option passes the query to the MySQL server as is."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("true"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("QueryPassthrough"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("QueryPassthrough"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    metadataList.add("Readonly"); 
    metadataList.add("You can use this property to enforce read-only access to MySQL from the provider."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Readonly"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("Readonly"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Has no "SENSITIVE" or "PASSWORD" mark at index 9, and its key is in neither secret array.
    metadataList.add("RTK"); 
    metadataList.add("The runtime key used for licensing."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("RTK"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("RTK"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Free text with no allowed list and no default.
    metadataList.add("Server Time Zone"); 
    metadataList.add("Specify a specific server time zone id of current platform(.Net or Java) by user."); 
    metadataList.add("String"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ServerTimeZone"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("ServerTimeZone"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // Typed Integer with default "30"; the description measures the value in seconds.
    metadataList.add("Timeout"); 
    metadataList.add("The value in seconds until the connection timeout error is thrown."); 
    metadataList.add("Integer"); 
    metadataList.add(""); 
    metadataList.add("30"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("Timeout"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("Timeout"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The default is written "False" with a capital letter, unlike the lower-case Boolean defaults
    // above.
    metadataList.add("Use Connection Pooling"); 
    metadataList.add("This property enables connection pooling."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("False"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("UseConnectionPooling"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("UseConnectionPooling"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // The last block, number 77, so it starts at index 77*18 = 1386 and ends at index 1403.
    metadataList.add("Zero Dates To Null"); 
    metadataList.add("Whether or not to return Date and DateTime values consisting of all zeros as NULL."); 
    metadataList.add("Boolean"); 
    metadataList.add(""); 
    metadataList.add("True"); 
    metadataList.add("Miscellaneous"); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("false"); 
    metadataList.add(""); 
    metadataList.add("ZeroDatesToNull"); 
    metadataList.add(""); 
    metadataList.add("99"); 
    metadataList.add(""); 
    metadataList.add("ZeroDatesToNull"); 
    metadataList.add(""); 
    metadataList.add(""); 
    metadataList.add(""); 
    
    // With 78 blocks of 18 entries, the array passed on holds 1404 strings. toArray fills the
    // pre-sized array, and the list itself is not kept after the call returns.
    return new PropertyMetadataList(metadataList.toArray(new String[metadataList.size()]));
  }

  public static PropertyCursor findEntry(String keyword) {
    // Passes the keyword on to DriverRegistry.lookupDriver unchanged, so what is found, and what
    // happens for an unknown keyword, is decided there.
    return DriverRegistry.lookupDriver(keyword);
  }
  
  public static String[] getPasswordProperties() {
    // Returns the static array itself, not a copy, so any change a caller makes to its elements is
    // seen by every later caller and by getSecretProperties.
    return passwordProperties;
  }
  
  public static String[] getSensitiveProperties() {
    // Also returns the shared array itself, with the same effect as getPasswordProperties.
    return sensitiveProperties;
  }
  
  public static String[] getSecretProperties() {
    // Builds a new array on each call, with the sensitive keys first and the password keys after
    // them: with 9 and 8 entries the result has 17, index 0 is "AWSAccessKey" and index 9 is
    // "FirewallPassword". A key listed in both arrays would appear twice, because nothing removes
    // duplicates.
    String[] secretProperties = new String[sensitiveProperties.length + passwordProperties.length];
    System.arraycopy(sensitiveProperties, 0, secretProperties, 0, sensitiveProperties.length);
    System.arraycopy(passwordProperties, 0, secretProperties, sensitiveProperties.length, passwordProperties.length);
    return secretProperties;
  }
  
  public static String[] getOAuthProperties() {
    // Returns the shared array, so changes a caller makes are kept for every later caller.
    return oauthProperties;
  }
  
  public static String[] getOAuthTokenProperties() {
    // Returns the shared one-element array.
    return oauthTokenProperties;
  }
  
  
  /**
   * Creates a crypto component and passes it the setting text "UseFIPSCompliantAPI=true", which
   * turns on the process-wide FIPS mode. The object is then discarded, so no reference is kept here.
   */
  public static void enableFipsCompliance() {
    Constants settings = new Constants(null);
    settings.config("UseFIPSCompliantAPI=true");
  }

  public static String getSupportedFeatures() {
    // The first call stores the literal, and every later call returns the same string.
    if (supportedFeatures == null) {
      // Each feature, the last included, ends with a comma. String.split(",") drops the empty
      // piece after the final comma, so splitting yields the names alone.
      supportedFeatures = ("assignedid,joins,aggs,count,distinct,countdistinct,orderby,offset,limit,like,groupby,having,groupbycollate,groupbynorelation,subqueries,union,unionall,select,insert,update,delete,merge,bulkinsert,bulkupdate,bulkdelete,create,alter,drop,multiplecats,");
    }
    return supportedFeatures;
  }
  
  public static String[] getComparisonOperators() {
    // Builds the array only once; every later call returns that same array, so a change a caller
    // makes to it is seen by all callers.
    if (comparisonOperators == null) {
      List<String> specialOperators = new ArrayList<String>();
      specialOperators.add("=");
      specialOperators.add(">");
      specialOperators.add("<");
      specialOperators.add(">=");
      specialOperators.add("<=");
      specialOperators.add("<>");
      specialOperators.add("!=");
      specialOperators.add("LIKE");
      specialOperators.add("NOT LIKE");
      specialOperators.add("IN");
      specialOperators.add("NOT IN");
      specialOperators.add("IS NULL");
      specialOperators.add("IS NOT NULL");
      specialOperators.add("ANY");
      specialOperators.add("ALL");
      specialOperators.add("EXISTS");
      specialOperators.add("NOT EXISTS");
      
      // toArray with a zero-length argument allocates an array of the right size, here 17 entries.
      // The field is assigned only after all entries are in the list.
      comparisonOperators = specialOperators.toArray(new String[0]);
    }
    return comparisonOperators;
  }

  public static String getDriverInfo(String infoType) {
    // Each branch compares with equalsIgnoreCase, so "product" and "PRODUCT" match too. A null
    // infoType matches no branch and ends at the final return null.
    if ("Product".equalsIgnoreCase(infoType)) {
      return "Examplesoft JDBC Driver for MySQL 2022";
    }
    else if ("Edition".equalsIgnoreCase(infoType)) {
      return "JDBC";
    }
    else if ("Version".equalsIgnoreCase(infoType)) {
      // The third part of this version string repeats buildId as a separate literal.
      return "22.0.8462.0";
    }
    else if ("Datasource".equalsIgnoreCase(infoType)) {
      // Returns the datasourceName field as it is at call time, so a reassignment of that public
      // field changes this answer.
      return datasourceName;
    }
    else if ("NodeId".equalsIgnoreCase(infoType)) {
      // The value comes from SystemInfo.getNodeId, so this class does not control its format.
      return SystemInfo.getNodeId();
    }
    else if ("HelpURL".equalsIgnoreCase(infoType)) {
      return helpUrl;
    }
    else if ("SKU".equalsIgnoreCase(infoType)) {
      return "DMH";
    }
    else if ("Lang".equalsIgnoreCase(infoType)) {
      return "en";
    }
    else if ("License".equalsIgnoreCase(infoType)) {
      return LicenseManager.getLicenseDescription();
    }
    else if ("Location".equalsIgnoreCase(infoType)) {
      // Reads the code source location of this class; URL.getPath returns the path part of the URL
      // as is, so characters such as spaces stay percent-encoded.
      return DriverConstants.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    }
    else if ("Environment".equalsIgnoreCase(infoType)) {
      // Reads the java.version system property through StringUtil2, with null as the second
      // argument.
      return StringUtil2.getSystemProperty("java.version", null);
    }
    else if ("DataSyncVersion".equalsIgnoreCase(infoType)) {
      return "Starter";
    }
    else if ("DataSyncCategory".equalsIgnoreCase(infoType)) {
      return "Source,Destination";
    }
    else if ("AppCfg".equalsIgnoreCase(infoType)) {
      return "CHECK_COLUMN_SUPPORTED";
    }
    else if ("DefaultLocation".equalsIgnoreCase(infoType)) {
      // Delegates to getDefaultLocation, which returns the same literal used as the Location
      // default in the metadata table.
      return getDefaultLocation();
    }
    else if ("EnterpriseHubVersion".equalsIgnoreCase(infoType)) {
      return "Starter";
    }
    else if ("RealDB".equalsIgnoreCase(infoType)) {
      return "true";
    }
    else if ("MarketingCategory".equalsIgnoreCase(infoType)) {
      return "database,relational";
    }
    else if ("WhiteLabel".equalsIgnoreCase(infoType)) {
      return "false";
    }
    else if ("SNO".equalsIgnoreCase(infoType)) {
      // A lookup failure here does not reach the caller: any Exception is caught and turned into
      // null.
      try {
        // The three null arguments are cast to boolean[], boolean[] and int[], which picks which
        // overloaded getLicenseValue is called.
        return LicenseManager.getLicenseValue((boolean[]) null, (boolean[]) null, (int[]) null);
      }
      catch (Exception exp) {
        return null;
      }
    }
    // Reached for any keyword not matched above and for null, so callers cannot tell an unknown
    // keyword from a matched one whose value is null.
    return null;
  }

  public static String getCodeLabel(int code) {
    // Returns null for every code, so a caller always gets no label whatever the argument is.
    return null;
  }
  
  public static VersionCheckReporter getLicenseInfo() {
    // Returns what LicenseManager.getLicenseState gives, without caching it, so each call asks
    // again.
    return LicenseManager.getLicenseState();
  }

  public static VersionCheckReporter getReporter() {
    // Goes through getLicenseInfo, so both methods return the same object for a given license
    // state.
    return getLicenseInfo();
  }
  
  /**
   * Used by getDriverInfo for "DefaultLocation"; it must match the Location block's default in
   * getPropertyMetadata, which is written as a separate literal.
   */
  private static String getDefaultLocation() { return "%APPDATA%\\Examplesoft\\MySQL Data Provider\\Schema"; }
}
