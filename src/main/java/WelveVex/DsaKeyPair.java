package WelveVex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * A DSA key pair as a KeyHolder (keySize 2): the domain parameters p, q, g, the public value y
 * and the private value x as BigInteger, with the JDK keys built from them by load.
 */
class DsaKeyPair extends KeyHolder {
    public BigInteger p;
    public BigInteger q;
    public BigInteger g;
    public BigInteger y;
    public BigInteger x;

    public DsaKeyPair() {
        keySize = 2;
    }

    /**
     * The bit length of the prime p, 0 when none is set.
     */
    @Override
    public int getAlgorithm() {
        return (p == null) ? 0 : p.bitLength();
    }

    /**
     * Derives y from x when only the private value is set, then builds the JDK keys. Error 280
     * when the values don't make a key.
     */
    public void load(String provider) throws SqlException {
        if (p == null || q == null || g == null) {
            throw new SqlException(280, "DSA key data contained no DSA parameters.");
        }
        if (y == null && x == null) {
            throw new SqlException(280, "DSA key data contained no public or private values.");
        }
        if (y == null) {
            y = g.modPow(x, p);
        }
        try {
            KeyFactory kf = getKeyFactory("DSA", provider);
            publicKey = kf.generatePublic(new DSAPublicKeySpec(y, p, q, g));
            if (x != null) {
                privateKey = kf.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
            }
        } catch (Exception ex) {
            throw new SqlException(280, "Could not validate DSA key data.");
        }
    }
}
