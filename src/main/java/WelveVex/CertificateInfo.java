package WelveVex;

/**
 * A certificate: the key material of KeyMaterial2 under the name the certificate settings of the
 * components use, with the same constructors.
 */
public class CertificateInfo extends KeyMaterial2 {

    /** The subject alternative names that were set; null while none were set. */
    private String san = null;

    public CertificateInfo() {
        super();
    }

    public CertificateInfo(String encodedText) {
        super(encodedText);
    }

    public CertificateInfo(byte[] encoded) {
        super(encoded);
    }

    public CertificateInfo(int storeType, String store, String storePassword, String subject) {
        super(storeType, store, storePassword, subject);
    }

    public CertificateInfo(int storeType, String store, String storePassword, String subject, String configuration) {
        super(storeType, store, storePassword, subject, configuration);
    }

    public CertificateInfo(int storeType, String store, String storePassword, byte[] encoded) {
        super(storeType, store, storePassword, encoded);
    }

    public CertificateInfo(int storeType, byte[] storeBlob, String storePassword, String subject) {
        super(storeType, storeBlob, storePassword, subject);
    }

    public CertificateInfo(int storeType, byte[] storeBlob, String storePassword, String subject, String configuration) {
        super(storeType, storeBlob, storePassword, subject, configuration);
    }

    public CertificateInfo(int storeType, byte[] storeBlob, String storePassword, byte[] encoded) {
        super(storeType, storeBlob, storePassword, encoded);
    }

    /**
     * True when the store gave a private key with the certificate.
     */
    public boolean isPrivate() {
        return hasPrivateKey();
    }

    /**
     * The file the certificate store is read from (see setFile).
     */
    public String getFile() {
        return getStorePath();
    }

    /**
     * The distinguished name of the subject.
     */
    public String getDn() {
        return getSubjectDn();
    }

    /**
     * The subject alternative names that were set, else those of the certificate, separated by
     * commas.
     */
    public String getSan() {
        return san != null ? san : getSubjectAltNames();
    }

    public void setSan(String value) {
        san = value;
    }

    /**
     * The store type (see KeyMaterial2 for the codes).
     */
    public int getStoreKind() {
        return getStoreType();
    }

    public void setStoreKind(int value) {
        setStoreType(value);
    }

    /**
     * The alias of the store entry the certificate was read from.
     */
    public String getStoreAlias() {
        return getAlias();
    }

    /**
     * The subject of the certificate the store gave.
     */
    public String getStoreSubject() {
        return getSubject();
    }

    /**
     * The serial number, in hex, of the certificate the store gave.
     */
    public String getStoreSerial() {
        return getSerialNumber();
    }

    /**
     * The SHA-1 thumbprint of the certificate the store gave.
     */
    public String getStoreThumb() {
        return getThumbprint();
    }

    /**
     * The hash that was set, else the thumbprint of the certificate.
     */
    public String getStoreHash() {
        return getHash();
    }

    public void setStoreHash(String value) {
        setHash(value);
    }

    public int getStoreFlags() {
        return getFlags();
    }

    public void setStoreFlags(int value) {
        setFlags(value);
    }
}
