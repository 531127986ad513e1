/*
 * Exposes a KeyStoreCore through flat getters and setters. Entry properties are looked up by key
 * in the core's entry map, certificate properties are read and written through the core's current
 * certificate holder, and store-wide options such as mode, timeout and version go straight to the
 * core. Every setter and action that reaches the core turns an ApiException into a
 * ConnectionClosedException. Because these methods declare no checked exceptions, that exception
 * is unchecked. Plain getters call the core without this wrapping. The numeric certificate store
 * type and the version are also offered as names, using paired lookup tables that must stay in
 * step.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/** * Wraps a KeyStoreCore and forwards its events to an optional listener.
 */
public class KeyStoreBean implements ValueListener {
/**
 * getVersionName and setVersion(String) map these numbers to and from the names VERSION_1 and
 * VERSION_2.
 */
public final static int VERSION_1 = 1;

public final static int VERSION_2 = 2;
/**
 * Created once in the constructor and never replaced. Every method except setListener and the
 * event relays goes through it.
 */
private KeyStoreCore store = null;
/**
 * Receiver of the relayed events. It may be null, and then the relays drop them.
 */
private ValueSink2 listener = null;

/**
 * Events are dropped until setListener supplies a receiver.
 */
public KeyStoreBean() {
    this(null);
}

public KeyStoreBean(ValueSink2 nativeListener) {
    this(nativeListener, null);
}

/**
 * When keystore is null, the bean passes itself as the core's second argument as well as its
 * first, so the core gets this object in both roles.
 */
public KeyStoreBean(ValueSink2 nativeListener, Object keystore) {
    this.listener = nativeListener;
    // An ApiException raised in this block is caught and ignored rather than converted as the
    // setters do.
    try {
        this.store = new KeyStoreCore(this, keystore == null ? this : keystore);
        store.initializing = true;
        store.setActive(false);
        store.setMode(0);
        store.setOverwrite(false);
        store.setTimeout(0);
        store.setRecursive(false);
    } catch (ApiException exc) {
    }
    // initializing is cleared only after the defaults above, so it is true while they are applied.
    store.initializing = false;

}

public void setListener(ValueSink2 listener) {
    this.listener = listener;
}

/**
 * toArray returns a new array of the keys present now, so later additions or removals do not
 * change it.
 */
public Object[] getEntryKeys() {
    return store.getEntries().keySet().toArray();
}

/**
 * Tests the key directly against the entry map, which the accessors taking ks below do not do.
 */
public boolean hasEntry(String label) {
    return store.getEntries().containsKey(label);
}

public boolean isEntryEnabled(Object ks) {
    // For an unknown key, Map.get returns null and the next call throws NullPointerException. This
    // is the same for every accessor taking ks, and that exception is not turned into
    // ConnectionClosedException.
    KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.isEnabled();
}

/**
 * isUnsecure is passed to the entry's setEnabled unchanged.
 */
public void setEntryEnabled(Object ks, boolean isUnsecure) {
    try {
        KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setEnabled(isUnsecure);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getEntryName(Object ks) {
    KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getName();
}

public byte[] getEntryInputData(Object ks) {
    KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getInputData();
}

/**
 * The array is cloned, so later changes to pwdBytes leave the entry untouched. A null array is
 * passed as null.
 */
public void setEntryInputData(Object ks, byte[] pwdBytes) {
    try {
        KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setInputData(pwdBytes != null ? (byte[]) pwdBytes.clone() : null);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Takes the offset and length range through StringUtil.copySlice instead of cloning the whole
 * array.
 */
public void setEntryInputData(Object ks, byte[] pwdBytes, int offset, int length) {
    try {
        KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
        byte[] pwd = StringUtil.copySlice(pwdBytes, offset, length);
        kse.setInputData(pwd);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * getBytes uses the platform default charset, so non-ASCII text can give different bytes on
 * different machines. A null pwd throws NullPointerException.
 */
public void setEntryInputData(Object ks, String pwd) {
    try {
        KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setInputData(pwd.getBytes());
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getEntryInputFile(Object ks) {
    KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getInputFile();
}

public void setEntryInputFile(Object ks, String filePath) {
    try {
        KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setInputFile(filePath);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public InputStream getEntryInputStream(Object ks) {
    KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getInputStream();
}

/**
 * The stream object itself is stored; it is neither copied nor read here.
 */
public void setEntryInputStream(Object ks, InputStream blobStream) {
    try {
        KeyStoreEntry kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setInputStream(blobStream);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getEntryOutputText(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getOutputText();
}

public byte[] getEntryOutputData(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getOutputData();
}

public String getEntryOutputFile(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getOutputFile();
}

public void setEntryOutputFile(Object ks, String filePath) {
    KeyStoreEntry kse;
    try {
        kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setOutputFile(filePath);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public OutputStream getEntryOutputStream(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getOutputStream();
}

/**
 * As with setEntryInputStream, the caller's stream object itself is stored.
 */
public void setEntryOutputStream(Object ks, OutputStream blobStream) {
    KeyStoreEntry kse;
    try {
        kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setOutputStream(blobStream);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getEntryStatus(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getStatus();
}

public int getEntryStatusCode(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getStatusCode();
}

public int getEntryIndex(Object ks) {
    KeyStoreEntry kse;
    kse = (KeyStoreEntry) store.getEntries().get(ks);
    return kse.getIndex();
}

public void setEntryIndex(Object ks, int currentIndex) {
    KeyStoreEntry kse;
    try {
        kse = (KeyStoreEntry) store.getEntries().get(ks);
        kse.setIndex(currentIndex);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public int getMode() {
    return store.getMode();
}

public void setMode(int oldMode) {
    try {
        store.setMode(oldMode);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public boolean isOverwrite() {
    return store.isOverwrite();
}

public void setOverwrite(boolean unsafe) {
    try {
        store.setOverwrite(unsafe);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public boolean isStrict() {
    return store.isStrict();
}

public void setStrict(boolean checkCertificate) {
    try {
        store.setStrict(checkCertificate);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getLocation() {
    return store.getLocation();
}

/**
 * The core is called through a cast to BaseServer, and fipsMode is passed as the location. A
 * ClassCastException from that cast would not be converted.
 */
public void setLocation(String fipsMode) {
    try {
        ((BaseServer) this.store).setLocation(fipsMode);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public int getTimeout() {
    return store.getTimeout();
}

public void setTimeout(int httpExpectResponseTimeout) {
    try {
        store.setTimeout(httpExpectResponseTimeout);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public boolean isRecursive() {
    return store.isRecursive();
}

public void setRecursive(boolean isOverrideTLDList) {
    try {
        store.setRecursive(isOverrideTLDList);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Passes null, whereas setCertificate() with no arguments installs an empty holder.
 */
public void clearCertificate() {
    try {
        // The cast selects the CertificateHolder overload of setCertificate when passing null.
        store.setCertificate((CertificateHolder) null);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Replaces the current certificate with a newly constructed holder that has no arguments.
 */
public void setCertificate() {
    try {
        CertificateHolder km = new CertificateHolder();
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Each setCertificate overload builds a new CertificateHolder from its arguments and hands it to
 * the core. Any byte arrays are cloned first, so the caller may reuse them.
 */
public void setCertificate(String filePath) {
    try {
        CertificateHolder km = new CertificateHolder(filePath);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertificate(byte[] bytes) {
    try {
        CertificateHolder km = new CertificateHolder(bytes != null ? (byte[]) bytes.clone() : null);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertificate(int keyIndex, String filePath, String password, String alias) {
    try {
        CertificateHolder km = new CertificateHolder(keyIndex, filePath, password, alias);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertificate(
        int keyIndex, 
        String filePath, 
        String password, 
        String alias, 
        String keyPassword) {
    try {
        CertificateHolder km = new CertificateHolder(keyIndex, filePath, password, alias, keyPassword);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertificate(int keyIndex, String filePath, String password, byte[] bytes) {
    try {
        CertificateHolder km = new CertificateHolder(keyIndex, filePath, password, bytes != null ? (byte[]) bytes.clone() : null);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertificate(int keyIndex, byte[] bytes, String password, String alias) {
    try {
        CertificateHolder km = new CertificateHolder(keyIndex, bytes != null ? (byte[]) bytes.clone() : null, password, alias);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertificate(int keyIndex, byte[] bytes, String password, String alias, String keyPassword) {
    try {
        CertificateHolder km = new CertificateHolder(
                keyIndex, 
                bytes != null ? (byte[]) bytes.clone() : null, password, alias, 
                keyPassword);
        store.setCertificate(km);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Both arrays are cloned separately, and either one may be null.
 */
public void setCertificate(int keyIndex, byte[] bytes, String password, byte[] bytes2) {
    try {
        store.setCertificate(new CertificateHolder(keyIndex,
                bytes != null ? (byte[]) bytes.clone() : null, password,
                bytes2 != null ? (byte[]) bytes2.clone() : null));
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Each certificate getter reads through store.getCertificate() on every call, so it reports on
 * whatever holder the core returns at that moment.
 */
public String getCertEncoded() {
    return store.getCertificate().getEncoded();
}

public byte[] getCertEncodedBytes() {
    return store.getCertificate().getEncodedBytes();
}

/**
 * Sets the bytes on the holder returned by store.getCertificate() instead of building a new holder
 * as setCertificate does. The array is cloned first.
 */
public void setCertEncoded(byte[] cqsReqBytes) {
    try {
        store.getCertificate().setEncodedBytes(cqsReqBytes != null ? (byte[]) cqsReqBytes.clone() : null);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertEncoded(byte[] cqsReqBytes, int offset, int length) {
    try {
        byte[] cqsReq = StringUtil.copySlice(cqsReqBytes, offset, length);
        store.getCertificate().setEncodedBytes(cqsReq);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * The bytes come from getBytes with the platform default charset. A null string throws
 * NullPointerException.
 */
public void setCertEncoded(String cqsReq) {
    try {
        store.getCertificate().setEncodedBytes(cqsReq.getBytes());
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertExpirationDate() {
    return store.getCertificate().getExpirationDate();
}

public String getCertKeyPassword() {
    return store.getCertificate().getKeyPassword();
}

public void setCertKeyPassword(String priKeyPassword) {
    try {
        store.getCertificate().setKeyPassword(priKeyPassword);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertFingerprint() {
    return store.getCertificate().getFingerprint();
}

public String getCertIssuer() {
    return store.getCertificate().getIssuer();
}

public String getCertStorePassword() {
    return store.getCertificate().getStorePassword();
}

public void setCertStorePassword(String keyStorePassword) {
    try {
        store.getCertificate().setStorePassword(keyStorePassword);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertKeyAlgorithm() {
    return store.getCertificate().getKeyAlgorithm();
}

public boolean certHasPrivateKey() {
    return store.getCertificate().hasPrivateKey();
}

public String getCertKeyContainer() {
    return store.getCertificate().getKeyContainer();
}

public String getCertPublicKey() {
    return store.getCertificate().getPublicKey();
}

public String getCertPrivateKeyFormat() {
    return store.getCertificate().getPrivateKeyFormat();
}

public void setCertPrivateKeyFormat(String privKeyFormat) {
    try {
        store.getCertificate().setPrivateKeyFormat(privKeyFormat);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public int getCertKeyLength() {
    return store.getCertificate().getKeyLength();
}

public String getCertSerialNumber() {
    return store.getCertificate().getSerialNumber();
}

public String getCertSignatureAlgorithm() {
    return store.getCertificate().getSignatureAlgorithm();
}

public byte[] getCertStoreBytes() {
    return store.getCertificate().getStoreBytes();
}

/**
 * Changes the store bytes of the current holder, using a clone of cert or null.
 */
public void setCertStoreBytes(byte[] cert) {
    try {
        store.getCertificate().setStoreBytes(cert != null ? (byte[]) cert.clone() : null);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void setCertStoreBytes(byte[] cert, int offset, int length) {
    try {
        byte[] der = StringUtil.copySlice(cert, offset, length);
        store.getCertificate().setStoreBytes(der);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Encodes with the platform default charset, as setCertEncoded(String) does.
 */
public void setCertStoreBytes(String cert) {
    try {
        store.getCertificate().setStoreBytes(cert.getBytes());
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertPrivateKey() {
    return store.getCertificate().getPrivateKey();
}

public void setCertPrivateKey(String privKey) {
    try {
        store.getCertificate().setPrivateKey(privKey);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public int getCertStoreType() {
    return store.getCertificate().getStoreType();
}

/**
 * Converts the stored number to its name. This table must match setCertStoreType(String) so that
 * names round-trip: 4 gives JKSFILE, and JKSFILE sets 4.
 */
public String getCertStoreTypeName() {
    try {
        int value = getCertStoreType();
        switch(value)
        {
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
                // Numbers outside 0 to 22 that are not 99 land here. The ApiException built here
                // is caught just below, so a stored 23 surfaces as a ConnectionClosedException
                // wrapping "The Enum value '23' is invalid."
                throw new ApiException("The Enum value '" + value + "' is invalid.");
        }
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }
}

public void setCertStoreType(int keyType) {
    try {
        store.getCertificate().setStoreType(keyType);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Names match without regard to case, so pfxblob sets 3 and Auto sets 99. Each match calls
 * setCertStoreType(int), which converts its own ApiException.
 */
public void setCertStoreType(String keyType) {
    try {
        // A null name goes through the same ApiException-to-ConnectionClosedException path as an
        // unknown name, rather than failing with NullPointerException.
        if (keyType == null) throw new ApiException("The Enum string value can't be null.");
        if (keyType.equalsIgnoreCase("USER")) {setCertStoreType(0);
        } else if (keyType.equalsIgnoreCase("MACHINE")) {setCertStoreType(1);
        } else if (keyType.equalsIgnoreCase("PFXFILE")) {setCertStoreType(2);
        } else if (keyType.equalsIgnoreCase("PFXBLOB")) {setCertStoreType(3);
        } else if (keyType.equalsIgnoreCase("JKSFILE")) {setCertStoreType(4);
        } else if (keyType.equalsIgnoreCase("JKSBLOB")) {setCertStoreType(5);
        } else if (keyType.equalsIgnoreCase("PEMKEY_FILE")) {setCertStoreType(6);
        } else if (keyType.equalsIgnoreCase("PEMKEY_BLOB")) {setCertStoreType(7);
        } else if (keyType.equalsIgnoreCase("PUBLIC_KEY_FILE")) {setCertStoreType(8);
        } else if (keyType.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {setCertStoreType(9);
        } else if (keyType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {setCertStoreType(10);
        } else if (keyType.equalsIgnoreCase("P7BFILE")) {setCertStoreType(11);
        } else if (keyType.equalsIgnoreCase("P7BBLOB")) {setCertStoreType(12);
        } else if (keyType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {setCertStoreType(13);
        } else if (keyType.equalsIgnoreCase("PPKFILE")) {setCertStoreType(14);
        } else if (keyType.equalsIgnoreCase("PPKBLOB")) {setCertStoreType(15);
        } else if (keyType.equalsIgnoreCase("XMLFILE")) {setCertStoreType(16);
        } else if (keyType.equalsIgnoreCase("XMLBLOB")) {setCertStoreType(17);
        } else if (keyType.equalsIgnoreCase("JWKFILE")) {setCertStoreType(18);
        } else if (keyType.equalsIgnoreCase("JWKBLOB")) {setCertStoreType(19);
        } else if (keyType.equalsIgnoreCase("SECURITY_KEY")) {setCertStoreType(20);
        } else if (keyType.equalsIgnoreCase("BCFKSFILE")) {setCertStoreType(21);
        } else if (keyType.equalsIgnoreCase("BCFKSBLOB")) {setCertStoreType(22);
        } else if (keyType.equalsIgnoreCase("AUTO")) {setCertStoreType(99);
        } else throw new ApiException("The Enum string value '" + keyType + "' is invalid.");
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertKeyCipher() {
    return store.getCertificate().getKeyCipher();
}

public void setCertKeyCipher(String privKeyCipher) {
    try {
        store.getCertificate().setKeyCipher(privKeyCipher);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertStore() {
    return store.getCertificate().getStore();
}

public String getCertAlternativeNames() {
    return store.getCertificate().getAlternativeNames();
}

public String getCertThumbprintSha1() {
    return store.getCertificate().getThumbprintSha1();
}

public String getCertThumbprintSha256() {
    return store.getCertificate().getThumbprintSha256();
}

public String getCertSubject() {
    return store.getCertificate().getSubject();
}

public void setCertSubject(String epvsubject) {
    try {
        store.getCertificate().setSubject(epvsubject);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public int getCertValidityDays() {
    return store.getCertificate().getValidityDays();
}

public void setCertValidityDays(int days) {
    try {
        store.getCertificate().setValidityDays(days);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public String getCertUsage() {
    return store.getCertificate().getUsage();
}

public boolean isBatchMode() {
    return store.isBatchMode();
}

public void setBatchMode(boolean sqBatch) {
    try {
        store.setBatchMode(sqBatch);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public int getVersion() {
    return store.getVersion();
}

/**
 * 1 and 2 give the names of VERSION_1 and VERSION_2. Any other stored value, for example 0, ends
 * in ConnectionClosedException.
 */
public String getVersionName() {
    try {
        int protocolVersion;
        protocolVersion = getVersion();
        switch(protocolVersion)
        {
            case 1:
                return "VERSION_1";
            case 2:
                return "VERSION_2";
            default:
                throw new ApiException("The Enum value '" + protocolVersion + "' is invalid.");
        }
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }
}

public void setVersion(int protocolVersion) {
    try {
        store.setVersion(protocolVersion);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Accepts either name in any case, so version_2 sets 2. Null and any other string end in
 * ConnectionClosedException.
 */
public void setVersion(String protocolVersion) {
    try {
        if (protocolVersion == null) throw new ApiException("The Enum string value can't be null.");
        if (protocolVersion.equalsIgnoreCase("VERSION_1")) {setVersion(1);
        } else if (protocolVersion.equalsIgnoreCase("VERSION_2")) {setVersion(2);
        } else throw new ApiException("The Enum string value '" + protocolVersion + "' is invalid.");
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Returns the core's answer for name. An ApiException is converted as in the setters.
 */
public String config(String name) {
    try {
        return store.config(name);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void addEntry(String label) {
    try {
        // The cast to Object decides which addEntry overload of the core is called.
        store.addEntry((Object) label);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void clearEntries() {
    try {
        store.clearEntries();
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void removeEntry(String keyIndexOrLabel) {
    try {
        store.removeEntry(keyIndexOrLabel);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void processEntries() {
    try {
        store.processEntries();
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void processEntry(String labelOrIndex) {
    try {
        store.processEntry(labelOrIndex);
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

public void interrupt() {
    try {
        store.interrupt();
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Checks store for null first, unlike every other method that uses it.
 */
public void reset() {
    try {
        if (this.store != null) store.reset();
    } catch (ApiException exc) {
        throw new ConnectionClosedException(exc);
    }

}

/**
 * Each relay from here on reads the listener field at call time. It forwards its arguments
 * unchanged when a listener is set and does nothing otherwise, so a listener set later receives
 * all events after that.
 */
@Override
public void onStateChanged(String name, boolean val) {
    if (this.listener != null) this.listener.onStateChanged(name, val);

}

@Override
public void onConfirm(String name, boolean[] val) {
    // val is the caller's own array, so values the listener writes into it are seen by the caller
    // that supplied it.
    if (this.listener != null) this.listener.onConfirm(name, val);

}

@Override
public void onError(String name, int code, String text) {
    if (this.listener != null) this.listener.onError(name, code, text);

}

@Override
public void onIndexedConfirm(String name, int index, boolean[] accept) {
    // accept is shared with the caller in the same way, so the listener's writes to it reach the
    // caller.
    if (this.listener != null) this.listener.onIndexedConfirm(name, index, accept);

}

@Override
public void onWarning(String name, int code, String text) {
    if (this.listener != null) this.listener.onWarning(name, code, text);

}

@Override
public void onNotify(String certData) {
    if (this.listener != null) this.listener.onNotify(certData);

}

@Override
public void onStatus(String name, int code, String text) {
    if (this.listener != null) this.listener.onStatus(name, code, text);

}

@Override
public void onLog(String name, int level, String message, String type) {
    if (this.listener != null) this.listener.onLog(name, level, message, type);

}

@Override
public void onCertificateCheck(String name, byte[] cid, String subjectDN, String serialNumber, String issuerCD, boolean[] flagList) {
    // cid and flagList go through as the same arrays, so the listener's writes to flagList are
    // visible to the caller.
    if (this.listener != null) this.listener.onCertificateCheck(name, cid, subjectDN, serialNumber, issuerCD, flagList);

}

@Override
public void onPrompt(String field1, String field2, String field3, int[] field4, String[] field5, String[] field6, String[] field7) {
    // field4 to field7 are the caller's arrays, so the listener can hand back values by writing
    // into them.
    if (this.listener != null) this.listener.onPrompt(field1, field2, field3, field4, field5, field6, field7);

}

@Override
public void onMessage(String name, String value) {
    if (this.listener != null) this.listener.onMessage(name, value);

}

@Override
public void onComplete(String name) {
    if (this.listener != null) this.listener.onComplete(name);

}

@Override
public void onProgress(String name, long currentSize, byte[] data) {
    // data is forwarded without a copy.
    if (this.listener != null) this.listener.onProgress(name, currentSize, data);

}
}
