package WelveVex;

/**
 * Configuration property keys
 *
 */

public class ConfigKeys2
{
  
  /**
   * The listening port
   */
  public static final String LISTENING_PORT = "ListeningPort";
  /**
   * The SSL certificate
   */
  public static final String SSL_CERT = "SSLCert";
  /**
   * Whether SSL clients are authenticated
   */
  public static final String SSL_AUTHENTICATE_CLIENTS = "SSLAuthenticateClients";
  /**
   * Flag to enable the keep alive feature
   */
  public static final String KEEP_ALIVE = "KeepAlive";
  /**
   * The keep alive time
   */
  public static final String KEEP_ALIVE_TIME = "KeepAliveTime";
  /**
   * The keep alive interval
   */
  public static final String KEEP_ALIVE_INTERVAL = "KeepAliveInterval";
  /**
   * The session timeout
   */
  public static final String SESSION_TIMEOUT = "SessionTimeout";
  /**
   * The idle tcp connection timeout
   */
  public static final String IDLE_TCP_TIMEOUT = "IdleTcpTimeout";
  /**
   * The max number of connections
   */
  public static final String MAX_CONNECTIONS = "MaxConnections";

  /**
   * The max number of threads
   */
  public static final String MAX_THREADS = "MaxThreads";

  /**
   * The name of the property used to obtain the maximum number of sessions
   */
  public static final String MAX_SESSIONS_KEY = "max_sessions";
  /**
   * The name of the property used to obtain the maximum number of users
   */
  public static final String MAX_USERS_KEY = "max_users";
  /**
   * The name of the property used to obtain the maximum number of databases
   */
  public static final String MAX_DATABASES_KEY = "max_databases";
  /**
   * The name of the property used to obtain if the server requires SSL connections
   */
  public static final String REQUIRE_SSL = "require_ssl";
  /**
   * The name of the property used to obtain if SSL is enabled
   */
  public static final String ENABLE_SSL = "enable_ssl";
  /**
   * The name of the property used to obtain the list of allowed IP addresses
   */
  public static final String ALLOWED_IP_ADDRESSES = "allowed_ipaddresses";
  /**
   * The name of the property used to obtain if dynamic IP blocking is enabled
   */
  public static final String DYNAMIC_IP_BLOCKING = "DynamicIPBlocking";
  /**
   * The name of the property used to specify the output buffer size
   */
  public static final String OUT_BUFFER_SIZE = "OutBufferSize";
  /**
   * The name of the property used to specify the SSL cipher suites
   */
  public static final String SSL_CIPHER_SUITES = "SslCipherSuites";
  /**
   * The name of the property used to specify the SSL protocols
   */
  public static final String SSL_PROTOCOLS = "SslProtocols";
}
