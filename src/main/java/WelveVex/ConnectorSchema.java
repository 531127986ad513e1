/*
 * Holds static constants and helpers that describe a connector's configuration: markup fragments
 * that declare namespaces, inputs and outputs, the key strings used to look those inputs up, and
 * integer codes for SSL mode, firewall type, proxy authentication and proxy SSL type. Each integer
 * group is numbered in the same order as the values attribute of its matching input fragment, so a
 * value's position in that list is its code. namespaceDecl builds namespace declarations in the
 * same prefix/name form as the two fixed ones.
 */
package WelveVex;

public class ConnectorSchema{

	/**
	 * The two fixed declarations share the form that namespaceDecl produces, but their name path
	 * ends without the "Ops/v" version part.
	 */
	public static final String SSL_NAMESPACE = "<ns prefix='ssl' name='http://www.feedhub.example/ns?ssl/' />";
	public static final String META_NAMESPACE = "<ns prefix='meta' name='http://www.feedhub.example/ns?meta/' />";

  /**
   * Codes follow the values list in SSL_MODE_INPUT, NONE,IMPLICIT,EXPLICIT,AUTO, so IMPLICIT at
   * position 1 is code 1 and the default NONE is 0.
   */
  public static final int SSL_MODE_NONE = 0;
  public static final int SSL_MODE_IMPLICIT = 1;
  public static final int SSL_MODE_EXPLICIT = 2;
  public static final int SSL_MODE_AUTO = 3;

  /**
   * Codes follow the firewall_type values list in FIREWALL_INPUTS, NONE,TUNNEL,SOCKS4,SOCKS5, so
   * the default NONE is 0 and SOCKS5 is 3.
   */
  public static final int FIREWALL_TYPE_NONE = 0;
  public static final int FIREWALL_TYPE_TUNNEL = 1;
  public static final int FIREWALL_TYPE_SOCKS4 = 2;
  public static final int FIREWALL_TYPE_SOCKS5 = 3;

  /**
   * Each input fragment is one or more complete elements whose name attribute is the key a caller
   * reads, with desc text and optionally values, a default, a source or a style. Because each
   * constant is whole, several can be joined end to end to build a larger definition.
   */
  public static final String SSL_MODE_INPUT = "<input name=sslmode              desc='The SSL mode to use while connecting to your server.' default='NONE' values='NONE,IMPLICIT,EXPLICIT,AUTO' />";
  public static final String TRANSFER_MODE_INPUT = "<input name=transfermode         desc='The mode to be used to transfer the file.' values='DEFAULT,ASCII,BINARY' default='DEFAULT'/>";
  public static final String ACCESS_CREDENTIALS_INPUTS = "<input name=accesskey           desc='The Amazon Web Services access key.' source='aws_accesskey'/><input name=secretkey           desc='The Amazon Web Services secret key.' source='aws_secretkey' style='password'/><input name=authtoken           desc='The access token Id for a Google Web application.'/>";
  /**
   * These input names carry a trailing '#', which HEADER_NAME_KEY and HEADER_VALUE_KEY leave out;
   * the same suffix appears on log#, error#, ssl:status# and internalconfig#.
   */
  public static final String CUSTOM_HEADER_INPUTS = "<input name=header:name#            desc='The name for each custom header to pass with the request.' /><input name=header:value#           desc='The value for each custom header to pass with the request.' />";
  /**
   * Output fragments use the same element form as inputs, with output tags; SSL_CERT_OUTPUTS
   * bundles the certificate outputs into one string.
   */
  public static final String SSL_ISSUER_OUTPUT = "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />";
  public static final String SSL_SUBJECT_OUTPUT = "<output name=ssl:subject         desc='The subject of the SSL certificate.' />";
  public static final String SSL_CERT_OUTPUTS = "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' /><output name=ssl:subject         desc='The subject of the SSL certificate.' /><output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/><output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/><output name=ssl:issuer           desc='The issuer of the SSL certificate.' /><output name=ssl:publickey        desc='The public key of the certificate.'/><output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/><output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/><output name=ssl:subject          desc='The subject of the SSL certificate.' />";
  public static final String LOG_OUTPUT = "<output name=log#                desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>";
  public static final String ERROR_OUTPUT = "<output name=error#              desc='List of any nonfatal errors encountered during the operation.'/>";
  /**
   * The name sslcert equals SSL_CERT_KEY, so a setting read by that key comes from this input.
   */
  public static final String SSL_CERT_INPUT = "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>";
  public static final String CLIENT_CERT_INPUTS = "<input name='sslclientcert'     desc='The name of the certificate store for the client certificate.' /><input name='sslclientcerttype' desc='The store type of the client certificate.' values='USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_BLOB,P7BFILE,P7BBLOB,SSHPUBLIC_KEY_FILE,PPKFILE,PPKBLOB,XMLFILE,XMLBLOB' /><input name='sslclientcertpassword' desc='The password of the client certificate.' /><input name='sslclientcertsubject' desc='The subject of the client certificate. Using an asterisk will find the first certificate in the store.' />";
  public static final String SHOW_SSL_STATUS_INPUT = "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>";
  public static final String SHOW_LOG_INPUT = "<input name=showlog             desc='Whether to return the list of log messages generated during the operation.' value='FALSE,TRUE' default='FALSE'/>";
  public static final String SSL_CERT_KEY = "sslcert";

