/*
 * Describes a database driver's connection settings as one flat array of strings, which callers of
 * getPropertyDefinitions read in fixed-size groups. The method keeps no fields, so each call
 * stands alone and needs no earlier setup. It first reads the operating system name through
 * StringUtils2 and turns it into two local flags, then returns a newly built array literal. Within
 * a group, meaning comes only from position: the tenth slot may mark PASSWORD or SENSITIVE, the
 * thirteenth may hold a condition such as AuthScheme=NTLM, the fifteenth an editor hint such as
 * MULTILINE or FILESELECTOR, and the sixteenth repeats the name.
 */
package WelveVex;

/**
 * Supplies the list of connection property definitions.
 * Each property is described by 19 consecutive strings, starting with its name,
 * display name, type, default value, allowed values and description.
 */

class MySqlPropertyDefinitions implements ConnectionPropertyProvider {

  /**
   * Returns the property definitions, 19 consecutive strings per property.
   * @return A flat string array of all property definitions.
   */
  @Override
  public String[] getPropertyDefinitions() {
    // The name is read again on every call, and only the two StringUtils2.contains tests that
    // follow consult it.
    String osName = StringUtils2.getOsName();
    // Both flags start false, so a name that matches neither test leaves them false. Because the
    // second test sits in an else branch, at most one of them can become true.
    boolean isUnix = false;
    // This flag shares the else-if chain with isUnix, so when the Unix test succeeds it stays
    // false even if the name would also match Mac.
    boolean isMac = false;
    // Unix is tested first, so when both substrings could match, the order of these two tests
    // decides which flag is set.
    if (StringUtils2.contains("Unix", osName)) {
      isUnix = true;
    }
    else if (StringUtils2.contains("Mac", osName)) {
      // This line runs only after the Unix test has failed.
      isMac = true;
    }

    // A new array is built on each call, so a caller that edits the result does not change later
    // calls. Slots are read by position within a 19-string block. In the FirewallType block, the
    // fourth slot holds the default NONE and the fifth holds the comma-separated choices
    // NONE,TUNNEL,SOCKS4,SOCKS5. Inserting or dropping one string shifts every later block. The
    // eighth slot names a category, and the twelfth holds a number paired with it: Authentication
    // 1, OAuth 10, SSL 20, SSH 21, Firewall 25, Proxy 26, Logging 30, Caching 40. The eleventh
    // slot then differs within a category; the Firewall entries run from 1 to 5.
    return new String[]{"AllowUserVariables", "Allow User Variables", "boolean", "false", "",
                                                            "When set to True, user variables (prefixed by an @) can be used in SQL queries.", "false", "", "true", "", "", "99", "", "",
                                                            "", "AllowUserVariables", "", "", "",

                                                            "AuthScheme", "Auth Scheme", "String", "Password",
                                                            "AzureMSI,Password,AwsIAMRoles,NTLM,AwsEC2Roles,AzureAD,AzurePassword",
                                                            "The scheme used for authentication. Accepted entries are Password, AzureAD, AzurePassword, AzureMSI, AwsIAMRoles, AwsEC2Roles.", "false", "Authentication", "true", "", "1", "1", "", "", "", "AuthScheme", "RequiredBasic", "", "",

                                                            "AWSAccessKey", "AWS Access Key", "String", "", "",
                                                            "Your AWS account access key. This value is accessible from your AWS security credentials page.", "true", "AWS Authentication",
                                                            "true", "SENSITIVE", "5", "3", "AuthScheme=AwsIAMRoles", "", "", "AWSAccessKey", "RequiredBasic", "", "",

                                                            "AWSRoleARN", "AWS Role ARN", "String", "", "",
                                                            "The Amazon Resource Name of the role to use when authenticating.", "false", "AWS Authentication", "true", "", "10", "3",
                                                            "AuthScheme=AwsIAMRoles", "", "", "AWSRoleARN", "RequiredBasic", "arn:aws:iam::accountid:role/role-name", "",

                                                            "AWSSecretKey", "AWS Secret Key", "String", "", "",
                                                            "Your AWS account secret key. This value is accessible from your AWS security credentials page.", "true", "AWS Authentication",
                                                            "true", "SENSITIVE", "6", "3", "AuthScheme=AwsIAMRoles", "", "", "AWSSecretKey", "RequiredBasic", "", "",

                                                            "AzureTenant", "Azure Tenant", "String", "", "",
                                                            "The Microsoft Online tenant being used to access data. If not specified, your default tentant will be used.", "false", "Azure Authentication", "true", "", "20", "4",
                                                            "AuthScheme=AzureAD,AzureServicePrincipal,AzurePassword", "", "", "AzureTenant", "RequiredBasic", "", "",

                                                            "BrowsableSchemas", "Browsable Schemas", "String", "", "",
                                                            "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "2", "35", "", "", "", "BrowsableSchemas", "", "", "",

                                                            "Characterset", "Characterset", "String", "", "",
                                                            "The default client character set used by the provider. For example, 'utf8'.", "false", "", "true", "", "", "99", "", "", "",
                                                                "Characterset", "", "", "",

                                                            "Database", "Database", "String", "", "",
                                                            "The name of the MySQL database.", "true", "Authentication", "true", "", "7", "1", "", "", "", "Database", "UnRequiredBasic", "",
                                                            "",

                                                            "Domain", "Domain", "String", "", "",
                                                            "The name of the domain for a Windows (NTLM) security login.", "false", "Authentication", "true", "", "8", "1", "AuthScheme=NTLM",
                                                            "", "", "Domain", "UnRequiredBasic", "", "",

                                                            "FirewallPassword", "Firewall Password", "String", "", "",
                                                            "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "", "", "",
                                                                "FirewallPassword", "", "", "",

                                                            "FirewallPort", "Firewall Port", "int", "0", "",
                                                            "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "", "", "", "FirewallPort", "", "", "",

                                                            "FirewallServer", "Firewall Server", "String", "", "",
                                                            "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "25", "", "", "", "FirewallServer", "",
                                                            "", "",

                                                            "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5",
                                                            "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "", "FirewallType", "", "",
                                                            "",

                                                            "FirewallUser", "Firewall User", "String", "", "",
                                                            "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "", "", "",
                                                                "FirewallUser", "", "", "",

                                                            "IntegratedUser", "Integrated User", "String", "", "",
                                                            "The user that is authenticating to the Windows.", "false", "Authentication", "true", "", "11", "1", "AuthScheme=NTLM", "", "",
                                                                "IntegratedUser", "", "", "",

                                                            "Location", "Location", "String", "", "",
                                                            "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR", "Location", "",
                                                                "", "",

                                                            "MaxRows", "Max Rows", "int", "-1", "",
                                                            "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.",
                                                            "false", "", "true", "", "", "99", "", "", "", "MaxRows", "", "", "",

                                                            "NTLMVersion", "NTLM Version", "String", "1", "1,2", "The NTLM version.", "false", "Authentication", "true", "", "10", "1",
                                                                "AuthScheme=NTLM", "", "", "NTLMVersion", "UnRequiredBasic", "", "",

                                                            "Other", "Other", "String", "", "",
                                                            "These hidden properties are used only in specific use cases.", "false", "", "true", "", "", "99", "", "", "", "Other", "", "",
                                                            "",

                                                            "Password", "Password", "String", "", "", "The password used to authenticate the user.", "true", "Authentication", "true",
                                                            "PASSWORD", "6", "1", "AuthScheme=Password,AzurePassword", "", "", "Password", "RequiredBasic", "", "true",

                                                            "Port", "Port", "String", "3306", "",
                                                            "The port of the MySQL server. Supports cluster servers, for example: '3306, 3307', the number of the port should match with Servers.", "true", "Authentication", "true", "", "4",
                                                                "1", "", "", "", "Port", "RequiredBasic", "", "",

                                                            "Server", "Server", "String", "", "",
                                                            "The host name or IP address of the server. Supports cluster servers, for example '192.168.0.1,192.168.0.2'.", "true", "Authentication", "true", "", "3", "1", "", "",
                                                                "", "Server", "RequiredBasic", "", "",

                                                            "ServerTimeZone", "Server Time Zone", "String", "", "",
                                                            "Specify a specific server time zone id of current platform(.Net or Java) by user.", "false", "", "true", "", "", "99", "", "", "",
                                                                "ServerTimeZone", "", "", "",

                                                            "SSHAuthMode", "SSH Auth Mode", "String", "Password", "None,Password,Public_Key", "The authentication method to be used to log on to an SFTP server.",
                                                            "false", "SSH", "true", "", "1", "21", "", "", "", "SSHAuthMode", "", "", "",

                                                            "SSHClientCert", "SSH Client Cert", "String", "", "",
                                                            "A private key to be used for authenticating the user.", "false", "SSH", "true", "", "2", "21", "", "", "MULTILINE", "SSHClientCert", "", "", "",

                                                            "SSHClientCertPassword", "SSH Client Cert Password", "String", "", "", "The password of the SSHClientCert key if it has one.", "false",
                                                            "SSH", "true", "PASSWORD", "3", "21", "", "", "", "SSHClientCertPassword", "", "", "",

                                                            "SSHClientCertSubject", "SSH Client Cert Subject", "String", "*", "",
                                                            "The subject of the SSH client certificate.", "false", "SSH", "true", "", "4", "21", "", "", "", "SSHClientCertSubject", "", "", "",

                                                            "SSHClientCertType", "SSH Client Cert Type", "String", "PEMKEY_FILE",
                                                            "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PPKFILE,PPKBLOB,XMLFILE,XMLBLOB",
                                                            "The type of SSHClientCert private key.", "false", "SSH", "true", "", "5", "21", "", "", "", "SSHClientCertType", "", "", "",

                                                            "SSHPassword", "SSH Password", "String", "", "", "The SSH password.", "false", "SSH", "true", "PASSWORD", "9", "21", "", "", "",
                                                                "SSHPassword", "", "", "",

                                                            "SSHPort", "SSH Port", "String", "22", "", "The SSH port.", "false", "SSH", "true", "", "7", "21", "", "", "", "SSHPort", "", "",
                                                            "",

                                                            "SSHServer", "SSH Server", "String", "", "", "The SSH server.", "false", "SSH", "true", "", "6", "21", "", "", "", "SSHServer", "",
                                                            "", "",

                                                            "SSHServerFingerprint", "SSH Server Fingerprint", "String", "", "", "The SSH server fingerprint.", "false", "SSH", "true", "", "10",
                                                                "21", "", "", "", "SSHServerFingerprint", "", "", "",

                                                            "SSHUser", "SSH User", "String", "", "", "The SSH user.", "false", "SSH", "true", "", "8", "21", "", "", "", "SSHUser", "", "", "",

                                                            "SSLClientCert", "SSL Client Cert", "String", "", "",
                                                            "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).", "false", "SSL", "true", "SENSITIVE", "1", "20",
                                                                "", "", "MULTILINE", "SSLClientCert", "", "", "",

                                                            "SSLClientCertPassword", "SSL Client Cert Password", "String", "", "",
                                                            "The password for the TLS/SSL client certificate.", "false", "SSL", "true", "PASSWORD", "3", "20", "", "", "", "SSLClientCertPassword",
                                                                "", "", "",

                                                            "SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "",
                                                            "The subject of the TLS/SSL client certificate.", "false", "SSL", "true", "", "4", "20", "", "", "", "SSLClientCertSubject", "", "", "",

                                                            "SSLClientCertType", "SSL Client Cert Type", "String", "USER",
                                                            "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB",
                                                            "The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true", "", "2", "20", "", "", "", "SSLClientCertType", "", "", "",

                                                            "SSLServerCert", "SSL Server Cert", "String", "", "",
                                                            "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "", "11", "20", "", "", "MULTILINE",
                                                                "SSLServerCert", "", "", "",

                                                            "Timeout", "Timeout", "int", "30", "",
                                                            "The value in seconds until the connection timeout error is thrown.", "false", "", "true", "", "", "99", "", "", "", "Timeout",
                                                                "", "", "",

                                                            "UseConnectionPooling", "Use Connection Pooling", "boolean", "False", "", "This property enables connection pooling.", "false", "",
                                                            "true", "", "", "99", "", "", "ASTERIABASIC", "UseConnectionPooling", "", "", "",

                                                            "User", "User", "String", "", "", "The MySQL user account used to authenticate.", "true", "Authentication", "true", "", "5", "1",
                                                            "AuthScheme=Password,AzurePassword,AzureAD,AzureMSI,AwsIAMRoles,AwsEC2Roles", "", "", "User", "RequiredBasic", "", "true",

                                                            "UseSSH", "Use SSH", "boolean", "false", "", "Whether to tunnel the MySQL connection over SSH. Use SSH.", "false", "SSH", "true", "", "15", "21", "", "",
                                                            "", "UseSSH", "", "", "",

                                                            "UseSSL", "Use SSL", "boolean", "false", "", "This field sets whether SSL is enabled.", "false", "Authentication", "true", "", "13", "1", "", "", "",
                                                                "UseSSL", "UnRequiredBasic", "", "",

                                                            "Verbosity", "Verbosity", "String", "1", "",
                                                            "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "", "5", "30", "", "", "", "Verbosity", "", "",
                                                                "",

                                                            "ZeroDatesToNull", "Zero Dates To Null", "boolean", "True", "",
                                                            "Whether or not to return Date and DateTime values consisting of all zeros as NULL.", "false", "", "true", "", "", "99", "", "", "",
                                                                "ZeroDatesToNull", "", "", "",

                                                            "BatchSize", "Batch Size", "int", "0", "", "", "false", "", "false", "", "", "99", "", "", "", "BatchSize", "", "", "",

                                                            "InitiateOAuth", "Initiate OAuth", "String", "REFRESH", "OFF,GETANDREFRESH,REFRESH", "", "false", "OAuth", "false", "", "1", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "", "", "InitiateOAuth", "", "", "",

                                                            "Logfile", "Logfile", "String", "", "", "", "false", "Logging", "false", "", "1", "30", "", "", "FILESELECTOR", "Logfile", "",
                                                                "", "",

                                                            "LogModules", "Log Modules", "String", "", "", "", "false", "Logging", "false", "", "6", "30", "", "", "", "LogModules", "", "",
                                                                "",

                                                            "MaxLogFileCount", "Max Log File Count", "int", "-1", "", "", "false", "Logging", "false", "", "11", "30", "", "", "",
                                                                "MaxLogFileCount", "", "", "",

                                                            "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "", "false", "Logging", "false", "", "10", "30", "", "", "",
                                                                "MaxLogFileSize", "", "", "",

                                                            "OAuthAccessToken", "OAuth Access Token", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "5", "10",
                                                                "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ", "OAuthAccessToken", "", "",

                                                            "false", "OAuthClientId", "OAuth Client Id", "String", "", "", "", "false", "OAuth", "false", "", "3", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "", "OAUTHFIELD", "OAuthClientId", "RequiredBasic", "", "",

                                                            "OAuthClientSecret", "OAuth Client Secret", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "4", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "", "OAUTHFIELD", "OAuthClientSecret", "RequiredBasic", "", "",

                                                            "OAuthExpiresIn", "OAuth Expires In", "String", "", "", "", "false", "OAuth", "false", "", "37", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "true", "", "OAuthExpiresIn", "", "",

                                                            "false", "OAuthSettingsLocation", "OAuth Settings Location", "String", "", "", "", "false", "OAuth", "false", "", "10", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "", "FILESELECTOR", "OAuthSettingsLocation", "", "", "",

                                                            "OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "", "false", "OAuth", "false", "", "40", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "true", "", "OAuthTokenTimestamp", "", "", "",

                                                            "OAuthVerifier", "OAuth Verifier", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "30", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "", "", "OAuthVerifier", "", "",

                                                            "false", "PoolIdleTimeout", "Pool Idle Timeout", "int", "60", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "PoolIdleTimeout", "", "", "",

                                                            "PoolMaxSize", "Pool Max Size", "int", "100", "", "", "false", "", "false", "", "", "99", "", "", "", "PoolMaxSize", "", "", "",

                                                            "PoolMinSize", "Pool Min Size", "int", "1", "", "", "false", "", "false", "", "", "99", "", "", "", "PoolMinSize", "", "", "",

                                                            "PoolWaitTime", "Pool Wait Time", "int", "60", "", "", "false", "", "false", "", "", "99", "", "", "", "PoolWaitTime", "", "", "",

                                                            "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "", "false", "Proxy",
                                                            "false", "", "4", "26", "", "", "", "ProxyAuthScheme", "", "", "",

                                                            "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "False", "", "", "false", "Proxy", "false", "", "1", "26", "", "", "", "ProxyAutoDetect", "",
                                                                "", "",

                                                            "ProxyExceptions", "Proxy Exceptions", "String", "", "", "", "false", "Proxy", "false", "", "10", "26", "", "", "", "ProxyExceptions",
                                                                "", "", "",

                                                            "ProxyPassword", "Proxy Password", "String", "", "", "", "false", "Proxy", "false", "PASSWORD", "6", "26", "", "", "", "ProxyPassword",
                                                                "", "", "",

                                                            "ProxyPort", "Proxy Port", "int", "80", "", "", "false", "Proxy", "false", "", "3", "26", "", "", "", "ProxyPort", "", "", "",

                                                            "ProxyServer", "Proxy Server", "String", "", "", "", "false", "Proxy", "false", "", "2", "26", "", "", "", "ProxyServer", "", "",
                                                                "",

                                                            "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "", "false", "Proxy", "false", "", "7", "26",
                                                                "", "", "", "ProxySSLType", "", "", "",

                                                            "ProxyUser", "Proxy User", "String", "", "", "", "false", "Proxy", "false", "", "5", "26", "", "", "", "ProxyUser", "", "", "",

                                                            "QueryPassthrough", "Query Passthrough", "boolean", "False", "", "", "false", "", "false", "", "", "99", "", "", "", "QueryPassthrough", "", "",
                                                                "",

                                                            "Readonly", "Readonly", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "Readonly", "", "", "",

                                                            "RTK", "RTK", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "RTK", "", "", "",

                                                            "Tables", "Tables", "String", "", "", "", "false", "Schema", "false", "", "3", "35", "", "", "", "Tables", "", "", "",

                                                            "Views", "Views", "String", "", "", "", "false", "Schema", "false", "", "4", "35", "", "", "", "Views", "", "", "",

                                                            "AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "AllowLoadLocalInfile", "", "", "",

                                                            "AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "AllowLocalInfile", "",
                                                                "", "",

                                                            "AllowNormalizeBitAsBool", "Allow Normalize Bit As Bool", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "AllowNormalizeBitAsBool", "", "", "",

                                                            "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "",
                                                                "", "", "", "AllowReadOnlyColumnsInUpdate", "", "", "",

                                                            "AppendZeroSuffixToDecimal", "Append Zero Suffix To Decimal", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "AppendZeroSuffixToDecimal", "", "", "",

                                                            "AutoCache", "Auto Cache", "boolean", "false", "", "", "false", "Caching", "false", "", "1", "40", "", "", "", "AutoCache", "", "",
                                                                "",

                                                            "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "BooleanAsBit", "", "", "",

                                                            "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "BooleanColumnSize",
                                                                "", "", "",

                                                            "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "50", "40", "", "", "",
                                                                "CacheCommandTimeout", "", "", "",

                                                            "CacheConnection", "Cache Connection", "String", "", "", "", "false", "Caching", "false", "", "5", "40", "", "", "", "CacheConnection",
                                                                "", "", "",

                                                            "CacheDbHasPoolingEnabled", "Cache Db Has Pooling Enabled", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "CacheDbHasPoolingEnabled", "", "", "",

                                                            "CacheDriver", "Cache Driver", "String", "", "", "", "false", "Caching", "false", "", "3", "40", "", "", "", "CacheDriver", "", "", "",

                                                            "CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleVendor\\MySQL Data Provider", "", "", "false", "Caching", "false", "", "10",
                                                                "40", "", "", "FOLDERSELECTOR", "CacheLocation", "", "", "",

                                                            "CacheMetadata", "Cache Metadata", "boolean", "false", "", "", "false", "Caching", "false", "", "20", "40", "", "", "",
                                                                "CacheMetadata", "", "", "",

                                                            "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "53", "40", "", "", "", "CacheOptions", "",
                                                                "", "",

                                                            "CacheProvider", "Cache Provider", "String", "", "", "", "false", "Caching", "false", "", "2", "40", "", "", "", "CacheProvider", "",
                                                                "", "",

                                                            "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "25", "40", "", "", "", "CacheSchema", "", "",
                                                                "",

                                                            "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "54", "40", "", "", "",
                                                                "CacheStatusConnection", "", "", "",

                                                            "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "55", "40", "", "", "",
                                                                "CacheStatusProvider", "", "", "",

                                                            "CacheTolerance", "Cache Tolerance", "int", "600", "", "", "false", "Caching", "false", "", "15", "40", "", "", "", "CacheTolerance",
                                                                "", "", "",

                                                            "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "56", "40", "", "", "",
                                                                "CacheTransactionSize", "", "", "",

                                                            "Charset", "Charset", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Charset", "", "", "",

                                                            "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "CheckPromptMode", "",
                                                                "", "",

                                                            "Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Class", "", "", "",

                                                            "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ClientCulture", "", "", "",

                                                            "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ConnectTimeout", "", "", "",

                                                            "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "ContentBidiFormatStr", "", "", "",

                                                            "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "ConvertDatetimeToGMT", "", "", "",

                                                            "Culture", "Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Culture", "", "", "",

                                                            "CustomizedDefaultCatalogName", "Customized Default Catalog Name", "String", "", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "CustomizedDefaultCatalogName", "", "", "",

                                                            "CustomizedDefaultSchemaName", "Customized Default Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "CustomizedDefaultSchemaName", "", "", "",

                                                            "CustomizedLog", "Customized Log", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedLog", "", "", "",

                                                            "DatabaseIsSchema", "Database Is Schema", "boolean", "", "", "", "false", "", "false", "", "", "99", "", "", "", "DatabaseIsSchema", "",
                                                                "", "",

                                                            "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DateStringFormat", "",
                                                                "", "",

                                                            "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "DateTimeStringFormat", "", "", "",

                                                            "DbTable", "Db Table", "String", "", "", "", "false", "Spark", "false", "", "1", "51", "", "", "", "DbTable", "", "", "",

                                                            "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultColumnSize",
                                                                "", "", "",

                                                            "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "DefaultDecimalPrecision", "", "", "",

                                                            "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "DefaultDecimalScale", "", "", "",

                                                            "DefaultFetchSize", "Default Fetch Size", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "DefaultFetchSize", "",
                                                                "", "",

                                                            "DefaultLongVarcharColumnSize", "Default Long Varchar Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "DefaultLongVarcharColumnSize", "", "", "",

                                                            "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "DefaultTimestampScale", "", "", "",

                                                            "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DisableTelemetry", "",
                                                                "", "",

                                                            "Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Driver", "", "", "",

                                                            "DriverConfigOnly", "Driver Config Only", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DriverConfigOnly", "",
                                                                "", "",

                                                            "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EmptyDateValue", "", "",
                                                                "",

                                                            "EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "EnabledScriptTypes", "", "", "",

                                                            "EnableExecSpSchemaOnlyQuery", "Enable Exec Sp Schema Only Query", "boolean", "false", "", "", "false", "", "false", "", "", "", "",
                                                                "", "", "EnableExecSpSchemaOnlyQuery", "", "", "",

                                                            "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "",
                                                                "", "", "EnableLooseCriteriaEvaluation", "", "", "",

                                                            "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "EnableMultipeSyncs", "", "", "",

                                                            "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "",
                                                                "", "", "", "EnablePowerBICriteriaModifier", "", "", "",

                                                            "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncAlgo", "", "", "",

                                                            "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncIV", "", "", "",

                                                            "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncKey", "", "", "",

                                                            "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncKeyLen", "", "", "",

                                                            "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "ExcludeEmbeddedSchemas", "", "", "",

                                                            "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "ExecuteStoredProcForSchema", "", "", "",

                                                            "FetchSize", "Fetch Size", "int", "", "", "", "false", "Spark", "false", "", "3", "51", "", "", "", "FetchSize", "", "", "",

                                                            "FullTextSearchMode", "Full Text Search Mode", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "FullTextSearchMode", "", "", "",

                                                            "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "HideConnectionStringInLog", "", "", "",

                                                            "HideCustomerDataInExceptions", "Hide Customer Data In Exceptions", "boolean", "false", "", "", "false", "", "false", "", "", "", "",
                                                                "", "", "HideCustomerDataInExceptions", "", "", "",

                                                            "HideProperties", "Hide Properties", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "HideProperties", "", "",
                                                                "",

                                                            "IdentifierQuoteString", "Identifier Quote String", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "IdentifierQuoteString", "", "", "",

                                                            "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IgnoreTypeErrors", "",
                                                                "", "",

                                                            "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IgnoreTypes", "", "", "",

                                                            "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IncludeSynonyms", "", "",
                                                                "",

                                                            "IntegratedSecurity", "Integrated Security", "boolean", "False", "", "", "false", "Authentication", "false", "", "12", "1",
                                                                "AuthScheme=NTLM", "", "RSBN", "IntegratedSecurity", "UnRequiredBasic", "", "",

                                                            "InvariantDecimalString", "Invariant Decimal String", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "InvariantDecimalString", "", "", "",

                                                            "Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Jar", "", "", "",

                                                            "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "JdbcDriverClassName", "", "", "",

                                                            "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JdbcURL", "", "", "",

                                                            "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "20", "30", "", "", "", "LogPrefix", "", "", "",

                                                            "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxKeyColumnSize", "",
                                                                "", "",

                                                            "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxPrecision", "", "", "",

                                                            "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "", "MaxThreads", "", "", "",

                                                            "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "MetadataBidiFormatStr", "", "", "",

                                                            "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "MinimumDateTime", "", "",
                                                                "",

                                                            "OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "60", "10", "", "", "",
                                                                "OAuthEncryptKey", "", "", "",

                                                            "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaDriverClass", "", "", "",

                                                            "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaJndiName", "", "", "",

                                                            "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "OdaPassword", "", "", "",

                                                            "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "OdaPropertyConfigId", "", "", "",

                                                            "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaURL", "", "", "",

                                                            "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaUser", "", "", "",

                                                            "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", "OEMKey", "", "", "",

                                                            "Offline", "Offline", "boolean", "false", "", "", "false", "Caching", "false", "", "16", "40", "", "", "", "Offline", "", "", "",

                                                            "PLI", "PLI", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", "PLI", "", "", "",

                                                            "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "PreferredDateFormats", "", "", "",

                                                            "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR",
                                                                "PreloadDataLocation", "", "", "",

                                                            "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Prompt", "", "", "",

                                                            "ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "ProviderPermissions", "", "", "",

                                                            "PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "PWD", "", "", "",

                                                            "Query", "Query", "String", "", "", "", "false", "Spark", "false", "", "2", "51", "", "", "", "Query", "", "", "",

                                                            "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "57", "40", "", "", "", "QueryCache", "", "",
                                                                "",

                                                            "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "RemarksReporting", "", "", "",

                                                            "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "",
                                                                "", "", "ReplaceInvalidDatesWithNull", "", "", "",

                                                            "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "",
                                                                "", "", "ReplaceInvalidTypesWithNull", "", "", "",

                                                            "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "58",
                                                                "40", "", "", "", "ReplicateIgnoreDeletedErrors", "", "", "",

                                                            "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "59", "40", "", "", "",
                                                                "ReplicateInterval", "", "", "",

                                                            "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "60", "40", "", "", "",
                                                                "ReplicateStartDate", "", "", "",

                                                            "ReportMetadataExceptions", "Report Metadata Exceptions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "ReportMetadataExceptions", "", "", "",

                                                            "ReportSignedTypes", "Report Signed Types", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "ReportSignedTypes", "", "", "",

                                                            "ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnCatalog", "", "", "",

                                                            "ReturnSchema", "Return Schema", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "ReturnSchema", "", "", "",

                                                            "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "ReturnViewsAsTables", "", "", "",

                                                            "RewriteBatchedStatements", "Rewrite Batched Statements", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "RewriteBatchedStatements", "", "", "",

                                                            "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "SchemaCacheDuration", "", "", "",

                                                            "Scope", "Scope", "String", "", "", "", "false", "OAuth", "false", "", "16", "10",
                                                                "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal", "", "", "Scope", "", "", "",

                                                            "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "SelectMethod", "", "", "",

                                                            "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "SetBigStringTryClob", "", "", "",

                                                            "SQLDBMSName", "SQLDBMS Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "SQLDBMSName", "", "", "",

                                                            "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE", "SSLCert", "", "", "",

                                                            "SSLEnabledProtocols", "SSL Enabled Protocols", "int", "4032", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "SSLEnabledProtocols", "", "", "",

                                                            "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "SupportAccessLinkedMode", "", "", "",

                                                            "SupportNativeDataType", "Support Native Data Type", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "SupportNativeDataType", "", "", "",

                                                            "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "",
                                                                "", "", "", "", "", "SupportsCatalogsInTableDefinitions", "", "", "",

                                                            "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "",
                                                                "", "", "", "", "", "SupportsSchemasInTableDefinitions", "", "", "",

                                                            "TestPooledConnection", "Test Pooled Connection", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "TestPooledConnection", "", "", "",

                                                            "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ThrowsKeyNotFound",
                                                                "", "", "",

                                                            "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "TimeStringFormat", "",
                                                                "", "",

                                                            "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "TransactionAsBatch", "", "", "",

                                                            "UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UID", "", "", "",

                                                            "URL", "URL", "String", "", "", "", "false", "Authentication", "false", "", "1", "1", "", "", "", "URL", "", "", "",

                                                            "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "UseCacheInAccessLinkedMode", "", "", "",

                                                            "UseColumnLabelAsColumnName", "Use Column Label As Column Name", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "",
                                                                "", "UseColumnLabelAsColumnName", "", "", "",

                                                            "UseCursorFetch", "Use Cursor Fetch", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "UseCursorFetch", "", "",
                                                                "",

                                                            "UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
                                                                "UseInternalSecurityAPI", "", "", "",

                                                            "Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Username", "", "", "",

                                                            "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "", "", "false", "", "false", "", "",
                                                                "", "", "", "", "ValidateStoredProcedureParameters", "", "", "",

                                                            "YearIsDateType", "Year Is Date Type", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "",
                                                                "YearIsDateType", "", "", ""

    };
  }
}
