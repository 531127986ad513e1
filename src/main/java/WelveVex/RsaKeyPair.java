package WelveVex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA key pair as a KeyHolder (keySize 1): the key values as BigInteger, with the JDK keys
 * built from them by load.
 */
class RsaKeyPair extends KeyHolder {
    public BigInteger modulus;
    public BigInteger publicExponent;
    public BigInteger privateExponent;
    public BigInteger primeP;
    public BigInteger primeQ;
    public BigInteger primeExponentP;
    public BigInteger primeExponentQ;
    public BigInteger crtCoefficient;

    public RsaKeyPair() {
        keySize = 1;
    }

    /**
     * The bit length of the modulus, 0 when none is set.
     */
    @Override
    public int getAlgorithm() {
        return (modulus == null) ? 0 : modulus.bitLength();
    }

    /**
     * Builds the public key from modulus and public exponent, and the private key from the
     * private exponent (as a CRT key when all CRT values are set). Error 280 when the values
     * don't make a key.
     */
    public void load(String provider) throws SqlException {
        if (modulus == null || (publicExponent == null && privateExponent == null)) {
            throw new SqlException(280, "RSA key data contained no public or private values.");
        }
        try {
            KeyFactory kf = getKeyFactory("RSA", provider);
            if (publicExponent != null) {
                publicKey = kf.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
            }
            if (privateExponent != null) {
                if (publicExponent != null && primeP != null && primeQ != null && primeExponentP != null
                    && primeExponentQ != null && crtCoefficient != null) {
                    privateKey = kf.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                        primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient));
                } else {
                    privateKey = kf.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
                }
            }
        } catch (Exception ex) {
            throw new SqlException(280, "Could not validate RSA key data.");
        }
    }
}