  public static final String CHARSET_INPUT = "<input name='charset'           desc='The charset of the exchanged/transferred data.' default='UTF-8'/>";
  public static final String LOG_FILE_INPUT = "<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>";
  public static final String VERBOSITY_INPUT = "<input name='verbosity'         desc='The detail level to use when logging the exchanged/transferred data to the file specified by the logfile input.'/>";
  /**
   * Read through TIMEOUT_KEY; its description gives the unit as seconds, the default as 60 and
   * zero as no limit.
   */
  public static final String TIMEOUT_INPUT = "<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />";
  public static final String KERBEROS_INPUTS = "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/><input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>";
  public static final String INTERNAL_CONFIG_INPUT = "<input name=internalconfig#     desc='Sets an internal configuration setting.'/>";

  /**
   * Each input name here equals one of the FIREWALL_*_KEY constants below; for firewall_server the
   * source attribute differs from the name.
   */
  public static final String FIREWALL_INPUTS = "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>";
  /**
   * The proxy input names match the PROXY_*_KEY constants, and the authscheme and ssltype values
   * lists set the order of the PROXY_AUTH_* and PROXY_SSL_TYPE_* codes.
   */
  public static final String PROXY_INPUTS = "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>";

  /**
   * Describe a client certificate store by name, type, password and subject; unlike the other
   * fragments, these names use mixed case.
   */
  public static final String CERT_STORE_INPUTS = "<input name='CertificateStore'         desc='The name of the certificate store for the client certificate. CertificateStoreType specifies the type of the certificate store specified by CertificateStore. If the store is password protected, specify the password in CertificateStorePassword.' /><input name='CertificateStoreType'     desc='The store type of the certificate store specified by the CertificateStore input.' /><input name='CertificateStorePassword' desc='The password of the certificate store specified by the CertificateStore input.' /><input name='CertificateSubject'       desc='The subject of the certificate store specified by the CertificateStore input. Using an asterisk will find the first certificate in the store.' />";
  
  /**
   * Lookup keys are plain strings equal to name attributes in the fragments above, so renaming one
   * side without the other breaks the match.
   */
  public static final String FIREWALL_TYPE_KEY = "firewall_type";
  public static final String FIREWALL_SERVER_KEY = "firewall_server";
  public static final String FIREWALL_PORT_KEY = "firewall_port";
  public static final String FIREWALL_USER_KEY = "firewall_user";
  public static final String FIREWALL_PASSWORD_KEY = "firewall_password";
  
  public static final String PROXY_SERVER_KEY = "proxy_server";
  public static final String PROXY_AUTO_KEY = "proxy_auto";
  public static final String PROXY_PORT_KEY = "proxy_port";
  public static final String PROXY_USER_KEY = "proxy_user";
  public static final String PROXY_PASSWORD_KEY = "proxy_password";
  public static final String PROXY_SSL_TYPE_KEY = "proxy_ssltype";
  public static final String PROXY_AUTH_SCHEME_KEY = "proxy_authscheme";
  public static final String PROXY_AUTH_TOKEN_KEY = "proxy_authtoken";
  public static final String PROXY_EXCEPTIONS_KEY = "proxy_exceptions";
  
