package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Key material: a certificate, with its private key when the store holds one. It is given either by its encoded
 * form (DER bytes, or PEM or base64 text) or by a store: a store type, the store (a file name or
 * the store's bytes), the store password and the subject to pick ("*" picks the first entry, with
 * a private key when there is one). The store is read when a value of the certificate is first
 * asked for. Store types: 2/3 PFX file/blob, 4/5 JKS file/blob, 6/7 PEM key file/blob, 8/9 public
 * key (certificate) file/blob, 11/12 P7B file/blob, 21/22 BCFKS file/blob, 0/1 the Windows user
 * and machine stores, 99 auto (tries PFX, JKS, then PEM and DER). The JDK's KeyStore and
 * CertificateFactory read the stores.
 *
 * The other values the components keep with a certificate (labels, notes, MIME part settings and
 * the like) are held as named properties.
 */
public class CertificateHolder implements Cloneable {
    private int storeType = 99;
    private String store = "";
    private byte[] storeBlob = null;
    private String storePassword = "";
    private String subject = "";
    private byte[] encoded = null;

    private boolean loaded = false;
    private X509Certificate x509 = null;
    private PrivateKey privateKey = null;
    private Certificate[] chain = null;
    private String alias = "";
    private HashMap<String, Object> props = new HashMap<String, Object>();

    public CertificateHolder() {
        loaded = true;
    }

    /**
     * The certificate as PEM or base64 text.
     */
    public CertificateHolder(String encodedText) {
        this(encodedText == null ? null : encodedText.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    /**
     * The certificate as DER bytes, or PEM or base64 text.
     */
    public CertificateHolder(byte[] encoded) {
        this.encoded = encoded;
        this.loaded = encoded == null || encoded.length == 0;
    }

    public CertificateHolder(int storeType, String store, String storePassword, String subject) {
        this.storeType = storeType;
        this.store = store == null ? "" : store;
        this.storePassword = storePassword == null ? "" : storePassword;
        this.subject = subject == null ? "" : subject;
    }

    /**
     * As the store constructor; the last value is kept as the configuration of the store.
     */
    public CertificateHolder(int storeType, String store, String storePassword, String subject, String configuration) {
        this(storeType, store, storePassword, subject);
        props.put("Configuration", configuration);
    }

    /**
     * A store and the encoded certificate to find in it.
     */
    public CertificateHolder(int storeType, String store, String storePassword, byte[] encoded) {
        this(storeType, store, storePassword, "");
        this.encoded = encoded;
    }

    public CertificateHolder(int storeType, byte[] storeBlob, String storePassword, String subject) {
        this(storeType, (String) null, storePassword, subject);
        this.storeBlob = storeBlob;
    }

    public CertificateHolder(int storeType, byte[] storeBlob, String storePassword, String subject, String configuration) {
        this(storeType, storeBlob, storePassword, subject);
        props.put("Configuration", configuration);
    }

    public CertificateHolder(int storeType, byte[] storeBlob, String storePassword, byte[] encoded) {
        this(storeType, storeBlob, storePassword, "");
        this.encoded = encoded;
    }

    /**
     * A copy of the given key material (its store, certificate, key and named properties), for a
     * subclass that takes it under another type.
     */
    protected CertificateHolder(CertificateHolder source) {
        this.storeType = source.storeType;
        this.store = source.store;
        this.storeBlob = source.storeBlob;
        this.storePassword = source.storePassword;
        this.subject = source.subject;
        this.encoded = source.encoded;
        this.loaded = source.loaded;
        this.x509 = source.x509;
        this.privateKey = source.privateKey;
        this.chain = source.chain;
        this.alias = source.alias;
        this.props = new HashMap<String, Object>(source.props);
    }

    // ---- loading ----------------------------------------------------------------------------

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            if (storeBlob == null && store.length() == 0 && encoded != null) {
                x509 = parseCertificate(encoded);
                return;
            }
            switch (storeType) {
                case 0:
                case 1:
                    loadKeyStore(storeType == 0 ? "Windows-MY" : "Windows-ROOT", null);
                    break;
                case 2:
                case 3:
                    loadKeyStore("PKCS12", storeBytes());
                    break;
                case 4:
                case 5:
                    loadKeyStore("JKS", storeBytes());
                    break;
                case 21:
                case 22:
                    loadKeyStore("BCFKS", storeBytes());
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    loadCertificates(storeBytes());
                    break;
                case 99:
                    loadAuto(storeBytes());
                    break;
                default:
                    throw new ApiException(270, "Unsupported certificate store type: " + storeType + ".");
            }
        } catch (ApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ApiException(ex, 271, "Cannot load certificate: " + ex.getMessage());
        }
    }

    private byte[] storeBytes() throws IOException {
        if (storeBlob != null) {
            return storeBlob;
        }
        return Files.readAllBytes(new File(store).toPath());
    }

    private void loadAuto(byte[] data) throws Exception {
        for (String type : new String[] { "PKCS12", "JKS" }) {
            try {
                loadKeyStore(type, data);
                return;
            } catch (ApiException ex) {
                throw ex;
            } catch (Exception ex) {
                // not a store of this type; try the next
            }
        }
        loadCertificates(data);
    }

