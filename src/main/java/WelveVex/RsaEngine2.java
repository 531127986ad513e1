package WelveVex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA key generation, signing of prepared hashes and key wrapping through the platform's default
 * providers: the counterpart of BcfipsCrypto when FIPS mode is off.
 */
class RsaEngine2 extends SlotBase {
    private PrivateKey privateKey;
    private PublicKey publicKey;

    // DigestInfo prefixes that go before a prepared hash in a PKCS#1 v1.5 signature
    private final static byte[] sha1Prefix =
            { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };

    private final static byte[] sha256Prefix =
            { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

    private final static byte[] sha384Prefix =
            { 0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05, 0x00, 0x04, 0x30 };

    private final static byte[] sha512Prefix =
            { 0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40 };

    private final static byte[] sha224Prefix =
            { 0x30, 0x2d, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x04, 0x05, 0x00, 0x04, 0x1c };

    private final static byte[] md5Prefix =
            { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };

    public RsaEngine2() {
        // Moduli from 384 to 16384 bits in steps of 8; 2048 bits unless count is changed before
        // generation.
        items = new KeySizeRange[] { new KeySizeRange(384, 16384, 8) };
        count = 2048;
    }

    private void generateKeyPair() throws ProviderException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(count, RSAKeyGenParameterSpec.F4));
            KeyPair pair = generator.generateKeyPair();
            privateKey = pair.getPrivate();
            publicKey = pair.getPublic();
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Exports the key, generating a pair first when none is loaded. A public export holds the
     * modulus and public exponent only; with isPemFormat a private export also carries the CRT
     * values a PEM (PKCS#1) private key holds.
     */
    public RsaKeyData exportKey(boolean isPrivate, boolean isPemFormat) throws ProviderException {
        if (publicKey == null && privateKey == null)
            generateKeyPair();

        RsaKeyData rsa = new RsaKeyData();
        rsa.modulus = CryptoUtil2.toUnsignedBytes(((RSAKey) (publicKey != null ? publicKey : privateKey)).getModulus());
        if (publicKey != null)
            rsa.publicExponent = CryptoUtil2.toUnsignedBytes(((RSAPublicKey) publicKey).getPublicExponent());
        if (isPrivate && privateKey != null) {
            rsa.privateExponent = CryptoUtil2.toUnsignedBytes(((RSAPrivateKey) privateKey).getPrivateExponent());
            if (isPemFormat && privateKey instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
                rsa.prime1 = CryptoUtil2.toUnsignedBytes(crt.getPrimeP());
                rsa.prime2 = CryptoUtil2.toUnsignedBytes(crt.getPrimeQ());
                rsa.exponent1 = CryptoUtil2.toUnsignedBytes(crt.getPrimeExponentP());
                rsa.exponent2 = CryptoUtil2.toUnsignedBytes(crt.getPrimeExponentQ());
                rsa.coefficient = CryptoUtil2.toUnsignedBytes(crt.getCrtCoefficient());
            }
        }
        return rsa;
    }

    /**
     * Loads an RsaKeyData; either half may be missing. Missing CRT values are derived from the
     * primes and the private exponent.
     */
    public void importKey(Object keyData) throws ProviderException {
        if (!(keyData instanceof RsaKeyData))
            throw new ProviderException("RSA key data expected.");
        RsaKeyData rsa = (RsaKeyData) keyData;
        if (isEmpty(rsa.modulus))
            throw new ProviderException("RSA key data contained no modulus.");
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            BigInteger modulus = new BigInteger(1, rsa.modulus);
            PublicKey newPublic = null;
            PrivateKey newPrivate = null;
            if (!isEmpty(rsa.publicExponent))
                newPublic = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, new BigInteger(1, rsa.publicExponent)));
            if (!isEmpty(rsa.privateExponent)) {
                BigInteger d = new BigInteger(1, rsa.privateExponent);
                if (isEmpty(rsa.publicExponent) || isEmpty(rsa.prime1) || isEmpty(rsa.prime2)) {
                    newPrivate = keyFactory.generatePrivate(new RSAPrivateKeySpec(modulus, d));
                } else {
                    BigInteger p = new BigInteger(1, rsa.prime1);
                    BigInteger q = new BigInteger(1, rsa.prime2);
                    BigInteger dp = isEmpty(rsa.exponent1) ? d.mod(p.subtract(BigInteger.ONE)) : new BigInteger(1, rsa.exponent1);
                    BigInteger dq = isEmpty(rsa.exponent2) ? d.mod(q.subtract(BigInteger.ONE)) : new BigInteger(1, rsa.exponent2);
                    BigInteger qInv = isEmpty(rsa.coefficient) ? q.modInverse(p) : new BigInteger(1, rsa.coefficient);
                    newPrivate = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(modulus,
                            new BigInteger(1, rsa.publicExponent), d, p, q, dp, dq, qInv));
                }
            }
            if (newPublic == null && newPrivate == null)
                throw new ProviderException("RSA key data contained no public or private values.");
            publicKey = newPublic;
            privateKey = newPrivate;
            count = modulus.bitLength();
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public void clearKeys() {
        privateKey = null;
        publicKey = null;
    }

    /**
     * PKCS#1 v1.5 signature of a prepared hash, with the DigestInfo prefix of algId before it.
     */
    public byte[] signHashWithOptions(byte[] hash, String algId, boolean usePss, String mgfAlgId, int saltSize) throws ProviderException {
        if (usePss)
            throw new ProviderException("RSA-PSS in signHash is not supported yet!");
        return signRaw(concat(hashPrefix(algId), hash), false, mgfAlgId, saltSize);
    }

    /**
     * PKCS#1 v1.5 signature of data as given, without a DigestInfo prefix.
     */
    public byte[] signRaw(byte[] data, boolean usePss, String mgfAlgId, int saltSize) throws ProviderException {
        if (usePss)
            throw new ProviderException("RSA-PSS in signHash is not supported yet!");
        if (privateKey == null)
            throw new ProviderException("Cannot sign without a private key.");
        try {
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Verifies sig over the prepared hash with the DigestInfo prefix of algId. A leading zero byte
     * of sig is dropped first.
     */
    public boolean verifyHashWithOptions(byte[] hash, String algId, byte[] sig, boolean usePss, String mgfAlgId, int saltSize, boolean longVersion) throws ProviderException {
        if (usePss)
            throw new ProviderException("RSA-PSS in verifyHash is not supported yet!");
        if (publicKey == null)
            throw new ProviderException("Cannot verify without a public key.");
        try {
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initVerify(publicKey);
            signature.update(hashPrefix(algId));
            signature.update(hash);
            return signature.verify(CryptoUtil2.stripLeadingZero(sig));
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Encrypts key with the public key: PKCS#1 v1.5 padding, or OAEP with MGF1 over mgfAlgId when
     * asymKeyOaep is set; oaepLabel, when given, names the OAEP digest and label is its encoding
     * parameter.
     */
    public byte[] wrapKey(byte[] key, boolean asymKeyOaep, byte[] label, Object oaepLabel, String mgfAlgId) throws ProviderException {
        if (publicKey == null && privateKey == null)
            generateKeyPair();
        return crypt(Cipher.ENCRYPT_MODE, publicKey, key, asymKeyOaep, label, oaepLabel, mgfAlgId);
    }

    public byte[] unwrapKey(byte[] key, boolean asymKeyOaep, byte[] label, Object oaepLabel, String mgfAlgId) throws ProviderException {
        if (privateKey == null)
            throw new ProviderException("Cannot decrypt without a private key.");
        return crypt(Cipher.DECRYPT_MODE, privateKey, key, asymKeyOaep, label, oaepLabel, mgfAlgId);
    }

    private byte[] crypt(int mode, java.security.Key key, byte[] data, boolean asymKeyOaep, byte[] label, Object oaepLabel,
            String mgfAlgId) throws ProviderException {
        try {
            Cipher cipher;
            if (asymKeyOaep) {
                String mgfHash = hashName(mgfAlgId == null ? "SHA1" : mgfAlgId);
                String oaepHash = oaepLabel == null ? mgfHash : hashName(oaepLabel.toString());
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
                cipher.init(mode, key, new OAEPParameterSpec(oaepHash, "MGF1", new MGF1ParameterSpec(mgfHash),
                        label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label)));
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(mode, key);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    private static byte[] hashPrefix(String algId) throws ProviderException {
        if (!StringUtil.isNullOrEmpty(algId))
            algId = algId.replace("-", "").toUpperCase();
        if (algId == null || algId.equals("SHA1"))
            return sha1Prefix;
        if (algId.equals("SHA256"))
            return sha256Prefix;
        if (algId.equals("SHA384"))
            return sha384Prefix;
        if (algId.equals("SHA512"))
            return sha512Prefix;
        if (algId.equals("SHA224"))
            return sha224Prefix;
        if (algId.equals("MD5"))
            return md5Prefix;
        throw new ProviderException("Unsupported hash.");
    }

    // "sha256" and the like become the hyphenated names the OAEP and MGF1 specs take
    private static String hashName(String name) {
        String upper = name.replace("-", "").toUpperCase();
        if (upper.startsWith("SHA") && upper.length() > 3)
            return "SHA-" + upper.substring(3);
        return upper;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
