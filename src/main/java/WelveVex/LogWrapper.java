/*
 * Forwards connection, configuration and I/O calls to a single ResultSink3 delegate, first created
 * as a SecureSocketClient for the given host and port. setLoggingEnabled(true) swaps in a fresh
 * SshConnection built from the stored host and port, so settings applied before the swap are lost
 * with the old delegate, and it needs to be called first. Several setters act only on one kind of
 * delegate and silently do nothing otherwise.
 */
package WelveVex;

public class LogWrapper
{
  public static final byte TYPE_0 = 0;
  public static final byte TYPE_1 = 1;
  public static final byte TYPE_2 = 2;
  public static final byte TYPE_3 = 3;
  public static final byte TYPE_4 = 4;
  public static final byte TYPE_5 = 5;
  public static final byte TYPE_ALL = 99;
  public static final int MAX_BUFFER = 4096;

  public LogWrapper(String host, int port)
  {
    this.host = host;
    this.port = port;
    // Host and port are also kept so that setLoggingEnabled can build the replacement delegate.
    delegate = new SecureSocketClient(host, port);
  }

  public void addLoggingOptions(ConfigSource configSrc)
  {
    // Other config sources are ignored; each option string from the session goes to the delegate's
    // config.
    if (!(configSrc instanceof SessionContext))
      return;
    
    String[] optionNames = Converters.getLogOptions((SessionContext)configSrc);
    for (String optionName : optionNames)
      delegate.config(optionName);
  }

  public void enableSslPacketLog()
  {
    delegate.config("LogSSLPackets=true");
  }

  public void enableSshPacketLog()
  {
    delegate.config("LogSSHPackets=true");
  }
  
  public void setLoggingEnabled(boolean loggingEnabled)
  {
    // True replaces the delegate with a new SshConnection on the stored host and port and drops
    // every setting applied to the old one; false changes nothing.
    if (loggingEnabled) {
      delegate = new SshConnection();
      delegate.setHost(host);
      delegate.setPort(port);
    }
  }

  public void addLogOption(String option)
  {
    // This setter and those through setLogSuffix act only on an SshConnection delegate, passing
    // the value on as user, auth mode, password, key file and fingerprint respectively; on any
    // other delegate they do nothing.
    if (delegate instanceof SshConnection) {
      ((SshConnection)delegate).setUser(option);
    }
  }

  public void setLogLevel(int logLevel)
  {
    if (delegate instanceof SshConnection)
      ((SshConnection)delegate).setAuthMode(logLevel);
  }

  public void setLogFile(String logFile)
  {
    if (delegate instanceof SshConnection)
      ((SshConnection)delegate).setPassword(logFile);
  }

  public void setLogPrefix(String logFile)
  {
    if (delegate instanceof SshConnection)
      ((SshConnection)delegate).setKeyFile(logFile);
  }
  
  public void setLogSuffix(String logFile)
  {
    if (delegate instanceof SshConnection)
      ((SshConnection)delegate).setFingerprint(logFile);
  }
  
  public String getOption(String category)
  {
    // Returns whatever the delegate's config gives back for the string.
    return delegate.config(category);
  }
  
  public void setFlag(boolean enabled)
  {
    delegate.setFlag(enabled);
  }

  public void setTimeout(int timeout)
  {
    delegate.setTimeout(timeout);
  }
  
  public void setSocketOption(int optionId, String appName, String optionName, String optionValue)
  {
    delegate.setSocketOption(optionId, appName, optionName, optionValue);
  }

  public void setLogTarget(int optionId, String appName, String optionName, String optionValue)
  {
    // Acts only on an SshConnection delegate, where the values go to setProxy.
    if (delegate instanceof SshConnection)
      ((SshConnection)delegate).setProxy(optionId, appName, optionName, optionValue);
  }
  
  public void setLogHost(String host)
  {
    // Acts only on an SshConnection delegate, where the value becomes its subsystem.
    if (delegate instanceof SshConnection)
      ((SshConnection)delegate).setSubsystem(host);
  }
  
  public void setProtocolName(String name)
  {
    delegate.setProtocolName(name);
  }
  
  public void setSslProtocols(int protocols)
  {
    // The int goes into the option string in decimal, e.g. 3 gives "SSLEnabledProtocols=3".
    delegate.config("SSLEnabledProtocols=" + protocols);
  }
  
  public void setListener(ErrorSink listener)
  {
    delegate.setListener(listener);
  }
  
  public void setKeyStore(String keyStoreName)
  {
    delegate.setKeyStore(keyStoreName);
  }

  public void setTrustStore(String trustStoreName)
  {
    delegate.setTrustStore(trustStoreName);
  }

  public void setHandler(BytesPredicate predicate)
  {
    delegate.setHandler(predicate);
  }

  public void setFilter(StreamListener4 listener)
  {
    delegate.setFilter(listener);
  }

  public void write(byte[] command) throws DatabaseException
  {
    delegate.write(command);
  }

  public void setUser(String userName)
  {
    delegate.setUserName(userName);
  }

  public void setPassword(String password)
  {
    delegate.setUserPassword(password);
  }

  public void setBufferSize(int transferBufferSize)
  {
    delegate.setBufferSize(transferBufferSize);
  }
  
  public void setDatabase(String databaseName)
  {
    delegate.setDatabase(databaseName);
  }

  public void setCharset(String charsetName)
  {
    delegate.setCharset(charsetName);
  }

  public void setMaxRows(int maxRows)
  {
    delegate.setMaxRows(maxRows);
  }

  public boolean isConnected()
  {
    return delegate.isConnected();
  }

  public void setAutoCommit(boolean autoCommit)
  {
    delegate.setAutoCommit(autoCommit);
  }

  public void flush()
  {
    delegate.flush();
  }
  
  public void writeRaw(byte[] byteBuffer, boolean encrypt)
  {
    // Ignored unless the delegate is a SecureSocketClient, as the constructor creates;
    // setCertificate follows the same rule.
    if (delegate instanceof SecureSocketClient)
      ((SecureSocketClient)delegate).onBytes(byteBuffer, encrypt);
  }
  
  public int read()
  {
    return delegate.read();
  }

  public void open()
  {
    delegate.open();
  }
  
  public void close()
  {
    delegate.close();
  }

  public void setSchema(String schema)
  {
    // Changes the delegate's host but not the stored host field, so a later
    // setLoggingEnabled(true) still uses the constructor's host.
    delegate.setHost(schema);
  }
  
  public void setFetchSize(int fetchSize)
  {
    // Sets the delegate's port from the value; the stored port stays as it was given to the
    // constructor.
    delegate.setPort(fetchSize);
  }
  
  public void reset()
  {
    delegate.reset();
  }
  
  public int getRowCount()
  {
    return delegate.getRowCount();
  }

  public void begin()
  {
    delegate.begin();
  }

  public void commit()
  {
    delegate.commit();
  }

  public String getMessage()
  {
    return delegate.getMessage();
  }

  public void setCertificate(RowEventSink listener)
  {
    if (delegate instanceof SecureSocketClient)
      ((SecureSocketClient)delegate).setEventListener(listener);
  }
  
  public void writeSlice(byte[] command, int offset, int length)
  {
    delegate.writeSlice(command, offset, length);
  }
  
  public DatabaseException getSocketInfo()
  {
    return delegate.getSocketInfo();
  }

  /**
   * Replaced by setLoggingEnabled(true); every forwarding method reads it at call time.
   */
  private ResultSink3 delegate;
  private String host;
  private int port;
}