    private void loadKeyStore(String type, byte[] data) throws Exception {
        KeyStore ks = KeyStore.getInstance(type);
        char[] pw = storePassword.toCharArray();
        InputStream in = data == null ? null : new ByteArrayInputStream(data);
        ks.load(in, pw);
        String chosen = null;
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
            String a = e.nextElement();
            Certificate c = ks.getCertificate(a);
            if (!(c instanceof X509Certificate)) {
                continue;
            }
            if (selects((X509Certificate) c, a)) {
                if (chosen == null || (!ks.isKeyEntry(chosen) && ks.isKeyEntry(a))) {
                    chosen = a;
                }
                if (!subject.equals("*") || ks.isKeyEntry(a)) {
                    break;
                }
            }
        }
        if (chosen == null) {
            throw new ApiException(272, "Certificate not found in the store: \"" + subject + "\".");
        }
        alias = chosen;
        x509 = (X509Certificate) ks.getCertificate(chosen);
        chain = ks.getCertificateChain(chosen);
        if (ks.isKeyEntry(chosen)) {
            Key k = ks.getKey(chosen, pw);
            if (k instanceof PrivateKey) {
                privateKey = (PrivateKey) k;
            }
        }
    }

    private void loadCertificates(byte[] data) throws Exception {
        List<X509Certificate> certs = readCertificates(data);
        for (X509Certificate c : certs) {
            if (selects(c, "")) {
                x509 = c;
                break;
            }
        }
        if (x509 == null) {
            throw new ApiException(272, "Certificate not found in the store: \"" + subject + "\".");
        }
        chain = certs.toArray(new Certificate[0]);
        privateKey = readPrivateKey(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    /**
     * Whether the certificate is the one asked for: by its encoded form when one was given, else by
     * the subject ("*" or empty takes any), which may be a full subject, a part of it such as
     * "CN=name", or the entry's alias.
     */
    private boolean selects(X509Certificate c, String entryAlias) throws Exception {
        if (encoded != null && encoded.length > 0) {
            return java.util.Arrays.equals(c.getEncoded(), parseCertificate(encoded).getEncoded());
        }
        if (subject.length() == 0 || subject.equals("*")) {
            return true;
        }
        String dn = c.getSubjectX500Principal().getName(X500Principal.RFC2253);
        if (subject.equalsIgnoreCase(entryAlias) || subject.equalsIgnoreCase(dn)
                || subject.equalsIgnoreCase(c.getSubjectX500Principal().toString())) {
            return true;
        }
        String want = subject.indexOf('=') < 0 ? "CN=" + subject : subject;
        for (String part : want.split(",")) {
            if (dn.toLowerCase(Locale.ROOT).indexOf(part.trim().toLowerCase(Locale.ROOT)) < 0) {
                return false;
            }
        }
        return true;
    }

    private static X509Certificate parseCertificate(byte[] data) throws Exception {
        List<X509Certificate> list = readCertificates(data);
        if (list.isEmpty()) {
            throw new ApiException(273, "No certificate found in the data.");
        }
        return list.get(0);
    }

    /**
     * The certificates in DER, PEM, base64 or PKCS #7 form.
     */
    private static List<X509Certificate> readCertificates(byte[] data) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        List<X509Certificate> out = new ArrayList<X509Certificate>();
        byte[] der = data;
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
        if (!text.startsWith("-----BEGIN") && text.length() > 0 && text.matches("[A-Za-z0-9+/=\\s]+")) {
            der = Base64.getMimeDecoder().decode(text);
        }
        Collection<? extends Certificate> all = cf.generateCertificates(new ByteArrayInputStream(der));
        for (Certificate c : all) {
            if (c instanceof X509Certificate) {
                out.add((X509Certificate) c);
            }
        }
        return out;
    }

    /**
     * An unencrypted PKCS #8 private key in PEM text, or null.
     */
    private static PrivateKey readPrivateKey(String pem) {
        int b = pem.indexOf("-----BEGIN PRIVATE KEY-----");
        if (b < 0) {
            return null;
        }
        int e = pem.indexOf("-----END PRIVATE KEY-----", b);
        if (e < 0) {
            return null;
        }
        byte[] der = Base64.getMimeDecoder().decode(pem.substring(b + 27, e));
        for (String alg : new String[] { "RSA", "EC", "DSA", "Ed25519" }) {
            try {
                return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception ex) {
                // try the next algorithm
            }
        }
        return null;
    }

    private static String hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString().toUpperCase(Locale.ROOT);
    }

    private String digest(String algorithm) {
        byte[] der = getEncoded();
        if (der == null || der.length == 0) {
            return "";
        }
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(der));
        } catch (Exception ex) {
            throw new ApiException(ex, 0, ex.getMessage());
        }
    }

    private static String date(Date d) {
        if (d == null) {
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /**
     * One part of a name, such as "CN", or "" when the name has none.
     */
    private static String part(X500Principal p, String type) {
        if (p == null) {
            return "";
        }
        try {
            for (Rdn r : new LdapName(p.getName(X500Principal.RFC2253)).getRdns()) {
                if (r.getType().equalsIgnoreCase(type)) {
                    return String.valueOf(r.getValue());
                }
            }
        } catch (Exception ex) {
            // not a parsable name
        }
        return "";
    }

    // ---- the certificate --------------------------------------------------------------------

    public X509Certificate getX509Certificate() {
        load();
        return x509;
    }

    /** True when no certificate is given. */
    public boolean isEmpty() {
        return getEncoded() == null || getEncoded().length == 0;
    }

    /** The certificate as base64 text, as getText. */
    public String getEncodedText() {
        return getText();
    }

    /** Replaces the certificate by one given as PEM or base64 text, the inverse of getText. */
    public void setText(String value) {
        setEncoded(value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public String getHint() {
        return text("Hint", "");
    }

    public String getAuxName() {
        return text("AuxName", "");
    }

    public String getAuxValue() {
        return text("AuxValue", "");
    }

    public String getLocale() {
        return text("Locale", "");
    }

    public String getFilePath() {
        return text("FilePath", "");
    }

    public void setFilePath(String value) {
        put("FilePath", value);
    }

    /** The alias that was set for the certificate, else the store entry's alias. */
    public String getCertAlias() {
        Object v = props.get("CertAlias");
        return v != null ? (String) v : getAlias();
    }

    public void setCertAlias(String value) {
        put("CertAlias", value);
    }

    /** The certificate file that was set, else the store path. */
    public String getCertFile() {
        Object v = props.get("CertFile");
        return v != null ? (String) v : getStorePath();
    }

    public String getUri() {
        return text("Uri", "");
    }

    public void setUri(String value) {
        put("Uri", value);
    }

    public String getAudience() {
        return text("Audience", "");
    }

    public void setAudience(String value) {
        put("Audience", value);
    }

    public String getEndpoint() {
        return text("Endpoint", "");
    }

    public byte[] getEncoded() {
        load();
        if (x509 != null) {
            try {
                return x509.getEncoded();
            } catch (Exception ex) {
                throw new ApiException(ex, 0, ex.getMessage());
            }
        }
        return encoded;
    }

    /**
     * Replaces the certificate by the given encoded one; the store is no longer used.
     */
    public void setEncoded(byte[] value) {
        encoded = value;
        store = "";
        storeBlob = null;
        x509 = null;
        privateKey = null;
        chain = null;
        loaded = value == null || value.length == 0;
    }

    /**
     * The certificate as base64 text.
     */
    public String getText() {
        byte[] der = getEncoded();
        return der == null ? "" : Base64.getEncoder().encodeToString(der);
    }

    public String getSubject() {
        load();
        if (x509 == null) {
            return subject;
        }
        return x509.getSubjectX500Principal().toString();
    }

    public void setSubject(String value) {
        subject = value == null ? "" : value;
        if (store.length() > 0 || storeBlob != null) {
            x509 = null;
            privateKey = null;
            loaded = false;
        }
    }

    public String getIssuer() {
        load();
        return x509 == null ? "" : x509.getIssuerX500Principal().toString();
    }

    public byte[] getIssuerBytes() {
        load();
        return x509 == null ? null : x509.getIssuerX500Principal().getEncoded();
    }

    /**
     * The issuer with its parts in reverse order, the most significant first.
     */
    public String getIssuerNameReversed() {
        load();
        if (x509 == null) {
            return "";
        }
        try {
            List<Rdn> rdns = new LdapName(x509.getIssuerX500Principal().getName(X500Principal.RFC2253)).getRdns();
            StringBuilder sb = new StringBuilder();
            for (Rdn r : rdns) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(r.toString());
            }
            return sb.toString();
        } catch (Exception ex) {
            return getIssuer();
        }
    }

    /**
     * The serial number in hex.
     */
    public String getSerialNumber() {
        load();
        if (x509 == null) {
            return "";
        }
        String s = x509.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
        return s.length() % 2 == 0 ? s : "0" + s;
    }

    public String getThumbprint() {
        return digest("SHA-1");
    }

    public String getMd5() {
        return digest("MD5");
    }

    public String getThumbprintSha256() {
        return digest("SHA-256");
    }

    public int getVersion() {
        load();
        return x509 == null ? 0 : x509.getVersion();
    }

    public String getNotBefore() {
        load();
        return x509 == null ? "" : date(x509.getNotBefore());
    }

    public String getNotAfter() {
        load();
        return x509 == null ? "" : date(x509.getNotAfter());
    }

    /**
     * Whether the certificate is within its validity period now.
     */
    public boolean isValid() {
        load();
        if (x509 == null) {
            return false;
        }
        try {
            x509.checkValidity();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String getSignature() {
        load();
        return x509 == null ? "" : x509.getSigAlgName();
    }

    public PublicKey getPublicKey() {
        load();
        return x509 == null ? null : x509.getPublicKey();
    }

    public String getPublicKeyAlgorithm() {
        PublicKey k = getPublicKey();
        return k == null ? "" : k.getAlgorithm();
    }

    /**
     * The key length in bits.
     */
    public int getKeySize() {
        PublicKey k = getPublicKey();
        if (k instanceof RSAKey) {
            return ((RSAKey) k).getModulus().bitLength();
        }
        if (k instanceof DSAKey) {
            return ((DSAKey) k).getParams().getP().bitLength();
        }
        if (k instanceof ECKey) {
            return ((ECKey) k).getParams().getOrder().bitLength();
        }
        return 0;
    }

    /**
     * The subject alternative names, separated by commas.
     */
    public String getSubjectAltNames() {
        load();
        if (x509 == null) {
            return "";
        }
        try {
            Collection<List<?>> names = x509.getSubjectAlternativeNames();
            StringBuilder sb = new StringBuilder();
            if (names != null) {
                for (List<?> n : names) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(n.get(1));
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The key usage flags as a number: bit i is set for the i-th key usage of the certificate.
     */
    public int getKeyUsageFlags() {
        load();
        boolean[] ku = x509 == null ? null : x509.getKeyUsage();
        int flags = 0;
        if (ku != null) {
            for (int i = 0; i < ku.length && i < 31; i++) {
                if (ku[i]) {
                    flags |= 1 << i;
                }
            }
        }
        return flags;
    }

    /**
     * The key usages by name, separated by commas.
     */
    public String getUsageText() {
        String[] names = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
                "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
        int flags = getKeyUsageFlags();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if ((flags & (1 << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(names[i]);
            }
        }
        return sb.toString();
    }

    public byte[] getExtensionBytes(String oid) {
        load();
        return x509 == null ? null : x509.getExtensionValue(oid);
    }

    /**
     * The subject key identifier of the certificate: the key id inside the extension's OCTET
     * STRING; null when there is none.
     */
    public byte[] getSubjectKeyId() {
        byte[] ext = getExtensionBytes("2.5.29.14");
        if (ext == null || ext.length == 0) {
            return null;
        }
        try {
            Asn1OctetString outer = new Asn1OctetString();
            outer.decode(ext);
            Asn1OctetString inner = new Asn1OctetString();
            inner.decode(outer.data);
            return inner.data;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The URLs of the CRL distribution points (extension 2.5.29.31), separated by commas.
     */
    public String getCrlDistributionPoints() {
        byte[] ext = getExtensionBytes("2.5.29.31");
        if (ext == null || ext.length == 0) {
            return "";
        }
        try {
            Asn1OctetString field = new Asn1OctetString();
            field.decode(ext);
            DistributionPointsSequence points = new DistributionPointsSequence();
            points.decode(field.data);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < points.childCount(); i++) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(((StringValuePacket) points.childAt(i)).value);
            }
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The certificate as readable text, as the JDK prints it; "" when there is none.
     */
    public String getDetails() {
        load();
        return x509 == null ? "" : x509.toString();
    }

    /**
     * The encoded public key (its SubjectPublicKeyInfo) in hex.
     */
    public String getPublicKeyInfo() {
        PublicKey k = getPublicKey();
        return k == null ? "" : hex(k.getEncoded());
    }

    /**
     * The validity period: not before and not after, separated by " - ".
     */
    public String getValidity() {
        load();
        return x509 == null ? "" : getNotBefore() + " - " + getNotAfter();
    }

    public String getCommonName() {
        load();
        return x509 == null ? "" : part(x509.getSubjectX500Principal(), "CN");
    }

    public String getCountry() {
        Object v = props.get("Country");
        if (v != null) {
            return (String) v;
        }
        load();
        return x509 == null ? "" : part(x509.getSubjectX500Principal(), "C");
    }

    public String getOrganization() {
        load();
        return x509 == null ? "" : part(x509.getSubjectX500Principal(), "O");
    }

    public String getSubjectUnitName() {
        load();
        return x509 == null ? "" : part(x509.getSubjectX500Principal(), "OU");
    }

    public String getSubjectEmail() {
        load();
        if (x509 == null) {
            return "";
        }
        String e = part(x509.getSubjectX500Principal(), "EMAILADDRESS");
        return e.length() > 0 ? e : part(x509.getSubjectX500Principal(), "1.2.840.113549.1.9.1");
    }

    public String getRegion() {
        load();
        return x509 == null ? "" : part(x509.getSubjectX500Principal(), "ST");
    }

    /** The locality (L) of the subject. */
    public String getLocality() {
        load();
        return x509 == null ? "" : part(x509.getSubjectX500Principal(), "L");
    }

    /** The telephone number (2.5.4.20) of the subject. */
    public String getPhone() {
        load();
        if (x509 == null) {
            return "";
        }
        try {
            String name = x509.getSubjectX500Principal().getName(X500Principal.RFC2253,
                    java.util.Collections.singletonMap("2.5.4.20", "TELEPHONENUMBER"));
            for (Rdn r : new LdapName(name).getRdns()) {
                if (r.getType().equalsIgnoreCase("TELEPHONENUMBER")) {
                    return String.valueOf(r.getValue());
                }
            }
        } catch (Exception ex) {
            // not a parsable name
        }
        return "";
    }

    /** The first URI among the subject's alternative names. */
    public String getWebsite() {
        load();
        try {
            Collection<List<?>> names = x509 == null ? null : x509.getSubjectAlternativeNames();
            if (names != null) {
                for (List<?> n : names) {
                    if (n.size() > 1 && Integer.valueOf(6).equals(n.get(0))) {
                        return String.valueOf(n.get(1));
                    }
                }
            }
        } catch (Exception ex) {
            // no readable alternative names
        }
        return "";
    }

    /**
     * Sets the country the certificate reports in place of the subject's.
     */
    public void setCountry(String value) {
        put("Country", value);
    }

    /**
     * The certificate chain from the store, the certificate first; null when the store gave none.
     */
    public CertificateInfo[] getChain() {
        load();
        if (chain == null) {
            return null;
        }
        try {
            CertificateInfo[] out = new CertificateInfo[chain.length];
            for (int i = 0; i < chain.length; i++) {
                out[i] = new CertificateInfo(chain[i].getEncoded());
            }
            return out;
        } catch (Exception ex) {
            throw new ApiException(ex, 0, ex.getMessage());
        }
    }

    public boolean hasPrivateKey() {
        load();
        return privateKey != null;
    }

    public PrivateKey getPrivateKey() {
        load();
        return privateKey;
    }

    public byte[] getPrivateKeyBytes() {
        load();
        return privateKey == null ? null : privateKey.getEncoded();
    }

    // ---- the store --------------------------------------------------------------------------

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int value) {
        storeType = value;
        loaded = false;
    }

    public byte[] getStore() {
        if (storeBlob != null) {
            return storeBlob;
        }
        return store.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public String getStorePath() {
        return store;
    }

    public void setStorePath(String value) {
        store = value == null ? "" : value;
        storeBlob = null;
        loaded = false;
    }

    public void setStore(byte[] value) {
        storeBlob = value;
        store = "";
        loaded = false;
    }

    public String getStorePassword() {
        return storePassword;
    }

    public void setStorePassword(String value) {
        storePassword = value == null ? "" : value;
        loaded = false;
    }

    /**
     * The alias of the store entry the certificate was read from.
     */
    public String getAlias() {
        load();
        return alias;
    }

    public void setAlias(String value) {
        alias = value == null ? "" : value;
    }

    /**
     * Reads the certificate from the given store file with the given password.
     */
    public void loadFromStore(String path, String password) {
        store = path == null ? "" : path;
        storeBlob = null;
        storePassword = password == null ? "" : password;
        x509 = null;
        privateKey = null;
        loaded = false;
        load();
    }

    /**
     * The certificates of the store, one CertificateHolder each.
     */
    public CertificateHolder[] parseCertificates() {
        try {
            List<X509Certificate> certs = readCertificates(storeBlob != null ? storeBlob : (encoded != null ? encoded : storeBytes()));
            CertificateHolder[] out = new CertificateHolder[certs.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = new CertificateHolder(certs.get(i).getEncoded());
            }
            return out;
        } catch (ApiException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ApiException(ex, 271, "Cannot read certificates: " + ex.getMessage());
        }
    }

    /**
     * The bytes of the store as given: the blob, or the file's contents.
     */
    public byte[] getFileBytes() {
        try {
            return storeBytes();
        } catch (IOException ex) {
            throw new ApiException(ex, 271, "Cannot read the store: " + ex.getMessage());
        }
    }

    @Override
    public Object clone() {
        try {
            CertificateHolder c = (CertificateHolder) super.clone();
            c.props = new HashMap<String, Object>(props);
            return c;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---- named properties -------------------------------------------------------------------

    private String text(String name, String dflt) {
        Object v = props.get(name);
        return v == null ? dflt : String.valueOf(v);
    }

    private int number(String name, int dflt) {
        Object v = props.get(name);
        return v instanceof Integer ? ((Integer) v).intValue() : dflt;
    }

    private boolean flag(String name, boolean dflt) {
        Object v = props.get(name);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : dflt;
    }

    private byte[] bytes(String name, byte[] dflt) {
        Object v = props.get(name);
        return v instanceof byte[] ? (byte[]) v : dflt;
    }

    private void put(String name, Object value) {
        props.put(name, value);
    }

    public String getAlgorithm() {
        Object v = props.get("Algorithm");
        return v != null ? (String) v : getPublicKeyAlgorithm();
    }

    public String getAuthority() {
        return text("Authority", "");
    }

    public String getBasePath() {
        return text("BasePath", "");
    }

    /**
     * The key length in bits given with setBits, else the length of the loaded key.
     */
    public int getBits() {
        return number("Bits", getKeySize());
    }

    public String getBody() {
        return text("Body", "");
    }

    public byte[] getBytes() {
        Object v = props.get("Bytes");
        return v != null ? (byte[]) v : getEncoded();
    }

    public String getCaption() {
        return text("Caption", "");
    }

    public String getCategory() {
        return text("Category", "");
    }

    public byte[] getCertBytes() {
        Object v = props.get("CertBytes");
        return v != null ? (byte[]) v : getEncoded();
    }

    public String getCertPath() {
        Object v = props.get("CertPath");
        return v != null ? (String) v : getStorePath();
    }

    public String getCertificate() {
        return getText();
    }

    public byte[] getCertificateBytes() {
        return getEncoded();
    }

    /**
     * The name that was set for the certificate, else its subject.
     */
    public String getCertificateName() {
        String v = text("CertificateName", "");
        return v.length() > 0 ? v : getSubject();
    }

    public String getCertificateText() {
        Object v = props.get("CertificateText");
        return v != null ? (String) v : getText();
    }

    public String getCharset() {
        return text("Charset", "");
    }

    public String getComment() {
        return text("Comment", "");
    }

    public String getContainer() {
        return text("Container", "");
    }

    public String getCopy() {
        return text("Copy", "");
    }

    /**
     * The count that was set, else the number of certificates in the chain.
     */
    public int getCount() {
        if (props.containsKey("Count")) {
            return number("Count", 0);
        }
        load();
        return chain != null ? chain.length : (x509 != null ? 1 : 0);
    }

    public String getCurve() {
        return text("Curve", "");
    }

    public byte[] getData() {
        Object v = props.get("Data");
        return v != null ? (byte[]) v : getEncoded();
    }

    public String getDate() {
        return text("Date", "");
    }

    public String getDescription() {
        return text("Description", "");
    }

    /**
     * The digest that was set, in hex.
     */
    public String getDigest() {
        return hex(bytes("Digest", null));
    }

    /**
     * The display name that was set, else the friendly name.
     */
    public String getDisplayName() {
        String v = text("DisplayName", "");
        return v.length() > 0 ? v : getFriendlyName();
    }

    public String getDisposition() {
        return text("Disposition", "");
    }

    public String getDetail() {
        return text("Detail", "");
    }

    public void setDetail(String value) {
        put("Detail", value);
    }

    /**
     * The CRL distribution points that were set, else those of the certificate.
     */
    public String getCrlDistribution() {
        Object v = props.get("CrlDistribution");
        return v != null ? (String) v : getCrlDistributionPoints();
    }

    public byte[] getExtraData() {
        return bytes("ExtraData", null);
    }

    public String getDomain() {
        return text("Domain", "");
    }

    public byte[] getEncodedBytes() {
        return getEncoded();
    }

    public byte[] getEncodedCert() {
        Object v = props.get("EncodedCert");
        return v != null ? (byte[]) v : getEncoded();
    }

    public String getEncoding() {
        return text("Encoding", "");
    }

    /**
     * 0 while the certificate is within its validity period, 1 once it has expired, 2 before it
     * becomes valid; 0 when there is no certificate.
     */
    public int getExpirationStatus() {
        load();
        if (x509 == null) {
            return 0;
        }
        Date now = new Date();
        if (now.after(x509.getNotAfter())) {
            return 1;
        }
        return now.before(x509.getNotBefore()) ? 2 : 0;
    }

    public String getExpiry() {
        return getNotAfter();
    }

    public String getExtension() {
        return text("Extension", "");
    }

    public byte[] getExtensionValue(String oid) {
        return getExtensionBytes(oid);
    }

    public String getExtra() {
        return text("Extra", "");
    }

    public String getFileName() {
        return text("FileName", "");
    }

    public String getFilename() {
        return text("Filename", "");
    }

    public String getFingerprint() {
        return getThumbprint();
    }

    public int getFlags() {
        return number("Flags", 0);
    }

    /**
     * The format that was set, else the certificate's type ("X.509").
     */
    public String getFormat() {
        String v = text("Format", "");
        if (v.length() > 0) {
            return v;
        }
        load();
        return x509 == null ? "" : x509.getType();
    }

    /**
     * The friendly name that was set; else the store alias, else the subject's common name.
     */
    public String getFriendlyName() {
        String v = text("FriendlyName", "");
        if (v.length() > 0) {
            return v;
        }
        String a = getAlias();
        return a.length() > 0 ? a : getCommonName();
    }

    public String getHash() {
        Object v = props.get("Hash");
        return v != null ? (String) v : getThumbprint();
    }

    public String getHashAlgorithm() {
        return getSignature();
    }

    public String getHeader() {
        return text("Header", "");
    }

    public String getHost() {
        return text("Host", "");
    }

    public String getId() {
        return text("Id", "");
    }

    public int getIndex() {
        return number("Index", 0);
    }

    public String getIssuerName() {
        Object v = props.get("IssuerName");
        return v != null ? (String) v : getIssuer();
    }

    public String getIssuerText() {
        return getIssuer();
    }

    public String getKey() {
        return text("Key", "");
    }

    public String getKeyAlias() {
        return getAlias();
    }

    public String getKeyData() {
        return text("KeyData", "");
    }

    public String getKeyFile() {
        return getStorePath();
    }

    /**
     * The encoding format of the private key, such as "PKCS#8".
     */
    public String getKeyFormat() {
        load();
        return privateKey == null ? text("KeyFormat", "") : privateKey.getFormat();
    }

    /**
     * The subject key identifier of the certificate.
     */
    public byte[] getKeyId() {
        return getSubjectKeyId();
    }

    public int getKeyLength() {
        return props.containsKey("KeyLength") ? number("KeyLength", 0) : getKeySize();
    }

    public String getKeyLocation() {
        return getStorePath();
    }

    public String getKeyName() {
        return text("KeyName", "");
    }

    public void setKeyName(String value) {
        put("KeyName", value);
    }

    /**
     * The extended key usages of the certificate (their OIDs), separated by commas; a value that
     * was set takes their place.
     */
    public String getEnhancedUsage() {
        load();
        if (props.get("EnhancedUsage") != null) {
            return text("EnhancedUsage", "");
        }
        try {
            List<String> usages = x509 == null ? null : x509.getExtendedKeyUsage();
            return usages == null ? "" : String.join(",", usages);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The days the certificate is still valid for (negative once it expired); a value that was set
     * takes the place of the one the certificate gives.
     */
    public int getExpiryDays() {
        load();
        if (x509 == null) {
            return number("ExpiryDays", 0);
        }
        long days = (x509.getNotAfter().getTime() - System.currentTimeMillis()) / 86400000L;
        return number("ExpiryDays", (int) days);
    }

    /** Replaces the extended key usages the certificate gives. */
    public void setEnhancedUsage(String value) {
        put("EnhancedUsage", value);
    }

    public void setExpiryDays(int value) {
        put("ExpiryDays", value);
    }

    public String getKeyPassword() {
        return getStorePassword();
    }

    public String getKeyStore() {
        return getStorePath();
    }

    public int getKeyStrength() {
        return getKeySize();
    }

    public String getKeyText() {
        return text("KeyText", "");
    }

    /**
     * The kind of key: 1 RSA, 2 DSA, 3 EC with a certificate, 4 an EC private key alone, 0 any
     * other.
     */
    public int getKeyType() {
        String alg = getPublicKeyAlgorithm();
        if (alg.length() == 0) {
            load();
            return privateKey != null && privateKey.getAlgorithm().equals("EC") ? 4 : 0;
        }
        if (alg.equals("RSA")) {
            return 1;
        }
        if (alg.equals("DSA")) {
            return 2;
        }
        return alg.equals("EC") ? 3 : 0;
    }

    public int getKeyUsage() {
        return props.containsKey("KeyUsage") ? number("KeyUsage", 0) : getKeyUsageFlags();
    }

    public int getKind() {
        return number("Kind", 0);
    }

    /**
     * The label that was set, else the store alias.
     */
    public String getLabel() {
        String v = text("Label", "");
        return v.length() > 0 ? v : getAlias();
    }

    public String getLanguage() {
        return text("Language", "");
    }

    /**
     * The length that was set, else the key length in bits.
     */
    public int getLength() {
        return props.containsKey("Length") ? number("Length", 0) : getKeySize();
    }

    public int getLevel() {
        return number("Level", 0);
    }

    public String getLocation() {
        Object v = props.get("Location");
        return v != null ? (String) v : getStorePath();
    }

    public int getMode() {
        return number("Mode", 0);
    }

    public String getModeText() {
        return text("ModeText", "");
    }

    /**
     * The name that was set, else the subject's common name.
     */
    public String getName() {
        String v = text("Name", "");
        return v.length() > 0 ? v : getCommonName();
    }

    public String getNote() {
        return text("Note", "");
    }

    public String getOwner() {
        return text("Owner", "");
    }

    public String getParams() {
        return text("Params", "");
    }

    public String getPassword() {
        Object v = props.get("Password");
        return v != null ? (String) v : getStorePassword();
    }

    public String getPath() {
        Object v = props.get("Path");
        return v != null ? (String) v : getStorePath();
    }

    /**
     * The encoded certificate.
     */
    public byte[] getPayload() {
        return getEncoded();
    }

    public String getPolicy() {
        return text("Policy", "");
    }

    public String getPrefix() {
        return text("Prefix", "");
    }

    public String getProvider() {
        return text("Provider", "");
    }

    public String getProviderName() {
        return text("ProviderName", "");
    }

    public byte[] getRaw() {
        Object v = props.get("Raw");
        return v != null ? (byte[]) v : getEncoded();
    }

    public String getReceiver() {
        return text("Receiver", "");
    }

    public String getRecipient() {
        return text("Recipient", "");
    }

    public String getRevision() {
        return text("Revision", "");
    }

    public String getScheme() {
        return text("Scheme", "");
    }

    public String getScope() {
        return text("Scope", "");
    }

    public String getSecret() {
        return text("Secret", "");
    }

    public String getSender() {
        return text("Sender", "");
    }

    public String getSerial() {
        Object v = props.get("Serial");
        return v != null ? (String) v : getSerialNumber();
    }

    public String getSerialHex() {
        return getSerialNumber();
    }

    public String getSerialText() {
        Object v = props.get("SerialText");
        return v != null ? (String) v : getSerialNumber();
    }

    public String getServer() {
        return text("Server", "");
    }

    public String getSigner() {
        return text("Signer", "");
    }

    public String getSignerAlias() {
        return text("SignerAlias", "");
    }

    public String getSignerHash() {
        return text("SignerHash", "");
    }

    public String getSignerIssuer() {
        return text("SignerIssuer", "");
    }

    public int getSignerLevel() {
        return number("SignerLevel", 0);
    }

    public String getSignerName() {
        return text("SignerName", "");
    }

    public String getSignerSubject() {
        return text("SignerSubject", "");
    }

    /**
     * The size of the encoded certificate in bytes.
     */
    public int getSize() {
        byte[] der = getEncoded();
        return der == null ? 0 : der.length;
    }

    public int getSizeValue() {
        return number("SizeValue", 0);
    }

    public String getSource() {
        return text("Source", "");
    }

    public String getStatus() {
        return text("Status", "");
    }

    public String getStoreName() {
        Object v = props.get("StoreName");
        return v != null ? (String) v : getStorePath();
    }

    public String getStoreValue() {
        Object v = props.get("StoreValue");
        return v != null ? (String) v : getStorePath();
    }

    public String getSubjectDn() {
        Object v = props.get("SubjectDn");
        return v != null ? (String) v : getSubject();
    }

    public String getSubjectName() {
        return getSubject();
    }

    public String getSubjectOrg() {
        return getOrganization();
    }

    public String getSubjectText() {
        return getSubject();
    }

    public String getSubjectUnit() {
        Object v = props.get("SubjectUnit");
        return v != null ? (String) v : getSubjectUnitName();
    }

    public String getSuffix() {
        return text("Suffix", "");
    }

    public String getTag() {
        return text("Tag", "");
    }

    public String getTarget() {
        return text("Target", "");
    }

    public String getToken() {
        return text("Token", "");
    }

    public String getTransferEncoding() {
        return text("TransferEncoding", "");
    }

    public String getType() {
        return text("Type", "");
    }

    public String getRealm() {
        return text("Realm", "");
    }

    public String getRoot() {
        return text("Root", "");
    }

    public String getSpec() {
        return text("Spec", "");
    }

    public String getUrl() {
        return text("Url", "");
    }

    public String getUsage() {
        Object v = props.get("Usage");
        return v != null ? (String) v : getUsageText();
    }

    public int getUsageCode() {
        return getKeyUsageFlags();
    }

    public String getUser() {
        return text("User", "");
    }

    public String getValue() {
        return text("Value", "");
    }

    public String getW() {
        return text("W", "");
    }

    public String getX() {
        return text("X", "");
    }

    public String getY() {
        return text("Y", "");
    }

    public String getZ() {
        return text("Z", "");
    }

    public boolean hasFlag() {
        return flag("Flag", false);
    }

    public boolean isCompressed() {
        return flag("Compressed", false);
    }

    public boolean isEnabled() {
        return flag("Enabled", false);
    }

    /**
     * Whether the private key can be read out in encoded form.
     */
    public boolean isExportable() {
        load();
        return privateKey != null && privateKey.getEncoded() != null;
    }

    public boolean isFlagged() {
        return flag("Flagged", false);
    }

    public boolean isOptionEnabled() {
        return flag("OptionEnabled", false);
    }

    public boolean isPersisted() {
        return flag("Persisted", false);
    }

    public boolean isSecurityKeyStore() {
        return flag("SecurityKeyStore", false);
    }

    /**
     * Whether the certificate is loaded together with its private key, so it can sign and decrypt.
     */
    public boolean isUsable() {
        return getX509Certificate() != null && hasPrivateKey();
    }

    /**
     * The certificate as an XML element holding its base64 text; with the private key when asked
     * for and present.
     */
    public String toXml(boolean includePrivateKey) {
        StringBuilder sb = new StringBuilder("<Certificate>");
        sb.append(getText());
        byte[] pk = includePrivateKey ? getPrivateKeyBytes() : null;
        if (pk != null) {
            sb.append("<PrivateKey>").append(Base64.getEncoder().encodeToString(pk)).append("</PrivateKey>");
        }
        return sb.append("</Certificate>").toString();
    }

    public void setAlgorithm(String value) {
        put("Algorithm", value);
    }

    public void setAuthority(String value) {
        put("Authority", value);
    }

    public void setBasePath(String value) {
        put("BasePath", value);
    }

    public void setBytes(byte[] value) {
        setEncoded(value);
    }

    public void setCaption(String value) {
        put("Caption", value);
    }

    public void setCertBytes(byte[] value) {
        setEncoded(value);
    }

    public void setCertPath(String value) {
        setStorePath(value);
    }

    public void setCertificateText(String value) {
        setEncoded(value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public void setCharset(String value) {
        put("Charset", value);
    }

    public void setComment(String value) {
        put("Comment", value);
    }

    public void setContainer(String value) {
        put("Container", value);
    }

    public void setCount(int value) {
        put("Count", Integer.valueOf(value));
    }

    public void setData(byte[] value) {
        setEncoded(value);
    }

    public void setCrlDistribution(String value) {
        put("CrlDistribution", value);
    }

    public void setDate(String value) {
        put("Date", value);
    }

    public void setDescription(String value) {
        put("Description", value);
    }

    /** The digest that was set, as bytes; empty when none was. */
    public byte[] getDigestBytes() {
        byte[] value = bytes("Digest", null);
        return value == null ? new byte[0] : value;
    }

    public void setDigest(byte[] value) {
        put("Digest", value);
    }

    public void setEncodedCert(byte[] value) {
        setEncoded(value);
    }

    public void setEncoding(String value) {
        put("Encoding", value);
    }

    public void setExtra(String value) {
        put("Extra", value);
    }

    public void setExtraData(byte[] value) {
        put("ExtraData", value);
    }

    public void setFile(String value) {
        setStorePath(value);
    }

    public void setFileName(String value) {
        setStorePath(value);
    }

    public void setFlags(int value) {
        put("Flags", Integer.valueOf(value));
    }

    public void setFormat(String value) {
        put("Format", value);
    }

    public void setFriendlyName(String value) {
        put("FriendlyName", value);
    }

    public void setHash(String value) {
        put("Hash", value);
    }

    public void setId(String value) {
        put("Id", value);
    }

    public void setIndex(int value) {
        put("Index", Integer.valueOf(value));
    }

    public void setIssuerName(String value) {
        put("IssuerName", value);
    }

    public void setKey(String value) {
        put("Key", value);
    }

    public void setKeyLength(int value) {
        put("KeyLength", Integer.valueOf(value));
    }

    public void setKeyUsage(String value) {
        put("KeyUsage", value);
    }

    public void setKind(int value) {
        put("Kind", Integer.valueOf(value));
    }

    public void setLabel(String value) {
        put("Label", value);
    }

    public void setLanguage(String value) {
        put("Language", value);
    }

    public void setLength(int value) {
        put("Length", Integer.valueOf(value));
    }

    public void setLevel(int value) {
        put("Level", Integer.valueOf(value));
    }

    public void setLocation(String value) {
        put("Location", value);
    }

    public void setMode(int value) {
        put("Mode", Integer.valueOf(value));
    }

    public void setModeText(String value) {
        put("ModeText", value);
    }

    public void setName(String value) {
        put("Name", value);
    }

    public void setNote(String value) {
        put("Note", value);
    }

    public void setOwner(String value) {
        put("Owner", value);
    }

    public void setHeader(String value) {
        put("Header", value);
    }

    public void setScope(String value) {
        put("Scope", value);
    }

    public void setTag(String value) {
        put("Tag", value);
    }

    public String getAttribute() {
        return text("Attribute", "");
    }

    public String getIdentity() {
        return text("Identity", "");
    }

    public void setPassword(String value) {
        setStorePassword(value);
    }

    public void setPath(String value) {
        put("Path", value);
    }

    public void setProvider(String value) {
        put("Provider", value);
    }

    public void setProviderName(String value) {
        put("ProviderName", value);
    }

    public void setRaw(byte[] value) {
        setEncoded(value);
    }

    public void setRecipient(String value) {
        put("Recipient", value);
    }

    public void setSecret(String value) {
        put("Secret", value);
    }

    public void setSerial(String value) {
        put("Serial", value);
    }

    public void setSerialText(String value) {
        put("SerialText", value);
    }

    public void setServer(String value) {
        put("Server", value);
    }

    public void setSignerIssuer(String value) {
        put("SignerIssuer", value);
    }

    public void setSignerLevel(int value) {
        put("SignerLevel", Integer.valueOf(value));
    }

    public void setBits(int value) {
        put("Bits", Integer.valueOf(value));
    }

    public void setSizeValue(int value) {
        put("SizeValue", Integer.valueOf(value));
    }

    public void setSource(String value) {
        put("Source", value);
    }

    public void setStoreName(String value) {
        setStorePath(value);
    }

    public void setStoreValue(String value) {
        setStorePath(value);
    }

    public void setSubjectAlias(String value) {
        put("SubjectAlias", value);
    }

    public void setSubjectDn(String value) {
        put("SubjectDn", value);
    }

    public void setSubjectUnit(String value) {
        put("SubjectUnit", value);
    }

    public void setThumbprint(String value) {
        put("Thumbprint", value);
    }

    public void setToken(String value) {
        put("Token", value);
    }

    public void setTransferEncoding(String value) {
        put("TransferEncoding", value);
    }

    public void setType(String value) {
        put("Type", value);
    }

    public void setType(int value) {
        put("Type", String.valueOf(value));
    }

    public void setUrl(String value) {
        put("Url", value);
    }

    public void setUsage(String value) {
        put("Usage", value);
    }

    public void setUser(String value) {
        put("User", value);
    }

    public void setVersion(int value) {
        put("Version", Integer.valueOf(value));
    }

    public void setW(String value) {
        put("W", value);
    }

    // The names the SharePoint clients' facades use for these properties.

    /** The certificate as the text it was given in, or the text of its encoded form. */
    public String getContent() {
        Object v = props.get("Content");
        return v != null ? (String) v : getText();
    }

    public void setContent(String value) {
        put("Content", value);
    }

    /** The format the private key is kept in. */
    public String getProtection() {
        Object v = props.get("Protection");
        return v != null ? (String) v : getKeyFormat();
    }

    /** The password of the store. */
    public String getPin() {
        Object v = props.get("Pin");
        return v != null ? (String) v : getStorePassword();
    }

    /** The path of the store. */
    public String getFolder() {
        Object v = props.get("Folder");
        return v != null ? (String) v : getStorePath();
    }

    public String getAttributes() {
        return text("Attributes", "");
    }

    public int getTimeout() {
        return number("Timeout", 0);
    }

    public void setTimeout(int value) {
        put("Timeout", Integer.valueOf(value));
    }

    public String getSubjectAlt() {
        return getSubjectAltNames();
    }

    /** The date the certificate becomes valid. */
    public String getIssueDate() {
        return getNotBefore();
    }

    /** The subject key identifier in hex. */
    public String getKeyIdHex() {
        return hex(getSubjectKeyId());
    }

    /** The private key, PKCS#8 encoded, in base64; empty when there is none. */
    public String getPrivateKeyText() {
        byte[] key = getPrivateKeyBytes();
        return key == null ? "" : java.util.Base64.getEncoder().encodeToString(key);
    }

    /** The certificate as PEM or base64 text. */
    public void setEncoded(String text) {
        setEncoded(text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    // ---- the names the SSH client components use -----------------------------------------------

    /** The certificate's encoded bytes. */
    public byte[] getPublicBytes() {
        return getEncoded();
    }

    public void setPublicBytes(byte[] value) {
        setEncoded(value);
    }

    /** The store password, which also opens an encrypted key. */
    public String getPassphrase() {
        return getStorePassword();
    }

    public void setPassphrase(String value) {
        setStorePassword(value);
    }

    /** Whether the store (and the key in it) is protected by a password. */
    public boolean isEncrypted() {
        return getStorePassword().length() > 0;
    }

    /** The file the store is read from. */
    public String getFile() {
        return getStorePath();
    }

    public String getBlobName() {
        return text("BlobName", "");
    }

    public void setBlobName(String value) {
        put("BlobName", value);
    }

    /** The store type. */
    public int getTypeCode() {
        return getStoreType();
    }

    public void setTypeCode(int value) {
        setStoreType(value);
    }

    public int getFileType() {
        return getStoreType();
    }

    public void setFileType(int value) {
        setStoreType(value);
    }

    /** A signature kept with the key; the certificate's own signature algorithm is getSignature. */
    public void setSignature(String value) {
        put("Signature", value);
    }

    public String getValidFrom() {
        return getNotBefore();
    }

    public String getValidTo() {
        return getNotAfter();
    }

    /** The certificate as base64 text. */
    public String getTextValue() {
        return getText();
    }

    public String getFormatName() {
        return getFormat();
    }

    /** The public key in hex. */
    public String getPublicText() {
        return getPublicKeyInfo();
    }

    public void setPublicValue(String value) {
        setEncoded(value);
    }

    public String getCipher() {
        return text("Cipher", "");
    }

    public void setCipher(String value) {
        put("Cipher", value);
    }

    /** The certificates of the chain as base64 text, one a line; "" without a chain. */
    public String getChainText() {
        CertificateInfo[] certs = getChain();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; certs != null && i < certs.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(certs[i].getText());
        }
        return sb.toString();
    }

    // The names the OneDrive facade uses for these properties.

    public void setFingerprint(String value) {
        setThumbprint(value);
    }

    public String getGroup() {
        return text("Group", "");
    }

    public void setGroup(String value) {
        put("Group", value);
    }

    public int getPermission() {
        return number("Permission", 0);
    }

    public String getKeyStoreFile() {
        return getStorePath();
    }

    public void setKeyStoreFile(String value) {
        setStorePath(value);
    }

    public String getKeyStorePassword() {
        return getStorePassword();
    }

    public String getKeyEntry() {
        return getAlias();
    }

    public String getKeyLabel() {
        return getLabel();
    }

    public String getKeyPath() {
        Object v = props.get("KeyPath");
        return v != null ? (String) v : getStorePath();
    }

    public void setKeyStorePath(String value) {
        put("KeyPath", value);
    }

    public int getKeyStoreCount() {
        return getCount();
    }

    public void setKeyStoreCount(int value) {
        setCount(value);
    }

    public String getKeyStoreHost() {
        return getHost();
    }

    /** The certificate's bytes as a stream. */
    public java.io.InputStream getStream() {
        return new java.io.ByteArrayInputStream(getBytes() == null ? new byte[0] : getBytes());
    }

    /** Whether the private key of the certificate is at hand. */
    public boolean isFlag() {
        return hasPrivateKey();
    }

    /** The length of the public key in bits. */
    public int getKeyLevel() {
        return getKeySize();
    }

    /** The store the certificate is read from, as bytes. */
    public byte[] getKeyBytes() {
        return getStore();
    }

    public void setKeyBytes(byte[] value) {
        setStore(value);
    }

    public void setKeyPath(String value) {
        put("KeyPath", value);
    }

    /** The kind of store (0 user, 2 PFX file, 3 PFX blob, ... 99 automatic). */
    public int getKeyMode() {
        return getStoreType();
    }

    public void setKeyMode(int value) {
        setStoreType(value);
    }

    public void setKeyFormat(String value) {
        put("KeyFormat", value);
    }

    /** The MD5, SHA-1 and SHA-256 thumbprints of the certificate. */
    public String getKeyPrefix() {
        return getMd5();
    }

    public String getKeySuffix() {
        return getThumbprint();
    }

    public String getKeyOwner() {
        return getThumbprintSha256();
    }

    /** The key usage, as text; a value that was set takes its place. */
    public String getKeyIssuer() {
        return props.get("KeyIssuer") != null ? text("KeyIssuer", "") : getUsageText();
    }

    public void setKeyIssuer(String value) {
        put("KeyIssuer", value);
    }

    /** The key usage flags; a value that was set takes their place. */
    public int getKeyCount() {
        return number("KeyCount", getKeyUsageFlags());
    }

    public void setKeyCount(int value) {
        put("KeyCount", Integer.valueOf(value));
    }

    /** The X.509 version of the certificate. */
    public String getKeyExtra() {
        return String.valueOf(getVersion());
    }
}
