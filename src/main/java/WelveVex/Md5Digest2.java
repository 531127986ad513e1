/*
 * Keyed MD5 digest: passes the name MD5 and the key to HmacDigest and supplies the underlying hash
 * through CryptoUtil2.createKeyedHash.
 */
package WelveVex;

/**
 * MD5 define as HmacMD5
 *
 */
class Md5Digest2 extends HmacDigest {

    public Md5Digest2(byte[] key) throws ProviderException {
        super("MD5", key);
    }

    @Override
    protected AbstractDigest createDigest(String algorithm) throws ProviderException {
        return CryptoUtil2.createKeyedHash(algorithm);
    }
}