	/**
	 * General request settings; TIMEOUT_KEY, LOG_FILE_KEY, VERBOSITY_KEY and CHARSET_KEY equal the
	 * names in TIMEOUT_INPUT, LOG_FILE_INPUT, VERBOSITY_INPUT and CHARSET_INPUT.
	 */
	public static final String USER_AGENT_KEY = "useragent";
  public static final String TIMEOUT_KEY = "timeout";
  public static final String LOG_FILE_KEY = "logfile";
  public static final String VERBOSITY_KEY = "verbosity";
  public static final String CHARSET_KEY = "charset";

  public static final String TRANSFER_MODE_KEY = "transfermode";

  /**
   * HEADER_NAME_KEY and HEADER_VALUE_KEY keep the colon of the header inputs, and
   * INTERNAL_CONFIG_KEY drops the '#' of INTERNAL_CONFIG_INPUT.
   */
  public static final String SENSITIVE_URL_PARAMS_KEY = "sensitiveurlparams";
  public static final String HEADER_NAME_KEY = "header:name";
  public static final String HEADER_VALUE_KEY = "header:value";
  public static final String INTERNAL_CONFIG_KEY = "internalconfig";
  public static final String COOKIE_NAME_KEY = "cookiename";
  public static final String COOKIE_VALUE_KEY = "cookievalue";
  public static final String RETRY_STATUS_CODES_KEY = "retrystatuscodes";
  public static final String SUCCESS_CODE_PATH_KEY = "successcodepath";
  public static final String ERROR_CODE_PATH_KEY = "errorcodepath";
  public static final String ERROR_MESSAGE_PATH_KEY = "errormessagepath";
  public static final String ERROR_RETRY_VALUE_KEY = "errorretryvalue";
  public static final String ERROR_RETRY_PATH_KEY = "errorretrypath";
  public static final String ERROR_MESSAGE_ENCODING_KEY = "errormessageencoding";
  public static final String RETRY_MATCH_KEY = "retrymatch";
  public static final String ERROR_MAX_REQ_RETRIES_KEY = "errormaxreqretries";
  public static final String ERROR_RETRY_WAIT_TIME_KEY = "errorretrywaittime";
  public static final String SENSITIVE_RESPONSE_ATTRIBUTES_KEY = "sensitiveresponseattributes";

  /**
   * Private so the class cannot be instantiated; every member is static.
   */
  private ConnectorSchema() {
  }

  /**
   * Uses name as the prefix too, with version 1; e.g. namespaceDecl("ftp") gives prefix 'ftp' and
   * a name ending in "?ftpOps/v1/".
   */
  public static String namespaceDecl(String name) {
    return namespaceDecl(name, name, 1);
  }
  
  /**
   * Same as the three-argument form with version fixed at 1.
   */
  public static String namespaceDecl(String name, String prefix) {
    return namespaceDecl(name, prefix, 1);
  }
  
  /**
   * The arguments are joined in as given: for ("mail", "m", 2) the prefix is 'm' and the name ends
   * in "?mailOps/v2/".
   */
  public static String namespaceDecl(String name, String prefix, int version) {
    return "<ns prefix='" + prefix + "' name='http://www.feedhub.example/ns?" + name + "Ops/v" + version + "/' />";
  }
    
  /**
   * Declared out of numeric order; sorted, codes 0 to 4 follow the first five entries of the
   * proxy_authscheme values list, BASIC, DIGEST, PROPRIETARY, NONE, NTLM.
   */
  public static final int PROXY_AUTH_BASIC       = 0;
  public static final int PROXY_AUTH_NONE        = 3;
  public static final int PROXY_AUTH_PROPRIETARY = 2;
  public static final int PROXY_AUTH_NTLM        = 4;
  public static final int PROXY_AUTH_DIGEST      = 1;

  /**
   * Follow the proxy_ssltype values list AUTO, ALWAYS, NEVER, TUNNEL, whose default AUTO is code
   * 0.
   */
  public static final int PROXY_SSL_TYPE_AUTO    = 0;
  public static final int PROXY_SSL_TYPE_ALWAYS  = 1;
  public static final int PROXY_SSL_TYPE_NEVER   = 2;
  public static final int PROXY_SSL_TYPE_TUNNEL  = 3;
  
  /**
   * Fixed banner texts; the second adds only a trailing note that gzip is accepted.
   */
  public static final String ENGINE_BANNER = "Acme Provider Engine - www.acme.example";
  public static final String ENGINE_BANNER_GZIP = "Acme Provider Engine - www.acme.example - Accepts: gzip";
}
