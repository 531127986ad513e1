/*
 * Wraps one SshClientBase connection behind a flat set of properties and operations, and passes
 * that connection's callbacks on to an optional ResultSink4. The constructor applies a fixed set
 * of defaults while the connection's initializing flag is raised. After that, each setter, action
 * and name-to-code conversion forwards to the connection, to its FirewallSettings object, or to
 * the key-material objects it returns. Outside the constructor, each SqlException caught is
 * rethrown as WrappedDriverException. The ArchiveListener methods at the end hand each event to
 * the current listener, and drop it when none is set.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ArchiveListener and passes itself to the SshClientBase constructor, so this object
 * can receive the callbacks declared at the end and relay them to the stored ResultSink4.
 */
public class SshClient implements ArchiveListener {
  /**
   * Integer codes 0 to 6. CODE_0 to CODE_3 appear as case labels and arguments in the proxy,
   * key-type and auth-method mappings below, which write all higher codes as literals with the
   * same numeric meaning.
   */
  public static final int CODE_0 = 0;
  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;
  public static final int CODE_3 = 3;
  public static final int CODE_4 = 4;
  public static final int CODE_5 = 5;
  public static final int CODE_6 = 6;

  /**
   * Single backing object for every property and operation in this class. It is assigned once in
   * the constructor, so all configuration lives there rather than in fields here.
   */
  private SshClientBase connection = null;
  /**
   * Target for forwarded callbacks. It may be null, and then each callback method returns without
   * doing anything.
   */
  private ResultSink4 listener = null;
  /**
   * Delegates with both arguments null, so no callbacks are forwarded until setListener is called,
   * and the connection receives this client as its second argument.
   */
  public SshClient() {
    this(null);
  }

  /**
   * Stores the callback and lets the connection receive this client as its second argument, as the
   * null-listener case of the three-argument constructor does.
   */
  public SshClient(ResultSink4 callback) {
    this(callback, null);
  }

