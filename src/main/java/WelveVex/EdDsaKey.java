package WelveVex;

import java.security.KeyFactory;

/**
 * This class represents a key pair for the Edwards-curve Digital Signature Algorithm.
 */
class EdDsaKey extends KeyHolder {

    public int curveId;
    public byte[] publicBytes;
    public byte[] privateBytes;
    public String algorithmName;

    /**
     * Constructs a new instance of the EdDsaKey class.
     */
    public EdDsaKey() {
    }

    /**
     * Constructs a new instance of the EdDsaKey class using the specified key pair.
     *
     * @param curve         the algorithm of the key
     * @param publicData    public key data
     * @param privateData   private key data
     * @param name          the algorithm name
     * @param providerClass the provider to use, or empty for the built-in implementation
     */
    public EdDsaKey(int curve, byte[] publicData, byte[] privateData, String name, String providerClass) {
        curveId = curve;
        publicBytes = publicData;
        privateBytes = privateData;
        algorithmName = name;
        // Loads right away, so a bad key fails in the constructor with SqlException.
        this.load(providerClass);
    }

    @Override
    public int getAlgorithm() {
        // The public key's curve wins; 0 means no key has been loaded.
        if (publicKey instanceof EdDsaPublicKey)
            return ((EdDsaPublicKey) publicKey).getCurveId();
        else if (privateKey instanceof EdDsaPrivateKey)
            return ((EdDsaPrivateKey) privateKey).getCurveId();
        else if (publicKey != null || privateKey != null)
            return curveId;
        return 0;
    }

    public void load(String providerClass) throws SqlException {
        // Either part may be missing, but not both.
        if (privateBytes == null && publicBytes == null)
            throw new SqlException("EdDsa key data contained no public or private values.");

        // The meaning of keySize 4 is defined by KeyHolder.
        keySize = 4;

        EdDSAParameterSpec spec = new EdDSAParameterSpec(curveId);
        try {
            // A named provider goes through the JCA KeyFactory; an empty or null name uses the
            // built-in key classes.
            if (!TextCodec.isNullOrEmpty(providerClass)) {
                KeyFactory kf = this.getKeyFactory("EdDSA", providerClass);
                if (publicBytes != null)
                    publicKey = kf.generatePublic(new RawKeySpec(publicBytes, spec));
                if (privateBytes != null)
                    privateKey = kf.generatePrivate(new RawKeySpec(privateBytes, spec));
            } else {
                if (publicBytes != null)
                    publicKey = new EdDsaPublicKey(publicBytes, spec);
                if (privateBytes != null)
                    privateKey = new EdDsaPrivateKey(privateBytes, publicBytes, algorithmName, spec);
            }
        } catch (final Exception ex) {
            // Any failure is reported as code 280, and the cause is dropped.
            throw new SqlException(280, "Could not validate EdDSA key data.");
        }
    }

    public static String oidFor(int curve) {
        // Curve 3 maps to the Ed25519 identifier and 4 to the Ed448 identifier; any other value
        // gives "".
        if (curve == 3) {
            return "1.3.101.112";
        }
        if (curve == 4) {
            return "1.3.101.113";
        }
        return "";
    }
}
