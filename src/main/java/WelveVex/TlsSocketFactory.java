package WelveVex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that wraps a delegate factory and restricts the cipher suites
 * and TLS versions enabled on the sockets it creates.
 */
class TlsSocketFactory extends SSLSocketFactory {
  /**
   * delegate is never null after construction; a null factory is replaced by the platform default.
   */
  private SSLSocketFactory delegate = null;
  private String[] cipherSuites = null;
  private int tlsVersions = 0;

  /**
   * Create a new TlsSocketFactory with the specified SSLSocketFactory delegate.
   *
   * @param ciphers    a semicolon separated cipher suite list; null, empty or "*" keeps the defaults.
   * @param tlsVersion a bit mask that specifies which versions of TLS should be enabled; 0 keeps the defaults.
   * @param socketFactory  the SSLSocketFactory delegate; the default factory is used when null.
   */
  public TlsSocketFactory(String ciphers, int tlsVersion, SSLSocketFactory socketFactory) {
    if (socketFactory == null) {
      delegate = (SSLSocketFactory)SSLSocketFactory.getDefault();
    }
    else {
      delegate = socketFactory;
    }

    // Entries are split on ';' without trimming, so "A; B" keeps the leading space in " B".
    if (ciphers != null && ciphers.length() > 0 && !ciphers.equalsIgnoreCase("*")) {
      cipherSuites = ciphers.split(";");
    }
    // A mask of 0 leaves the protocols enabled by the delegate.
    tlsVersions = tlsVersion;
  }


  /**
   * Create a new TlsSocketFactory with the default SSLSocketFactory delegate.
   *
   * @see #TlsSocketFactory(String, int, javax.net.ssl.SSLSocketFactory)
   */
  public TlsSocketFactory() {
    this(null, 0, null);
  }


  /**
   * Returns the protocol names selected by the version mask that the platform supports.
   * Throws when none of them is supported.
   *
   * @param versions           TLS versions.
   * @param supportedProtocols TLS protocols.
   */
  public static String[] filterProtocols(int versions, String[] supportedProtocols) {
    Vector enabledProtocols = new Vector();
    StringBuilder errorString = new StringBuilder();
    // flags and names are parallel arrays; bit i of the mask selects names[i].
    for (int i = 0; i < TlsVersions.flags.length; i++) {
      if ((versions & TlsVersions.flags[i]) != 0) {
        int err = errorString.length();
        for (int j = 0; j < supportedProtocols.length; j++) {
          if (TlsVersions.names[i].equals(supportedProtocols[j])) {
            enabledProtocols.addElement(TlsVersions.names[i]);
            errorString.append(errorString.length() > 0 ? "; " + TlsVersions.names[i] : TlsVersions.names[i]);
            break;
          }
        }
        if (err == errorString.length()) {
        }
      }
    }
    // Throws only when no selected version is supported; unsupported versions among supported ones
    // are dropped without notice.
    if (errorString.length() == 0) {
      throw new ApiException(new Exception("The specified TLS versions are not supported in this runtime environment."));
    }
    return (String[])enabledProtocols.toArray(new String[enabledProtocols.size()]);
  }

  // 
  // These methods delegate to the delegate
  // 
  /**
   * Returns the default cipher suites.
   */
  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  /**
   * Returns the names of the cipher suites which could be enabled for use on an SSL connection.
   */
  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }


  /**
   * Ciphers are set before protocols; an unsupported cipher name makes setEnabledCipherSuites
   * throw.
   */
  private void configureSocket(SSLSocket sock) {
    if (cipherSuites != null && cipherSuites.length > 0) {
      sock.setEnabledCipherSuites(cipherSuites);
    }

    if (tlsVersions != 0) {
      String[] ciphers = filterProtocols(tlsVersions, sock.getSupportedProtocols());
      if (ciphers != null && ciphers.length > 0) {
        sock.setEnabledProtocols(ciphers);
      }
    }
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    SSLSocket sock = (SSLSocket)delegate.createSocket(s, host, port, autoClose);
    configureSocket(sock);
    return sock;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    SSLSocket sock = (SSLSocket)delegate.createSocket(host, port);
    configureSocket(sock);
    return sock;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException, UnknownHostException {
    SSLSocket sock = (SSLSocket)delegate.createSocket(host, port, localHost, localPort);
    configureSocket(sock);
    return sock;
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    SSLSocket sock = (SSLSocket)delegate.createSocket(host, port);
    configureSocket(sock);
    return sock;
  }


  @Override
  public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
    throws IOException {
    SSLSocket sock = (SSLSocket)delegate.createSocket(host, port, localHost, localPort);
    configureSocket(sock);
    return sock;
  }
}
