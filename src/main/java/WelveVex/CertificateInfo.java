package WelveVex;

/**
 * A certificate: the key material of KeyMaterial2 under the name the certificate settings of the
 * components use, with the same constructors.
 */
public class CertificateInfo extends KeyMaterial2 {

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
}
