/*
 * Wraps an OftpServer engine behind a flat API. The constructor builds the engine with this object
 * as its callback target, and as its owner unless a parent is given, then applies defaults while
 * the engine's initializing flag is set. Setters and operations delegate to the engine, to its
 * selected or trusted CertificateHolder, to CertEntry objects in its entry map, or to its list of
 * holders, and rewrap any SqlException as WrappedDriverException. Array arguments are cloned
 * before they are handed on. Protocol callbacks go to the MessageWriter listener when one is set
 * and are dropped otherwise.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * OFTP server wrapper that delegates to an internal engine (OftpServer) and forwards
 * protocol callbacks to an optional listener.
 */
public class OftpServerFacade implements ProtocolCallbacks, ServerListener {

  // user-assigned message listener
  private MessageWriter listener = null;
    
  // internal store engine instance
  private OftpServer engine = null;

  /**
   * No listener and no parent, so the facade owns the engine itself and callback events are
   * dropped until setListener supplies a writer.
   */
  public OftpServerFacade() {
    this(null);
  }
    
  /**
   * Chains to the three-argument constructor with a null parent, so this instance becomes the
   * engine's owner as well as its callback target.
   */
  public OftpServerFacade(MessageWriter listener) {
    this(listener, null);
  }

  /**
   * Creates the engine owned by the given parent, or by this instance when
   * no parent is given, and applies the default settings.
   */
  public OftpServerFacade(MessageWriter listener, Object parent) {
    this.listener = listener;
    try {
      // Passing this as the first argument is what routes engine events into the handle and write
      // methods at the end of the class, which then reach the listener; the second argument falls
      // back to this when parent is null.
      engine = new OftpServer(this, parent == null ? this : parent);
      // The flag is true while the default setters below run and is cleared after the try, whether
      // or not a setter failed.
      engine.initializing = true;
      // Defaults: encryption and secure mode off, line count 60 (read back by getSlotCount), local
      // port 3305 (read back by getMode), and empty password, SFID and SSID strings. If any setter
      // throws SqlException, the catch ignores it and the setters after it in this list are not
      // applied.
      engine.setEncryptionEnabled(false);
      engine.setLineCount(60);
      engine.setLocalPort(3305);
      engine.setServerPassword("");
      engine.setServerSFID("");
      engine.setServerSSID("");
      engine.setSecure(false);
    } catch (SqlException xx) {
      // ignore
    }
    // This sits after the try, so the initializing flag is reset even when the catch above has
    // swallowed a failure.
    engine.initializing = false;
  }

  /**
   * Each callback reads this field at the moment it fires, so a new writer or null takes effect
   * from the next event on.
   */
  public void setListener(MessageWriter listener) {
    this.listener = listener;
  }
        
