package WelveVex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Static helpers over the project's digests, HMACs and ciphers: creating them by name, keying
 * them, reading their output, and the random bytes and big-number encodings they share.
 */
public class CryptoUtil2 {
    private static final SecureRandom random = new SecureRandom();

    // ---- digests and keyed hashes

    /**
     * A hash engine by name, any case: the project's own for SHA1, MD5, SHA256, SHA384 and
     * SHA512, the platform's for the others (SHA224, SHA3_256, MD2, ...).
     */
    public static AbstractDigest createMac(String algorithm) throws ProviderException {
        try {
            return AbstractDigest.forAlgorithm(algorithm);
        } catch (ProviderException ex) {
            return createKeyedHash(algorithm);
        }
    }

    /**
     * A hash engine by name from the given provider: 1 is the default (as createMac), 2 (FIPS
     * mode) and 3 (platform hash) take the platform's implementation. SHA-3 ("sha3_256") always
     * gets the project's engine, whose padding version can be set.
     */
    public static AbstractDigest createMacByBits(String algorithm, int provider) throws ProviderException {
        String name = algorithm.replace("-", "").replace("_", "").toUpperCase();
        if (name.startsWith("SHA3") && name.length() > 4)
            return new Sha3DigestEngine(Integer.parseInt(name.substring(4)));
        if (provider == 2 || provider == 3)
            return createKeyedHash(algorithm);
        return createMac(algorithm);
    }

    /**
     * The platform's hash of that name, which the keyed hashes are built on.
     */
    public static AbstractDigest createKeyedHash(String algorithm) throws ProviderException {
        return new DigestEngine(jcaHashName(algorithm), null);
    }

