package WelveVex;

/**
 * A certificate given by its encoded bytes, with a display name and a mode; the other values are
 * read from the certificate itself.
 */
public class SigningCertificate {
    private String name = "";
    private byte[] data = new byte[0];
    private int mode = 0;

    public SigningCertificate() {
    }

    public SigningCertificate(String name, byte[] data) {
        setName(name);
        setData(data);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) throws ApiException {
        data = value == null ? new byte[0] : value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) throws ApiException {
        name = value == null ? "" : value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int value) throws ApiException {
        mode = value;
    }

    /** The length of the public key in bits; 0 without a certificate. */
    public int getKeyLength() {
        return data.length == 0 ? 0 : certificate().getKeySize();
    }

    /** The algorithm of the public key, for example "RSA". */
    public String getAlgorithm() {
        return data.length == 0 ? "" : certificate().getPublicKeyAlgorithm();
    }

    public String getIssuer() {
        return data.length == 0 ? "" : certificate().getIssuer();
    }

    public String getSubject() {
        return data.length == 0 ? "" : certificate().getSubject();
    }

    public String getSerialNumber() {
        return data.length == 0 ? "" : certificate().getSerialNumber();
    }

    /** The SHA-1 thumbprint, in hex. */
    public String getThumbprint() {
        return data.length == 0 ? "" : certificate().getThumbprint();
    }

    /** The date the certificate expires. */
    public String getExpiration() {
        return data.length == 0 ? "" : certificate().getNotAfter();
    }

    private CertificateInfo certificate() {
        return new CertificateInfo(data);
    }
}
