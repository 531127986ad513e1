/*
 * Holds a key pair and its size for subclasses that fill the protected fields and name their
 * algorithm, and builds key factories for them.
 */
package WelveVex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base for holders of a private key, a public key and a key size.
 */
abstract class KeyHolder {

    protected PrivateKey privateKey;

    protected PublicKey publicKey;

    protected int keySize;

    public KeyHolder() {
        this.privateKey = null;
        this.publicKey = null;
        this.keySize = 0;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public int getKeySize() {
        return keySize;
    }

    public abstract int getAlgorithm();

    protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {

        // When the FIPS flag is set, the BCFIPS provider replaces any caller-given provider.
        if (Constants.useBcFips) {
            provider = "BCFIPS";
        }

        // A null or empty provider falls back to the default provider lookup.
        if (provider != null && provider.length() > 0) {
            return KeyFactory.getInstance(algorithm, provider);
        } else {
            return KeyFactory.getInstance(algorithm);
        }
    }

}