    /**
     * An HMAC by name, such as "hmacsha256" or "HMAC-SHA1"; it stays unkeyed until
     * setCipherKey.
     */
    public static KeyedDigest createBlockCipherMode(String algorithm) throws ProviderException {
        String name = algorithm.replace("-", "").toUpperCase();
        if (!name.startsWith("HMAC") || name.length() == 4)
            throw new ProviderException("Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
        return new HmacDigest(name.substring(4), null);
    }

    public static void setCipherKey(KeyedDigest mac, byte[] key) throws ProviderException {
        mac.setBytes(key);
    }

    /**
     * The result of the last finished digest (digestAll, digestStream or decodeBlock).
     */
    public static byte[] finishMac(AbstractDigest digest) {
        return digest.getDigest();
    }

    public static byte[] getDigest(AbstractDigest digest) {
        return digest.getDigest();
    }

    /**
     * Length in bytes of the last finished digest.
     */
    public static int getDigestLength(AbstractDigest digest) {
        return digest.getDigest().length;
    }

    /**
     * Output size in bits.
     */
    public static int getMacSize(AbstractDigest digest) {
        return digest.getDigestSize();
    }

    /**
     * Output size in bits of the named hash, or -1 when unknown.
     */
    public static int getDigestBitLength(String algorithm) {
        String name = algorithm.replace("-", "").replace("_", "").toUpperCase();
        if (name.equals("MD2") || name.equals("MD4") || name.equals("MD5"))
            return 128;
        if (name.equals("SHA1") || name.equals("SHA") || name.equals("RIPEMD160"))
            return 160;
        if (name.equals("MD5SHA1"))
            return 288;
        if (name.endsWith("224"))
            return 224;
        if (name.endsWith("256"))
            return 256;
        if (name.endsWith("384"))
            return 384;
        if (name.endsWith("512"))
            return 512;
        return -1;
    }

    public static byte[] digestBytes(String algorithm, byte[] data) throws ProviderException {
        return createMac(algorithm).digestAll(data);
    }

    /**
     * The HMAC of data under key, with the HMAC named as in createBlockCipherMode.
     */
    public static byte[] encryptWithKey(String algorithm, byte[] key, byte[] data) throws ProviderException {
        KeyedDigest mac = createBlockCipherMode(algorithm);
        setCipherKey(mac, key);
        return mac.compute(data);
    }

    /**
     * PBKDF2 (RFC 8018) with the named HMAC as its pseudo-random function.
     */
    public static byte[] deriveKeyPbkdf2Bytes(int iterations, String hmacAlgorithm, byte[] password,
            byte[] salt, int keyLength) throws ProviderException {
        KeyedDigest mac = createBlockCipherMode(hmacAlgorithm);
        setCipherKey(mac, password);
        byte[] key = new byte[keyLength];
        byte[] block = new byte[salt.length + 4];
        System.arraycopy(salt, 0, block, 0, salt.length);
        for (int i = 1, pos = 0; pos < keyLength; i++) {
            // Each block appends its 1-based index big-endian to the salt.
            block[salt.length] = (byte) (i >>> 24);
            block[salt.length + 1] = (byte) (i >>> 16);
            block[salt.length + 2] = (byte) (i >>> 8);
            block[salt.length + 3] = (byte) i;
            byte[] u = mac.compute(block);
            byte[] t = u.clone();
            for (int n = 1; n < iterations; n++) {
                u = mac.compute(u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }
            int count = Math.min(t.length, keyLength - pos);
            System.arraycopy(t, 0, key, pos, count);
            pos += count;
        }
        return key;
    }

    // ---- asymmetric engines and cipher engines

    /**
     * Key size in bits of an asymmetric engine.
     */
    public static int getAsymKeySize(SlotBase engine) throws ProviderException {
        return engine.getCount();
    }

    public static void setAsymKeySize(SlotBase engine, int bits) throws ProviderException {
        try {
            engine.setType(bits);
        } catch (CryptoException2 ex) {
            throw ex;
        } catch (ProviderException ex) {
            throw new ProviderException(ex.getMessage());
        }
    }

    /**
     * Input block size of a cipher engine, in bytes.
     */
    public static int getDigestBlockSize(CipherEngine cipher) {
        return cipher.getInputBlockSize();
    }

    // ---- symmetric cipher settings

    /**
     * Sets the cipher mode (1 CBC, 2 ECB, ...).
     */
    public static void setCipherSetting(CipherAlgorithm cipher, int mode) {
        cipher.setModeParamA(mode);
    }

    /**
     * Sets the padding (1 none, 2 PKCS#5, ...).
     */
    public static void setCipherOption(CipherAlgorithm cipher, int padding) {
        cipher.setModeParamB(padding);
    }

    /**
     * Sets the padding, as setCipherOption; the mode keeps its default (CBC).
     */
    public static void setMode(CipherAlgorithm cipher, int padding) {
        cipher.setModeParamB(padding);
    }

    public static void setKeyBytes(CipherAlgorithm cipher, byte[] key) throws ProviderException {
        cipher.setKey(key);
    }

    public static void setIvBytes(CipherAlgorithm cipher, byte[] iv) {
        cipher.setIv(iv);
    }

    /**
     * The key the cipher holds, set or generated.
     */
    public static byte[] finishCipher(CipherAlgorithm cipher) {
        return cipher.getKey();
    }

    // ---- random data

    public static SecureRandom createSecureRandom(String algorithm) throws ProviderException {
        if (algorithm == null)
            return new SecureRandom();
        try {
            return SecureRandom.getInstance(algorithm);
        } catch (Exception ex) {
            throw new ProviderException(ex.getMessage());
        }
    }

    public static byte[] randomBytes(int length) {
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    public static void fillRandom(byte[] data) {
        random.nextBytes(data);
    }

    /**
     * The platform's default random source, or null when it cannot be created.
     */
    public static ByteSink10 tryCreateDefaultRandom() {
        try {
            return new SecureRandomSource2("DEFAULT");
        } catch (Exception ex) {
            return null;
        }
    }

    public static void randomFill(byte[] data) {
        random.nextBytes(data);
    }

    public static void fillRandomRange(byte[] data, int offset, int length) {
        System.arraycopy(randomBytes(length), 0, data, offset, length);
    }

    public static void fillZeros(byte[] data, int offset, int length) {
        Arrays.fill(data, offset, offset + length, (byte) 0);
    }

    // ---- numbers and keys

    /**
     * Four bytes, big-endian.
     */
    public static byte[] fromInt(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * The magnitude without the sign byte that toByteArray adds.
     */
    public static byte[] toUnsignedBytes(BigInteger value) {
        return stripLeadingZero(value.toByteArray());
    }

    /**
     * Drops one leading zero byte, if there is one.
     */
    public static byte[] stripLeadingZero(byte[] data) {
        if (data.length == 0 || data[0] != 0)
            return data;
        byte[] tmp = new byte[data.length - 1];
        System.arraycopy(data, 1, tmp, 0, tmp.length);
        return tmp;
    }

    /**
     * Pads with leading zeros or drops leading bytes so that data has size bytes.
     */
    private static byte[] fitToSize(int size, byte[] data) {
        if (data == null || data.length == size)
            return data;
        byte[] out = new byte[size];
        if (data.length < size)
            System.arraycopy(data, 0, out, size - data.length, data.length);
        else
            System.arraycopy(data, data.length - size, out, 0, size);
        return out;
    }

    /**
     * Fits the key parts to the modulus length rounded to 8 bytes, and the primes, CRT exponents
     * and coefficient to half of it.
     */
    public static void normalizeRsaKey(RsaKeyData key) {
        if (key.modulus == null)
            return;
        int size = key.modulus.length - key.modulus.length % 8 + (key.modulus.length % 8 < 4 ? 0 : 8);
        key.modulus = fitToSize(size, key.modulus);
        key.privateExponent = fitToSize(size, key.privateExponent);
        key.prime1 = fitToSize(size / 2, key.prime1);
        key.prime2 = fitToSize(size / 2, key.prime2);
        key.exponent1 = fitToSize(size / 2, key.exponent1);
        key.exponent2 = fitToSize(size / 2, key.exponent2);
        key.coefficient = fitToSize(size / 2, key.coefficient);
    }

    /**
     * A DER INTEGER body: positive, with no redundant leading zero.
     */
    private static byte[] derInteger(byte[] v) {
        int start = 0;
        while (start < v.length - 1 && v[start] == 0 && (v[start + 1] & 0x80) == 0)
            start++;
        boolean pad = v.length == 0 || (v[start] & 0x80) != 0;
        byte[] out = new byte[v.length - start + (pad ? 1 : 0)];
        System.arraycopy(v, start, out, pad ? 1 : 0, v.length - start);
        return out;
    }

    private static void writeDerLength(ByteArrayOutputStream out, int length) {
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >>> 8);
            out.write(length & 0xFF);
        }
    }

    /**
     * The DER SEQUENCE of the INTEGERs r and s, as DSA and ECDSA signatures are written.
     */
    public static byte[] encodeDerSignature(byte[] r, byte[] s) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[][] parts = { derInteger(r), derInteger(s) };
        for (int i = 0; i < parts.length; i++) {
            body.write(0x02);
            writeDerLength(body, parts[i].length);
            body.write(parts[i], 0, parts[i].length);
        }
        byte[] content = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        writeDerLength(out, content.length);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    /**
     * A random prime p in [min, max] with p mod m == r, or null when none turns up after a bounded
     * number of tries, so that the caller can start over with new values.
     */
    public static BigInteger generateRandomPrime(BigInteger min, BigInteger max, BigInteger r,
            BigInteger m, Random rnd) {
        BigInteger span = max.subtract(min).add(BigInteger.ONE);
        int tries = 16 * max.bitLength();
        for (int i = 0; i < tries; i++) {
            BigInteger x = new BigInteger(span.bitLength() + 8, rnd).mod(span).add(min);
            // Moves x down to the nearest value congruent to r, and back up into range.
            BigInteger p = x.subtract(x.subtract(r).mod(m));
            if (p.compareTo(min) < 0)
                p = p.add(m);
            if (p.compareTo(max) <= 0 && p.isProbablePrime(100))
                return p;
        }
        return null;
    }

    public static boolean isValidKeySize(KeySizeRange[] ranges, int bits) {
        for (int i = 0; i < ranges.length; i++) {
            KeySizeRange range = ranges[i];
            if (bits < range.getMin() || bits > range.getMax())
                continue;
            // A step of 0 allows only the two bounds.
            if (range.getStep() == 0 ? (bits == range.getMin() || bits == range.getMax())
                    : (bits - range.getMin()) % range.getStep() == 0)
                return true;
        }
        return false;
    }

    /**
     * Always throws, naming the smallest and largest legal sizes and the first range's step.
     */
    public static void throwInvalidKeySize(KeySizeRange[] ranges) throws ProviderException {
        int min = 0, max = 0, step = 0;
        for (int i = 0; i < ranges.length; i++) {
            if (min == 0 || ranges[i].getMin() < min)
                min = ranges[i].getMin();
            if (ranges[i].getMax() > max)
                max = ranges[i].getMax();
            if (step == 0)
                step = ranges[i].getStep();
        }
        throw new ProviderException("Invalid key size: must be a multiple of " + step + " bits between " + min + " and " + max + ".");
    }

    /**
     * RSA decryption with the platform's provider: PKCS#1 v1.5, or OAEP with the given hash
     * (SHA-1 when null), mask generation hash (the OAEP hash when null) and label.
     */
    public static byte[] rsaDecrypt(Object privateKey, byte[] data, boolean useOaep, byte[] label,
            String hash, String maskGenAlg) throws Exception {
        Key key;
        if (privateKey instanceof Key) {
            key = (Key) privateKey;
        } else {
            RsaKeyData k = (RsaKeyData) privateKey;
            KeyFactory factory = KeyFactory.getInstance("RSA");
            if (k.prime1 != null && k.prime2 != null && k.exponent1 != null && k.exponent2 != null
                    && k.coefficient != null && k.publicExponent != null)
                key = factory.generatePrivate(new RSAPrivateCrtKeySpec(new BigInteger(1, k.modulus),
                        new BigInteger(1, k.publicExponent), new BigInteger(1, k.privateExponent),
                        new BigInteger(1, k.prime1), new BigInteger(1, k.prime2),
                        new BigInteger(1, k.exponent1), new BigInteger(1, k.exponent2),
                        new BigInteger(1, k.coefficient)));
            else
                key = factory.generatePrivate(new RSAPrivateKeySpec(new BigInteger(1, k.modulus),
                        new BigInteger(1, k.privateExponent)));
        }
        if (!useOaep) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        }
        String oaepHash = jcaHashName(hash == null ? "SHA1" : hash);
        String mgfHash = maskGenAlg == null ? oaepHash : jcaHashName(maskGenAlg);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new OAEPParameterSpec(oaepHash, "MGF1",
                new MGF1ParameterSpec(mgfHash),
                label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label)));
        return cipher.doFinal(data);
    }

    /**
     * A hash name as the platform spells it: "sha256" gives "SHA-256", "SHA3_512" "SHA3-512".
     */
    private static String jcaHashName(String name) {
        String n = name.replace("-", "").replace("_", "").toUpperCase();
        if (n.matches("SHA3\\d{3}"))
            return "SHA3-" + n.substring(4);
        return n.startsWith("SHA") && n.length() > 3 ? "SHA-" + n.substring(3) : n;
    }

    public static boolean namesEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
