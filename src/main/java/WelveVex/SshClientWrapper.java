/*
 * Wraps one RemoteForwardManager behind a flat set of getters, setters and actions. Getters read
 * from the client or from one of its parts: the channel map, the FirewallSettings, and the two
 * CertificateInfo slots reached through getCertificate and getSshCertificate. Setters and actions
 * call the client inside a try that rethrows ApiException as ConnectionClosedException, so none of
 * them declares a throws clause. The constructor builds the client with this wrapper as its first
 * argument, then applies defaults while the client's initializing flag is raised. Several int
 * codes have Name variants that translate to and from fixed upper-case strings. The DataWriter
 * methods at the end relay each call to an optional listener that setListener can swap at any
 * time.
 */
package WelveVex;

/**
 * Implements DataWriter so the wrapper can be handed to the client at construction and pass those
 * calls on to listener.
 */
public class SshClientWrapper implements DataWriter {
   public static final int STATE_NONE = 0;
   public static final int STATE_ONE = 1;
   public static final int STATE_TWO = 2;
   public static final int STATE_THREE = 3;
   public static final int STATE_FOUR = 4;
   public static final int STATE_FIVE = 5;
   public static final int STATE_SIX = 6;
   /**
    * The client that receives each property change and action; it is assigned only in the
    * three-argument constructor, so all calls on one wrapper go to the same instance.
    */
   private RemoteForwardManager client = null;
   /**
    * Optional target for the relayed DataWriter calls; while it is null those calls are dropped.
    */
   private DataWriter listener = null;

   /**
    * Chains with a null listener, so relayed DataWriter calls go nowhere until setListener
    * supplies one.
    */
   public SshClientWrapper() {
      this((DataWriter)null);
   }

   /**
    * Chains with a null owner, which the three-argument constructor then replaces with this
    * wrapper.
    */
   public SshClientWrapper(DataWriter listener) {
      this(listener, (Object)null);
   }

   /**
    * Stores the listener first, then creates the client and applies defaults: option disabled,
    * keep-alive 0, auth mode 2, compression "none,zlib", a comma-separated cipher list, empty SSH
    * host, password and user, port 22 and timeout 60. Read back through this class,
    * getAuthModeName gives "PASSWORD", getAltClientTimeout gives 22 and getAltClientIdle gives 60.
    */
   public SshClientWrapper(DataWriter listener, Object owner) {
      this.listener = listener;

      try {
         // The wrapper is the first argument and also serves as owner when none was given, so a
         // null owner and an owner of this build the same kind of client.
         this.client = new RemoteForwardManager(this, owner != null ? owner : this);
         // Each default below is applied while initializing is true; the flag is lowered only
         // after the try block ends.
         this.client.initializing = true;
         this.client.setOptionEnabled(false);
         this.client.setKeepAlive(0);
         this.client.setAuthMode(2);
         this.client.setCompressionAlgorithms("none,zlib");
         ((SshClientBase)this.client).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
         ((SshClientBase)this.client).setSshHost("");
         this.client.setSshPassword("");
         ((SshClientBase)this.client).setSshPort(22);
         this.client.setSshUser("");
         this.client.setTimeout(60);
      } catch (ApiException e) {
         // errors while applying the defaults are ignored
      }

      // Placed after the catch, so initializing is cleared even if a default threw part-way;
      // settings after the failing one then stay at whatever the client already held.
      this.client.initializing = false;
   }

   /**
    * Takes effect on the next relayed call; passing null switches relaying off.
    */
   public void setListener(DataWriter listener) {
      this.listener = listener;
   }

   /**
    * Returns the current keys of the client's channel map, which are the key values the per-host
    * accessors below expect.
    */
   public Object[] getKnownHostKeys() {
      return this.client.getChannels().keySet().toArray();
   }

   /**
    * Lets a caller check a key before using the per-host accessors, which cast the looked-up entry
    * to SshRtChannel and call it directly.
    */
   public boolean hasKnownHost(String key) {
      return this.client.getChannels().containsKey(key);
   }

   /**
    * Each per-host accessor looks the key up in the channel map again on every call and then reads
    * or writes one SshRtChannel property.
    */
   public String getHostAddress(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getAddress();
   }

   public String getHostKey(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getKey();
   }

   public int getHostPort(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getPort();
   }

