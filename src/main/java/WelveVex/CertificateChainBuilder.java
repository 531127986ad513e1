/*
 * Checks a certificate against a certificate store and then, if needed, walks issuer names through
 * trusted certificates to decide whether a chain can be built. buildChainFor hands the certificate
 * to a StoreHandle, then reads the status, issuer name and completion flag that onCertificateChain
 * records, and may recurse through buildChainFrom. getSystemCerts loads the platform's trust
 * anchors once into a static list shared by every instance and returns their subject names as
 * DER-encoded names. The encoding path runs from encodeName through encodeAttribute and wrapInSet,
 * and needs loadOidAliases to have run first.
 */
package WelveVex;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificateChainBuilder implements CertificateStoreListener
{
    /**
     * Value returned by buildChainFor, taken from onCertificateChain with some bits cleared, or
     * overwritten with 0 or 32 by buildChainFrom.
     */
    private int status;
    /**
     * Maps each subject DN string to its DER-encoded name; stays null until getSystemCerts runs,
     * and that null check alone decides whether the load happens.
     */
    private Hashtable nameCache;
    private Hashtable oidAliases;
    private int options;
    /**
     * Optional caller-supplied X509Certificate list; when null, buildChainFrom falls back to the
     * static system list.
     */
    private Vector trustedCerts;
    /**
     * Once true, onCertificateChain ignores any further calls on this instance.
     */
    private boolean chainComplete;
    private static Object systemCertsLock;
    /**
     * Static, so one load of system certificates serves every instance; buildChainFrom guards its
     * use with systemCertsLock.
     */
    private static Vector systemCerts;
    /**
     * True only while getSystemCerts lists a keystore it has just created systemCerts for, so
     * onCertificate also appends each certificate to that list.
     */
    private boolean loadingSystemCerts;
    private String subjectName;
    private String issuerName;

    public CertificateChainBuilder() {
        this.status = 0;
        this.nameCache = null;
        this.options = 0;
        this.trustedCerts = null;
        this.chainComplete = false;
        this.loadingSystemCerts = false;
        this.subjectName = "";
        this.issuerName = "";
    }

    /**
     * options keeps whatever value an earlier buildChainWithOptions call stored, or 0 on a fresh
     * instance.
     */
    public int buildChain(final CertificateInfo certificateInfo) {
        return this.buildChainFor(certificateInfo, "/etc/ssl/ca-bundle.pem;/etc/pki/tls/certs/ca-bundle.crt;/etc/ssl/certs/ca-certificates.crt;/etc/pki/tls/cacert.pem");
    }

    public int buildChainWithOptions(final CertificateInfo certificateInfo, final String caBundlePaths, final int options) {
        // Stored in a field, so these options also apply to later buildChain calls on this
        // instance.
        this.options = options;
        return this.buildChainFor(certificateInfo, caBundlePaths);
    }

    public int buildChainFor(final CertificateInfo certificateInfo, final String caBundlePaths) {
        final StoreHandle storeHandle = new StoreHandle(this, this);
        this.subjectName = "";
        this.issuerName = "";
        storeHandle.setCertificate(certificateInfo);
        storeHandle.verifyChain();
        // A copy is passed because buildChainFrom removes each certificate it matches, and the
        // caller's list must stay intact. The walk runs only when the store reported status 0 and
        // no trusted certificate closed the chain.
        if (this.status == 0 && !this.chainComplete) {
            this.buildChainFrom(this.issuerName, (this.trustedCerts == null) ? null : new Vector(this.trustedCerts));
        }
        return this.status;
    }

    public void setTrustedCerts(final Vector trustedCerts) {
        this.trustedCerts = trustedCerts;
    }

    public Vector getSystemCerts() {
        // The load runs once per instance; later calls skip straight to collecting the cached
        // names.
        if (this.nameCache == null) {
            this.loadOidAliases();
            final StoreHandle storeHandle = new StoreHandle(this, this);
            this.nameCache = new Hashtable();
            if (Constants.useSystemTrustManager()) {
                if (CertificateChainBuilder.systemCerts == null) {
                    CertificateChainBuilder.systemCerts = new Vector();
                }
                try {
                    final TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Passing a null KeyStore makes the factory use the JVM's default trust store.
                    instance.init((KeyStore)null);
                    final TrustManager[] trustManagers = instance.getTrustManagers();
                    if (trustManagers.length > 0) {
                        // Only the first trust manager is read. A failed cast or any other
                        // exception falls to the catch below.
                        final X509TrustManager x509TrustManager = (X509TrustManager)trustManagers[0];
                        final X509Certificate[] acceptedIssuers = x509TrustManager.getAcceptedIssuers();
                        for (int i = 0; i < acceptedIssuers.length; ++i) {
                            CertificateChainBuilder.systemCerts.add(acceptedIssuers[i]);
                            CoreUtils.mapPut(this.nameCache, acceptedIssuers[i].getSubjectDN().getName(), this.encodeName(acceptedIssuers[i].getSubjectDN().getName()));
                        }
                    }
                }
                catch (Exception ex) {
                    // nameCache has already been created, so after a failure later calls skip the
                    // load and return only the names cached so far.
                    return new Vector();
                }
            }
            else {
                if (CertificateChainBuilder.systemCerts == null) {
                    // The flag is set only when this call creates the shared list, so a second
                    // instance listing the store does not append the same certificates again.
                    this.loadingSystemCerts = true;
                    CertificateChainBuilder.systemCerts = new Vector();
                }
                try {
                    // The javax.net.ssl.trustStore property wins; otherwise the path is built from
                    // java.home plus lib\security\cacerts.
                    String storePath = System.getProperty("javax.net.ssl.trustStore");
                    if (!StringUtil.isNullOrEmpty(storePath)) {
                        storeHandle.setStorePath(StringUtil.stringToLatin1Bytes(storePath));
                    }
                    else {
                        storePath = PathUtils2.resolvePath(System.getProperty("java.home"), "lib\\security\\cacerts");
                        storeHandle.setStorePath(StringUtil.stringToLatin1Bytes(storePath));
                    }
                    storeHandle.setStoreType(4);
                    storeHandle.listCertificates();
                }
                catch (Exception ex2) {
                    return new Vector();
                }
                finally {
                    // Cleared even when listing fails, so later onCertificate calls stop adding to
                    // the shared list.
                    this.loadingSystemCerts = false;
                }
            }
        }
        // collect the encoded names of all cached certificates
        final Vector<Object> vector = new Vector<Object>();
        final Valued2 keys = CoreUtils.mapKeyIterator(this.nameCache);
        while (keys.isPresent()) {
            vector.add(CoreUtils.mapGet(this.nameCache, keys.getValue()));
        }
        return vector;
    }

    /**
     * Records the latest status and names. With options bit 0x10 set and a subject equal to its
     * issuer, status bit 0x20 is cleared; options bit 0x1 clears status bit 0x1. It then searches
     * trustedCerts for the reported certificate itself or for its issuer.
     */
    @Override
    public void onCertificateChain(final byte[] array, final String subjectName, final String issuerName, final String serial, final int status, final int detail) {
        if (this.chainComplete) {
            return;
        }
        this.status = status;
        this.issuerName = issuerName;
        this.subjectName = subjectName;
        if ((this.options & 0x10) == 0x10 && subjectName.equals(issuerName)) {
            this.status &= ~0x20;
        }
        if ((this.options & 0x1) == 0x1) {
            this.status &= ~0x1;
        }
        if (this.trustedCerts == null || this.chainComplete) {
            return;
        }
        // Each trusted certificate is tried in order, and any exception only skips to the next
        // one. An exact match on subject, issuer, serial and bytes completes the chain at once.
        for (int i = 0; i < this.trustedCerts.size(); ++i) {
            final X509Certificate x509Certificate = (X509Certificate)this.trustedCerts.get(i);
            try {
                if (this.matchesCertificate(array, subjectName, issuerName, serial, x509Certificate)) {
                    this.chainComplete = true;
                    this.status &= ~0x20;
                    return;
                }
                // A trusted certificate whose subject equals the reported issuer, and whose key
                // verifies the reported bytes, is treated as the issuer.
                if (x509Certificate.getSubjectDN().getName().equals(issuerName) && CertificateUtil.isSignedBy(array, x509Certificate.getEncoded())) {
                    boolean signed = true;
                    // If that issuer is self-named, it must also verify its own signature before
                    // the chain counts as complete.
                    if (x509Certificate.getSubjectDN().getName().equals(x509Certificate.getIssuerDN().getName())) {
                        signed = CertificateUtil.isSignedBy(x509Certificate.getEncoded(), x509Certificate.getEncoded());
                    }
                    if (signed) {
                        this.chainComplete = true;
                        this.status &= ~0x20;
                    }
                    // This returns even when the self-signature check failed, so later trusted
                    // certificates are not tried.
                    return;
                }
            }
            catch (Exception ex) {}
        }
    }

    @Override
    public void onCertificate(final byte[] encoded, final String subject, final String issuer, final String serial, final boolean hasPrivateKey) {
        // The subject DN string is the key, so the first certificate seen for a subject wins and
        // later ones with the same subject are not added to systemCerts.
        if (!this.nameCache.containsKey(subject)) {
            CoreUtils.mapPut(this.nameCache, subject, this.encodeName(subject));
            if (this.loadingSystemCerts) {
                CertificateChainBuilder.systemCerts.add(CertificateUtil.toX509Certificate(encoded));
            }
        }
    }

    @Override
    public void onEvent(final int code, final String message, final String detail) {
    }

    // encodes a distinguished name such as CN=x, O=y as a DER sequence of sets
    private byte[] encodeName(final String s) {
        // Parses key=value pairs separated by unquoted commas and skips spaces only while reading
        // a key. For "CN=a, O=b": "CN" and "a" are emitted when the comma is reached, the space
        // before O is skipped, and "O" and "b" are emitted on the last character. That gives a
        // SEQUENCE of two SETs. Quotes are stripped, and commas inside quotes stay part of the
        // value.
        final AsnOutput asnOutput = new AsnOutput();
        final StringBuffer key = new StringBuffer();
        final StringBuffer value = new StringBuffer();
        boolean readingKey = true;
        boolean inQuotes = false;
        boolean attributeDone = false;
        for (int i = 0; i < s.length(); ++i) {
            final char ch = s.charAt(i);
            if (readingKey) {
                if (ch == '=') {
                    readingKey = false;
                }
                else if (ch != ' ') {
                    key.append(ch);
                }
            }
            else {
                if (inQuotes) {
                    if (ch == '\"') {
                        inQuotes = false;
                    }
                    else {
                        value.append(ch);
                    }
                }
                else if (ch == '\"') {
                    inQuotes = true;
                }
                else if (ch == ',') {
                    readingKey = true;
                    attributeDone = true;
                }
                else {
                    value.append(ch);
                }
                if (i == s.length() - 1) {
                    attributeDone = true;
                }
                if (attributeDone) {
                    asnOutput.append(this.wrapInSet(this.encodeAttribute(key.toString(), value.toString())));
                    value.setLength(0);
                    key.setLength(0);
                    attributeDone = false;
                }
            }
        }
        // 48 (0x30) is the DER SEQUENCE tag that wraps all the SETs; an empty input yields an
        // empty SEQUENCE.
        asnOutput.setTag(48);
        return asnOutput.toByteArray();
    }

    private AsnOutput wrapInSet(final AsnOutput asnOutput) {
        final AsnOutput asnOutput2 = new AsnOutput();
        // 49 (0x31) is the DER SET tag. Each attribute gets its own SET, as in a standard relative
        // distinguished name.
        asnOutput2.setTag(49);
        asnOutput2.append(asnOutput);
        return asnOutput2;
    }

    private AsnOutput encodeAttribute(final String key, final String value) {
        final AsnOutput asnOutput = new AsnOutput();
        final String resolveOid = this.resolveOid(key);
        // Tag 6 is the DER OBJECT IDENTIFIER, followed by the value under the string tag that
        // oidTypeLength chooses.
        asnOutput.writeString(resolveOid, 6);
        asnOutput.writeBytes(StringUtil.stringToUtf8Bytes(value), this.oidTypeLength(resolveOid));
        asnOutput.finish();
        return asnOutput;
    }

    private String resolveOid(final String key) {
        String oid = (String)CoreUtils.mapGet(this.oidAliases, key);
        if (oid == null) {
            oid = key;
        }
        return oid;
    }

    // ASN.1 string tag for the attribute: 19 PrintableString, 22 IA5String, 12 UTF8String
    private int oidTypeLength(final String oid) {
        if (oid.equals("2.5.4.6") || oid.equals("2.5.4.5") || oid.equals("1.2.840.113549.1.9.8")) {
            return 19;
        }
        if (oid.equals("1.2.840.113549.1.9.1") || oid.equals("0.9.2342.19200300.100.1.2.25") || oid.equals("0.9.2342.19200300.100.1.3") || oid.equals("1.2.840.113549.1.9.2")) {
            return 22;
        }
        return 12;
    }

    /**
     * Must run before encodeName, because resolveOid reads oidAliases; getSystemCerts calls it
     * first for that reason.
     */
    private void loadOidAliases() {
        this.oidAliases = new Hashtable();
        CoreUtils.mapPut(this.oidAliases, "E", "1.2.840.113549.1.9.1");
        CoreUtils.mapPut(this.oidAliases, "DC", "0.9.2342.19200300.100.1.2.25");
        CoreUtils.mapPut(this.oidAliases, "CN", "2.5.4.3");
        CoreUtils.mapPut(this.oidAliases, "C", "2.5.4.6");
        CoreUtils.mapPut(this.oidAliases, "L", "2.5.4.7");
        CoreUtils.mapPut(this.oidAliases, "S", "2.5.4.8");
        CoreUtils.mapPut(this.oidAliases, "STREET", "2.5.4.9");
        CoreUtils.mapPut(this.oidAliases, "O", "2.5.4.10");
        CoreUtils.mapPut(this.oidAliases, "OU", "2.5.4.11");
        CoreUtils.mapPut(this.oidAliases, "T", "2.5.4.12");
        CoreUtils.mapPut(this.oidAliases, "PostalCode", "2.5.4.17");
        CoreUtils.mapPut(this.oidAliases, "SERIALNUMBER", "2.5.4.5");
        CoreUtils.mapPut(this.oidAliases, "UNSTRUCTUREDNAME", "1.2.840.113549.1.9.2");
        CoreUtils.mapPut(this.oidAliases, "UNSTRUCTUREDADDRESS", "1.2.840.113549.1.9.8");
    }

    /**
     * True only for the same certificate: subject, issuer and decimal serial strings equal, and
     * encoded bytes identical.
     */
    private boolean matchesCertificate(final byte[] array, final String subject, final String issuer, final String serial, final X509Certificate x509Certificate) throws Exception {
        final String name = x509Certificate.getSubjectDN().getName();
        final String name2 = x509Certificate.getIssuerDN().getName();
        final String string = x509Certificate.getSerialNumber().toString();
        return subject.equals(name) && issuer.equals(name2) && serial.equals(string) && StringUtil.bytesEqual(array, x509Certificate.getEncoded());
    }

    /**
     * Recursively follows issuer names through the list. An empty issuer throws error 32. The
     * first certificate whose subject equals the issuer, ignoring case, is taken. A self-issued
     * match ends the walk and leaves status unchanged (0, as buildChainFor requires). Otherwise
     * the match is removed and the walk continues with its issuer, so a loop of names cannot
     * recurse forever. Example: issuer "CN=Inter" finds Inter (issued by "CN=Root"), removes it,
     * recurses, then finds Root self-issued and returns.
     */
    private void buildChainFrom(final String issuer, Vector vector) {
        if (issuer.length() == 0) {
            throw new SqlException(32, "Cannot find certificate chain.");
        }
        if (vector == null) {
            synchronized (CertificateChainBuilder.systemCertsLock) {
                // Loads system certificates only if no instance has created the shared list yet;
                // failures are swallowed.
                if (CertificateChainBuilder.systemCerts == null) {
                    try {
                        this.getSystemCerts();
                    }
                    catch (Exception ex) {}
                }
                // Copied under the lock so that the removals below never touch the shared static
                // list.
                vector = new Vector();
                vector.addAll(CertificateChainBuilder.systemCerts);
            }
        }
        for (int i = 0; i < vector.size(); ++i) {
            final X509Certificate x509Certificate = (X509Certificate)vector.get(i);
            final String name = x509Certificate.getSubjectDN().getName();
            if (name.equalsIgnoreCase(issuer)) {
                final String name2 = x509Certificate.getIssuerDN().getName();
                if (name2.equalsIgnoreCase(name)) {
                    return;
                }
                vector.remove(i);
                this.buildChainFrom(name2, vector);
                return;
            }
        }
        // No issuer found: status becomes 0 only when options bit 0x10 is set and the last
        // reported subject equals its issuer; otherwise it becomes 32.
        if ((this.options & 0x10) == 0x10 && this.subjectName.equals(this.issuerName)) {
            this.status = 0;
        }
        else {
            this.status = 32;
        }
    }

    static {
        CertificateChainBuilder.systemCertsLock = new Object();
        CertificateChainBuilder.systemCerts = null;
    }
}
