package WelveVex;

/**
 * An EC or EdDSA key taken from a certificate: a copy of its CurveKeyPair, with the private part
 * when the certificate carries one. A key without the private part can only verify.
 */
class CertificateKey {
    private final CurveKeyPair key = new CurveKeyPair();

    /**
     * Copies the key pair; the private part is copied only when withPrivate is set.
     */
    public void setKey(CurveKeyPair source, boolean withPrivate) {
        key.copyFrom(source, withPrivate);
    }

    /** The key pair, for a signer or verifier to take. */
    public CurveKeyPair getKey() {
        return key;
    }

    public boolean isPublicOnly() {
        return !key.hasPrivateKey();
    }
}