   /**
    * Stores a copy of data, so later changes to the caller's array do not reach the channel; a
    * null array is passed on as null.
    */
   public void setHostKey(Object key, byte[] data) {
      try {
         ((SshRtChannel)this.client.getChannels().get(key)).setKey(data != null ? data.clone() : null);
      } catch (ApiException e) {
         // The channel's ApiException is rethrown wrapped in ConnectionClosedException, the same
         // conversion the other setters and actions use.
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The key comes from StringUtil.copyRange over data with the given offset and length, not from
    * the whole array.
    */
   public void setHostKeyRange(Object key, byte[] data, int offset, int length) {
      try {
         ((SshRtChannel)this.client.getChannels().get(key)).setKey(StringUtil.copyRange(data, offset, length));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Encodes text with the platform default charset through String.getBytes; a null text raises
    * NullPointerException, which the ApiException catch does not intercept.
    */
   public void setHostKeyText(Object key, String text) {
      try {
         ((SshRtChannel)this.client.getChannels().get(key)).setKey(text.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getHostFingerprint(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getFingerprint();
   }

   /**
    * Name is passed to the channel as given, with no null check in the wrapper.
    */
   public void setHostName(Object key, String name) {
      try {
         ((SshRtChannel)this.client.getChannels().get(key)).setName(name);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getHostKeyType(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getKeyType();
   }

   /**
    * Port goes to the channel unchecked; any range rule is the channel's own.
    */
   public void setHostPort(Object key, int port) {
      try {
         ((SshRtChannel)this.client.getChannels().get(key)).setPort(port);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getHostKeyAlgorithm(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getKeyAlgorithm();
   }

   public int getHostVersion(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getVersion();
   }

   public String getHostAlias(Object key) {
      return ((SshRtChannel)this.client.getChannels().get(key)).getAlias();
   }

   /**
    * Reads the client's connected flag, which setConnected below writes through the client.
    */
   public boolean isConnected() {
      return this.client.isConnected();
   }

   /**
    * A failure inside the client's setConnected reaches the caller as ConnectionClosedException.
    */
   public void setConnected(boolean connected) {
      try {
         this.client.setConnected(connected);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Passes null as the client's FirewallSettings; connect passes a new one, and the proxy
    * accessors below all work through getFirewall.
    */
   public void disconnect() {
      try {
         this.client.setFirewall((FirewallSettings)null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Builds a new default FirewallSettings on each call rather than reusing the one the client
    * currently holds.
    */
   public void connect() {
      try {
         this.client.setFirewall(new FirewallSettings());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Reports the FirewallSettings autoDetect flag, the same flag setCompression writes.
    */
   public boolean isAuthenticated() {
      return this.client.getFirewall().isAutoDetect();
   }

   /**
    * Writes autoDetect on the FirewallSettings the client holds now; isAuthenticated reads it
    * back.
    */
   public void setCompression(boolean enabled) {
      try {
         this.client.getFirewall().setAutoDetect(enabled);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getProxyType() {
      return this.client.getFirewall().getType();
   }

   /**
    * Maps the proxy type code to a name: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5 and 10 SOCKS4A.
    * Codes 4 to 9 and any other value reach the default branch and throw, so a stored type of 7
    * surfaces as ConnectionClosedException whose message says 7 is invalid.
    */
   public String getProxyTypeName() {
      try {
         int value = this.getProxyType();
         switch(value) {
         case 0:
            return "NONE";
         case 1:
            return "TUNNEL";
         case 2:
            return "SOCKS4";
         case 3:
            return "SOCKS5";
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            throw new ApiException("The Enum value '" + value + "' is invalid.");
         case 10:
            return "SOCKS4A";
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Writes the code without checking it, so a value outside the name table is only reported later
    * by getProxyTypeName.
    */
   public void setProxyType(int type) {
      try {
         this.client.getFirewall().setType(type);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Inverse of getProxyTypeName, matched case-insensitively, so "socks4a" sets 10. Null or
    * unknown names throw ApiException before anything is written; a failure inside setProxyType
    * already arrives as ConnectionClosedException and passes through this catch unchanged.
    */
   public void setProxyTypeName(String name) {
      try {
         if(name == null) {
            throw new ApiException("The Enum string value can't be null.");
         }

         if(name.equalsIgnoreCase("NONE")) {
            this.setProxyType(0);
         } else if(name.equalsIgnoreCase("TUNNEL")) {
            this.setProxyType(1);
         } else if(name.equalsIgnoreCase("SOCKS4")) {
            this.setProxyType(2);
         } else if(name.equalsIgnoreCase("SOCKS5")) {
            this.setProxyType(3);
         } else {
            if(!name.equalsIgnoreCase("SOCKS4A")) {
               throw new ApiException("The Enum string value '" + name + "' is invalid.");
            }

            this.setProxyType(10);
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The proxy host, user, port and password accessors act on whatever FirewallSettings the client
    * holds at the time of each call.
    */
   public String getProxyHost() {
      return this.client.getFirewall().getHost();
   }

   public void setProxyHost(String host) {
      try {
         this.client.getFirewall().setHost(host);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getProxyUser() {
      return this.client.getFirewall().getUser();
   }

   public void setProxyUser(String user) {
      try {
         this.client.getFirewall().setUser(user);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getProxyPort() {
      return this.client.getFirewall().getPort();
   }

   /**
    * Port is written as given; the wrapper does no range check.
    */
   public void setProxyPort(int port) {
      try {
         this.client.getFirewall().setPort(port);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getProxyPassword() {
      return this.client.getFirewall().getPassword();
   }

   public void setProxyPassword(String password) {
      try {
         this.client.getFirewall().setPassword(password);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The host key name is kept as the client's local host value.
    */
   public String getHostKeyName() {
      return this.client.getLocalHost();
   }

   public void setHostKeyName(String name) {
      try {
         this.client.setLocalHost(name);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the keep-alive value that setKeepAlive writes and the constructor set to 0.
    */
   public int getTimeout() {
      return this.client.getKeepAlive();
   }

   public void setKeepAlive(int value) {
      try {
         this.client.setKeepAlive(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * This method, resetKnownHosts, setKeyString, setKeyBytes and the addKeyEntry variants each
    * hand the client one whole CertificateInfo through setCertificate rather than changing the one
    * it holds; this one passes null.
    */
   public void clearKnownHosts() {
      try {
         this.client.setCertificate((CertificateInfo)null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Passes a CertificateInfo built with no arguments.
    */
   public void resetKnownHosts() {
      try {
         this.client.setCertificate(new CertificateInfo());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Builds the CertificateInfo from a single string value.
    */
   public void setKeyString(String value) {
      try {
         this.client.setCertificate(new CertificateInfo(value));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The array is cloned before the CertificateInfo is built, so edits to the caller's array
    * afterwards do not reach it.
    */
   public void setKeyBytes(byte[] data) {
      try {
         this.client.setCertificate(new CertificateInfo(data != null ? data.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The addKeyEntry variants differ only in the CertificateInfo constructor they use: store as a
    * string or as bytes, followed by a subject, a subject plus an extra string, or a byte array.
    * Byte arrays are cloned, strings are passed as given.
    */
   public void addKeyEntry(int storeType, String store, String password, String subject) {
      try {
         this.client.setCertificate(new CertificateInfo(storeType, store, password, subject));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addKeyEntryExtra(int storeType, String store, String password, String subject, String extra) {
      try {
         this.client.setCertificate(new CertificateInfo(storeType, store, password, subject, extra));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addKeyEntryBytes(int storeType, String store, String password, byte[] data) {
      try {
         this.client.setCertificate(new CertificateInfo(storeType, store, password, data != null ? data.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addKeyEntryRaw(int storeType, byte[] store, String password, String subject) {
      try {
         this.client.setCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, password, subject));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addKeyEntryRawExtra(int storeType, byte[] store, String password, String subject, String extra) {
      try {
         this.client.setCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, password, subject, extra));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Store and data are cloned separately, and either may be null.
    */
   public void addKeyEntryRawPair(int storeType, byte[] store, String password, byte[] data) {
      try {
         this.client.setCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, password, data != null ? data.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * From here to getAuthFilePath the accessors act on the CertificateInfo that getCertificate
    * returns at the time of each call; the property each one touches is the one named in its body.
    */
   public String getPublicKeyData() {
      return this.client.getCertificate().getPublicKeyData();
   }

   /**
    * The wrapper makes no copy on the way out, unlike setPublicKeyBytes on the way in.
    */
   public byte[] getPublicKeyBytes() {
      return this.client.getCertificate().getStore();
   }

   public void setPublicKeyBytes(byte[] data) {
      try {
         this.client.getCertificate().setStore(data != null ? data.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the slice StringUtil.copyRange takes from data at offset and length.
    */
   public void setPublicKeyRange(byte[] data, int offset, int length) {
      try {
         this.client.getCertificate().setStore(StringUtil.copyRange(data, offset, length));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Default-charset encoding, and NullPointerException on a null text, as in setHostKeyText.
    */
   public void setPublicKeyText(String text) {
      try {
         this.client.getCertificate().setStore(text.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getPrivateKeyPassphrase() {
      return this.client.getCertificate().getPrivateKeyPassphrase();
   }

   public String getPrivateKeyName() {
      return this.client.getCertificate().getPrivateKeyName();
   }

   /**
    * Passphrase passed through unchanged; getPrivateKeyPassphrase reads it back.
    */
   public void setPrivateKeyPassphrase(String value) {
      try {
         this.client.getCertificate().setPrivateKeyPassphrase(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getKeyAlgorithm() {
      return this.client.getCertificate().getKeyAlgorithm();
   }

   public String getKeyComment() {
      return this.client.getCertificate().getKeyComment();
   }

   public String getKeyFingerprint() {
      return this.client.getCertificate().getKeyFingerprint();
   }

   /**
    * Writes the comment that getKeyComment reads.
    */
   public void setKeyComment(String value) {
      try {
         this.client.getCertificate().setKeyComment(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getCipherList() {
      return this.client.getCertificate().getCipherList();
   }

   public boolean isAgentEnabled() {
      return this.client.getCertificate().isAgentEnabled();
   }

   public String getAgentName() {
      return this.client.getCertificate().getAgentName();
   }

   public String getAgentId() {
      return this.client.getCertificate().getAgentId();
   }

   public String getAgentPath() {
      return this.client.getCertificate().getAgentPath();
   }

   /**
    * Writes the agent path that getAgentPath reads.
    */
   public void setAgentPath(String value) {
      try {
         this.client.getCertificate().setAgentPath(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getAgentPort() {
      return this.client.getCertificate().getAgentPort();
   }

   public String getAgentUser() {
      return this.client.getCertificate().getAgentUser();
   }

   public String getAgentPassword() {
      return this.client.getCertificate().getAgentPassword();
   }

   public byte[] getAgentKey() {
      return this.client.getCertificate().getAgentKey();
   }

   /**
    * Clones the key bytes, passing null through.
    */
   public void setAgentKey(byte[] data) {
      try {
         this.client.getCertificate().setAgentKey(data != null ? data.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void setAgentKeyRange(byte[] data, int offset, int length) {
      try {
         this.client.getCertificate().setAgentKey(StringUtil.copyRange(data, offset, length));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void setAgentKeyText(String text) {
      try {
         this.client.getCertificate().setAgentKey(text.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAgentPassphrase() {
      return this.client.getCertificate().getAgentPassphrase();
   }

   /**
    * Writes the agent passphrase that getAgentPassphrase reads.
    */
   public void setAgentPassphrase(String value) {
      try {
         this.client.getCertificate().setAgentPassphrase(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The auth method is the certificate's store type, the same code the addKeyEntry variants pass
    * as storeType.
    */
   public int getAuthMethod() {
      return this.client.getCertificate().getStoreType();
   }

   /**
    * Maps store-type codes 0 to 22 to fixed names and 99 to AUTO; a stored 14 reads as "PPKFILE",
    * while 23 or -1 throws and reaches the caller as ConnectionClosedException.
    */
   public String getAuthMethodName() {
      try {
         int value = this.getAuthMethod();
         switch(value) {
         case 0:
            return "USER";
         case 1:
            return "MACHINE";
         case 2:
            return "PFXFILE";
         case 3:
            return "PFXBLOB";
         case 4:
            return "JKSFILE";
         case 5:
            return "JKSBLOB";
         case 6:
            return "PEMKEY_FILE";
         case 7:
            return "PEMKEY_BLOB";
         case 8:
            return "PUBLIC_KEY_FILE";
         case 9:
            return "PUBLIC_KEY_BLOB";
         case 10:
            return "SSHPUBLIC_KEY_BLOB";
         case 11:
            return "P7BFILE";
         case 12:
            return "P7BBLOB";
         case 13:
            return "SSHPUBLIC_KEY_FILE";
         case 14:
            return "PPKFILE";
         case 15:
            return "PPKBLOB";
         case 16:
            return "XMLFILE";
         case 17:
            return "XMLBLOB";
         case 18:
            return "JWKFILE";
         case 19:
            return "JWKBLOB";
         case 20:
            return "SECURITY_KEY";
         case 21:
            return "BCFKSFILE";
         case 22:
            return "BCFKSBLOB";
         case 99:
            return "AUTO";
         default:
            throw new ApiException("The Enum value '" + value + "' is invalid.");
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The wrapper does no range check of its own; if the certificate keeps a code outside the
    * table, getAuthMethodName later throws for it.
    */
   public void setAuthMethod(int value) {
      try {
         this.client.getCertificate().setStoreType(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Inverse of getAuthMethodName, matched case-insensitively in table order; "jwkblob" sets 19
    * and "auto" sets 99. Null or unrecognised names throw ApiException before any write.
    */
   public void setAuthMethodName(String name) {
      try {
         if(name == null) {
            throw new ApiException("The Enum string value can't be null.");
         }

         if(name.equalsIgnoreCase("USER")) {
            this.setAuthMethod(0);
         } else if(name.equalsIgnoreCase("MACHINE")) {
            this.setAuthMethod(1);
         } else if(name.equalsIgnoreCase("PFXFILE")) {
            this.setAuthMethod(2);
         } else if(name.equalsIgnoreCase("PFXBLOB")) {
            this.setAuthMethod(3);
         } else if(name.equalsIgnoreCase("JKSFILE")) {
            this.setAuthMethod(4);
         } else if(name.equalsIgnoreCase("JKSBLOB")) {
            this.setAuthMethod(5);
         } else if(name.equalsIgnoreCase("PEMKEY_FILE")) {
            this.setAuthMethod(6);
         } else if(name.equalsIgnoreCase("PEMKEY_BLOB")) {
            this.setAuthMethod(7);
         } else if(name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
            this.setAuthMethod(8);
         } else if(name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
            this.setAuthMethod(9);
         } else if(name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
            this.setAuthMethod(10);
         } else if(name.equalsIgnoreCase("P7BFILE")) {
            this.setAuthMethod(11);
         } else if(name.equalsIgnoreCase("P7BBLOB")) {
            this.setAuthMethod(12);
         } else if(name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
            this.setAuthMethod(13);
         } else if(name.equalsIgnoreCase("PPKFILE")) {
            this.setAuthMethod(14);
         } else if(name.equalsIgnoreCase("PPKBLOB")) {
            this.setAuthMethod(15);
         } else if(name.equalsIgnoreCase("XMLFILE")) {
            this.setAuthMethod(16);
         } else if(name.equalsIgnoreCase("XMLBLOB")) {
            this.setAuthMethod(17);
         } else if(name.equalsIgnoreCase("JWKFILE")) {
            this.setAuthMethod(18);
         } else if(name.equalsIgnoreCase("JWKBLOB")) {
            this.setAuthMethod(19);
         } else if(name.equalsIgnoreCase("SECURITY_KEY")) {
            this.setAuthMethod(20);
         } else if(name.equalsIgnoreCase("BCFKSFILE")) {
            this.setAuthMethod(21);
         } else if(name.equalsIgnoreCase("BCFKSBLOB")) {
            this.setAuthMethod(22);
         } else {
            if(!name.equalsIgnoreCase("AUTO")) {
               throw new ApiException("The Enum string value '" + name + "' is invalid.");
            }

            this.setAuthMethod(99);
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAuthHost() {
      return this.client.getCertificate().getAuthHost();
   }

   /**
    * Writes the auth host that getAuthHost reads.
    */
   public void setAuthHost(String value) {
      try {
         this.client.getCertificate().setAuthHost(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAuthUser() {
      return this.client.getCertificate().getAuthUser();
   }

   public String getAuthPassword() {
      return this.client.getCertificate().getAuthPassword();
   }

   public String getAuthKey() {
      return this.client.getCertificate().getAuthKey();
   }

   public String getAuthKeyName() {
      return this.client.getCertificate().getAuthKeyName();
   }

   public String getAuthKeyBytes() {
      return this.client.getCertificate().getAuthKeyBytes();
   }

   public void setAuthKeyPath(String value) {
      try {
         this.client.getCertificate().setAuthKeyPath(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getAuthPort() {
      return this.client.getCertificate().getAuthPort();
   }

   /**
    * Port is written without a check in the wrapper.
    */
   public void setAuthPort(int value) {
      try {
         this.client.getCertificate().setAuthPort(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAuthFilePath() {
      return this.client.getCertificate().getAuthFilePath();
   }

   /**
    * The auth mode sits on the client itself, not on a certificate; the constructor set it to 2.
    */
   public int getAuthMode() {
      return this.client.getAuthMode();
   }

   /**
    * Maps mode codes 0 to 6 to names; the default 2 reads as "PASSWORD", and any code outside 0 to
    * 6 throws.
    */
   public String getAuthModeName() {
      try {
         int value = this.getAuthMode();
         switch(value) {
         case 0:
            return "NONE";
         case 1:
            return "MULTI_FACTOR";
         case 2:
            return "PASSWORD";
         case 3:
            return "PUBLIC_KEY";
         case 4:
            return "KEYBOARD_INTERACTIVE";
         case 5:
            return "GSSAPIWITH_MIC";
         case 6:
            return "CUSTOM";
         default:
            throw new ApiException("The Enum value '" + value + "' is invalid.");
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void setAuthMode(int mode) {
      try {
         this.client.setAuthMode(mode);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Case-insensitive inverse of getAuthModeName; "public_key" sets 3, while null or an unknown
    * name throws before anything is written.
    */
   public void setAuthModeName(String name) {
      try {
         if(name == null) {
            throw new ApiException("The Enum string value can't be null.");
         }

         if(name.equalsIgnoreCase("NONE")) {
            this.setAuthMode(0);
         } else if(name.equalsIgnoreCase("MULTI_FACTOR")) {
            this.setAuthMode(1);
         } else if(name.equalsIgnoreCase("PASSWORD")) {
            this.setAuthMode(2);
         } else if(name.equalsIgnoreCase("PUBLIC_KEY")) {
            this.setAuthMode(3);
         } else if(name.equalsIgnoreCase("KEYBOARD_INTERACTIVE")) {
            this.setAuthMode(4);
         } else if(name.equalsIgnoreCase("GSSAPIWITH_MIC")) {
            this.setAuthMode(5);
         } else {
            if(!name.equalsIgnoreCase("CUSTOM")) {
               throw new ApiException("The Enum string value '" + name + "' is invalid.");
            }

            this.setAuthMode(6);
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * This group follows the key-entry group above but targets the client's second slot through
    * setSshCertificate; this one passes null, and setDefaultCertificateInfo passes an
    * argument-less CertificateInfo.
    */
   public void clearCertificateInfo() {
      try {
         ((SshClientBase)this.client).setSshCertificate((CertificateInfo)null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void setDefaultCertificateInfo() {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void setCertificateName(String value) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(value));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Clones data before building the certificate.
    */
   public void setCertificateBytes(byte[] data) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(data != null ? data.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Same argument shapes and cloning as the addKeyEntry variants, but written to the SSH
    * certificate slot.
    */
   public void addHostEntry(int storeType, String store, String password, String subject) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(storeType, store, password, subject));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addHostEntryExtra(int storeType, String store, String password, String subject, String extra) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(storeType, store, password, subject, extra));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addHostEntryBytes(int storeType, String store, String password, byte[] data) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(storeType, store, password, data != null ? data.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addHostEntryRaw(int storeType, byte[] store, String password, String subject) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, password, subject));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addHostEntryRawExtra(int storeType, byte[] store, String password, String subject, String extra) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, password, subject, extra));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void addHostEntryRawPair(int storeType, byte[] store, String password, byte[] data) {
      try {
         ((SshClientBase)this.client).setSshCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, password, data != null ? data.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * From here to getAltAuthFilePath the accessors act on the CertificateInfo from
    * getSshCertificate. Getters and setters pair by the property called in their bodies; for
    * example, getAltKeyAlgorithm reads the private key passphrase that setAltKeyAlgorithm writes.
    */
   public String getAltKeyName() {
      return this.client.getSshCertificate().getPublicKeyData();
   }

   public byte[] getAltKeyBytes() {
      return this.client.getSshCertificate().getStore();
   }

   /**
    * Clones data before storing it; getAltKeyBytes reads the store back.
    */
   public void setKeyData(byte[] data) {
      try {
         this.client.getSshCertificate().setStore(data != null ? data.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the StringUtil.copyRange slice of data.
    */
   public void setKeyRange(byte[] data, int offset, int length) {
      try {
         this.client.getSshCertificate().setStore(StringUtil.copyRange(data, offset, length));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Default-charset bytes of text; a null text raises NullPointerException.
    */
   public void setKeyText(String text) {
      try {
         this.client.getSshCertificate().setStore(text.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltKeyAlgorithm() {
      return this.client.getSshCertificate().getPrivateKeyPassphrase();
   }

   public String getAltKeyComment() {
      return this.client.getSshCertificate().getPrivateKeyName();
   }

   public void setAltKeyAlgorithm(String value) {
      try {
         this.client.getSshCertificate().setPrivateKeyPassphrase(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltKeyFingerprint() {
      return this.client.getSshCertificate().getKeyAlgorithm();
   }

   /**
    * Reads the SSH certificate's key comment, the property setAltKeyHash writes.
    */
   public String getAltKeyType() {
      return this.client.getSshCertificate().getKeyComment();
   }

   public String getAltKeyHash() {
      return this.client.getSshCertificate().getKeyFingerprint();
   }

   /**
    * Writes the key comment that getAltKeyType reads; getAltKeyHash returns the fingerprint
    * instead.
    */
   public void setAltKeyHash(String value) {
      try {
         this.client.getSshCertificate().setKeyComment(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltKeyCipherList() {
      return this.client.getSshCertificate().getCipherList();
   }

   public boolean isAltKeyEnabled() {
      return this.client.getSshCertificate().isAgentEnabled();
   }

   public String getAltKeyAgentName() {
      return this.client.getSshCertificate().getAgentName();
   }

   /**
    * Returns the agent id; the agent path is returned by getAltKeyAgentUser.
    */
   public String getAltKeyAgentPath() {
      return this.client.getSshCertificate().getAgentId();
   }

   public String getAltKeyAgentUser() {
      return this.client.getSshCertificate().getAgentPath();
   }

   /**
    * Writes the agent path that getAltKeyAgentUser reads.
    */
   public void setAltKeyAgentPath(String value) {
      try {
         this.client.getSshCertificate().setAgentPath(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getAltKeyAgentPort() {
      return this.client.getSshCertificate().getAgentPort();
   }

   /**
    * Returns the agent user; the agent password is returned by getAltKeyAgentKeyName.
    */
   public String getAltKeyAgentPassword() {
      return this.client.getSshCertificate().getAgentUser();
   }

   public String getAltKeyAgentKeyName() {
      return this.client.getSshCertificate().getAgentPassword();
   }

   public byte[] getAltKeyAgentKey() {
      return this.client.getSshCertificate().getAgentKey();
   }

   /**
    * Clones the key bytes, passing null through.
    */
   public void setAltKeyAgentKey(byte[] data) {
      try {
         this.client.getSshCertificate().setAgentKey(data != null ? data.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public void setAltKeyAgentKeyRange(byte[] data, int offset, int length) {
      try {
         this.client.getSshCertificate().setAgentKey(StringUtil.copyRange(data, offset, length));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Default-charset bytes of text, with NullPointerException on null.
    */
   public void setAltKeyAgentKeyText(String text) {
      try {
         this.client.getSshCertificate().setAgentKey(text.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltKeyAgentPassphrase() {
      return this.client.getSshCertificate().getAgentPassphrase();
   }

   public void setAltKeyAgentPassphrase(String value) {
      try {
         this.client.getSshCertificate().setAgentPassphrase(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Store-type code of the SSH certificate, decoded by getAltAuthMethodName with the same table
    * as getAuthMethodName.
    */
   public int getAltAuthMethod() {
      return this.client.getSshCertificate().getStoreType();
   }

   /**
    * Same code-to-name table as getAuthMethodName: 0 reads as "USER", 99 as "AUTO", and codes
    * outside the table throw.
    */
   public String getAltAuthMethodName() {
      try {
         int value = this.getAltAuthMethod();
         switch(value) {
         case 0:
            return "USER";
         case 1:
            return "MACHINE";
         case 2:
            return "PFXFILE";
         case 3:
            return "PFXBLOB";
         case 4:
            return "JKSFILE";
         case 5:
            return "JKSBLOB";
         case 6:
            return "PEMKEY_FILE";
         case 7:
            return "PEMKEY_BLOB";
         case 8:
            return "PUBLIC_KEY_FILE";
         case 9:
            return "PUBLIC_KEY_BLOB";
         case 10:
            return "SSHPUBLIC_KEY_BLOB";
         case 11:
            return "P7BFILE";
         case 12:
            return "P7BBLOB";
         case 13:
            return "SSHPUBLIC_KEY_FILE";
         case 14:
            return "PPKFILE";
         case 15:
            return "PPKBLOB";
         case 16:
            return "XMLFILE";
         case 17:
            return "XMLBLOB";
         case 18:
            return "JWKFILE";
         case 19:
            return "JWKBLOB";
         case 20:
            return "SECURITY_KEY";
         case 21:
            return "BCFKSFILE";
         case 22:
            return "BCFKSBLOB";
         case 99:
            return "AUTO";
         default:
            throw new ApiException("The Enum value '" + value + "' is invalid.");
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * No range check in the wrapper; an unlisted code shows up only when getAltAuthMethodName reads
    * it.
    */
   public void setAltAuthMethod(int value) {
      try {
         this.client.getSshCertificate().setStoreType(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Case-insensitive inverse of getAltAuthMethodName; "machine" sets 1, and null or unknown names
    * throw ApiException before any write.
    */
   public void setAltAuthMethodName(String name) {
      try {
         if(name == null) {
            throw new ApiException("The Enum string value can't be null.");
         }

         if(name.equalsIgnoreCase("USER")) {
            this.setAltAuthMethod(0);
         } else if(name.equalsIgnoreCase("MACHINE")) {
            this.setAltAuthMethod(1);
         } else if(name.equalsIgnoreCase("PFXFILE")) {
            this.setAltAuthMethod(2);
         } else if(name.equalsIgnoreCase("PFXBLOB")) {
            this.setAltAuthMethod(3);
         } else if(name.equalsIgnoreCase("JKSFILE")) {
            this.setAltAuthMethod(4);
         } else if(name.equalsIgnoreCase("JKSBLOB")) {
            this.setAltAuthMethod(5);
         } else if(name.equalsIgnoreCase("PEMKEY_FILE")) {
            this.setAltAuthMethod(6);
         } else if(name.equalsIgnoreCase("PEMKEY_BLOB")) {
            this.setAltAuthMethod(7);
         } else if(name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
            this.setAltAuthMethod(8);
         } else if(name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
            this.setAltAuthMethod(9);
         } else if(name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
            this.setAltAuthMethod(10);
         } else if(name.equalsIgnoreCase("P7BFILE")) {
            this.setAltAuthMethod(11);
         } else if(name.equalsIgnoreCase("P7BBLOB")) {
            this.setAltAuthMethod(12);
         } else if(name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
            this.setAltAuthMethod(13);
         } else if(name.equalsIgnoreCase("PPKFILE")) {
            this.setAltAuthMethod(14);
         } else if(name.equalsIgnoreCase("PPKBLOB")) {
            this.setAltAuthMethod(15);
         } else if(name.equalsIgnoreCase("XMLFILE")) {
            this.setAltAuthMethod(16);
         } else if(name.equalsIgnoreCase("XMLBLOB")) {
            this.setAltAuthMethod(17);
         } else if(name.equalsIgnoreCase("JWKFILE")) {
            this.setAltAuthMethod(18);
         } else if(name.equalsIgnoreCase("JWKBLOB")) {
            this.setAltAuthMethod(19);
         } else if(name.equalsIgnoreCase("SECURITY_KEY")) {
            this.setAltAuthMethod(20);
         } else if(name.equalsIgnoreCase("BCFKSFILE")) {
            this.setAltAuthMethod(21);
         } else if(name.equalsIgnoreCase("BCFKSBLOB")) {
            this.setAltAuthMethod(22);
         } else {
            if(!name.equalsIgnoreCase("AUTO")) {
               throw new ApiException("The Enum string value '" + name + "' is invalid.");
            }

            this.setAltAuthMethod(99);
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltAuthHost() {
      return this.client.getSshCertificate().getAuthHost();
   }

   /**
    * Writes the auth host that getAltAuthHost reads.
    */
   public void setAltAuthHost(String value) {
      try {
         this.client.getSshCertificate().setAuthHost(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltAuthUser() {
      return this.client.getSshCertificate().getAuthUser();
   }

   public String getAltAuthPassword() {
      return this.client.getSshCertificate().getAuthPassword();
   }

   public String getAltAuthKey() {
      return this.client.getSshCertificate().getAuthKey();
   }

   public String getAltAuthKeyName() {
      return this.client.getSshCertificate().getAuthKeyName();
   }

   public String getAltAuthKeyBytes() {
      return this.client.getSshCertificate().getAuthKeyBytes();
   }

   public void setAltAuthKeyPath(String value) {
      try {
         this.client.getSshCertificate().setAuthKeyPath(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getAltAuthPort() {
      return this.client.getSshCertificate().getAuthPort();
   }

   public void setAltAuthPort(int value) {
      try {
         this.client.getSshCertificate().setAuthPort(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltAuthFilePath() {
      return this.client.getSshCertificate().getAuthFilePath();
   }

   /**
    * The accessors from here to setAltClientIdle work on properties of the client itself:
    * compression list, encryption list, SSH host, password, port, user and timeout.
    */
   public String getAltHostData() {
      return this.client.getCompressionAlgorithms();
   }

   /**
    * Replaces the compression list that the constructor set to "none,zlib".
    */
   public void setAltHostText(String value) {
      try {
         this.client.setCompressionAlgorithms(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the cipher list the constructor set, or whatever setAltAutoName wrote since.
    */
   public String getAltClientName() {
      return this.client.getEncryptionAlgorithms();
   }

   public void setAltAutoName(String value) {
      try {
         ((SshClientBase)this.client).setEncryptionAlgorithms(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltClientHost() {
      return this.client.getSshHost();
   }

   /**
    * Writes the SSH host, which starts as an empty string.
    */
   public void setAltClientHost(String value) {
      try {
         ((SshClientBase)this.client).setSshHost(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the SSH password, an empty string after construction.
    */
   public String getAltClientAddress() {
      return this.client.getSshPassword();
   }

   public void setAltClientAddress(String value) {
      try {
         this.client.setSshPassword(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the SSH port, 22 unless setAltClientTimeout changed it.
    */
   public int getAltClientTimeout() {
      return this.client.getSshPort();
   }

   /**
    * Writes the SSH port that getAltClientTimeout returns.
    */
   public void setAltClientTimeout(int value) {
      try {
         ((SshClientBase)this.client).setSshPort(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getAltClientAgent() {
      return this.client.getSshUser();
   }

   /**
    * Writes the SSH user, which starts empty.
    */
   public void setAltClientAgent(String value) {
      try {
         this.client.setSshUser(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the client timeout, 60 after construction.
    */
   public int getAltClientIdle() {
      return this.client.getTimeout();
   }

   public void setAltClientIdle(int value) {
      try {
         this.client.setTimeout(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Apart from dispose's null check, the actions below pass their arguments straight to one
    * client call and return its result unchanged, adding only the ApiException conversion; this
    * one calls logon.
    */
   public void setClientPort(String host, int port) {
      try {
         this.client.logon(host, port);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Sends the string through the client's sendText.
    */
   public void setAltClientKey(String value) {
      try {
         ((SshClientBase)this.client).sendText(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the client's query result as a string; getClientBytes gives the byte-array form
    * through queryBytes.
    */
   public String getClientData(String value) {
      try {
         return this.client.query(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public byte[] getClientBytes(String value) {
      try {
         return ((SshClientBase)this.client).queryBytes(value);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Calls the client's close; dispose further down is a separate call.
    */
   public void closeAltClient() {
      try {
         this.client.close();
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Converts data with the client's encode; encodeClientText and decodeClientText take an
    * explicit format string instead.
    */
   public String getClientString(byte[] data) {
      try {
         return this.client.encode(data);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Calls the client's reset; the wrapper keeps no state of its own to reset.
    */
   public void resetClient() {
      try {
         this.client.reset();
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String encodeClientText(byte[] data, String format) {
      try {
         return ((SshClientBase)this.client).encodeText(data, format);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public byte[] decodeClientText(byte[] data, String format) {
      try {
         return ((SshClientBase)this.client).decodeText(data, format);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Passes the four values to startRemoteForward in order: local host and port, then remote host
    * and port.
    */
   public void setClientEndpoint(String localHost, int localPort, String remoteHost, int remotePort) {
      try {
         this.client.startRemoteForward(localHost, localPort, remoteHost, remotePort);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * This method, not connect, calls the client's connect; connect only installs FirewallSettings.
    */
   public void connectClient() {
      try {
         this.client.connect();
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Data is passed as the caller's array, with no clone.
    */
   public void setClientKeyBytes(String name, byte[] data) {
      try {
         ((SshClientBase)this.client).sendData(name, data);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Hands data and the two strings to the client's transform and returns its bytes.
    */
   public byte[] decodeClientKey(byte[] data, String first, String second) {
      try {
         return ((SshClientBase)this.client).transform(data, first, second);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Calls the client's flush with no arguments.
    */
   public void flushClient() {
      try {
         this.client.flush();
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Calls the client's connectTo, which is separate from the logon call reached through
    * setClientPort.
    */
   public void setClientTimeoutValue(String host, int port) {
      try {
         this.client.connectTo(host, port);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Does nothing when client is null; a failing dispose still reaches the caller as
    * ConnectionClosedException.
    */
   public void dispose() {
      try {
         if(this.client != null) {
            this.client.dispose();
         }

      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Each DataWriter method from here on reads listener at call time, forwards its arguments
    * unchanged, and does nothing while listener is null. Arrays are passed as the same references,
    * without the cloning the setters above apply.
    */
   @Override
   public void writeString(int code, String text) {
      if(this.listener != null) {
         this.listener.writeString(code, text);
      }

   }

   @Override
   public void writeNamedInt(String name, int value, String text) {
      if(this.listener != null) {
         this.listener.writeNamedInt(name, value, text);
      }

   }

   @Override
   public void writeIndexedString(int index, String text) {
      if(this.listener != null) {
         this.listener.writeIndexedString(index, text);
      }

   }

   @Override
   public void writeTaggedString(int tag, String text) {
      if(this.listener != null) {
         this.listener.writeTaggedString(tag, text);
      }

   }

   @Override
   public void writeField(int code, String first, String second) {
      if(this.listener != null) {
         this.listener.writeField(code, first, second);
      }

   }

   /**
    * All nine arguments, including the flags array, reach the listener in the same order.
    */
   @Override
   public void writeIndexDef(String name, int first, int second, int third, int fourth, int fifth, int sixth, int seventh, boolean[] flags) {
      if(this.listener != null) {
         this.listener.writeIndexDef(name, first, second, third, fourth, fifth, sixth, seventh, flags);
      }

   }

   /**
    * beginRecord, finishRecord, endRecord and skipRecord are each relayed one to one; the wrapper
    * does not track which records are open, so any pairing is the listener's concern.
    */
   @Override
   public void beginRecord(String name) {
      if(this.listener != null) {
         this.listener.beginRecord(name);
      }

   }

   @Override
   public void writeBytes(String name, byte[] data) {
      if(this.listener != null) {
         this.listener.writeBytes(name, data);
      }

   }

   @Override
   public void finishRecord(String name) {
      if(this.listener != null) {
         this.listener.finishRecord(name);
      }

   }

   @Override
   public void endRecord(String name) {
      if(this.listener != null) {
         this.listener.endRecord(name);
      }

   }

   @Override
   public void writeColumnDef(String name, String type, String defaultValue, int size, String extra, int flags, boolean[] options) {
      if(this.listener != null) {
         this.listener.writeColumnDef(name, type, defaultValue, size, extra, flags, options);
      }

   }

   @Override
   public void skipRecord(String name) {
      if(this.listener != null) {
         this.listener.skipRecord(name);
      }

   }

   @Override
   public void writeRowData(String name, String value, byte[] data, boolean[] flags) {
      if(this.listener != null) {
         this.listener.writeRowData(name, value, data, flags);
      }

   }

   @Override
   public void writeRaw(String name, String value, byte[] data) {
      if(this.listener != null) {
         this.listener.writeRaw(name, value, data);
      }

   }

   /**
    * The listener gets the caller's array reference itself, so it sees any later change made to
    * that array.
    */
   @Override
   public void writeLines(String[] values) {
      if(this.listener != null) {
         this.listener.writeLines(values);
      }

   }

   @Override
   public void writeRecord(String name, String first, String second, String[] values, boolean flag) {
      if(this.listener != null) {
         this.listener.writeRecord(name, first, second, values, flag);
      }

   }

   @Override
   public void writeBlob(byte[] data, String first, String second, String third, String fourth, String fifth, boolean[] flags) {
      if(this.listener != null) {
         this.listener.writeBlob(data, first, second, third, fourth, fifth, flags);
      }

   }

   /**
    * As with the other relayed calls, this returns normally when no listener is set.
    */
   @Override
   public void writeHeader(String text) {
      if(this.listener != null) {
         this.listener.writeHeader(text);
      }

   }
}
