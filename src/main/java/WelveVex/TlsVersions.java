package WelveVex;

/**
 * The SSL/TLS version flags of the SSLEnabledProtocols mask and the protocol names the JSSE gives
 * them. flags and names are parallel arrays: bit mask flags[i] selects protocol names[i]. The bits
 * are the ones the connection settings use (0x30 SSL 3, 0xC0 TLS 1.0, 0x300 TLS 1.1, 0xC00 TLS 1.2,
 * 0x3000 TLS 1.3).
 */
class TlsVersions {
  public static final int[] flags = { 0x30, 0xC0, 0x300, 0xC00, 0x3000 };
  public static final String[] names = { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
}
