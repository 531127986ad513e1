/*
 * Abstract base over BaseProcessor that only declares the connection setup steps a subclass must
 * supply. These are the target host and connect parameters, authentication settings, database and
 * charset, and opening or attaching a PgpKey session. The constructor hands the logger to the
 * base.
 */
package WelveVex;

abstract class AbstractConnectionSetup extends BaseProcessor {

  public abstract void setHost(String host);

  public abstract void connect(String host, String auth, String user, int port,
      String session, int logLevel, String logFile, String resourceLimit,
      String realm, boolean debug);

  public abstract PgpKey openSession(String realm);

  public abstract void configureAuth(String user, String auth, String password,
      String cert, String keyPassword, String spn, String host, int logLevel,
      int timeout);

  public abstract void setDatabase(String database);

  public abstract void setCharset(String charset);

  public abstract void attachSession(PgpKey session, boolean tls, boolean debug);

  public AbstractConnectionSetup(Object logger) {
    super(logger);
  }
}