  ////////////////////////
  // Certificate
  ////////////////////////
  public void clearCert() {
    try {
      // The cast gives null a static type, so setCertificate resolves to its CertificateHolder
      // parameter.
      engine.setCertificate((CertificateHolder) null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void newCert() {
    try {
      // Installs a holder made by the no-argument CertificateHolder constructor; its initial field
      // values come from that class.
      engine.setCertificate(new CertificateHolder());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void setCertText(String certText) {
    try {
      // Builds the holder from certText; a SqlException from building or installing it reaches the
      // caller as WrappedDriverException.
      engine.setCertificate(new CertificateHolder(certText));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setCertBytes(byte[] certBytes) {
    try {
      // The array is cloned before use, so the caller may change or reuse certBytes afterwards
      // without touching the installed holder; null is passed through as null.
      engine.setCertificate(
        new CertificateHolder(
          certBytes != null ? certBytes.clone() : null));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setCertFields(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    String subjectDn) {
    try {
      // Key strength, key algorithm, signature algorithm and subject DN, with strings in positions
      // two to four, select the four-argument CertificateHolder constructor.
      engine.setCertificate(new CertificateHolder(
        keyStrength,
        keyAlgorithm,
        signatureAlgorithm,
        subjectDn));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void setCertFieldsFull(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    String subjectDn,
    String issuerDn) {
    try {
      // Same as setCertFields with an issuer DN added as a fifth argument.
      engine.setCertificate(new CertificateHolder(
        keyStrength,
        keyAlgorithm,
        signatureAlgorithm,
        subjectDn,
        issuerDn));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void setCertFieldsBytes(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    byte[] x509Parameters) {
    try {
      // The fourth argument here is a byte array, cloned when non-null, which selects a different
      // constructor overload than setCertFields.
      engine.setCertificate(new CertificateHolder(
        keyStrength,
        keyAlgorithm,
        signatureAlgorithm,
        x509Parameters != null ? x509Parameters.clone() : null));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setCertBytesFields(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    String signatureAlgorithm) {
    try {
      // Same as setCertFieldsBytes but with the byte array second; the parameter order picks a
      // different CertificateHolder constructor.
      engine.setCertificate(
        new CertificateHolder(
          keyStrength,
          x509Parameters != null ? x509Parameters.clone() : null,
          keyAlgorithm,
          signatureAlgorithm));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setCertBytesFieldsFull(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    String signatureAlgorithm,
    String certIssuer) {
    try {
      // Byte array second plus an issuer string fifth; the array is cloned and null stays null.
      engine.setCertificate(
        new CertificateHolder(
          keyStrength,
          x509Parameters != null ? x509Parameters.clone() : null,
          keyAlgorithm,
          signatureAlgorithm,
          certIssuer));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setCertBytesPair(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    byte[] issuer) {
    try {
      // Both arrays are cloned independently, so either may be null while the other is still
      // copied.
      engine.setCertificate(
        new CertificateHolder(
          keyStrength,
          x509Parameters != null ? x509Parameters.clone() : null,
          keyAlgorithm,
          issuer != null ? issuer.clone() : null));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getCertText() {
    // Reads from whatever holder the engine reports as selected at call time; getters in this
    // class have no try block, so only unchecked exceptions can leave them.
    return engine.getSelectedCertificate().getText();
  }
        
  public byte[] getCertBytes() {
    // Returns the array getBytes gives back; unlike the setters, nothing is cloned here.
    return engine.getSelectedCertificate().getBytes();
  }
    
  public void setKeyBytes(byte[] certBytes) {
    try {
      // Changes the existing selected holder through setBytes, the counterpart of the getBytes
      // call in getCertBytes, instead of installing a new holder as setCertBytes does.
      engine.getSelectedCertificate().setBytes(
        certBytes != null ? certBytes.clone() : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setKeyBytesRange(byte[] data, int startIndex, int endIndex) {
    try {
      // The slice comes from TextCodec.copySlice with both bounds passed as given; no range check
      // happens in this method.
      engine.getSelectedCertificate().setBytes(
        TextCodec.copySlice(data, startIndex, endIndex));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setKeyText(String certText) {
    try {
      // String.getBytes() encodes with the platform default charset, so non-ASCII text can give
      // different bytes on different machines; a null certText throws NullPointerException, which
      // the SqlException catch does not handle.
      engine.getSelectedCertificate().setBytes(certText.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getKeyText() {
    // Calls getKeyText, a different holder accessor from the getText call in getCertText.
    return engine.getSelectedCertificate().getKeyText();
  }

  public String getPassword() {
    return engine.getSelectedCertificate().getPassword();
  }

  public void setPassword(String password) {
    try {
      // Writes the selected holder's password through setPassword; getPassword above reads it
      // back.
      engine.getSelectedCertificate().setPassword(password);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getAlias() {
    return engine.getSelectedCertificate().getAlias();
  }

  public String getStorePath() {
    return engine.getSelectedCertificate().getStorePath();
  }

  public String getSubjectDn() {
    return engine.getSelectedCertificate().getSubjectDn();
  }

  public void setSubjectDn(String subjectDn) {
    try {
      // Writes the selected holder's subject DN; getSubjectDn reads it back.
      engine.getSelectedCertificate().setSubjectDn(subjectDn);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getIssuer() {
    return engine.getSelectedCertificate().getIssuer();
  }

  public boolean isExportable() {
    return engine.getSelectedCertificate().isExportable();
  }

  public String getFriendlyName() {
    return engine.getSelectedCertificate().getFriendlyName();
  }

  public String getThumbprint() {
    return engine.getSelectedCertificate().getThumbprint();
  }

  public String getProviderName() {
    return engine.getSelectedCertificate().getProviderName();
  }

  public void setProviderName(String newValue) {
    try {
      // Passes newValue to setProviderName without checking it here.
      engine.getSelectedCertificate().setProviderName(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getKeyStrength() {
    return engine.getSelectedCertificate().getKeyStrength();
  }

  public String getEncoding() {
    return engine.getSelectedCertificate().getEncoding();
  }

  public String getCharset() {
    return engine.getSelectedCertificate().getCharset();
  }

  public byte[] getRawKey() {
    // Reads the holder's store bytes through getStore, the counterpart of setRawKey and its range
    // and text variants.
    return engine.getSelectedCertificate().getStore();
  }

  public void setRawKey(byte[] encodedCertificate) {
    try {
      // Clones a non-null array before calling setStore; null passes through.
      engine.getSelectedCertificate().setStore(
        encodedCertificate != null
          ? encodedCertificate.clone()
          : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setRawKeyRange(
    byte[] encodedCertificate, 
    int startIndex, 
    int endIndex) {
    try {
      // Store bytes come from a TextCodec.copySlice of encodedCertificate between the two bounds.
      engine.getSelectedCertificate().setStore(
        TextCodec.copySlice(
          encodedCertificate, 
          startIndex, 
          endIndex));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setRawKeyText(String certText) {
    try {
      // Encodes with the platform default charset as setKeyText does, but calls setStore rather
      // than setBytes.
      engine.getSelectedCertificate().setStore(certText.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getAuthority() {
    return engine.getSelectedCertificate().getAuthority();
  }

  public void setAuthority(String newValue) {
    try {
      // Passes newValue to the holder's setAuthority; getAuthority reads it back.
      engine.getSelectedCertificate().setAuthority(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getStoreTypeCode() {
    // Raw code as the holder returns it; getStoreType maps it to a name.
    return engine.getSelectedCertificate().getStoreType();
  }

  public void setStoreTypeCode(int newType) {
    try {
      // Any int is passed on; only the holder could reject a code outside the table used by
      // getStoreType and setStoreType.
      engine.getSelectedCertificate().setStoreType(newType);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  /**
   * Returns the store type code as its name.
   *
   * @return String
   */
  public String getStoreType() {
    // Every switch branch either assigns this or throws, so it is definitely assigned at the
    // return.
    String retStr;

    try {
      // The code is read once, so the switch and the error message both see the same value.
      int enumValue = getStoreTypeCode();
      // Codes 0 to 22 run in sequence and 99 stands alone; for example code 3 gives PFXBLOB and 99
      // gives AUTO, while 23 or -1 reach the default branch.
      switch (enumValue) {
        case 0:
          retStr = "USER";
          break;
        case 1:
          retStr = "MACHINE";
          break;
        case 2:
          retStr = "PFXFILE";
          break;
        case 3:
          retStr = "PFXBLOB";
          break;
        case 4:
          retStr = "JKSFILE";
          break;
        case 5:
          retStr = "JKSBLOB";
          break;
        case 6:
          retStr = "PEMKEY_FILE";
          break;
        case 7:
          retStr = "PEMKEY_BLOB";
          break;
        case 8:
          retStr = "PUBLIC_KEY_FILE";
          break;
        case 9:
          retStr = "PUBLIC_KEY_BLOB";
          break;
        case 10:
          retStr = "SSHPUBLIC_KEY_BLOB";
          break;
        case 11:
          retStr = "P7BFILE";
          break;
        case 12:
          retStr = "P7BBLOB";
          break;
        case 13:
          retStr = "SSHPUBLIC_KEY_FILE";
          break;
        case 14:
          retStr = "PPKFILE";
          break;
        case 15:
          retStr = "PPKBLOB";
          break;
        case 16:
          retStr = "XMLFILE";
          break;
        case 17:
          retStr = "XMLBLOB";
          break;
        case 18:
          retStr = "JWKFILE";
          break;
        case 19:
          retStr = "JWKBLOB";
          break;
        case 20:
          retStr = "SECURITY_KEY";
          break;
        case 21:
          retStr = "BCFKSFILE";
          break;
        case 22:
          retStr = "BCFKSBLOB";
          break;
        case 99:
          retStr = "AUTO";
          break;
        default:
          // A code outside the table throws here and leaves the method as WrappedDriverException,
          // so the method never returns null.
          throw new SqlException(
            "The Enum value '" + enumValue + "' is invalid.");
      }
    } catch (SqlException x) {
      throw new WrappedDriverException(x);
    }
    return retStr;
  }

  /**
   * Sets the store type code from its name, ignoring case.
   *
   * @param eString
   */
  public void setStoreType(String eString) {
    int enumValue;

    try {
      // A null name is rejected before equalsIgnoreCase could be called on it.
      if (eString == null) {
        throw new SqlException("The Enum string value can't be null.");
      }
      // Matching ignores case, so pfxfile and PfxFile both give 2. This chain must remain the
      // exact inverse of the switch in getStoreType, so setting a name and reading it back yields
      // the upper-case spelling.
      if (eString.equalsIgnoreCase("USER")) {
        enumValue = 0;
      } else if (eString.equalsIgnoreCase("MACHINE")) {
        enumValue = 1;
      } else if (eString.equalsIgnoreCase("PFXFILE")) {
        enumValue = 2;
      } else if (eString.equalsIgnoreCase("PFXBLOB")) {
        enumValue = 3;
      } else if (eString.equalsIgnoreCase("JKSFILE")) {
        enumValue = 4;
      } else if (eString.equalsIgnoreCase("JKSBLOB")) {
        enumValue = 5;
      } else if (eString.equalsIgnoreCase("PEMKEY_FILE")) {
        enumValue = 6;
      } else if (eString.equalsIgnoreCase("PEMKEY_BLOB")) {
        enumValue = 7;
      } else if (eString.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        enumValue = 8;
      } else if (eString.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        enumValue = 9;
      } else if (eString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        enumValue = 10;
      } else if (eString.equalsIgnoreCase("P7BFILE")) {
        enumValue = 11;
      } else if (eString.equalsIgnoreCase("P7BBLOB")) {
        enumValue = 12;
      } else if (eString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        enumValue = 13;
      } else if (eString.equalsIgnoreCase("PPKFILE")) {
        enumValue = 14;
      } else if (eString.equalsIgnoreCase("PPKBLOB")) {
        enumValue = 15;
      } else if (eString.equalsIgnoreCase("XMLFILE")) {
        enumValue = 16;
      } else if (eString.equalsIgnoreCase("XMLBLOB")) {
        enumValue = 17;
      } else if (eString.equalsIgnoreCase("JWKFILE")) {
        enumValue = 18;
      } else if (eString.equalsIgnoreCase("JWKBLOB")) {
        enumValue = 19;
      } else if (eString.equalsIgnoreCase("SECURITY_KEY")) {
        enumValue = 20;
      } else if (eString.equalsIgnoreCase("BCFKSFILE")) {
        enumValue = 21;
      } else if (eString.equalsIgnoreCase("BCFKSBLOB")) {
        enumValue = 22;
      } else
        if (eString.equalsIgnoreCase("AUTO")) {
          // AUTO maps to 99, outside the 0 to 22 run, matching the case 99 branch of getStoreType.
          enumValue = 99;
        } else {
          // No trimming is done, so a name with surrounding spaces such as " USER" ends here too.
          throw new SqlException(
            "The Enum string value '" + eString + "' is invalid.");
        }
      // setStoreTypeCode wraps its own SqlException, so the catch below only handles the null and
      // unknown-name exceptions thrown in this method.
      setStoreTypeCode(enumValue);
    } catch (SqlException x) {
      throw new WrappedDriverException(x);
    }
  }
        
  public String getSerial() {
    return engine.getSelectedCertificate().getSerial();
  }

  public void setSerial(String value) {
    try {
      engine.getSelectedCertificate().setSerial(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getKeyUsage() {
    // Reads the holder's getUsageText result.
    return engine.getSelectedCertificate().getUsageText();
  }

  public String getSigner() {
    return engine.getSelectedCertificate().getSigner();
  }

  public String getIssuerText() {
    return engine.getSelectedCertificate().getIssuerText();
  }
        
  public String getSubjectText() {
    return engine.getSelectedCertificate().getSubjectText();
  }
        
  public String getSerialText() {
    return engine.getSelectedCertificate().getSerialText();
  }
        
  public void setSerialText(String newValue) {
    try {
      // Passes newValue to setSerialText; getSerialText reads it back.
      engine.getSelectedCertificate().setSerialText(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getKeyLength() {
    return engine.getSelectedCertificate().getKeyLength();
  }

  public void setKeyLength(int newValue) {
    try {
      // Passes newValue to setKeyLength without a range check here.
      engine.getSelectedCertificate().setKeyLength(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getFormat() {
    return engine.getSelectedCertificate().getFormat();
  }

  /////////////////////////////////////////////////////
  // Store settings and entries
  /////////////////////////////////////////////////////
  public int getCertCount() {
    // Returns the engine's own certificate count; it is read independently of the entry map and
    // the list behind getTrustedListSize.
    return engine.getCertCount();
  }

  public void setDepth(int newDepth) {
    // Relies on the engine also being an EngineConfig; if it is not, the cast throws
    // ClassCastException, which the SqlException catch does not handle.
    try {
      ((EngineConfig) engine).setDepth(newDepth);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  /**
   * Returns the keys of the entry map.
   */
  public Object[] getAliases() {
    // toArray returns a new Object array, so changing it leaves the map alone; element order
    // follows the map's iteration order.
    return engine.getEntryMap().keySet().toArray();
  }
        
  public boolean hasAlias(String alias) {
    // The entry accessors below use the lookup result without a null check, so call this first
    // when an alias may be absent.
    return engine.getEntryMap().containsKey(alias);
  }
        
  public boolean isFlagged(Object obj) {
    // Looks the key up in the entry map and casts the result to CertEntry; the key must be present
    // and map to a CertEntry, or the call fails with an unchecked exception. Every entry accessor
    // below follows the same lookup-and-cast pattern.
    return ((CertEntry) engine.getEntryMap().get(obj)).isFlagged();
  }

  public void setFlagged(Object obj, boolean flag) {
    // Same lookup as isFlagged; a SqlException from setFlagged is rewrapped.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setFlagged(flag);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public boolean isOption(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).isOption();
  }

  public void setOption(Object obj, boolean flag) {
    // Same lookup; writes the entry's option flag, which isOption reads.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setOption(flag);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getEntryName(Object obj) {
    // getEntryName and setEntryDesc both work on the entry's name; getEntryDesc reads a separate
    // getDesc value.
    return ((CertEntry) engine.getEntryMap().get(obj)).getName();
  }

  public String getEntryDesc(Object alias) {
    // Reads getDesc, which no setter in this class writes.
    return ((CertEntry) engine.getEntryMap().get(alias)).getDesc();
  }

  public void setEntryDesc(Object obj, String name) {
    // Calls setName on the entry, so the new text appears in getEntryName rather than
    // getEntryDesc.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setName(name);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void writeEntry(Object obj, OutputStream writer) {
    // Hands the caller's stream to the entry's writeTo; this method neither flushes nor closes it.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).writeTo(writer);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getEntryLength(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getLength();
  }

  public void setEntryLength(Object obj, int newLength) {
    // Passes newLength to the entry's setLength unchecked.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setLength(newLength);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getEntryText(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getText();
  }

  public int getEntryCount(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getCount();
  }

  public void setEntryCount(Object obj, int newCount) {
    // Passes newCount to the entry's setCount unchecked.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setCount(newCount);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public boolean isEntryEnabled(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).isEnabled();
  }

  public byte[] getEntryBytes(Object obj) {
    // Returns the entry's bytes as given, with no clone.
    return ((CertEntry) engine.getEntryMap().get(obj)).getBytes();
  }

  public void setEntryBytes(Object obj, byte[] value) {
    // Clones a non-null array so later changes by the caller do not reach the entry.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setBytes(
        value != null ? value.clone() : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setEntryBytesRange(
    Object obj, 
    byte[] data, 
    int index, 
    int len) {
    // index and len go to TextCodec.copySlice in the same positions that the certificate range
    // setters fill with startIndex and endIndex.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).
        setBytes(TextCodec.copySlice(data, index, len));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setEntryText(Object obj, String value) {
    // Platform default charset; a null value throws NullPointerException, which passes the
    // SqlException catch.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setBytes(value.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getEntryPath(Object alias) {
    return ((CertEntry) engine.getEntryMap().get(alias)).getPath();
  }

  public void setEntryPath(Object alias, String value) {
    // Passes value to the entry's setPath; getEntryPath reads it back.
    try {
      ((CertEntry) engine.getEntryMap().get(alias)).setPath(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getEntryFlags(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getFlags();
  }

  public void setEntryFlags(Object obj, int flag) {
    // Passes the int to setFlags as it is; getEntryFlags reads it back.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setFlags(flag);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getEntryLabel(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getLabel();
  }

  public void setEntryLabel(Object obj, String value) {
    // Writes the entry's label; getEntryLabel reads it back.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setLabel(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getEntryAlgorithm(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getAlgorithm();
  }

  public int getEntryOrder(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getOrder();
  }

  public String getEntryTag(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getTag();
  }

  public void setEntryTag(Object obj, String value) {
    // Writes the entry's tag; getEntryTag reads it back.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setTag(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public boolean isEntryActive(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).isActive();
  }

  public void setEntryActive(Object obj, boolean active) {
    // Writes the entry's active flag, which isEntryActive reads; isEntryEnabled reads a separate
    // isEnabled value.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setActive(active);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getEntryOwner(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getOwner();
  }

  public void setEntryOwner(Object obj, String value) {
    // Writes the entry's owner string.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setOwner(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getEntrySize(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getSize();
  }

  public void setEntrySize(Object obj, int newSize) {
    // Passes newSize to setSize unchecked.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setSize(newSize);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void readEntry(Object obj, InputStream reader) {
    // Hands the caller's stream to the entry's readFrom; this method does not close it.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).readFrom(reader);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getEntryPriority(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getPriority();
  }

  public String getEntryComment(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getComment();
  }

  public void setEntryComment(Object obj, String value) {
    // Writes the entry's comment string.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setComment(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getEntryWeight(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getWeight();
  }

  public void setEntryWeight(Object obj, int newWeight) {
    // Passes newWeight to setWeight unchecked.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setWeight(newWeight);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getEntryRank(Object obj) {
    return ((CertEntry) engine.getEntryMap().get(obj)).getRank();
  }

  public void setEntryRank(Object obj, int newRank) {
    // Passes newRank to setRank unchecked.
    try {
      ((CertEntry) engine.getEntryMap().get(obj)).setRank(newRank);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getSlotCount() {
    // Reports the engine's line count, 60 as set by the constructor unless changed.
    return engine.getLineCount();
  }

  public void setSlotCount(int value) {
    try {
      // Passes value to setLineCount; any check is the engine's.
      engine.setLineCount(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public boolean isOpen() {
    // Returns engine.isOpen, while isStoreOpen further down returns engine.isActive.
    return engine.isOpen();
  }

  public void setReadOnly(boolean option) {
    try {
      // Passes the option to the engine's setReadOnly.
      engine.setReadOnly(option);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getLocation() {
    return engine.getLocation();
  }

  public void setLocation(String value) {
    // Same EngineConfig cast as setDepth, with the same ClassCastException if the engine is not
    // one.
    try {
      ((EngineConfig) engine).setLocation(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getMode() {
    // Returns the engine's local port, 3305 unless changed.
    return engine.getLocalPort();
  }

  public void setMode(int modeId) {
    try {
      // Passes modeId to setLocalPort unchanged; no range check happens here.
      engine.setLocalPort(modeId);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getServer() {
    // Returns the engine's server password value.
    return engine.getServerPassword();
  }

  public void setServer(String value) {
    try {
      // Writes the engine's server password; the constructor starts it as an empty string.
      engine.setServerPassword(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getHost() {
    // Returns the engine's server SFID value.
    return engine.getServerSFID();
  }

  public void setHost(String host) {
    try {
      // Writes host as the engine's server SFID.
      engine.setServerSFID(host);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getUser() {
    // Returns the engine's server SSID value.
    return engine.getServerSSID();
  }

  public void setUser(String user) {
    try {
      // Writes user as the engine's server SSID.
      engine.setServerSSID(user);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public boolean isSecure() {
    // Reports the engine's secure flag, false after construction.
    return engine.isSecure();
  }

  public void setSecure(boolean on) {
    try {
      // Passes the flag to the engine's setSecure.
      engine.setSecure(on);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  ////////////////////////
  // Trusted certificate
  ////////////////////////
  public void clearTrusted() {
    try {
      // As in clearCert, the cast fixes the static type of null so setTrustedCertificate resolves
      // to its CertificateHolder parameter.
      engine.setTrustedCertificate((CertificateHolder) null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void addTrustedNew() {
    try {
      // Replaces the single trusted certificate through setTrustedCertificate; it does not touch
      // the list managed by the addTrustedList methods.
      engine.setTrustedCertificate(new CertificateHolder());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void addTrustedText(String certText) {
    try {
      // Builds a holder from certText and installs it as the trusted certificate.
      engine.setTrustedCertificate(new CertificateHolder(certText));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void addTrustedBytes(byte[] certBytes) {
    try {
      // Clones a non-null array before building the holder.
      engine.setTrustedCertificate(
        new CertificateHolder(
          certBytes != null ? certBytes.clone() : null));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void addTrustedFields(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    String subjectDn) {
    try {
      // Four-argument form with strings in positions two to four, as in setCertFields.
      engine.setTrustedCertificate(
        new CertificateHolder(
          keyStrength,
          keyAlgorithm,
          signatureAlgorithm,
          subjectDn));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void addTrustedFieldsFull(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    String subjectDn,
    String issuerDn) {
    try {
      engine.setTrustedCertificate(new CertificateHolder(
        keyStrength,
        keyAlgorithm,
        signatureAlgorithm,
        subjectDn,
        issuerDn));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void addTrustedFieldsBytes(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    byte[] x509Parameters) {
    try {
      // String, string, byte array order picks the same overload as setCertFieldsBytes.
      engine.setTrustedCertificate(new CertificateHolder(
        keyStrength,
        keyAlgorithm,
        signatureAlgorithm,
        x509Parameters != null ? x509Parameters.clone() : null));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void addTrustedBytesFields(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    String signatureAlgorithm) {
    try {
      // Byte array second, as in setCertBytesFields.
      engine.setTrustedCertificate(
        new CertificateHolder(
          keyStrength,
          x509Parameters != null ? x509Parameters.clone() : null,
          keyAlgorithm,
          signatureAlgorithm));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void addTrustedBytesFieldsFull(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    String signatureAlgorithm,
    String certIssuer) {
    try {
      engine.setTrustedCertificate(new CertificateHolder(
        keyStrength,
        x509Parameters != null ? x509Parameters.clone() : null,
        keyAlgorithm,
        signatureAlgorithm,
        certIssuer));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void addTrustedBytesPair(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    byte[] issuer) {
    try {
      // Both arrays are cloned independently; either may be null.
      engine.setTrustedCertificate(new CertificateHolder(
        keyStrength,
        x509Parameters != null ? x509Parameters.clone() : null,
        keyAlgorithm,
        issuer != null ? issuer.clone() : null));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedText() {
    // Reads from engine.getTrustedCertificate(), not from an element of getCertificates().
    return engine.getTrustedCertificate().getText();
  }

  public byte[] getTrustedBytes() {
    return engine.getTrustedCertificate().getBytes();
  }

  public void setTrustedBytes(byte[] certBytes) {
    try {
      // Updates the existing trusted holder through setBytes instead of replacing it as
      // addTrustedBytes does.
      engine.getTrustedCertificate().setBytes(
        certBytes != null ? certBytes.clone() : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setTrustedBytesRange(
    byte[] data, 
    int startIndex, 
    int endIndex) {
    try {
      // Slice from TextCodec.copySlice, with the bounds passed as given.
      engine.getTrustedCertificate().setBytes(
        TextCodec.copySlice(data, startIndex, endIndex));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setTrustedText(String certText) {
    try {
      // Platform default charset; a null certText throws NullPointerException outside the
      // SqlException catch.
      engine.getTrustedCertificate().setBytes(certText.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedKeyText() {
    // Returns getKeyText of the trusted holder.
    return engine.getTrustedCertificate().getKeyText();
  }

  public String getTrustedIssuer() {
    // Returns the trusted holder's getPassword value, which setTrustedSubject writes.
    return engine.getTrustedCertificate().getPassword();
  }

  public void setTrustedSubject(String subject) {
    try {
      // Writes subject through setPassword on the trusted holder, the value getTrustedIssuer
      // reads.
      engine.getTrustedCertificate().setPassword(subject);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedAlias() {
    // Returns getAlias of the trusted holder.
    return engine.getTrustedCertificate().getAlias();
  }

  public String getTrustedPath() {
    // Returns getStorePath of the trusted holder.
    return engine.getTrustedCertificate().getStorePath();
  }

  public String getTrustedFormat() {
    // Returns the trusted holder's subject DN.
    return engine.getTrustedCertificate().getSubjectDn();
  }

  public void setTrustedFormat(String format) {
    try {
      // Writes format as the trusted holder's subject DN.
      engine.getTrustedCertificate().setSubjectDn(format);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedSerial() {
    // Returns getIssuer of the trusted holder.
    return engine.getTrustedCertificate().getIssuer();
  }

  public boolean isTrustedFlagged() {
    // Reports the trusted holder's isExportable result.
    return engine.getTrustedCertificate().isExportable();
  }

  public String getTrustedName() {
    // Returns the trusted holder's friendly name.
    return engine.getTrustedCertificate().getFriendlyName();
  }

  public String getTrustedLocation() {
    // Returns the trusted holder's thumbprint.
    return engine.getTrustedCertificate().getThumbprint();
  }

  public String getTrustedMode() {
    // Returns the trusted holder's provider name.
    return engine.getTrustedCertificate().getProviderName();
  }

  public void setTrustedMode(String newProviderName) {
    try {
      // Writes the provider name, which getTrustedMode reads back.
      engine.getTrustedCertificate().setProviderName(newProviderName);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getTrustedCount() {
    // Returns the trusted holder's key strength.
    return engine.getTrustedCertificate().getKeyStrength();
  }

  public String getTrustedLabel() {
    // Returns the trusted holder's getEncoding value.
    return engine.getTrustedCertificate().getEncoding();
  }

  public String getTrustedOwner() {
    // Returns the trusted holder's getCharset value.
    return engine.getTrustedCertificate().getCharset();
  }

  public byte[] getTrustedRaw() {
    // Returns the trusted holder's store bytes without a clone.
    return engine.getTrustedCertificate().getStore();
  }

  public void setTrustedRaw(byte[] encodedCertificate) {
    try {
    
    // Clones a non-null array before setStore; null passes through.
    engine.getTrustedCertificate().setStore(
      encodedCertificate != null
      ? encodedCertificate.clone()
      : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void setTrustedRawRange(
    byte[] encodedCertificate, 
    int startIndex, 
    int endIndex) {
    try {
      // Store bytes from a TextCodec.copySlice between the two bounds.
      engine.getTrustedCertificate().setStore(
        TextCodec.copySlice(encodedCertificate, startIndex, endIndex));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setTrustedRawText(String certText) {
    try {
      // Platform default charset, written through setStore rather than setBytes.
      engine.getTrustedCertificate().setStore(certText.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedKind() {
    // Returns the trusted holder's authority.
    return engine.getTrustedCertificate().getAuthority();
  }

  public void setTrustedKind(String newValue) {
    try {
      // Writes newValue as the trusted holder's authority.
      engine.getTrustedCertificate().setAuthority(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getTrustedStatus() {
    // Raw store type code of the trusted holder; getTrustedStatusName turns it into a name.
    return engine.getTrustedCertificate().getStoreType();
  }

  public void setTrustedStatus(int encoding) {
    try {
      // Passes encoding to setStoreType as a store type code, with no range check here.
      engine.getTrustedCertificate().setStoreType(encoding);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  /**
   * Returns the trusted certificate's store type code as its name.
   *
   * @return String
   */
  public String getTrustedStatusName() {
    // Uses the same code table as getStoreType, applied to the trusted holder, so the two tables
    // must be changed together.
    String retStr;

    try {
      int enumValue = getTrustedStatus();
      // For example, a trusted holder with code 21 yields BCFKSFILE, and code 100 falls to the
      // default branch.
      switch (enumValue) {
        case 0:
          retStr = "USER";
          break;
        case 1:
          retStr = "MACHINE";
          break;
        case 2:
          retStr = "PFXFILE";
          break;
        case 3:
          retStr = "PFXBLOB";
          break;
        case 4:
          retStr = "JKSFILE";
          break;
        case 5:
          retStr = "JKSBLOB";
          break;
        case 6:
          retStr = "PEMKEY_FILE";
          break;
        case 7:
          retStr = "PEMKEY_BLOB";
          break;
        case 8:
          retStr = "PUBLIC_KEY_FILE";
          break;
        case 9:
          retStr = "PUBLIC_KEY_BLOB";
          break;
        case 10:
          retStr = "SSHPUBLIC_KEY_BLOB";
          break;
        case 11:
          retStr = "P7BFILE";
          break;
        case 12:
          retStr = "P7BBLOB";
          break;
        case 13:
          retStr = "SSHPUBLIC_KEY_FILE";
          break;
        case 14:
          retStr = "PPKFILE";
          break;
        case 15:
          retStr = "PPKBLOB";
          break;
        case 16:
          retStr = "XMLFILE";
          break;
        case 17:
          retStr = "XMLBLOB";
          break;
        case 18:
          retStr = "JWKFILE";
          break;
        case 19:
          retStr = "JWKBLOB";
          break;
        case 20:
          retStr = "SECURITY_KEY";
          break;
        case 21:
          retStr = "BCFKSFILE";
          break;
        case 22:
          retStr = "BCFKSBLOB";
          break;
        case 99:
          retStr = "AUTO";
          break;
        default:
          // Any code outside the table leaves the method as WrappedDriverException.
          throw new SqlException(
            "The Enum value '" + enumValue + "' is invalid.");
      }
    } catch (SqlException x) {
      throw new WrappedDriverException(x);
    }
    return retStr;
  }

  /**
   * Sets the trusted certificate's store type code from its name, ignoring case.
   *
   * @param eString
   */
  public void setTrustedStatusName(String eString) {
    int enumValue;
    try {
      if (eString == null) {
        // A null name is rejected before equalsIgnoreCase could be called on it.
        throw new SqlException("The Enum string value can't be null.");
      }
      // Case-insensitive match against the same names as setStoreType; for example xmlblob gives
      // 17.
      if (eString.equalsIgnoreCase("USER")) {
        enumValue = 0;
      } else if (eString.equalsIgnoreCase("MACHINE")) {
        enumValue = 1;
      } else if (eString.equalsIgnoreCase("PFXFILE")) {
        enumValue = 2;
      } else if (eString.equalsIgnoreCase("PFXBLOB")) {
        enumValue = 3;
      } else if (eString.equalsIgnoreCase("JKSFILE")) {
        enumValue = 4;
      } else if (eString.equalsIgnoreCase("JKSBLOB")) {
        enumValue = 5;
      } else if (eString.equalsIgnoreCase("PEMKEY_FILE")) {
        enumValue = 6;
      } else if (eString.equalsIgnoreCase("PEMKEY_BLOB")) {
        enumValue = 7;
      } else if (eString.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        enumValue = 8;
      } else if (eString.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        enumValue = 9;
      } else if (eString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        enumValue = 10;
      } else if (eString.equalsIgnoreCase("P7BFILE")) {
        enumValue = 11;
      } else if (eString.equalsIgnoreCase("P7BBLOB")) {
        enumValue = 12;
      } else if (eString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        enumValue = 13;
      } else if (eString.equalsIgnoreCase("PPKFILE")) {
        enumValue = 14;
      } else if (eString.equalsIgnoreCase("PPKBLOB")) {
        enumValue = 15;
      } else if (eString.equalsIgnoreCase("XMLFILE")) {
        enumValue = 16;
      } else if (eString.equalsIgnoreCase("XMLBLOB")) {
        enumValue = 17;
      } else if (eString.equalsIgnoreCase("JWKFILE")) {
        enumValue = 18;
      } else if (eString.equalsIgnoreCase("JWKBLOB")) {
        enumValue = 19;
      } else if (eString.equalsIgnoreCase("SECURITY_KEY")) {
        enumValue = 20;
      } else if (eString.equalsIgnoreCase("BCFKSFILE")) {
        enumValue = 21;
      } else if (eString.equalsIgnoreCase("BCFKSBLOB")) {
        enumValue = 22;
      } else if (eString.equalsIgnoreCase("AUTO")) {
        enumValue = 99;
      } else {
        throw new SqlException(
          "The Enum string value '" + eString + "' is invalid.");
      }
      // setTrustedStatus wraps its own SqlException, so the catch below only sees the null and
      // unknown-name cases thrown above.
      setTrustedStatus(enumValue);
    } catch (SqlException x) {
      throw new WrappedDriverException(x);
    }
  }
        
  public String getTrustedNote() {
    // Returns getSerial of the trusted holder.
    return engine.getTrustedCertificate().getSerial();
  }

  public void setTrustedNote(String note) {
    try {
      // Writes note as the trusted holder's serial.
      engine.getTrustedCertificate().setSerial(note);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedDetail() {
    // Returns the trusted holder's usage text.
    return engine.getTrustedCertificate().getUsageText();
  }

  public String getTrustedExtra() {
    // Returns the trusted holder's signer.
    return engine.getTrustedCertificate().getSigner();
  }

  public String getTrustedTag() {
    // Returns the trusted holder's issuer text.
    return engine.getTrustedCertificate().getIssuerText();
  }

  public String getTrustedOrigin() {
    // Returns the trusted holder's subject text.
    return engine.getTrustedCertificate().getSubjectText();
  }

  public String getTrustedChecksum() {
    // Returns the trusted holder's serial text.
    return engine.getTrustedCertificate().getSerialText();
  }

  public void setTrustedChecksum(String newValue) {
    try {
      // Writes newValue through setSerialText.
      engine.getTrustedCertificate().setSerialText(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getTrustedWeight() {
    // Returns the trusted holder's key length.
    return engine.getTrustedCertificate().getKeyLength();
  }

  public void setTrustedWeight(int newValue) {
    try {
      // Passes newValue to setKeyLength without a range check.
      engine.getTrustedCertificate().setKeyLength(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedRank() {
    // Returns the trusted holder's format string.
    return engine.getTrustedCertificate().getFormat();
  }

  //////////////////////////////////////////////////////
  // Trusted certificate list
  //////////////////////////////////////////////////////
  public void removeTrustedAt(int index) {
    // index must lie between 0 and getTrustedListSize() minus one. The list methods have no try
    // block, so only unchecked exceptions can leave them.
    engine.getCertificates().removeElementAt(index);
  }
        
  public void clearTrustedList() {
    // Empties the list; the single trusted certificate is held through setTrustedCertificate and
    // is not touched here.
    engine.getCertificates().clear();
  }
        
  public void addTrustedListNew() {
    // Adds a holder from the no-argument constructor; like every list adder, it calls add directly
    // with no SqlException handling.
    engine.getCertificates().add(new CertificateHolder());
  }
        
  public void addTrustedListText(String certText) {
    // Adds a holder built from certText.
    engine.getCertificates().add(new CertificateHolder(certText));    
  }

  public void addTrustedListBytes(byte[] certBytes) {
    // Clones a non-null array before building the holder.
    engine.getCertificates().add(
      new CertificateHolder(
        certBytes != null ? certBytes.clone() : null));    
  }

  public void addTrustedListFields(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    String subjectDn) {
    // Four-argument form with strings in positions two to four.
    engine.getCertificates().add(new CertificateHolder(
      keyStrength,
      keyAlgorithm,
      signatureAlgorithm,
      subjectDn));    
  }
    
  public void addTrustedListFieldsFull(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    String subjectDn,
    String issuerDn) {
    engine.getCertificates().add(new CertificateHolder(
      keyStrength,
      keyAlgorithm,
      signatureAlgorithm,
      subjectDn,
      issuerDn));    
  }
    
  public void addTrustedListFieldsBytes(
    int keyStrength,
    String keyAlgorithm,
    String signatureAlgorithm,
    byte[] x509Parameters) {
    // Array last and cloned when non-null.
    engine.getCertificates().add(new CertificateHolder(
      keyStrength,
      keyAlgorithm,
      signatureAlgorithm,
      x509Parameters != null ? x509Parameters.clone() : null));   
  }

  public void addTrustedListBytesFields(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    String signatureAlgorithm) {
    // Array second, cloned when non-null.
    engine.getCertificates().add(new CertificateHolder(
      keyStrength,
      x509Parameters != null ? x509Parameters.clone() : null,
      keyAlgorithm,
      signatureAlgorithm));
  }

  public void addTrustedListBytesFieldsFull(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    String signatureAlgorithm,
    String certIssuer) {
    engine.getCertificates().add(new CertificateHolder(
      keyStrength,
      x509Parameters != null ? x509Parameters.clone() : null,
      keyAlgorithm,
      signatureAlgorithm,
      certIssuer));
  }

  public void addTrustedListBytesPair(
    int keyStrength,
    byte[] x509Parameters,
    String keyAlgorithm,
    byte[] issuer) {
    // Both arrays cloned independently.
    engine.getCertificates().add(new CertificateHolder(
      keyStrength,
      x509Parameters != null ? x509Parameters.clone() : null,
      keyAlgorithm,
      issuer != null ? issuer.clone() : null));
  }
        
  public int getTrustedListSize() {
    // Upper bound for every listIndex argument below: valid indices run from 0 to this size minus
    // one.
    return engine.getCertificates().size();
  }
        
  public String getTrustedListText(int index) {
    // The index must lie within the list, and the element must be a CertificateHolder, or the cast
    // fails.
    return ((CertificateHolder) engine.getCertificates().elementAt(index)).getText();
  }
        
  public byte[] getTrustedListBytes(int listIndex) {
    // Returns the element's bytes undecoded; getTrustedListString decodes the same bytes.
    return ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).getBytes();
  }
        
  /**
   * Decodes the certificate bytes with the engine's charset, or with the
   * platform default when the charset is empty.
   *
   * @param listIndex
   * @return String
   */
  public String getTrustedListString(int listIndex) {
    // Read outside the try, so an exception from getEncoding is not rewrapped here.
    String charsetName = engine.getEncoding();
    try {
      byte[] buff
        = ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).getBytes();
      // With a named charset such as UTF-8 the String(byte[], String) constructor decodes by that
      // name, and an unknown name throws UnsupportedEncodingException.
      return !"".equals(charsetName) ? new String(buff, charsetName) : new String(buff);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    } catch (UnsupportedEncodingException xx) {
      // The encoding failure becomes a SqlException carrying the charset name and the original
      // message, then gets wrapped like every other failure, so callers see one exception type.
      throw new WrappedDriverException(
        new SqlException(
          "Cannot get TrustedCerts_Encoded as String using charset '"
            + charsetName + "'. " + xx.getMessage()));
    }
  }

  public void setTrustedListBytes(int listIndex, byte[] certBytes) {
    // Clones a non-null array before storing it in the holder at listIndex.
    try {
      ((CertificateHolder) engine.getCertificates().
        elementAt(listIndex)).setBytes(
          certBytes != null ? certBytes.clone() : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setTrustedListBytesRange(
    int listIndex, 
    byte[] certBytes, 
    int startIndex, 
    int endIndex) {
    // Slice from TextCodec.copySlice stored in the holder at listIndex.
    try {
      ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).
        setBytes(TextCodec.copySlice(certBytes, startIndex, endIndex));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setTrustedListText(int listIndex, String certText) {
    // Platform default charset; a null certText throws NullPointerException outside the catch.
    try {
      ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).
        setBytes(certText.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedListSubject(int listIndex) {
    // Returns getKeyText of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getKeyText();
  }
        
  public String getTrustedListIssuer(int listIndex) {
    // Returns getPassword of the holder at listIndex, the value setTrustedListSubject writes.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getPassword();
  }

  public void setTrustedListSubject(int listIndex, String newSubject) {
    // Writes newSubject through setPassword on the holder at listIndex.
    try {
      ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).
        setPassword(newSubject);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedListAlias(int listIndex) {
    // Returns the alias of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getAlias();
  }
        
  public String getTrustedListPath(int listIndex) {
    // Returns the store path of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getStorePath();
  }

  public String getTrustedListFormat(int listIndex) {
    // Returns the subject DN of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getSubjectDn();
  }

  public void setTrustedListFormat(int listIndex, String format) {
    // Writes format as the subject DN of the holder at listIndex.
    try {
      ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).
        setSubjectDn(format);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedListSerial(int listIndex) {
    // Returns getIssuer of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getIssuer();
  }

  public boolean isTrustedListFlagged(int listIndex) {
    // Reports isExportable of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).isExportable();
  }
        
  public String getTrustedListName(int listIndex) {
    // Returns the friendly name of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getFriendlyName();
  }

  public String getTrustedListLocation(int listIndex) {
    // Returns the thumbprint of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getThumbprint();
  }

  public String getTrustedListMode(int listIndex) {
    // Returns the provider name of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getProviderName();
  }

  public void setTrustedListMode(int listIndex, String newProviderName) {
    // Writes the provider name of the holder at listIndex.
    try {
      ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).
        setProviderName(newProviderName);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getTrustedListCount(int listIndex) {
    // Returns the key strength of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getKeyStrength();
  }

  public String getTrustedListLabel(int listIndex) {
    // Returns getEncoding of the holder at listIndex, not the engine-wide encoding used by the
    // decoding getters.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getEncoding();
  }

  public String getTrustedListOwner(int listIndex) {
    // Returns getCharset of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getCharset();
  }
        
  public byte[] getTrustedListRaw(int listIndex) {
    // Returns the store bytes undecoded; getTrustedListStoreString decodes them.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getStore();    
  }
        
  /**
   * Decodes the store bytes with the engine's charset, or with the
   * platform default when the charset is empty.
   *
   * @param listIndex
   * @return String
   */
  public String getTrustedListStoreString(int listIndex) {
    // Same decoding as getTrustedListString, applied to getStore instead of getBytes, with the
    // engine's encoding read outside the try.
    String charsetName = engine.getEncoding();
    try {
      byte[] buff
        = ((CertificateHolder) engine.getCertificates().elementAt(listIndex)).getStore();
      return !"".equals(charsetName) ? new String(buff, charsetName) : new String(buff);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    } catch (UnsupportedEncodingException xx) {
      throw new WrappedDriverException(
        new SqlException(
          "Cannot get TrustedCerts_Store as String using charset '"
            + charsetName + "'. " + xx.getMessage()));
    }
  }

  public void setTrustedListRaw(int listIndex, byte[] encodedCertificate) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setStore(
          encodedCertificate != null
            ? encodedCertificate.clone() : null);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setTrustedListRawRange(
    int listIndex, 
    byte[] encodedCertificate, 
    int startIndex, 
    int endIndex) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).
          setStore(TextCodec.copySlice(encodedCertificate, startIndex, endIndex));
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public void setTrustedListRawText(int listIndex, String certText) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setStore(certText.getBytes());
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedListKind(int listIndex) {
    // Returns the authority of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getAuthority();
  }

  public void setTrustedListKind(int listIndex, String newAuthority) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setAuthority(newAuthority);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public int getTrustedListStatus(int listIndex) {
    // Returns the raw store type code of the holder at listIndex; no name mapping is offered for
    // list elements.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getStoreType();
  }

  public void setTrustedListStatus(int listIndex, int newEncoding) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setStoreType(newEncoding);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedListNote(int listIndex) {
    // Returns getSerial of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getSerial();
  }

  public void setTrustedListNote(int listIndex, String newIssuer) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setSerial(newIssuer);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String getTrustedListDetail(int listIndex) {
    // Returns the usage text of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getUsageText();
  }

  public String getTrustedListExtra(int listIndex) {
    // Returns the signer of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getSigner();
  }

  public String getTrustedListTag(int listIndex) {
    // Returns the issuer text of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getIssuerText();
  }

  public String getTrustedListOrigin(int listIndex) {
    // Returns the subject text of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getSubjectText();
  }

  public String getTrustedListChecksum(int listIndex) {
    // Returns the serial text of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getSerialText();
  }

  public void setTrustedListChecksum(int listIndex, String thumbprint) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setSerialText(thumbprint);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public int getTrustedListWeight(int listIndex) {
    // Returns the key length of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getKeyLength();
  }

  public void setTrustedListWeight(int listIndex, int newValue) {
    try {
      ((CertificateHolder)
        engine.getCertificates().elementAt(listIndex)).setKeyLength(newValue);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
        
  public String getTrustedListRank(int listIndex) {
    // Returns the format string of the holder at listIndex.
    return ((CertificateHolder)
      engine.getCertificates().elementAt(listIndex)).getFormat();
  }

  ///////////////////////////////
  // Store operations
  ///////////////////////////////
  public boolean isStoreOpen() {
    // Reports engine.isActive, not the engine.isOpen value that isOpen returns.
    return engine.isActive();
  }

  public void setStoreOpen(boolean value) {
    try {
      // Passes value to the engine's setTransferMode.
      engine.setTransferMode(value);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setStorePassword(String password) {
    try {
      // Forwards password to engine.disconnect; nothing else runs here.
      engine.disconnect(password);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public String resolveStorePath(String path) {
    try {
      // Returns engine.resolvePath(path) unchanged, wrapping only a SqlException.
      return engine.resolvePath(path);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void setStoreAlias(String alias) {
    try {
      // The cast to Object selects the selectAlias overload that takes an Object.
      engine.selectAlias((Object) alias);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void closeStore() {
    try {
      // Delegates to the engine's closeStore.
      engine.closeStore();
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void openStore(
    String password,
    String uid,
    String keyOrDatabaseName,
    int kind) {
    try {
      // Forwards the four arguments in order to engine.sendEncryptedFile; kind is passed as an int
      // without checking.
      engine.sendEncryptedFile(
        password,
        uid,
        keyOrDatabaseName,
        kind);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void saveStore() {
    try {
      // Calls engine.loadTrustedCerts; nothing else runs here.
      engine.loadTrustedCerts();
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void deleteStoreEntry(String aliasName) {
    try {
      // Passes aliasName to the engine's removeEntry.
      engine.removeEntry(aliasName);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void renameStoreEntry(String oldAliasName) {
    try {
      // Passes oldAliasName to engine.endSession; no other step runs.
      engine.endSession(oldAliasName);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void reloadStore() {
    try {
      // Delegates to the engine's reloadStore.
      engine.reloadStore();
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }
    
  public void openStoreFull(
    String password,
    String uid,
    String fid,
    String sep,
    String remoteKeyOrPath,
    String remoteCharset,
    int kind,
    String ack,
    String localKeyOrPath,
    String localCharset) {
    try {
      // Ten arguments go to engine.setFileTransferInfo in the same order; their meaning and checks
      // belong to the engine.
      engine.setFileTransferInfo(
        password,
        uid,
        fid,
        sep,
        remoteKeyOrPath,
        remoteCharset,
        kind,
        ack,
        localKeyOrPath,
        localCharset);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void openStoreSimple(
    String password,
    String uid,
    String remoteKeyOrPath,
    String localKeyOrPath) {
    try {
      // Forwards the four arguments in order to engine.configureConnection.
      engine.configureConnection(
        password,
        uid,
        remoteKeyOrPath,
        localKeyOrPath);
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void flushStore() {
    try {
      // Delegates to the engine's flushStore.
      engine.flushStore();
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  public void disposeStore() {
    try {
      // Only this method checks engine for null before use.
      if (engine != null) {
        engine.dispose();
      }
    } catch (SqlException xx) {
      throw new WrappedDriverException(xx);
    }
  }

  ///////////////////////////////////
  // ProtocolCallbacks implementation, forwarded to the listener if set
  ///////////////////////////////////
  @Override
  public void handleColumnDefinitions(
    String xhLable,
    String xhDate,
    String xhTime,
    int xhCount,
    int[] xhSizes,
    boolean[] xhTypes,
    int[] xhFlags,
    String[] xhModes) {
    // Each callback below follows one pattern: if a listener is set, pass the arguments unchanged
    // and in order to one MessageWriter method, otherwise drop the event. Here the target is
    // writeTableRow, and the arrays go as the same references.
    if (listener != null) {
      listener.writeTableRow(
        xhLable,
        xhDate,
        xhTime,
        xhCount,
        xhSizes,
        xhTypes,
        xhFlags,
        xhModes);
    }
  }

  @Override
  public void handleRowMetadata(
    String xrName,
    String xrCodePage,
    String xrAlias,
    String xrCode,
    String xrADir,
    boolean[] xrPgD,
    String[] xrPgH,
    boolean[] xrTrnBin,
    int[] xrFMode,
    String[] xrDType) {
    // Forwards to writeTableDefinition with all ten arguments in order.
    if (listener != null) {
      listener.writeTableDefinition(
        xrName,
        xrCodePage,
        xrAlias,
        xrCode,
        xrADir,
        xrPgD,
        xrPgH,
        xrTrnBin,
        xrFMode,
        xrDType);
    }
  }

  @Override
  public void handleStatus(String requestId, String status, int count) {
    // Forwards to writeNamedInt.
    if (listener != null) {
      listener.writeNamedInt(requestId, status, count);
    }
  }

  @Override
  public void handleWarning(
    String requestId,
    int code,
    String exception) {
    // Forwards to writeTagged, with the int code in the middle position.
    if (listener != null) {
      listener.writeTagged(requestId, code, exception);
    }
  }

  @Override
  public void handleFlags(
    String errorCode,
    int exceptionCount,
    boolean[] isSelectArea) {
    // Forwards to writeFlags; the boolean array is the caller's reference.
    if (listener != null) {
      listener.writeFlags(errorCode, exceptionCount, isSelectArea);
    }
  }

  @Override
  public void handleNotice(
    String startTime,
    int startAck,
    String cookie) {
    // Forwards to writeRecord.
    if (listener != null) {
      listener.writeRecord(startTime, startAck, cookie);
    }
  }

  @Override
  public void handleIndexInfo(
    String pLevel,
    String pContentLevel,
    String port,
    String user,
    String id,
    String date,
    int pAck,
    String host,
    String[] files,
    String wind,
    int secs) {
    // Forwards to writeIndexDefinition; the files array is the caller's reference, so the listener
    // sees later changes the caller makes to it.
    if (listener != null) {
      listener.writeIndexDefinition(
        pLevel,
        pContentLevel,
        port,
        user,
        id,
        date,
        pAck,
        host,
        files,
        wind,
        secs);
    }
  }

  @Override
  public void handleTableInfo(
    String context,
    int level,
    String pl,
    String puser,
    String port,
    String host,
    String type,
    int xMask,
    String connId,
    long time,
    String cmdKey,
    boolean[] isSelectArea) {
    // Forwards to writeEventEntry, keeping time as a long.
    if (listener != null) {
      listener.writeEventEntry(
        context,
        level,
        pl,
        puser,
        port,
        host,
        type,
        xMask,
        connId,
        time,
        cmdKey,
        isSelectArea);
    }
  }

  @Override
  public void handleInfo(
    String cmdName,
    int ack,
    String id) {
    // Forwards to writeEntry.
    if (listener != null) {
      listener.writeEntry(cmdName, ack, id);
    }
  }

  @Override
  public void handleBinaryData(
    String sCmdName,
    int sAck,
    byte[] sData,
    int sCount,
    String strBuff) {
    // Forwards to writeBlock; sData is passed as the same array alongside sCount, with no copy or
    // bounds check here.
    if (listener != null) {
      listener.writeBlock(sCmdName, sAck, sData, sCount, strBuff);
    }
  }

  @Override
  public void handleMessage(String console) {
    // Forwards the console text to writeHeader.
    if (listener != null) {
      listener.writeHeader(console);
    }
  }
    
  @Override
  public void writeBlob(
    String metadata,
    byte[] p,
    String languageAndCulture,
    String assemblyCodebase,
    String assemblyName,
    boolean[] jmsDeliveryMode) {
    // Forwards to writeBinary with the byte and boolean arrays as given.
    if (listener != null) {
      listener.writeBinary(
        metadata,
        p,
        languageAndCulture,
        assemblyCodebase,
        assemblyName,
        jmsDeliveryMode);
    }
  }
    
  @Override
  public void writeMetaData(
    String name,
    String assemblyName,
    String pCodeValue,
    int[] pValues,
    String[] pIds,
    String[] pDescs,
    String[] pRequests) {
    // Forwards to writeMetadata with all four arrays as given.
    if (listener != null) {
      listener.writeMetadata(
        name,
        assemblyName,
        pCodeValue,
        pValues,
        pIds,
        pDescs,
        pRequests);
    }
  }
    
  @Override
  public void writeProperty(String in, String out) {
    // Forwards the two strings to writePair.
    if (listener != null) {
      listener.writePair(in, out);
    }
  }

  @Override
  public void handleEnumValues(
    String fileSetName,
    int argOffset,
    String[] argNames,
    String rowNamespace,
    String values,
    String columns,
    String type) {
    // Forwards to writeList.
    if (listener != null) {
      listener.writeList(
        fileSetName,
        argOffset,
        argNames,
        rowNamespace,
        values,
        columns,
        type);
    }
  }

  @Override
  public void handleBlob(
    String lineData,
    int lineIndex,
    String cmdDefStream,
    String providerEventPrefix,
    String transText,
    String targetTypeNamespace,
    String ackIdSet,
    long remoteId,
    byte[] blob) {
    // Forwards to writeRaw, keeping remoteId as a long and the blob as the same array.
    if (listener != null) {
      listener.writeRaw(
        lineData,
        lineIndex,
        cmdDefStream,
        providerEventPrefix,
        transText,
        targetTypeNamespace,
        ackIdSet,
        remoteId,
        blob);
    }
  }
}
