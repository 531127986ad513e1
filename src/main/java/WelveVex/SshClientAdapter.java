/*
 * Wraps one SftpSettings session object and exposes its connection settings, named options, entry
 * list and certificate data through flat getters and setters, while relaying the callbacks it
 * receives as a TableMetadataListener to a MetadataWriter. The three-argument constructor creates
 * the session and passes this adapter in, which is how the session's callbacks reach the on*
 * handlers at the end; it then applies default settings. Methods that call session operations
 * declaring ApiException rethrow it wrapped in the unchecked ConnectionClosedException, so callers
 * only ever see that type. Byte arrays handed to the setters are cloned or sliced before they
 * reach the session. The listener is held apart from the session and can be replaced at any time
 * through setListener.
 */
package WelveVex;

public class SshClientAdapter implements TableMetadataListener
{
  // Fields
  private SftpSettings session = null;
  /**
   * Receiver of the forwarded events; it may be null, and each handler checks for that before
   * forwarding.
   */
  private MetadataWriter listener = null;

  public SshClientAdapter() {
    // The cast selects the one-argument constructor, which in turn chains to the three-argument
    // one with a null param.
    this((MetadataWriter) null);
  }

  public SshClientAdapter(MetadataWriter listener) {
    this(listener, null);
  }

  /**
   * When param is null the adapter itself is passed as the session's second argument, so in that
   * case SftpSettings receives this object in both positions.
   */
  public SshClientAdapter(MetadataWriter listener, Object param) {
    this.listener = listener;
    try {
      // Passing this registers the adapter as the session's callback target, which is what makes
      // the on* methods below fire.
      session = new SftpSettings(this, param == null ? this : param);
      // Default settings are applied while the session is flagged as initializing
      session.initializing = true;
      session.setEnabled(false);
      session.setAuthMethods(
        "password,publickey");
      // The timeout is set to 60 and the port to 22, the standard SSH port.
      session.setTimeout(60);
      // Hostname and root directory start empty, so a caller must set the host before a connection
      // can be opened through open().
      session.setHostname("");
      session.setPort(22);
      session.setRootDirectory("");
      // Both names go to the session as one comma-separated string; ciphers below use the same
      // comma-separated form.
      session.setCompression("none,zlib");
      session.setCiphers("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc," +
        "3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc," +
        "aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
    } catch (ApiException ex) {
    }
    // This sits after the try block, so the initializing flag is cleared whether or not one of the
    // default setters threw an ApiException.
    session.initializing = false;
  }

  public void setListener(MetadataWriter listener) {
    this.listener = listener;
  }

  public int getVerbosity() {
    return session.getVerbosity();
  }

  /**
   * The session is cast to BaseServer for this call, and any ApiException is rethrown as
   * ConnectionClosedException, the pattern every setter in this class follows.
   */
  public void setVerbosity(int value) {
    try {
      ((BaseServer)session).setVerbosity(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public Object[] getOptionNames() {
    // toArray returns a new array of the option keys, in the iteration order of the session's
    // option map.
    return session.getOptions().keySet().toArray();
  }

  public boolean hasOption(String name) {
    // The only option method that tolerates an unknown name; the others cast whatever get returns
    // and call it, so an absent name leads to a NullPointerException there rather than a
    // ConnectionClosedException.
    return session.getOptions().containsKey(name);
  }

  public boolean isOptionSet(Object name) {
    // Each option value is cast to SftpUser, so every entry in the session's option map must be of
    // that type for these accessors to work.
    return ((SftpUser)session.getOptions().get(name)).isSet();
  }

  public void setOptionFlag(Object name, boolean value) {
    try {
      ((SftpUser)session.getOptions().get(name)).setFlag(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getOptionString(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getString();
  }

  public String getOptionValue(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getValue();
  }

  public void setOptionString(Object name, String value) {
    try {
      ((SftpUser)session.getOptions().get(name)).setString(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public byte[] getOptionBytes(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getBytes();
  }

  /**
   * Cloning keeps later changes the caller makes to its own array from reaching the stored option;
   * a null argument is passed on as null without cloning.
   */
  public void setOptionBytes(Object name, byte[] bytes) {
    try {
      ((SftpUser)session.getOptions().get(name)).setBytes((byte[])(bytes == null ? null : bytes.clone()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * StringUtil.copySlice builds the array from index and length, so the session never holds the
   * caller's original array.
   */
  public void setOptionByteRange(Object name, byte[] bytes, int index, int length) {
    try {
      ((SftpUser)session.getOptions().get(name)).setBytes(StringUtil.copySlice(bytes, index, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * String.getBytes() encodes with the platform default charset, so the stored bytes can differ
   * between machines for non-ASCII text; a null value fails before any session call.
   */
  public void setOptionText(Object name, String value) {
    try {
      ((SftpUser)session.getOptions().get(name)).setBytes(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getOptionLabel(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getLabel();
  }

  public int getOptionInt(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getInt();
  }

  public String getOptionName(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getName();
  }

  public int getOptionIndex(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getIndex();
  }

  public int getOptionSize(Object name) {
    return ((SftpUser)session.getOptions().get(name)).getSize();
  }

  public void setOptionInt(Object name, int value) {
    try {
      ((SftpUser)session.getOptions().get(name)).setInt(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getHostname() {
    return session.getHostname();
  }

  public void setAuthMethods(String value) {
    try {
      session.setAuthMethods(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getTimeout() {
    return session.getTimeout();
  }

  public void setTimeout(int value) {
    try {
      session.setTimeout(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getUsername() {
    return session.getUsername();
  }

  public void setHostname(String value) {
    try {
      session.setHostname(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void removeEntry(int index) {
    // The entry list is indexed by position, so removing one entry moves every later entry down by
    // one; removing index 1 of three entries makes the old index 2 become index 1.
    session.getEntries().removeElementAt(index);
  }

  public void clearEntries() {
    session.getEntries().clear();
  }

  public void addEntry() {
    // The new blank TextOption is appended, so its index equals the count before the call; two
    // calls on an empty list give indices 0 and 1.
    session.getEntries().add(new TextOption());
  }

  public void addNamedEntry(String name, boolean enabled) {
    session.getEntries().add(new TextOption(name, enabled));
  }

  public int getEntryCount() {
    return session.getEntries().size();
  }

  public boolean isEntryEnabled(int index) {
    // Every element of the entry list is cast to TextOption, so only objects added through
    // addEntry or addNamedEntry are expected there.
    return ((TextOption)session.getEntries().elementAt(index)).isEnabled();
  }

  public void setEntryEnabled(int index, boolean enabled) {
    try {
      ((TextOption)session.getEntries().elementAt(index)).setEnabled(enabled);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getEntryName(int index) {
    return ((TextOption)session.getEntries().elementAt(index)).getText();
  }

  public void setEntryName(int index, String name) {
    try {
      ((TextOption)session.getEntries().elementAt(index)).setText(name);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isConnected() {
    return session.isConnected();
  }

  public void setKeepAlive(boolean value) {
    try {
      session.setValidateRoot(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCiphers() {
    return session.getCiphers();
  }

  /**
   * Like setVerbosity, this goes through the BaseServer cast rather than a SftpSettings method.
   */
  public void setSessionName(String value) {
    try {
      ((BaseServer)session).setSessionName(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getPort() {
    return session.getPort();
  }

  public void setPort(int value) {
    try {
      session.setPort(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getAuthMethods() {
    return session.getRootDirectory();
  }

  public void setUsername(String value) {
    try {
      session.setUsername(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void clearKey() {
    try {
      // Passes null as the certificate; every certificate accessor further down calls a method on
      // session.getCertificate(), so they depend on what that returns after this.
      session.setCertificate((CertificateInfo)null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKey() {
    try {
      // Each addKey variant builds exactly one new CertificateInfo and hands it to setCertificate;
      // the overloads differ only in which CertificateInfo constructor they use.
      session.setCertificate(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyText(String text) {
    try {
      session.setCertificate(new CertificateInfo(text));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyBytes(byte[] bytes) {
    try {
      // The key bytes are cloned before construction, and null is passed through as null.
      session.setCertificate(new CertificateInfo(bytes == null ? null : (byte[])bytes.clone()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyEntry(int selectedStore, String store, String alias, String password) {
    try {
      // selectedStore is forwarded as the store-type code that getStoreTypeName below maps to a
      // name.
      session.setCertificate(new CertificateInfo(selectedStore, store, alias, password));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyEntryFull(int selectedStore, String storePassword, String type, String alias, String password) {
    try {
      session.setCertificate(new CertificateInfo(selectedStore, storePassword, type, alias, password));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyEntryBytes(int selectedStore, String store, String alias, byte[] bytes) {
    try {
      session.setCertificate(new CertificateInfo(selectedStore, store, alias, bytes == null ? null : (byte[])bytes.clone()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyEntryRaw(int selectedStore, byte[] storePassword, String type, String alias) {
    try {
      // The store password arrives as bytes and is cloned, so the caller may clear its own array
      // afterwards without touching the installed certificate.
      session.setCertificate(new CertificateInfo(selectedStore, storePassword == null ? null : (byte[])storePassword.clone(), type, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyEntryRawFull(int selectedStore, byte[] storePassword, String type, String alias, String password) {
    try {
      session.setCertificate(new CertificateInfo(selectedStore, storePassword == null ? null : (byte[])storePassword.clone(), type, alias, password));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addKeyEntryRawBytes(int selectedStore, byte[] storePassword, String type, byte[] keyPassword) {
    try {
      // Both byte arrays are cloned independently, and each may be null on its own.
      session.setCertificate(new CertificateInfo(selectedStore, storePassword == null ? null : (byte[])storePassword.clone(),
        type, keyPassword == null ? null : (byte[])keyPassword.clone()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getStoreFile() {
    // Certificate getters read through session.getCertificate() on every call, so they always
    // reflect whichever certificate was installed last.
    return session.getCertificate().getStoreFile();
  }

  public byte[] getStoreData() {
    return session.getCertificate().getStoreData();
  }

  public void setStoreData(byte[] data) {
    try {
      // Like setOptionBytes, the data is cloned, with null passed through unchanged.
      session.getCertificate().setStoreData((byte[])(data == null ? null : data.clone()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setStoreDataRange(byte[] data, int index, int length) {
    try {
      // The slice from copySlice replaces the whole store data rather than being merged into it.
      session.getCertificate().setStoreData(StringUtil.copySlice(data, index, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setStoreText(String text) {
    try {
      // Encoded with the platform default charset, the same as setOptionText.
      session.getCertificate().setStoreData(text.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getStorePassword() {
    return session.getCertificate().getStorePassword();
  }

  public String getStoreAlias() {
    return session.getCertificate().getStoreAlias();
  }

  public void setStoreAlias(String alias) {
    try {
      session.getCertificate().setStoreAlias(alias);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSubjectName() {
    return session.getCertificate().getSubjectName();
  }

  public String getIssuerName() {
    return session.getCertificate().getIssuerName();
  }

  public String getPrivateKeyPath() {
    return session.getCertificate().getPrivateKeyPath();
  }

  public void setPrivateKeyPath(String selectedStore) {
    try {
      session.getCertificate().setPrivateKeyPath(selectedStore);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertificateName() {
    return session.getCertificate().getCertificateName();
  }

  public boolean hasCertificate() {
    return session.getCertificate().hasCertificate();
  }

  public String getKeyPassword() {
    return session.getCertificate().getKeyPassword();
  }

  public String getKeyAlias() {
    return session.getCertificate().getKeyAlias();
  }

  public String getCertificateSubject() {
    return session.getCertificate().getCertificateSubject();
  }

  public void setKeyPassword(String password) {
    try {
      session.getCertificate().setKeyPassword(password);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getKeyUsage() {
    return session.getCertificate().getKeyUsage();
  }

  public String getKeyUsageText() {
    return session.getCertificate().getKeyUsageText();
  }

  public String getKeyDescription() {
    return session.getCertificate().getKeyDescription();
  }

  public byte[] getPublicKey() {
    return session.getCertificate().getPublicKey();
  }

  public void setPublicKey(byte[] key) {
    try {
      // A cloned copy is stored, so later edits to key by the caller are not seen by the
      // certificate.
      session.getCertificate().setPublicKey((byte[])(key == null ? null : key.clone()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setPublicKeyRange(byte[] key, int index, int length) {
    try {
      session.getCertificate().setPublicKey(StringUtil.copySlice(key, index, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setPublicKeyText(String key) {
    try {
      // The key text becomes bytes through the platform default charset before it is stored as the
      // public key.
      session.getCertificate().setPublicKey(key.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getPublicKeyFormat() {
    return session.getCertificate().getPublicKeyFormat();
  }

  public void setPublicKeyFormat(String format) {
    try {
      session.getCertificate().setPublicKeyFormat(format);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getStoreType() {
    return session.getCertificate().getStoreType();
  }

  /**
   * Maps the numeric store type to its name: codes 0 to 22 map in order and 99 maps to AUTO; for
   * example 4 gives JKSFILE and 13 gives SSHPUBLIC_KEY_FILE.
   */
  public String getStoreTypeName() {
    try {
      int value = getStoreType();
      switch (value) {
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
      }
      // Any code outside the listed ones, such as 23 or 50, reaches this throw, and the catch
      // below turns it into a ConnectionClosedException carrying the message.
      throw new ApiException("The Enum value '" + value + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setStoreType(int value) {
    try {
      session.getCertificate().setStoreType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The reverse of getStoreTypeName, compared case-insensitively, so "pfxfile" and "PFXFILE" both
   * set 2; setStoreType already wraps its own ApiException, so that exception passes through the
   * catch below unchanged.
   */
  public void setStoreTypeName(String value) {
    try {
      if (value == null) {
        // The explicit null check gives a descriptive ApiException instead of the
        // NullPointerException equalsIgnoreCase would raise on a null value.
        throw new ApiException("The Enum string value can't be null.");
      }
      if (value.equalsIgnoreCase("USER")) {
        setStoreType(0);
      } else if (value.equalsIgnoreCase("MACHINE")) {
        setStoreType(1);
      } else if (value.equalsIgnoreCase("PFXFILE")) {
        setStoreType(2);
      } else if (value.equalsIgnoreCase("PFXBLOB")) {
        setStoreType(3);
      } else if (value.equalsIgnoreCase("JKSFILE")) {
        setStoreType(4);
      } else if (value.equalsIgnoreCase("JKSBLOB")) {
        setStoreType(5);
      } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setStoreType(6);
      } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setStoreType(7);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setStoreType(8);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setStoreType(9);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setStoreType(10);
      } else if (value.equalsIgnoreCase("P7BFILE")) {
        setStoreType(11);
      } else if (value.equalsIgnoreCase("P7BBLOB")) {
        setStoreType(12);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setStoreType(13);
      } else if (value.equalsIgnoreCase("PPKFILE")) {
        setStoreType(14);
      } else if (value.equalsIgnoreCase("PPKBLOB")) {
        setStoreType(15);
      } else if (value.equalsIgnoreCase("XMLFILE")) {
        setStoreType(16);
      } else if (value.equalsIgnoreCase("XMLBLOB")) {
        setStoreType(17);
      } else if (value.equalsIgnoreCase("JWKFILE")) {
        setStoreType(18);
      } else if (value.equalsIgnoreCase("JWKBLOB")) {
        setStoreType(19);
      } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
        setStoreType(20);
      } else if (value.equalsIgnoreCase("BCFKSFILE")) {
        setStoreType(21);
      } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
        setStoreType(22);
      } else if (value.equalsIgnoreCase("AUTO")) {
        setStoreType(99);
      } else {
        // Unmatched names, including the empty string, are rejected here and no store type is set.
        throw new ApiException("The Enum string value '" + value + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyFormat() {
    return session.getCertificate().getKeyFormat();
  }

  public void setKeyFormat(String format) {
    try {
      session.getCertificate().setKeyFormat(format);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyFileName() {
    return session.getCertificate().getKeyFileName();
  }

  public String getDefaultAlias() {
    return session.getCertificate().getDefaultAlias();
  }

  public String getKeyDefaultPath() {
    return session.getCertificate().getKeyDefaultPath();
  }

  public String getKeyCertPath() {
    return session.getCertificate().getKeyCertPath();
  }

  public String getKeyFormatName() {
    return session.getCertificate().getKeyFormatName();
  }

  public void setKeyAlias(String alias) {
    try {
      session.getCertificate().setKeyAlias(alias);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getKeyCount() {
    return session.getCertificate().getKeyCount();
  }

  public void setKeyCount(int count) {
    try {
      session.getCertificate().setKeyCount(count);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyAlgorithm() {
    return session.getCertificate().getKeyAlgorithm();
  }

  public String getCompression() {
    return session.getCompression();
  }

  public void setCompression(String names) {
    try {
      session.setCompression(names);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getMacAlgorithms() {
    return session.getMacAlgorithms();
  }

  public void setCiphers(String names) {
    try {
      session.setCiphers(names);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getProperty(String name) {
    try {
      // Unlike most getters, this read can raise ApiException, so it is wrapped the same way the
      // setters are.
      return session.getProperty(name);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setTag(String value) {
    try {
      session.setTag(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void refresh() {
    try {
      session.refresh();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSessionId(String value) {
    try {
      session.setSessionId(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void close() {
    try {
      // Closing is done through resetState rather than dispose, so the session object remains in
      // use afterwards.
      session.resetState();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void login(String provider, String[] values) {
    try {
      // The provider name and its values array are passed to the session as given, without being
      // copied.
      session.setUserValues(provider, values);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void open() {
    try {
      session.open();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void dispose() {
    try {
      // This is the only method that checks session for null before using it.
      if (session != null) {
        session.dispose();
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  // Event handlers
  @Override
  public void onMessage(String instance, int id, String value) {
    // Events that arrive while no listener is set are dropped rather than queued, so any set
    // before setListener is called are lost.
    if (listener != null) {
      listener.setStringProperty(instance, id, value);
    }
  }

  /**
   * Forwards the instance, id and flags array to setBooleanProperty unchanged; like the other
   * handlers, it passes arrays on without copying them.
   */
  @Override
  public void onFlags(String instance, int id, boolean[] flags) {
    if (listener != null) {
      listener.setBooleanProperty(instance, id, flags);
    }
  }

  /**
   * Relays a record event to addTable; all sixteen arguments are forwarded positionally in the
   * order received.
   */
  @Override
  public void onRecordDetails(
    String storeName,
    String sourceColumn,
    String targetColumn,
    int expectedRows,
    long actualRows,
    String targetColumn2,
    String targetColumn1,
    int x4,
    long y4,
    long x3,
    long y3,
    int x2,
    int y2,
    String textValue,
    boolean flagValue,
    int[] codeArray) {
    if (listener != null) {
      // Forwarding is purely by position, so renaming parameters here does not change which
      // argument of addTable they fill.
      listener.addTable(storeName, sourceColumn, targetColumn, expectedRows, actualRows,
        targetColumn2, targetColumn1, x4, y4, x3, y3, x2, y2, textValue, flagValue, codeArray);
    }
  }

  /**
   * Relays to addSystemTable with the same five arguments in the same order.
   */
  @Override
  public void onItemFlags(String table, String view, String dataType, boolean usePlaceholders, int[] ranges) {
    if (listener != null) {
      listener.addSystemTable(table, view, dataType, usePlaceholders, ranges);
    }
  }

  /**
   * Relays to addView with the same five arguments in the same order.
   */
  @Override
  public void onItemState(String schema, String table, String column, boolean nullable, int[] types) {
    if (listener != null) {
      listener.addView(schema, table, column, nullable, types);
    }
  }

  /**
   * Relays to setIntProperty with the same three arguments in the same order.
   */
  @Override
  public void onTextEvent(String tableName, int limit, String optionName) {
    if (listener != null) {
      listener.setIntProperty(tableName, limit, optionName);
    }
  }

  /**
   * Relays to setCountProperty with the same three arguments in the same order.
   */
  @Override
  public void onAlertEvent(String sql, int x2, String reason) {
    if (listener != null) {
      listener.setCountProperty(sql, x2, reason);
    }
  }

  /**
   * Relays to addIndexColumns with the same five arguments in the same order.
   */
  @Override
  public void onSource(String tableName, String shortDescription, String name2, String majorVersion, int[] dimensions) {
    if (listener != null) {
      listener.addIndexColumns(tableName, shortDescription, name2, majorVersion, dimensions);
    }
  }

  /**
   * Relays a nineteen-argument record event to addColumn, passing every argument in the order
   * received.
   */
  @Override
  public void onFullRecord(
    String contents,
    String schema,
    String intent,
    int index,
    int charset,
    int purpose,
    long x2,
    String x1,
    String y1,
    int unavailable,
    long description,
    long export,
    long shortName,
    int catalog,
    int dataType,
    String table,
    String[] name2,
    boolean identityIncrement,
    int[] dimensions) {
    if (listener != null) {
      listener.addColumn(contents, schema, intent, index, charset, purpose, x2, x1,
        y1, unavailable, description, export, shortName, catalog, dataType, table, name2, identityIncrement, dimensions);
    }
  }

  /**
   * Relays to addIndex with the same six arguments in the same order.
   */
  @Override
  public void onSizedItem(String tableName, String name1, String name2, long type, int index, int[] dimensions) {
    if (listener != null) {
      listener.addIndex(tableName, name1, name2, type, index, dimensions);
    }
  }

  /**
   * Relays to addRoutine with the same five arguments in the same order.
   */
  @Override
  public void onCheckedItem(String constraintName, String tableName, String name1, boolean clustered, int[] indices) {
    if (listener != null) {
      listener.addRoutine(constraintName, tableName, name1, clustered, indices);
    }
  }

  /**
   * Relays to addConstraint with the same seven arguments in the same order.
   */
  @Override
  public void onNamedItem(String tableName, String majorVersion, String minorVersion, String description, int release, boolean emulated, int[] columns) {
    if (listener != null) {
      listener.addConstraint(tableName, majorVersion, minorVersion, description, release, emulated, columns);
    }
  }

  /**
   * Relays to addSequence with the same six arguments in the same order.
   */
  @Override
  public void onLongItem(String tableName, String constraintName, String parentName, long columnCount, boolean valid, int[] columns) {
    if (listener != null) {
      listener.addSequence(tableName, constraintName, parentName, columnCount, valid, columns);
    }
  }

  /**
   * Relays to addStatistics; the many parallel arrays are handed over as the same array objects,
   * so the listener sees whatever the caller later writes into them.
   */
  @Override
  public void onDetailedItem(
    String contents,
    String storeName,
    String targetColumn,
    int detailCount,
    int[] details,
    long[] typeCodes,
    String[] detailStrings,
    String[] names,
    int[] objectIndices,
    long[] x3,
    long[] y3,
    long[] x2,
    int[] y2,
    int[] x1,
    String[] y1,
    int[] table) {
    if (listener != null) {
      listener.addStatistics(
        contents,
        storeName,
        targetColumn,
        detailCount,
        details,
        typeCodes,
        detailStrings,
        names,
        objectIndices,
        x3,
        y3,
        x2,
        y2,
        x1,
        y1,
        table);
    }
  }

  /**
   * Relays to addKeyPart with the same four arguments in the same order.
   */
  @Override
  public void onPairEvent(String fkTable, int x2, String fkPrimaryKey, String x1) {
    if (listener != null) {
      listener.addKeyPart(fkTable, x2, fkPrimaryKey, x1);
    }
  }

  /**
   * Relays to addForeignKey with elementCount and both arrays passed as received, without checking
   * the count against the array lengths.
   */
  @Override
  public void onListItem(String table, String index, String keyword, int elementCount, String[] elementNames, int[] elementIndices) {
    if (listener != null) {
      listener.addForeignKey(table, index, keyword, elementCount, elementNames, elementIndices);
    }
  }

  /**
   * Relays a sixteen-argument event to addTrigger, forwarding every argument positionally.
   */
  @Override
  public void onExtendedRecord(
    String x8,
    String catalog,
    String procedureSchema,
    int x7,
    long x6,
    String x5,
    String x4,
    int tableCat,
    long tableSchem,
    long tableName,
    long tableType,
    int remarks,
    int x3,
    String x2,
    boolean x1,
    int[] y3) {
    if (listener != null) {
      listener.addTrigger(x8, catalog, procedureSchema, x7, x6,
        x5, x4, tableCat, tableSchem, tableName, tableType, remarks, x3,
        x2, x1, y3);
    }
  }

  /**
   * Relays the name and version pair to setServerVersion.
   */
  @Override
  public void onPairText(String name, String version) {
    if (listener != null) {
      listener.setServerVersion(name, version);
    }
  }

  /**
   * Relays to addProcedure with all ten arguments forwarded positionally, including the boolean
   * and String arrays as the same objects.
   */
  @Override
  public void onPromptSet(
    String hostId,
    String useTemporaryFilesText,
    String temporaryFilesPathText,
    String rowVersioningText,
    String indexFilesPathText,
    boolean[] x5,
    boolean[] indexFilesPath,
    String[] x3,
    String[] opt1,
    String indexFilesPathText1) {
    if (listener != null) {
      listener.addProcedure(hostId,
      useTemporaryFilesText,
      temporaryFilesPathText,
      rowVersioningText,
      indexFilesPathText,
      x5,
      indexFilesPath,
      x3,
      opt1,
      indexFilesPathText1);
    }
  }
}
