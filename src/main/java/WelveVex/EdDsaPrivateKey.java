package WelveVex;

import java.security.PrivateKey;

/**
 * EdDSA private key held as its raw seed bytes, with the matching public key bytes (may be null),
 * the algorithm name and the curve of its parameter spec.
 */
class EdDsaPrivateKey implements PrivateKey {

    private byte[] keyBytes;
    private byte[] publicBytes;
    private String algorithmName;
    private EdDSAParameterSpec spec;

    /**
     * The arrays are stored as given, not copied.
     */
    public EdDsaPrivateKey(byte[] keyBytes, byte[] publicBytes, String algorithmName, EdDSAParameterSpec spec) {
        this.keyBytes = keyBytes;
        this.publicBytes = publicBytes;
        this.algorithmName = algorithmName;
        this.spec = spec;
    }

    /**
     * The curve flag of the spec (3 Ed25519, 4 Ed448).
     */
    public int getCurveId() {
        return spec.getAlgorithm();
    }

    /**
     * The raw private key bytes.
     */
    public byte[] rawBytes() {
        return keyBytes;
    }

    /**
     * The raw public key bytes given with the key, or null.
     */
    public byte[] getPublicBytes() {
        return publicBytes;
    }

    /**
     * The algorithm name given with the key; "EdDSA" when none was given.
     */
    @Override
    public String getAlgorithm() {
        return TextCodec.isNullOrEmpty(algorithmName) ? "EdDSA" : algorithmName;
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * PrivateKeyInfo: SEQUENCE { INTEGER 0, SEQUENCE { OID }, OCTET STRING { OCTET STRING key } }.
     * Null for a curve that has no object identifier.
     */
    @Override
    public byte[] getEncoded() {
        byte[] oid = EdDsaPublicKey.encodeOid(EdDsaKey.oidFor(getCurveId()));
        if (oid == null) {
            return null;
        }
        byte[] version = { 0x02, 0x01, 0x00 };
        byte[] body = EdDsaPublicKey.concat(version, EdDsaPublicKey.derTag(0x30, oid));
        body = EdDsaPublicKey.concat(body, EdDsaPublicKey.derTag(0x04, EdDsaPublicKey.derTag(0x04, keyBytes)));
        return EdDsaPublicKey.derTag(0x30, body);
    }
}
