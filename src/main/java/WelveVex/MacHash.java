/*
 * Computes keyed digests with a JCE Mac taken from the BCFIPS provider for the given algorithm
 * name. A key set through setBytes is applied on the first update, the data is then fed in, and
 * computeDigest finishes the run. Once the first update has happened, setBytes is refused until
 * computeDigest or reset ends that run.
 */
package WelveVex;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class MacHash extends KeyedDigest {
    private String algorithm;
    /**
     * True from the first update until computeDigest or reset; while true, setBytes throws.
     */
    private boolean hashing;
    private Mac mac = null;
    private Key key = null;

    public MacHash(String algorithm) throws ProviderException {
        this.algorithm = algorithm;
        this.hashing = false;
        // Derived from the suffix of the algorithm name; -1 when no suffix is known.
        this.bitLength = digestBits(algorithm);
        this.reset();
    }

    @Override
    public void setBytes(byte[] keyBytes) throws ProviderException {
        if (this.hashing) {
            throw new ProviderException("Cannot set key once hashing has begun.");
        } else {
            this.key = new SecretKeySpec(keyBytes, this.algorithm);
        }
    }

    @Override
    public void reset() throws ProviderException {
        try {
            // A fresh Mac is fetched on each reset, and the stored key stays for the next run.
            this.mac = Mac.getInstance(this.algorithm, "BCFIPS");
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }

        this.hashing = false;
    }

    @Override
    protected void update(byte[] data, int start, int count) throws ProviderException {
        // The key is applied lazily on the first update.
        if (!this.hashing) {
            this.hashing = true;

            try {
                this.mac.init(this.key);
            } catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }

        this.mac.update(data, start, count);
    }

    @Override
    protected byte[] computeDigest() throws ProviderException {
        this.hashing = false;
        // After computeDigest, the next update initialises the Mac again with the current key.
        return this.mac.doFinal();
    }

    private static int digestBits(String algorithm) {
        // The suffix match is case-sensitive, so "hmacsha256" gives 256 and "HmacSHA256" gives -1.
        if (StringUtil.isNullOrEmpty(algorithm)) {
            return -1;
        } else if (algorithm.endsWith("sha1")) {
            return 160;
        } else if (algorithm.endsWith("sha256")) {
            return 256;
        } else if (algorithm.endsWith("sha224")) {
            return 224;
        } else if (algorithm.endsWith("sha384")) {
            return 384;
        } else if (algorithm.endsWith("sha512")) {
            return 512;
        } else {
            return algorithm.endsWith("md5") ? 128 : -1;
        }
    }
}
