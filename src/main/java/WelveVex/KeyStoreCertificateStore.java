/*
 * Wraps a Java KeyStore that is opened from a file path or from in-memory bytes, and answers
 * certificate lookups, key retrieval, listing and export over it; in nearly every method, store
 * types 6 and above are handed to the base class. For types below 6, storeEntry must run first: it
 * clears prior state, loads the store, and records the type, data and password that save and
 * getIndexes later reuse. Lookups cache the matched certificate in a field, so getCount,
 * getPublicKey and getCertificate report whatever the latest lookup or addCertificate set, until
 * flush clears it. Edits made through setKeyEntry or removeEntry are written back by save only for
 * the in-memory types.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class KeyStoreCertificateStore extends CertificateStoreBase implements CertificateStore {
    /**
     * Null until storeEntry loads a store of type 2 to 5, and set back to null by flush; most
     * lookups for types below 6 use it directly.
     */
    private KeyStore keyStore = null;
    /**
     * Holds the last certificate found by a lookup or set by addCertificate; getCount,
     * getPublicKey and the no-store branch of findCertificate read it.
     */
    private X509Certificate certificate = null;
    protected String alias3 = "";
    /**
     * Password for private key entries, kept apart from the store password that storeEntry records
     * in the inherited password field.
     */
    private String keyPassword = "";
    /**
     * For memory types this holds the decoded store bytes, replaced by save after each edit; for
     * file types it holds the path bytes given to storeEntry.
     */
    private byte[] storeData = CryptoConstants.EMPTY_BYTES;
    private Vector entries = new Vector();

    @Override
    public void setAutoFlush(boolean autoFlush) {
        // Turning auto flush on first drops the opened store and the cached certificate, so later
        // calls need storeEntry to reopen the store.
        if (autoFlush) {
            flush();
        }
        super.setAutoFlush(autoFlush);
    }


    public void setPassword(String password) {
        this.keyPassword = password;
    }


    //Parses the certificate from the stored bytes on first access.
    @Override
    public X509Certificate getCertificate() {
        // Parsed from the bytes that lookupBytes copies; the result stays cached until flush or
        // another lookup replaces it.
        if (this.certificate == null && this.certificateBytes != null && this.certificateBytes.length > 0) {
            this.certificate = CertificateUtil.parseCertificate(this.certificateBytes);
        }
        return this.certificate;
    }

    @Override
    public void addCertificate(X509Certificate cert) {
        certificate = cert;
    }

    @Override
    public int getCount() {
        // Store types 6 and above keep their own entries in the base class.
        if (this.storeType >= 6) {
            return super.getCount();
        }
        //Size is base on whether certificate is initialized.
        if (this.certificate != null) return 1;
        return 0;
    }

    //Find certificates within the store.
    @Override
    public CertificateHolder[] getIndexes(String category) {
        if (this.storeType >= 6) {
            return super.getIndexes(category);
        }
        // Each X509 certificate in the chain for category becomes a CertificateInfo opened against
        // the same store type, data and password and selected by its subject name; entries that
        // are not X509 are skipped.
        Vector arr = new Vector();
        Certificate[] certificates = getCertificateChain(category);
        for (int i = 0; i < certificates.length; i++) {
            if (certificates[i] instanceof X509Certificate) {
                try {
                    arr.add(new CertificateInfo(
                            this.storeType,
                            this.storeData,
                            this.password,
                            ((X509Certificate) certificates[i]).getSubjectDN().getName()
                    ));
                }
                catch (ApiException e) {
                    //When the certificate cannot be found by subject, fall back to its encoded form
                    if (e.getErrorCode() == 272) {
                        // Code 272 is also what findCertificate throws when nothing matches; any
                        // other failure is rethrown unchanged.
                        try {
                            arr.add(new CertificateInfo(((X509Certificate) certificates[i]).getEncoded()));
                        }
                        catch (Exception ex) {
                            throw new ApiException(ex);
                        }
                    }
                    else {
                        throw e;
                    }
                }
            }
        }
        return (CertificateInfo[]) arr.toArray(new CertificateInfo[0]);
    }

    @Override
    public void storeEntry(int certStoreType, byte[] certStore, String certPassword) {
        if (certStoreType >= 6) {
            super.storeEntry(certStoreType, certStore, certPassword);
            return;
        }
        // Flushing before the type checks means a failed open leaves no stale store or certificate
        // behind.
        flush();
        // Types 0 and 1 are not supported here; types 2 and 4 name a file, and types 3 and 5 carry
        // the store bytes.
        if (certStoreType < 2) {
            final String msg = "Functionality not available: cannot open certificate store type \"" + certStoreType + "\" in Java.";
            throw new ApiException(702, msg);
        }
        InputStream stream = null;
        switch (certStoreType) {
            // Types 2 and 4 treat certStore as a file path; a path that cannot be opened is
            // reported as error 271.
            case 2:
            case 4:
                //Open file stream
                try {
                    stream = new FileInputStream(StringUtil.bytesToStringTrimNul(certStore));
                }
                catch (Exception e) {
                    throw new ApiException(271, "Cannot open certificate store: " + ApiException.getMessageText(e));
                }
                break;
            case 3:
            case 5:
                //Open memory stream
                if (StringUtil.isPrintableAscii(certStore)) {
                    certStore = StringUtil.decodeBase64Bytes(certStore);
                }
                stream = new ByteArrayInputStream(certStore);
                break;
        }
        try {
            // CertificateUtil.openKeyStore picks the KeyStore implementation from the type and the
            // inherited provider.
            keyStore = CertificateUtil.openKeyStore(certStoreType, this.provider);
            char[] pass = null;
            // A null or empty password becomes a null char array for load, which this method lets
            // through only for types 4 and 5.
            if (certPassword != null && certPassword.length() > 0) {
                pass = certPassword.toCharArray();
            }
            else {
                //Store types 2 and 3 cannot be opened without a password.
                if (certStoreType == 2 ||
                        certStoreType == 3) {
                    final String msg = "Cannot open PFX files using empty passwords: " +
                            "this functionality is unavailable when using JDK-provided keystores.";
                    throw new ApiException(271, msg);
                }
            }
            //Decode the certificate store
            keyStore.load(stream, pass);
        }
        catch (Exception e) {
            // Every load failure, including a wrong password or the 271 raised just above, is
            // rewrapped as 271 with the cause's message.
            throw new ApiException(271, "Cannot open certificate store: " + ApiException.getMessageText(e));
        }
        finally {
            try {
                // Errors while closing are ignored, since by then the store has either loaded or
                // already failed.
                if (stream != null) stream.close();
            }
            catch (IOException e) {
            }
        }
        // Type, data and password are recorded only after a successful load, so save and
        // getIndexes reuse exactly what opened the store.
        this.storeType = certStoreType;
        this.storeData = certStore;
        this.password = certPassword;
        this.provider = this.provider;
    }

    //Retrieves certificate associated with category.
    @Override
    public InterchangeHeader lookupBytes(String category, byte[] cert) {
        // Alias and certificate bytes are set before delegating, so the base class and
        // getCertificate both see the same request.
        this.alias = category;
        this.certificateBytes = StringUtil.copyOf(cert);
        if (this.storeType >= 6) {
            return super.lookupBytes(category, cert);
        }
        // With an empty issuer and serial, findCertificate matches by the alias as subject text or
        // by the given encoded bytes; toCertificateInfo also caches the match.
        return toCertificateInfo(findCertificate("", "", this.alias, cert));
    }

    @Override
    public InterchangeHeader lookupText(String issuer, String serial) {
        if (this.storeType >= 6) {
            return super.lookupText(issuer, serial);
        }
        // Issuer and serial are matched as a pair, and serial must be lowercase hex as produced by
        // BigInteger.toString(16).
        return toCertificateInfo(findCertificate(issuer, serial, "", null));
    }


    /**
     * Returns the first key or certificate entry that matches: issuer plus serial is checked first
     * when both are given, otherwise subject, and every entry is then also compared by its encoded
     * bytes. Without an opened store only the cached certificate can match, by exact subject and
     * with every other criterion empty. With a store, having nothing usable to match returns null,
     * while a search that finds nothing throws 272. For example, serial 255 must be passed as
     * "ff".
     */
    public X509Certificate findCertificate(String issuer, String serial, String subject, byte[] cert) {
        if (keyStore == null) {
            if (this.certificate != null) {
                if (this.certificate.getSubjectDN().getName().equals(subject) &&
                        issuer.length() == 0 && serial.length() == 0 && cert.length == 0) {
                    return this.certificate;
                }
            }
            return null;
        }
        else {
            // An issuer without a serial, or a serial without an issuer, counts as no criterion,
            // so only subject or bytes can then select an entry.
            if ((issuer == null || issuer.length() == 0 ||
                    serial == null || serial.length() == 0) &&
                    (subject == null || subject.length() == 0) &&
                    (cert == null || cert.length == 0)) {
                return null;
            }
        }
        if (subject != null) {
            // The subject is normalized and lowercased once, so it can be found as a substring of
            // each entry's normalized, lowercased subject; a subject that normalizes to "*"
            // selects the first X509 entry.
            subject = CertificateUtil.normalizeName(subject).toLowerCase();
        }
        try {
            for (Enumeration e = keyStore.aliases(); e.hasMoreElements(); ) {
                String alias = (String) e.nextElement();
                if (keyStore.isKeyEntry(alias) || keyStore.isCertificateEntry(alias)) {
                    Certificate certificate = keyStore.getCertificate(alias);
                    if (certificate != null && certificate instanceof X509Certificate) {
                        X509Certificate x509 = (X509Certificate) certificate;
                        if (issuer != null && issuer.length() > 0 &&
                                serial != null && serial.length() > 0) {
                            // The issuer is compared exactly against the DN's toString form, with
                            // no normalization.
                            if (issuer.equals(x509.getIssuerDN().toString())) {
                                String serial1 = x509.getSerialNumber().toString(16);
                                if (serial.equals(serial1)) {
                                    return x509;
                                }
                            }
                        }
                        else if (subject != null && subject.length() > 0) {
                            if (subject.equals("*")) {
                                return x509;
                            }
                            if (CertificateUtil.normalizeName(x509.getSubjectDN().toString()).toLowerCase().indexOf(subject) >= 0) {
                                return x509;
                            }
                        }
                        // Reached for every entry not returned above, so a byte match still wins
                        // even when issuer and serial or subject were given but did not match.
                        if (StringUtil.certificatesEqual(x509.getEncoded(), cert)) {
                            return x509;
                        }
                        if (ByteBuilder.equalsBytes(x509.getEncoded(), cert)) {
                            return x509;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Exceptions from enumerating or encoding entries are wrapped with the same 272 code
            // used for a plain miss.
            throw new ApiException(272, "Cannot find specified certificate: " + ApiException.getMessageText(e));
        }
        throw new ApiException(272, "Cannot find specified certificate.");
    }

    /**
     * Fills an InterchangeHeader from the certificate's fields and also caches the certificate, so
     * getPublicKey and getCount follow the latest lookup; a null certificate yields an empty
     * header.
     */
    private InterchangeHeader toCertificateInfo(X509Certificate cert) {
        this.certificate = cert;
        InterchangeHeader info = new InterchangeHeader();
        if (cert == null) {
            return info;
        }
        byte[] data = CryptoConstants.EMPTY_BYTES;
        try {
            // If encoding fails, data stays empty and the three digests below are taken over zero
            // bytes.
            data = cert.getEncoded();
        }
        catch (Exception e) {
        }
        info.setRawBytes(data);
        info.setTestIndicator(CertificateUtil.digest("MD5", data));
        info.setUsageIndicator(CertificateUtil.digest("SHA1", data));
        info.setApplicationSender(CertificateUtil.digest("SHA256", data));
        // The start and end of validity are formatted with the same day-month-year pattern.
        info.setSender(DateTimeUtil.formatDate(cert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
        info.setReceiver(DateTimeUtil.formatDate(cert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
        Vector extensions = new Vector();
        byte[] value = null;
        // Critical extensions are listed before non-critical ones, each as a BinaryPart flagged
        // with its criticality.
        Set s = cert.getCriticalExtensionOIDs();
        if (s != null) {
            for (Iterator e = s.iterator(); e.hasNext(); ) {
                String prop = (String) e.next();
                value = cert.getExtensionValue(prop);
                extensions.add(new BinaryPart(prop, value, true));
            }
        }
        s = cert.getNonCriticalExtensionOIDs();
        if (s != null) {
            for (Iterator e = s.iterator(); e.hasNext(); ) {
                String prop = (String) e.next();
                value = cert.getExtensionValue(prop);
                extensions.add(new BinaryPart(prop, value, false));
            }
        }
        info.setSegments(extensions);
        info.setInterchangeId(cert.getIssuerDN().toString());
        info.setSubtitle(cert.getIssuerX500Principal().getName("RFC2253"));
        //With the BouncyCastle provider, the first alias of the store is reported.
        try {
            if (keyStore != null) {
                // The alias comes from the store's first entry holding this certificate unless the
                // "BC" branch below overrides it; lookup errors leave it unset.
                info.setGroupId(keyStore.getCertificateAlias(cert));
                if (keyStore.getProvider() != null && "BC".equals(keyStore.getProvider().getName())) {
                    for (Enumeration aliases = keyStore.aliases();
                         aliases.hasMoreElements(); ) {
                        info.setGroupId((String) aliases.nextElement());
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
        }
        byte[] pubBytes = CryptoConstants.EMPTY_BYTES;
        PublicKey key = cert.getPublicKey();
        if (key != null) pubBytes = key.getEncoded();
        info.setVersion(key == null ? "" : key.getAlgorithm());
        //Public key size in bits
        PublicKey pk = cert.getPublicKey();
        // RSA keys report the modulus length, DSA keys the length of Y, and anything else 0; for
        // example, a 2048-bit RSA modulus gives 2048.
        if (pk instanceof RSAPublicKey) {
            info.setCode(((RSAPublicKey) pk).getModulus().bitLength());
        }
        else if (pk instanceof DSAPublicKey) {
            info.setCode(((DSAPublicKey) pk).getY().bitLength());
        }
        else {
            info.setCode(0);
        }
        // A negative serial is reread as unsigned from its two's-complement bytes, so -1 (the
        // single byte 0xFF) becomes 255 and prints as "ff".
        if (cert.getSerialNumber().signum() < 0) {
            info.setControlNumber(new BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16));
        } else {
            info.setControlNumber(cert.getSerialNumber().toString(16));
        }
        info.setDateValue(cert.getSigAlgName());
        info.setTimeValue(cert.getSubjectDN().toString());
        info.setTitle(cert.getSubjectX500Principal().getName("RFC2253"));
        info.setApplicationReceiver(Integer.toString(cert.getVersion()));
        return info;
    }

    @Override
    public String encodeValue(String category, byte[] cert) {
        if (this.storeType >= 6) {
            return super.encodeValue(category, cert);
        }
        // With an opened store, a miss throws 272 from findCertificate; without a store, a null
        // result leaves the key bytes empty, giving PEM text around zero bytes.
        X509Certificate c = findCertificate("", "", category, cert);
        byte[] encoded = CryptoConstants.EMPTY_BYTES;
        PublicKey pk = null;
        if (c != null) {
            pk = c.getPublicKey();
        }
        if (pk != null) {
            encoded = pk.getEncoded();
        }
        return StringUtil.bytesToString(StringUtil.encodePem(encoded, "PUBLIC KEY"));
    }

    /**
     * Without an opened store, the enumeration yields the cached certificate object itself, or
     * nothing, rather than alias strings.
     */
    public Enumeration getAliases() throws KeyStoreException {
        if (keyStore != null) {
            return keyStore.aliases();
        }
        else {
            Vector list = new Vector();
            if (this.certificate != null) {
                list.addElement(this.certificate);
            }
            return list.elements();
        }
    }

    /**
     * Returns null when no store is open instead of throwing.
     */
    public Certificate getCertificateEntry(String category) throws KeyStoreException {
        if (keyStore != null) {
            return keyStore.getCertificate(category);
        }
        else {
            return null;
        }
    }

    @Override
    public String getDescription(String alias) {
        if (this.storeType >= 6) {
            return super.getDescription(alias);
        }
        try {
            if (keyStore == null) {
                return null;
            }
            else {
                // Maps the alias to its certificate and back, which returns the first alias
                // holding that certificate; a missing alias or any error gives null.
                return keyStore.getCertificateAlias(keyStore.getCertificate(alias));
            }
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean containsEntry(String category) {
        if (this.storeType >= 6) {
            return super.containsEntry(category);
        }
        try {
            // Only key entries count; a certificate-only alias, or a store that has not been
            // opened, yields false.
            return keyStore.isKeyEntry(category);
        }
        catch (Exception e) {
            return false;
        }
    }

    @Override
    public PrivateKey getPrivateKey(String category) {
        if (this.storeType >= 6) {
            return super.getPrivateKey(category);
        }
        try {
            // The key is read with keyPassword from setPassword, not the store password; an empty
            // keyPassword means an empty char array.
            if (category == null || !keyStore.isKeyEntry(category)) {
                // Certificate-only aliases and a null category return null instead of failing.
                return null;
            }
            char[] pass = CryptoConstants.EMPTY_CHARS;
            if (keyPassword != null && keyPassword.length() > 0) {
                pass = keyPassword.toCharArray();
            }
            return (PrivateKey) keyStore.getKey(category, pass);
        }
        catch (UnrecoverableKeyException ex) {
            //Store types 4 and 5 report a wrong key password to the caller.
            if (this.storeType == 4 ||
                    this.storeType == 5) {
                final String msg = "Error decoding key: The specified password is not correct. KeyPassword mismatched. " + ex.getMessage();
                throw new ApiException(289, msg);
            }
            // For types 2 and 3, a wrong key password is not reported and null is returned, as for
            // any other failure below.
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }


    //Gets the PEM encoding of the private key
    @Override
    public String getDisplayName(String alias) {
        // Null when getPrivateKey finds no key for the alias; encoding errors also give null.
        PrivateKey pk = getPrivateKey(alias);
        try {
            byte[] data = CryptoConstants.EMPTY_BYTES;
            if (pk == null) {
                return null;
            }
            else {
                return StringUtil.bytesToString(StringUtil.encodePem(pk.getEncoded(), "PRIVATE KEY"));
            }
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void connect(StoreHandle visitor) throws Exception {
        if (this.storeType >= 6) {
            super.connect(visitor);
            return;
        }
        // Only X509 entries are visited, and the key flag is false when no store is open.
        for (Enumeration e = this.getAliases(); e.hasMoreElements(); ) {
            String alias = (String) e.nextElement();
            Object obj = this.getCertificateEntry(alias);
            if (!(obj instanceof X509Certificate)) {
                continue;
            }
            X509Certificate cert = (X509Certificate) obj;
            // Same form as the base class: PEM certificate, subject, issuer, hex serial, and
            // whether the alias holds a private key.
            visitor.visit(StringUtil.encodePem(cert.getEncoded(), "CERTIFICATE"),
                    cert.getSubjectDN().getName(),
                    cert.getIssuerDN().getName(),
                    cert.getSerialNumber().toString(16),
                    keyStore != null && keyStore.isKeyEntry(alias));
        }
    }

    @Override
    public Certificate[] getCertificateChain(String category) {
        if (this.storeType >= 6) {
            return super.getCertificateChain(category);
        }
        try {
            // Any failure, including a store that has not been opened, gives null instead of an
            // exception.
            return keyStore.getCertificateChain(category);
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void removeEntry(String category) {
        if (this.storeType >= 6) {
            super.removeEntry(category);
            return;
        }
        try {
            // A null category skips the delete but still saves the store again.
            if (category != null) {
                keyStore.deleteEntry(category);
            }
            save();
        }
        catch (Exception e) {
            throw new ApiException(287, "Cannot delete certificate: " + ApiException.getMessageText(e));
        }
    }

    /**
     * Writes the edited store back: types 3 and 5 serialize into memory and replace storeData,
     * types 2 and 4 return without writing, and other types call store with a null stream. An
     * empty or null password is passed as null, and failures become error 304.
     */
    private void save() {
        if (keyStore == null) {
            return;
        }
        OutputStream stream = null;
        try {
            char[] pass = null;
            if (this.password != null && this.password.length() > 0) {
                pass = this.password.toCharArray();
            }
            switch (this.storeType) {
                case 3:
                case 5:
                    //save to memory
                    stream = new ByteArrayOutputStream();
                    break;
                case 4:
                case 2:
                    return;
                default:
                    break;
            }
            keyStore.store(stream, pass);
            switch (this.storeType) {
                case 3:
                case 5:
                    //Get memory stream output
                    this.storeData = ((ByteArrayOutputStream) stream).toByteArray();
                    break;
            }
        }
        catch (Exception e) {
            throw new ApiException(304, "Cannot modify cert store: " + ApiException.getMessageText(e));
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    @Override
    public void setKeyEntry(String category, java.security.cert.Certificate certificate, PrivateKey key, String password, Certificate[] chain) {
        // PEM key and public-key stores (types 6 and up) are read-only here.
        if (this.storeType >= 6) {
            final String msg = "Cannot add certificate to store: PEMKey and PublicKey certificate stores cannot be modified.";
            throw new ApiException(282, msg);
        }
        try {
            // Without a key, only the certificate is stored and the password and chain go unused;
            // with a key, password must be non-null because it becomes the entry's protection.
            if (key == null) {
                keyStore.setCertificateEntry(category, certificate);
            }
            else {
                keyStore.setKeyEntry(category, key, password.toCharArray(), chain);
            }
            // Saving right after the edit keeps storeData in step for the memory types.
            save();
        }
        catch (Exception e) {
            throw new ApiException(282, "Cannot add certificate to store: " + ApiException.getMessageText(e));
        }
    }


    //Clears the opened store and the current certificate
    @Override
    public void flush() {
        // Resets only the local state; type, data and password stay, but the store must be
        // reopened with storeEntry before most lookups work again.
        this.keyStore = null;
        this.certificate = null;
        this.alias3 = "";
    }

    //Gets public key if available
    @Override
    public PublicKey getPublicKey(String category, byte[] cert) {
        if (this.storeType >= 6) {
            return super.getPublicKey(category, cert);
        }
        // For types below 6 the arguments are ignored and the key comes from the last cached
        // certificate.
        return this.certificate == null ? null : this.certificate.getPublicKey();
    }

    /**
     * Builds a fresh type 2 store holding three things: the certificate found by the current
     * alias, its private key read with keyPassword, and its chain, all under the certificate's
     * subject DN. The given password protects both the entry and the whole output, and any failure
     * becomes error 288.
     */
    public byte[] exportPfx(String password) {
        char[] pass = password.toCharArray();
        ByteArrayOutputStream stream = null;
        try {
            KeyStore keys = CertificateUtil.openKeyStore(2, provider);
            // Loading with a null stream and password initializes an empty store that is ready for
            // entries.
            keys.load(null, null);
            X509Certificate certificate = findCertificate("", "", alias, CryptoConstants.EMPTY_BYTES);
            // Key and chain are read under the certificate's own alias, because the current alias
            // is matched only as subject text.
            String alias2 = findAlias(certificate);
            PrivateKey key = getPrivateKey(alias2);
            Certificate[] chain = getCertificateChain(alias2);
            keys.setKeyEntry(certificate.getSubjectDN().toString(), key, pass, chain);
            stream = new ByteArrayOutputStream();
            keys.store(stream, pass);
            return stream.toByteArray();
        }
        catch (Exception e) {
            throw new ApiException(288, "Cannot export PFX certificate: " + ApiException.getMessageText(e));
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    public String exportCertificatePem() {
        // Looks up the certificate by the current alias as subject text; a miss in an opened store
        // throws 272 from findCertificate, while a null result becomes 288.
        X509Certificate cert = findCertificate("", "", this.alias, CryptoConstants.EMPTY_BYTES);
        if (cert != null) {
            try {
                byte[] certBytes = cert.getEncoded();
                // The PEM bytes are turned into text as Latin-1.
                return StringUtil.bytesToLatin1String(StringUtil.encodePem(certBytes, "CERTIFICATE"));
            }
            catch (Exception ex) {
                throw new ApiException(288, "Cannot export certificate: " + ApiException.getMessageText(ex));
            }
        }
        throw new ApiException(288, "Cannot export certificate.");
    }

    public String exportKeyPem() {
        X509Certificate cert = findCertificate("", "", this.alias, CryptoConstants.EMPTY_BYTES);
        if (cert != null) {
            try {
                // The key is read under the certificate's own alias; any failure or empty result
                // falls through to error 288.
                String key = this.getDisplayName(findAlias(cert));
                if (!StringUtil.isNullOrEmpty(key)) {
                    return key;
                }
            }
            catch (Exception ex) {
            }
        }
        throw new ApiException(288, "Cannot export key.");
    }

    /**
     * Returns the store's first alias holding the certificate, or, with the "BC" provider, the
     * store's first alias overall; no store or any error gives an empty string, and a certificate
     * that is not in the store can give null.
     */
    private String findAlias(X509Certificate cert) {
        String alias = "";
        try {
            if (keyStore != null) {
                alias = keyStore.getCertificateAlias(cert);
                if (keyStore.getProvider() != null && "BC".equals(keyStore.getProvider().getName())) {
                    for (Enumeration en = keyStore.aliases(); en.hasMoreElements(); ) {
                        alias = (String) en.nextElement();
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return alias;
    }
}