  /**
   * The second parameter shadows the listener field. It is only passed to SshClientBase and never
   * stored here; the forwarding methods use the callback argument instead.
   */
  public SshClient(ResultSink4 callback, Object listener) {
    this.listener = callback;
    try {
      // A null second argument is replaced by this client, so SshClientBase always receives a
      // non-null object in that position.
      connection = new SshClientBase(this, listener != null ? listener : this);
      // The flag is raised before the defaults below are applied and lowered only after the
      // try/catch, so its span covers exactly the initial configuration.
      connection.initializing = true;
      connection.setVerbose(false);
      // Initial value of the property that getHost reads and setHost overwrites.
      connection.setPermissions("0600");
      // Initial value of the property that getUser returns, an empty string.
      connection.setKnownHosts("");
      // Defaults read back later: version 0 from getVersion, false from isEnabled, and empty
      // strings from getEncoding and getDefaultDirectory.
      connection.setVersion(0);
      connection.setEnabled(false);
      connection.setEncoding("");
      connection.setDefaultDirectory("");
      // Code 2 is stored on the port property, which getAuthMethodName reads back. A fresh client
      // therefore reports "PASSWORD" until setAuthMethodCode or setAuthMethodName changes it.
      connection.setPort(2);
      // The compression list set here is what getKeyLabel returns after construction.
      connection.setCompression("none,zlib");
      ((SshComponent)connection).setCiphers("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
      ((SshComponent)connection).setMacs("");
      // These defaults are read back by getTunnelUser (empty), getTunnelPort (22),
      // getTunnelPassphrase (empty) and getTimeout (60). The cipher list above is what
      // getTunnelLabel returns, and the empty MAC list is what getTunnelName returns.
      connection.setTunnelHost("");
      ((SshComponent)connection).setSshPort(22);
      connection.setPassphrase("");
      connection.setTimeout(60);
    }
    catch (SqlException ex) {
      // errors while applying the defaults are ignored
    }
    // Placed after the try/catch so the flag is lowered whether every default applied or one threw
    // SqlException. A throw skips the remaining default setters, leaving those properties at
    // whatever SshClientBase already holds.
    connection.initializing = false;
  }

  /**
   * Replaces the callback target. The field is read again at every event, so the change applies
   * from the next callback, and null stops forwarding.
   */
  public void setListener(ResultSink4 callback) {
    this.listener = callback;
  }

  /**
   * Reads the connection's allow-agent flag, the same value setAllowAgent writes.
   */
  public boolean isConnected() {
    return connection.isAllowAgent();
  }

  /**
   * Like every setter below, converts a SqlException from the connection into
   * WrappedDriverException. None of these methods declares a checked exception, so that wrapper
   * must be unchecked.
   */
  public void setAllowAgent(boolean value) {
    try {
      connection.setAllowAgent(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Returns the connection's permissions property, which the constructor initialises to "0600" and
   * setHost overwrites.
   */
  public String getHost() {
    return connection.getPermissions();
  }

  public void setHost(String value) {
    try {
      connection.setPermissions(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Passes null to setFirewall. Every proxy accessor below calls getFirewall() directly, so what
   * it sees afterwards depends on what the connection returns once no settings are installed.
   */
  public void disconnect() {
    try {
      connection.setFirewall((FirewallSettings)null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Installs a newly constructed FirewallSettings carrying whatever defaults its no-argument
   * constructor gives. Each proxy accessor reaches that object through getFirewall() on every
   * call.
   */
  public void authenticate() {
    try {
      connection.setFirewall(new FirewallSettings());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Reads the enabled flag of the firewall settings object currently returned by the connection.
   */
  public boolean isProxyEnabled() {
    return connection.getFirewall().isEnabled();
  }

  public void setProxyEnabled(boolean value) {
    try {
      connection.getFirewall().setEnabled(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getProxyTypeCode() {
    return connection.getFirewall().getType();
  }

  /**
   * Maps the stored proxy code to a name: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5, 10 SOCKS4A. Codes
   * 4 to 9 have no name. An unknown code such as 4 throws SqlException inside the try, and the
   * catch below wraps it, so callers only ever see WrappedDriverException.
   */
  public String getProxyTypeName() {
    try {
      int typecode = getProxyTypeCode();
      switch (typecode) {
        case CODE_0: return "NONE";
        case CODE_1: return "TUNNEL";
        case CODE_2: return "SOCKS4";
        case CODE_3: return "SOCKS5";
        case 10: return "SOCKS4A";
        // The message embeds the numeric code, so an unmapped code 7 yields The Enum value '7' is
        // invalid.
        default: throw new SqlException("The Enum value '" + typecode + "' is invalid.");
      }
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * No range check happens in this class; the raw code goes straight to FirewallSettings.setType,
   * and any validation is left to that method.
   */
  public void setProxyTypeCode(int value) {
    try {
      connection.getFirewall().setType(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Reverse of getProxyTypeName. The null check comes first so that equalsIgnoreCase is never
   * called on a null reference; null and unrecognised names both end as a wrapped SqlException.
   */
  public void setProxyTypeName(String value) {
    try {
      if (value == null) throw new SqlException("The Enum string value can't be null.");
      // equalsIgnoreCase makes "None", "none" and "NONE" equivalent, and "socks4a" selects code
      // 10. Whitespace is not trimmed, so " NONE" falls through to the invalid-name throw.
      if (value.equalsIgnoreCase("NONE")) setProxyTypeCode(CODE_0);
      else if (value.equalsIgnoreCase("TUNNEL")) setProxyTypeCode(CODE_1);
      else if (value.equalsIgnoreCase("SOCKS4")) setProxyTypeCode(CODE_2);
      else if (value.equalsIgnoreCase("SOCKS5")) setProxyTypeCode(CODE_3);
      else if (value.equalsIgnoreCase("SOCKS4A")) setProxyTypeCode(10);
      else throw new SqlException("The Enum string value '" + value + "' is invalid.");
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Proxy host, user, port and password all live on the firewall settings object and are read or
   * written through getFirewall() on each call.
   */
  public String getProxyHost() {
    return connection.getFirewall().getHost();
  }

  public void setProxyHost(String value) {
    try {
      connection.getFirewall().setHost(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getProxyUser() {
    return connection.getFirewall().getUser();
  }

  public void setProxyUser(String value) {
    try {
      connection.getFirewall().setUser(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getProxyPort() {
    return connection.getFirewall().getPort();
  }

  public void setProxyPort(int value) {
    try {
      connection.getFirewall().setPort(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getProxyPassword() {
    return connection.getFirewall().getPassword();
  }

  public void setProxyPassword(String value) {
    try {
      connection.getFirewall().setPassword(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * The user name is kept in the connection's known-hosts property, which starts as an empty
   * string.
   */
  public String getUser() {
    return connection.getKnownHosts();
  }

  public void setUser(String value) {
    try {
      connection.setKnownHosts(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getPassword() {
    return connection.getPassword();
  }

  public void setPassword(String value) {
    try {
      connection.setPassword(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Returns 0 after construction unless setVersion has changed it.
   */
  public int getVersion() {
    return connection.getVersion();
  }

  public void setVersion(int value) {
    try {
      connection.setVersion(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public boolean isEnabled() {
    return connection.isEnabled();
  }

  public void setEnabled(boolean value) {
    try {
      connection.setEnabled(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Empty string after construction; the default directory below starts empty as well.
   */
  public String getEncoding() {
    return connection.getEncoding();
  }

  public void setEncoding(String value) {
    try {
      connection.setEncoding(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getDefaultDirectory() {
    return connection.getDefaultDirectory();
  }

  public void setDefaultDirectory(String value) {
    try {
      connection.setDefaultDirectory(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Passes null to setKeyMaterial. Every key accessor below fetches getKeyMaterial() anew on each
   * call.
   */
  public void clearKeyMaterial() {
    try {
      connection.setKeyMaterial((CertificateHolder)null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Installs a CertificateHolder built by its no-argument constructor.
   */
  public void generateKeyMaterial() {
    try {
      connection.setKeyMaterial(new CertificateHolder());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Builds the key material from a single string passed unchanged to the CertificateHolder
   * constructor.
   */
  public void loadKeyFromString(String s) {
    try {
      connection.setKeyMaterial(new CertificateHolder(s));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Clones the array before handing it over, so later changes to the caller's array cannot reach
   * the stored material. A null array is passed on as null rather than cloned.
   */
  public void loadKeyFromBytes(byte[] bytes) {
    try {
      connection.setKeyMaterial(new CertificateHolder(bytes != null ? bytes.clone() : null));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * The overloads from here on differ only in which CertificateHolder constructor they select.
   * Each array argument is cloned or kept null as in loadKeyFromBytes, and strings are passed as
   * given.
   */
  public void setKeyMaterial(int keytype, String path, String certpass, String pubpath) {
    try {
      connection.setKeyMaterial(new CertificateHolder(keytype, path, certpass, pubpath));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setKeyMaterial(int keytype, String path, String certpass, String pubpath, String pubpass) {
    try {
      connection.setKeyMaterial(new CertificateHolder(keytype, path, certpass, pubpath, pubpass));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setKeyMaterial(int keytype, String path, String certpass, byte[] publicbytes) {
    try {
      connection.setKeyMaterial(new CertificateHolder(keytype, path, certpass, publicbytes != null ? publicbytes.clone() : null));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setKeyMaterial(int keytype, byte[] certbytes, String path, String certpass) {
    try {
      connection.setKeyMaterial(new CertificateHolder(keytype, certbytes != null ? certbytes.clone() : null, path, certpass));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setKeyMaterial(int keytype, byte[] certbytes, String path, String certpass, String pubpath) {
    try {
      connection.setKeyMaterial(new CertificateHolder(keytype, certbytes != null ? certbytes.clone() : null, path, certpass, pubpath));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Both arrays are copied independently, so either may be null without affecting the other.
   */
  public void setKeyMaterial(int keytype, byte[] certbytes, String path, byte[] publicbytes) {
    try {
      connection.setKeyMaterial(new CertificateHolder(keytype, certbytes != null ? certbytes.clone() : null, path, publicbytes != null ? publicbytes.clone() : null));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Like all key accessors down to getKeyContent, this calls getKeyMaterial() again rather than
   * caching the material object in this class.
   */
  public String getKeyComment() {
    return this.connection.getKeyMaterial().getComment();
  }

  public byte[] getKeyPublicBytes() {
    return this.connection.getKeyMaterial().getPublicBytes();
  }

  /**
   * Writes the public bytes after copying the array. setKeyBytesCopy writes the main byte content
   * through setBytes instead.
   */
  public void setKeyBytes(byte[] bytes) {
    try {
      this.connection.getKeyMaterial().setPublicBytes(bytes != null ? bytes.clone() : null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Passes the array with the caller's start and length to TextCodec.copySlice and stores the
   * array it returns as the public bytes; no clone is taken here.
   */
  public void setKeyBytesRange(byte[] bytes, int start, int length) {
    try {
      this.connection.getKeyMaterial().setPublicBytes(TextCodec.copySlice(bytes, start, length));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * String.getBytes() uses the platform default charset, so the same text can give different bytes
   * under different JVM settings. A null value raises NullPointerException, which the SqlException
   * catch does not intercept.
   */
  public void setKeyText(String value) {
    try {
      this.connection.getKeyMaterial().setPublicBytes(value.getBytes());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeyName() {
    return this.connection.getKeyMaterial().getName();
  }

  public String getKeyFormat() {
    return this.connection.getKeyMaterial().getFormat();
  }

  public void setKeyName(String value) {
    try {
      this.connection.getKeyMaterial().setName(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeyPath() {
    return this.connection.getKeyMaterial().getPath();
  }

  public String getKeyFingerprint() {
    return this.connection.getKeyMaterial().getFingerprint();
  }

  public String getKeyPassphrase() {
    return this.connection.getKeyMaterial().getPassphrase();
  }

  public void setKeyPath(String value) {
    try {
      this.connection.getKeyMaterial().setPath(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeyAlgorithm() {
    return this.connection.getKeyMaterial().getAlgorithm();
  }

  public boolean isKeyEncrypted() {
    return this.connection.getKeyMaterial().isEncrypted();
  }

  /**
   * Returns the material's type as text from getType, whereas getKeyTypeName maps the numeric code
   * from getTypeCode.
   */
  public String getKeyType() {
    return this.connection.getKeyMaterial().getType();
  }

  public String getKeyFile() {
    return this.connection.getKeyMaterial().getFile();
  }

  public String getKeySubject() {
    return this.connection.getKeyMaterial().getSubject();
  }

  public void setKeySubject(String value) {
    try {
      this.connection.getKeyMaterial().setSubject(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getKeySize() {
    return this.connection.getKeyMaterial().getSize();
  }

  public String getPrivateKey() {
    return this.connection.getKeyMaterial().getPrivateKeyText();
  }

  public String getPublicKey() {
    return this.connection.getKeyMaterial().getPublicKeyInfo();
  }

  public byte[] getKeyBytes() {
    return this.connection.getKeyMaterial().getBytes();
  }

  /**
   * Same copy rule as setKeyBytes, but targets the material's setBytes rather than setPublicBytes.
   */
  public void setKeyBytesCopy(byte[] value) {
    try {
      this.connection.getKeyMaterial().setBytes(value != null ? value.clone() : null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Slice variant of setKeyBytesCopy: the array returned by TextCodec.copySlice for the given
   * start and length is stored through setBytes.
   */
  public void setKeyBytesSlice(byte[] value, int start, int length) {
    try {
      this.connection.getKeyMaterial().setBytes(TextCodec.copySlice(value, start, length));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Same default-charset conversion and null behaviour as setKeyText, but stored through setBytes.
   */
  public void setKeyTextBytes(String value) {
    try {
      this.connection.getKeyMaterial().setBytes(value.getBytes());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeyBlobName() {
    return this.connection.getKeyMaterial().getBlobName();
  }

  public void setKeyBlobName(String value) {
    try {
      this.connection.getKeyMaterial().setBlobName(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getKeyTypeCode() {
    return this.connection.getKeyMaterial().getTypeCode();
  }

  /**
   * Maps codes 0 to 22 and 99 to fixed names, with 99 as AUTO. Any other value, such as 23 or 50,
   * throws and is wrapped as in getProxyTypeName. Codes 0 and 1 use the shared constants, which
   * hold the same values.
   */
  public String getKeyTypeName() {
    try {
      int typecode = getKeyTypeCode();
      switch (typecode) {
        case CODE_0: return "USER";
        case CODE_1: return "MACHINE";
        case 2: return "PFXFILE";
        case 3: return "PFXBLOB";
        case 4: return "JKSFILE";
        case 5: return "JKSBLOB";
        case 6: return "PEMKEY_FILE";
        case 7: return "PEMKEY_BLOB";
        case 8: return "PUBLIC_KEY_FILE";
        case 9: return "PUBLIC_KEY_BLOB";
        case 10: return "SSHPUBLIC_KEY_BLOB";
        case 11: return "P7BFILE";
        case 12: return "P7BBLOB";
        case 13: return "SSHPUBLIC_KEY_FILE";
        case 14: return "PPKFILE";
        case 15: return "PPKBLOB";
        case 16: return "XMLFILE";
        case 17: return "XMLBLOB";
        case 18: return "JWKFILE";
        case 19: return "JWKBLOB";
        case 20: return "SECURITY_KEY";
        case 21: return "BCFKSFILE";
        case 22: return "BCFKSBLOB";
        case 99: return "AUTO";
        default: throw new SqlException("The Enum value '" + typecode + "' is invalid.");
      }
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setKeyTypeCode(int value) {
    try {
      this.connection.getKeyMaterial().setTypeCode(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Case-insensitive reverse of getKeyTypeName: "pemkey_file" selects 6 and "auto" selects 99. The
   * chain is tested top to bottom and the first match wins; since every name is distinct,
   * reordering it would not change results.
   */
  public void setKeyTypeName(String value) {
    try {
      if (value == null) throw new SqlException("The Enum string value can't be null.");
      if (value.equalsIgnoreCase("USER")) setKeyTypeCode(CODE_0);
      else if (value.equalsIgnoreCase("MACHINE")) setKeyTypeCode(CODE_1);
      else if (value.equalsIgnoreCase("PFXFILE")) setKeyTypeCode(2);
      else if (value.equalsIgnoreCase("PFXBLOB")) setKeyTypeCode(3);
      else if (value.equalsIgnoreCase("JKSFILE")) setKeyTypeCode(4);
      else if (value.equalsIgnoreCase("JKSBLOB")) setKeyTypeCode(5);
      else if (value.equalsIgnoreCase("PEMKEY_FILE")) setKeyTypeCode(6);
      else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setKeyTypeCode(7);
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setKeyTypeCode(8);
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setKeyTypeCode(9);
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setKeyTypeCode(10);
      else if (value.equalsIgnoreCase("P7BFILE")) setKeyTypeCode(11);
      else if (value.equalsIgnoreCase("P7BBLOB")) setKeyTypeCode(12);
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setKeyTypeCode(13);
      else if (value.equalsIgnoreCase("PPKFILE")) setKeyTypeCode(14);
      else if (value.equalsIgnoreCase("PPKBLOB")) setKeyTypeCode(15);
      else if (value.equalsIgnoreCase("XMLFILE")) setKeyTypeCode(16);
      else if (value.equalsIgnoreCase("XMLBLOB")) setKeyTypeCode(17);
      else if (value.equalsIgnoreCase("JWKFILE")) setKeyTypeCode(18);
      else if (value.equalsIgnoreCase("JWKBLOB")) setKeyTypeCode(19);
      else if (value.equalsIgnoreCase("SECURITY_KEY")) setKeyTypeCode(20);
      else if (value.equalsIgnoreCase("BCFKSFILE")) setKeyTypeCode(21);
      else if (value.equalsIgnoreCase("BCFKSBLOB")) setKeyTypeCode(22);
      else if (value.equalsIgnoreCase("AUTO")) setKeyTypeCode(99);
      else throw new SqlException("The Enum string value '" + value + "' is invalid.");
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeySignature() {
    return this.connection.getKeyMaterial().getSignature();
  }

  public void setKeySignature(String value) {
    try {
      this.connection.getKeyMaterial().setSignature(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeySerial() {
    return this.connection.getKeyMaterial().getSerial();
  }

  public String getKeyIssuer() {
    return this.connection.getKeyMaterial().getIssuer();
  }

  public String getKeySubjectAlt() {
    return this.connection.getKeyMaterial().getSubjectAlt();
  }

  public String getKeyValidFrom() {
    return this.connection.getKeyMaterial().getValidFrom();
  }

  public String getKeyValidTo() {
    return this.connection.getKeyMaterial().getValidTo();
  }

  public void setKeySerial(String value) {
    try {
      this.connection.getKeyMaterial().setSerial(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getKeyVersion() {
    return this.connection.getKeyMaterial().getVersion();
  }

  public void setKeyVersion(int value) {
    try {
      this.connection.getKeyMaterial().setVersion(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getKeyContent() {
    return this.connection.getKeyMaterial().getContent();
  }

  /**
   * The authentication method code is stored in the connection's port property, which the
   * constructor sets to 2.
   */
  public int getAuthMethodCode() {
    return this.connection.getPort();
  }

  /**
   * Seven names cover codes 0 to 6. With the constructor default of 2 this returns "PASSWORD"; any
   * other code throws and is wrapped.
   */
  public String getAuthMethodName() {
    try {
      int typecode = getAuthMethodCode();
      switch (typecode) {
        case CODE_0: return "NONE";
        case CODE_1: return "MULTI_FACTOR";
        case 2: return "PASSWORD";
        case 3: return "PUBLIC_KEY";
        case 4: return "KEYBOARD_INTERACTIVE";
        case 5: return "GSSAPIWITH_MIC";
        case 6: return "CUSTOM";
        default: throw new SqlException("The Enum value '" + typecode + "' is invalid.");
      }
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setAuthMethodCode(int value) {
    try {
      this.connection.setPort(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Case-insensitive reverse of getAuthMethodName: "public_key" stores 3 through
   * setAuthMethodCode, and null or an unknown name ends as a wrapped SqlException.
   */
  public void setAuthMethodName(String value) {
    try {
      if (value == null) throw new SqlException("The Enum string value can't be null.");
      if (value.equalsIgnoreCase("NONE")) setAuthMethodCode(CODE_0);
      else if (value.equalsIgnoreCase("MULTI_FACTOR")) setAuthMethodCode(CODE_1);
      else if (value.equalsIgnoreCase("PASSWORD")) setAuthMethodCode(2);
      else if (value.equalsIgnoreCase("PUBLIC_KEY")) setAuthMethodCode(3);
      else if (value.equalsIgnoreCase("KEYBOARD_INTERACTIVE")) setAuthMethodCode(4);
      else if (value.equalsIgnoreCase("GSSAPIWITH_MIC")) setAuthMethodCode(5);
      else if (value.equalsIgnoreCase("CUSTOM")) setAuthMethodCode(6);
      else throw new SqlException("The Enum string value '" + value + "' is invalid.");
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Authentication key material is set through setAuthKeyMaterial on the SshComponent view of the
   * connection, not through setKeyMaterial.
   */
  public void clearAuthKeyMaterial() {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial((CertificateHolder)null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void generateAuthKeyMaterial() {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setAuthKeyMaterialFromString(String data) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(data));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Same cloning rule as loadKeyFromBytes: a non-null array is copied before CertificateHolder
   * receives it.
   */
  public void setSshKeyMaterial(byte[] bytes) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(bytes != null ? bytes.clone() : null));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * The overloads from here mirror the setKeyMaterial overloads, building CertificateHolder with
   * the same argument shapes but installing it through setAuthKeyMaterial.
   */
  public void setSshKeyMaterial(int keyType, String fileName, String password, String authUser) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(keyType, fileName, password, authUser));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setSshKeyMaterial(int keyType, String fileName, String password, String authUser, String authKeyData) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(keyType, fileName, password, authUser, authKeyData));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setSshKeyMaterial(int keyType, String fileName, String password, byte[] blob) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(keyType, fileName, password, blob != null ? blob.clone() : null));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setSshKeyMaterial(int keyType, byte[] blob, String password, String authUser) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(keyType, blob != null ? blob.clone() : null, password, authUser));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setSshKeyMaterial(int keyType, byte[] blob, String password, String authUser, String authKeyData) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(keyType, blob != null ? blob.clone() : null, password, authUser, authKeyData));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Both arrays are cloned separately, so either may be null.
   */
  public void setSshKeyMaterial(int keyType, byte[] blob, String password, byte[] authBlob) {
    try {
      ((SshComponent)this.connection).setAuthKeyMaterial(new CertificateHolder(keyType, blob != null ? blob.clone() : null, password, authBlob != null ? authBlob.clone() : null));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Alternate key accessors mirror the main key accessors one for one, but act on the object
   * returned by getAltKeyMaterial(), fetched again on each call.
   */
  public String getAltKeyComment() {
    return this.connection.getAltKeyMaterial().getComment();
  }

  public byte[] getAltKeyPublicBytes() {
    return this.connection.getAltKeyMaterial().getPublicBytes();
  }

  public void setAltKeyBytes(byte[] bytes) {
    try {
      this.connection.getAltKeyMaterial().setPublicBytes(bytes != null ? bytes.clone() : null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setAltKeyBytesRange(byte[] bytes, int start, int length) {
    try {
      this.connection.getAltKeyMaterial().setPublicBytes(TextCodec.copySlice(bytes, start, length));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Default-charset conversion, and NullPointerException on null, as in setKeyText.
   */
  public void setAltKeyText(String value) {
    try {
      this.connection.getAltKeyMaterial().setPublicBytes(value.getBytes());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeyName() {
    return this.connection.getAltKeyMaterial().getName();
  }

  public String getAltKeyFormat() {
    return this.connection.getAltKeyMaterial().getFormat();
  }

  public void setAltKeyName(String value) {
    try {
      this.connection.getAltKeyMaterial().setName(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeyPath() {
    return this.connection.getAltKeyMaterial().getPath();
  }

  public String getAltKeyFingerprint() {
    return this.connection.getAltKeyMaterial().getFingerprint();
  }

  public String getAltKeyPassphrase() {
    return this.connection.getAltKeyMaterial().getPassphrase();
  }

  public void setAltKeyPath(String value) {
    try {
      this.connection.getAltKeyMaterial().setPath(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeyAlgorithm() {
    return this.connection.getAltKeyMaterial().getAlgorithm();
  }

  public boolean isAltKeyEncrypted() {
    return this.connection.getAltKeyMaterial().isEncrypted();
  }

  /**
   * Returns the text from getType; getAltKeyTypeLabel instead converts the numeric code into one
   * of the fixed names.
   */
  public String getAltKeyTypeName() {
    return this.connection.getAltKeyMaterial().getType();
  }

  public String getAltKeyFile() {
    return this.connection.getAltKeyMaterial().getFile();
  }

  public String getAltKeySubject() {
    return this.connection.getAltKeyMaterial().getSubject();
  }

  public void setAltKeySubject(String value) {
    try {
      this.connection.getAltKeyMaterial().setSubject(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getAltKeySize() {
    return this.connection.getAltKeyMaterial().getSize();
  }

  public String getAltPrivateKey() {
    return this.connection.getAltKeyMaterial().getPrivateKeyText();
  }

  public String getAltPublicKey() {
    return this.connection.getAltKeyMaterial().getPublicKeyInfo();
  }

  public byte[] getAltKeyBytes() {
    return this.connection.getAltKeyMaterial().getBytes();
  }

  /**
   * Clones a non-null array before storing it through setBytes, as setKeyBytesCopy does for the
   * main material.
   */
  public void setAltKeyBytesCopy(byte[] value) {
    try {
      this.connection.getAltKeyMaterial().setBytes(value != null ? value.clone() : null);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setAltKeyBytesSlice(byte[] value, int start, int length) {
    try {
      this.connection.getAltKeyMaterial().setBytes(TextCodec.copySlice(value, start, length));
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setAltKeyTextBytes(String value) {
    try {
      this.connection.getAltKeyMaterial().setBytes(value.getBytes());
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeyBlobName() {
    return this.connection.getAltKeyMaterial().getBlobName();
  }

  public void setAltKeyBlobName(String value) {
    try {
      this.connection.getAltKeyMaterial().setBlobName(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getAltKeyTypeCode() {
    return this.connection.getAltKeyMaterial().getTypeCode();
  }

  /**
   * Same code-to-name table as getKeyTypeName, applied to the alternate material's type code; 99
   * gives AUTO and unmapped codes are wrapped.
   */
  public String getAltKeyTypeLabel() {
    try {
      int typecode = getAltKeyTypeCode();
      switch (typecode) {
        case CODE_0: return "USER";
        case CODE_1: return "MACHINE";
        case 2: return "PFXFILE";
        case 3: return "PFXBLOB";
        case 4: return "JKSFILE";
        case 5: return "JKSBLOB";
        case 6: return "PEMKEY_FILE";
        case 7: return "PEMKEY_BLOB";
        case 8: return "PUBLIC_KEY_FILE";
        case 9: return "PUBLIC_KEY_BLOB";
        case 10: return "SSHPUBLIC_KEY_BLOB";
        case 11: return "P7BFILE";
        case 12: return "P7BBLOB";
        case 13: return "SSHPUBLIC_KEY_FILE";
        case 14: return "PPKFILE";
        case 15: return "PPKBLOB";
        case 16: return "XMLFILE";
        case 17: return "XMLBLOB";
        case 18: return "JWKFILE";
        case 19: return "JWKBLOB";
        case 20: return "SECURITY_KEY";
        case 21: return "BCFKSFILE";
        case 22: return "BCFKSBLOB";
        case 99: return "AUTO";
        default: throw new SqlException("The Enum value '" + typecode + "' is invalid.");
      }
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void setAltKeyTypeCode(int value) {
    try {
      this.connection.getAltKeyMaterial().setTypeCode(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Same case-insensitive table as setKeyTypeName, so "jwkblob" stores 19 on the alternate
   * material.
   */
  public void setAltKeyTypeLabel(String value) {
    try {
      if (value == null) throw new SqlException("The Enum string value can't be null.");
      if (value.equalsIgnoreCase("USER")) setAltKeyTypeCode(CODE_0);
      else if (value.equalsIgnoreCase("MACHINE")) setAltKeyTypeCode(CODE_1);
      else if (value.equalsIgnoreCase("PFXFILE")) setAltKeyTypeCode(2);
      else if (value.equalsIgnoreCase("PFXBLOB")) setAltKeyTypeCode(3);
      else if (value.equalsIgnoreCase("JKSFILE")) setAltKeyTypeCode(4);
      else if (value.equalsIgnoreCase("JKSBLOB")) setAltKeyTypeCode(5);
      else if (value.equalsIgnoreCase("PEMKEY_FILE")) setAltKeyTypeCode(6);
      else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setAltKeyTypeCode(7);
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setAltKeyTypeCode(8);
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setAltKeyTypeCode(9);
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setAltKeyTypeCode(10);
      else if (value.equalsIgnoreCase("P7BFILE")) setAltKeyTypeCode(11);
      else if (value.equalsIgnoreCase("P7BBLOB")) setAltKeyTypeCode(12);
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setAltKeyTypeCode(13);
      else if (value.equalsIgnoreCase("PPKFILE")) setAltKeyTypeCode(14);
      else if (value.equalsIgnoreCase("PPKBLOB")) setAltKeyTypeCode(15);
      else if (value.equalsIgnoreCase("XMLFILE")) setAltKeyTypeCode(16);
      else if (value.equalsIgnoreCase("XMLBLOB")) setAltKeyTypeCode(17);
      else if (value.equalsIgnoreCase("JWKFILE")) setAltKeyTypeCode(18);
      else if (value.equalsIgnoreCase("JWKBLOB")) setAltKeyTypeCode(19);
      else if (value.equalsIgnoreCase("SECURITY_KEY")) setAltKeyTypeCode(20);
      else if (value.equalsIgnoreCase("BCFKSFILE")) setAltKeyTypeCode(21);
      else if (value.equalsIgnoreCase("BCFKSBLOB")) setAltKeyTypeCode(22);
      else if (value.equalsIgnoreCase("AUTO")) setAltKeyTypeCode(99);
      else throw new SqlException("The Enum string value '" + value + "' is invalid.");
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeySignature() {
    return this.connection.getAltKeyMaterial().getSignature();
  }

  public void setAltKeySignature(String value) {
    try {
      this.connection.getAltKeyMaterial().setSignature(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeySerial() {
    return this.connection.getAltKeyMaterial().getSerial();
  }

  public String getAltKeyIssuer() {
    return this.connection.getAltKeyMaterial().getIssuer();
  }

  public String getAltKeySubjectAlt() {
    return this.connection.getAltKeyMaterial().getSubjectAlt();
  }

  public String getAltKeyValidFrom() {
    return this.connection.getAltKeyMaterial().getValidFrom();
  }

  public String getAltKeyValidTo() {
    return this.connection.getAltKeyMaterial().getValidTo();
  }

  public void setAltKeySerial(String value) {
    try {
      this.connection.getAltKeyMaterial().setSerial(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public int getAltKeyVersion() {
    return this.connection.getAltKeyMaterial().getVersion();
  }

  public void setAltKeyVersion(int value) {
    try {
      this.connection.getAltKeyMaterial().setVersion(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getAltKeyContent() {
    return this.connection.getAltKeyMaterial().getContent();
  }

  /**
   * Returns the connection's compression list, "none,zlib" after construction.
   */
  public String getKeyLabel() {
    return this.connection.getCompression();
  }

  public void setKeyLabel(String value) {
    try {
      this.connection.setCompression(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Returns the cipher list, initially the comma-separated list set in the constructor.
   */
  public String getTunnelLabel() {
    return this.connection.getCiphers();
  }

  public void setTunnelLabel(String value) {
    try {
      ((SshComponent)this.connection).setCiphers(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Returns the MAC list, which is empty after construction.
   */
  public String getTunnelName() {
    return this.connection.getMacs();
  }

  public void setTunnelName(String value) {
    try {
      ((SshComponent)this.connection).setMacs(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Reads the connection's tunnel host property, empty after construction.
   */
  public String getTunnelUser() {
    return this.connection.getTunnelHost();
  }

  public void setTunnelUser(String value) {
    try {
      this.connection.setTunnelHost(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Reads the SSH port, 22 after construction; the setter writes it through the SshComponent view.
   */
  public int getTunnelPort() {
    return this.connection.getSshPort();
  }

  public void setTunnelPort(int value) {
    try {
      ((SshComponent)this.connection).setSshPort(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String getTunnelPassphrase() {
    return this.connection.getPassphrase();
  }

  public void setTunnelPassphrase(String value) {
    try {
      this.connection.setPassphrase(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Timeout held by the connection, 60 after construction.
   */
  public int getTimeout() {
    return this.connection.getTimeout();
  }

  public void setTimeout(int value) {
    try {
      this.connection.setTimeout(value);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * The connection does the resolution; this method only converts its SqlException.
   */
  public String resolvePath(String path) {
    try {
      return this.connection.resolvePath(path);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Returns the connection's array directly without cloning it, unlike the setters above, which
   * copy their inputs.
   */
  public byte[] resolveBytes(String path) {
    try {
      return ((SshComponent)this.connection).resolveBytes(path);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void reconnect() {
    try {
      this.connection.reconnect();
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void resetSession() {
    try {
      this.connection.resetSession();
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Uses the connection's own default encoding. encodeBytesWith and decodeBytesWith take the type
   * name explicitly and go through the SshComponent view.
   */
  public String encodeBytes(byte[] indata) {
    try {
      return this.connection.encodeBytes(indata);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public String encodeBytesWith(byte[] indata, String type) {
    try {
      return ((SshComponent)this.connection).encodeBytesWith(indata, type);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public byte[] decodeBytesWith(byte[] indata, String type) {
    try {
      return ((SshComponent)this.connection).decodeBytesWith(indata, type);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void processEvents() {
    try {
      this.connection.processEvents();
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void cancel() {
    try {
      this.connection.cancel();
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * The stream is passed to the connection as given; this class neither wraps nor buffers it.
   */
  public void setOutputStream(OutputStream output) {
    try {
      this.connection.setOutputStream(output);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Encodes with both a type name and a key string, delegated to the SshComponent view.
   */
  public byte[] encodeWith(byte[] indata, String type, String key) {
    try {
      return ((SshComponent)this.connection).encodeWith(indata, type, key);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * The stream is handed to the connection unchanged, as with setOutputStream.
   */
  public void setInputStream(InputStream input) {
    try {
      this.connection.setInputStream(input);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void connectSession() {
    try {
      this.connection.connectSession();
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Not one of the listener overrides. This overload is outbound and asks the connection to raise
   * an event with the given key and integer; the five-argument onEvent below receives events and
   * forwards them.
   */
  public void onEvent(String key, int invKey) {
    try {
      this.connection.raiseEvent(key, invKey);
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  public void disconnectSession() {
    try {
      this.connection.disconnectSession();
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Checks the connection for null first, so close returns quietly if no connection object is
   * held.
   */
  public void close() {
    try {
      if (this.connection != null) {
        this.connection.close();
      }
    }
    catch (SqlException ex) {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Each callback below forwards its arguments unchanged to one ResultSink4 method and drops the
   * event when no listener is set.
   */
  @Override
  public void onMessage(int type, String message) {
    if (this.listener != null) {
      this.listener.putField(type, message);
    }
  }

  @Override
  public void onEntry(String command, int invKey, String message) {
    if (this.listener != null) {
      this.listener.putNamedField(command, invKey, message);
    }
  }

  /**
   * Errors reach the sink as a code and description through putValue.
   */
  @Override
  public void onError(int code, String description) {
    if (this.listener != null) {
      this.listener.putValue(code, description);
    }
  }

  /**
   * Sends operation, name, type and key to putRecord; the five-argument onEvent adds a path and
   * uses putRecordFull.
   */
  @Override
  public void onStatus(int operation, String name, String type, String key) {
    if (this.listener != null) {
      this.listener.putRecord(operation, name, type, key);
    }
  }

  @Override
  public void onEvent(int operation, String path, String name, String type, String key) {
    if (this.listener != null) {
      this.listener.putRecordFull(operation, path, name, type, key);
    }
  }

  @Override
  public void writeField(int operation, String key, String argument) {
    if (this.listener != null) {
      this.listener.putCell(operation, key, argument);
    }
  }

  /**
   * The column array is passed by reference, so the sink sees the same array the caller supplied.
   */
  @Override
  public void writeLines(String[] columns) {
    if (this.listener != null) {
      this.listener.putHeader(columns);
    }
  }

  @Override
  public void writeRecord(String icon, String detail, String size, String[] values, boolean hasFlag) {
    if (this.listener != null) {
      this.listener.putGroup(icon, detail, size, values, hasFlag);
    }
  }

  /**
   * Both the byte array and the boolean array are passed by reference rather than copied, so the
   * sink works on the arrays the caller supplied.
   */
  @Override
  public void writeBlob(byte[] value, String info, String classname, String extra, String catid, String extra2, boolean[] errors) {
    if (this.listener != null) {
      this.listener.putBlob(value, info, classname, extra, catid, extra2, errors);
    }
  }

  @Override
  public void writeHeader(String name) {
    if (this.listener != null) {
      this.listener.putName(name);
    }
  }

  @Override
  public void onList(int invKey, String row, String style, String size, String[] values) {
    if (this.listener != null) {
      this.listener.putArray(invKey, row, style, size, values);
    }
  }

  /**
   * Forwards a data chunk with its size, offset and chunk id; the buffer is handed over without
   * copying.
   */
  @Override
  public void onData(int size, String operation, String key, String path, long offset, int chunkid, byte[] buffer) {
    if (this.listener != null) {
      this.listener.putStream(size, operation, key, path, offset, chunkid, buffer);
    }
  }
}
