/*
 * Holds one public-key algorithm, chosen by name (RSA, DSA, ECDSA or ECDH), on the BCFIPS
 * provider, and keeps one key pair, one Signature and one Cipher as instance state that later
 * calls reuse. Keys come from generateKeyPair, which exportKey runs when no key is held, or from
 * importKey, which turns CurveKeyPair, RsaKeyData or DsaKey byte fields into JCA keys; toKeyData
 * turns keys back into those forms. Signing runs initSignature, then updateSignature, then sign or
 * verify, or the one-shot signData and verifyData; signHash and verifyHash work on an already
 * computed hash through a "NONEwith" Signature. RSA keys also wrap and unwrap secret keys, and
 * static helpers compute ECDH and DH secrets. EC work depends on curveId, which is set by
 * setCurveId or by importing EC data.
 */
package WelveVex;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key generation, signing, RSA key wrapping and key agreement through the BCFIPS provider.
 */
class BcfipsCrypto extends SlotBase {
    /**
     * Upper-cased algorithm name. It picks the generation branch and forms signature names such as
     * "SHA256withECDSA". It also limits the ECDSA-only signature conversion and the RSA-only
     * wrapping.
     */
    private           String     algorithm;
    /**
     * Set by generation or import and cleared by clearKeys. Importing only one half leaves the
     * other field as it was.
     */
    private           PrivateKey privateKey;
    private           PublicKey  publicKey;
    /**
     * Shared by initSignature, signHashWithOptions and verifyHashWithOptions. It is reused while
     * its getAlgorithm() equals the requested name and replaced otherwise.
     */
    private           Signature  signature;
    /**
     * Reused by wrapKey and unwrapKey while its transformation string matches. It is
     * re-initialised on every call.
     */
    private           Cipher     cipher;
    /**
     * Curve code passed to curveName, CurveKeyPair.getKeySize and EcKeyEngine.trimToOrder.
     * Importing a CurveKeyPair overwrites it with that pair's curveCode.
     */
    private           int        curveId;

    // When 0, ECDSA signatures are converted for the curve after signing
    private int signatureFormat = 1;

    /**
     * Only RSA and DSA set a key-size range and a default count here. Other names keep whatever
     * SlotBase holds.
     */
    public BcfipsCrypto(String name) {
        this.algorithm = name.toUpperCase();

        if (algorithm.equals("RSA")) {
            items = new KeySizeRange[] {
                new KeySizeRange(384, 4096, 8)
            };
            // count is passed as the key size to RSAKeyGenParameterSpec in generateKeyPair, so RSA
            // keys default to 2048 bits.
            count = 2048;
        }
        else if (algorithm.equals("DSA")) {
            items = new KeySizeRange[] {
                new KeySizeRange(512, 4096, 64)
            };
            // For DSA, generateKeyPair passes count straight to initialize as the key size.
            count = 2048;
        }
    }

    /**
     * Only the value 0 changes anything, and only for ECDSA, in sign and signHashWithOptions.
     */
    public void setSignatureFormat(int format) {
        signatureFormat = format;
    }

    /**
     * Generates a pair only when neither key is held. When isPrivate is false, the private key is
     * passed as null, so the result carries public fields only. If only a private key was
     * imported, that call returns null.
     */
    public Object exportKey(boolean isPrivate) throws ProviderException {
        if (publicKey == null && privateKey == null)
            generateKeyPair();

        return toKeyData(isPrivate ? privateKey : null, publicKey);
    }

    /**
     * Every branch draws randomness from the provider's "DEFAULT" SecureRandom. A provider failure
     * is rethrown as a ProviderException that keeps only the message.
     */
    private void generateKeyPair() throws ProviderException {
        KeyPairGenerator generator = null;

        if (algorithm.equals("ECDH") || algorithm.equals("ECDSA")) {
            // ECDH and ECDSA both build the named curve from curveId, so curveId must be set
            // before this runs.
            ECGenParameterSpec parameterSpecec = new ECGenParameterSpec(curveName(curveId));
            try {
                generator = KeyPairGenerator.getInstance(algorithm, "BCFIPS");
                generator.initialize(parameterSpecec, SecureRandom.getInstance("DEFAULT", "BCFIPS"));
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
        else if (algorithm.equals("RSA")) {
            // F4 fixes the public exponent at 65537, and count gives the modulus size in bits.
            RSAKeyGenParameterSpec parameterSpecrsa = new RSAKeyGenParameterSpec(count, RSAKeyGenParameterSpec.F4);
            try {
                generator = KeyPairGenerator.getInstance(algorithm, "BCFIPS");
                generator.initialize(parameterSpecrsa, SecureRandom.getInstance("DEFAULT", "BCFIPS"));
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
        else if (algorithm.equals("DSA")) {
            try {
                generator = KeyPairGenerator.getInstance(algorithm, "BCFIPS");
                // Only the size is given, so the provider chooses the DSA domain parameters.
                generator.initialize(count, SecureRandom.getInstance("DEFAULT", "BCFIPS"));
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }

        // Both key fields are replaced together from the one generated pair.
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        publicKey = pair.getPublic();
    }

    /**
     * Import key can accept CurveKeyPair, RsaKeyData, DsaKey
     */
    public void importKey(Object keyData) throws ProviderException {
        // Objects of any other type, and null, leave the keys unchanged without an error. Only the
        // halves present in the data are replaced, so an old private key survives a public-only
        // import.
        try {
            fromKeyData(keyData);
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * The instanceof tests look at either key, so a one-sided pair still maps to the right form. A
     * null half leaves its fields unset.
     */
    private Object toKeyData(PrivateKey privateKey, PublicKey publicKey) {
        if (privateKey == null && publicKey == null)
            return null;

        if (publicKey instanceof ECPublicKey || privateKey instanceof ECPrivateKey) {
            CurveKeyPair ec = new CurveKeyPair();

            if (privateKey != null) {
                // BigInteger.toByteArray varies in length. A 256-bit value with its top bit set
                // gives 33 bytes, and one with leading zero bytes gives fewer. So each coordinate
                // is passed through padOrTrim with the size for curveId.
                ec.scalar = CurveKeyPair.padOrTrim(((ECPrivateKey) privateKey).getS().toByteArray(), CurveKeyPair.getKeySize(curveId));
            }

            if (publicKey != null) {
                ec.pointX = CurveKeyPair.padOrTrim(((ECPublicKey) publicKey).getW().getAffineX().toByteArray(), CurveKeyPair.getKeySize(curveId));
                ec.pointY = CurveKeyPair.padOrTrim(((ECPublicKey) publicKey).getW().getAffineY().toByteArray(), CurveKeyPair.getKeySize(curveId));
            }
            ec.curveCode = curveId;

            return ec;
        }
        else if (publicKey instanceof RSAPublicKey || privateKey instanceof RSAPrivateKey) {
            RsaKeyData rsa = new RsaKeyData();

            // RSA fields keep toByteArray's possible leading sign byte. Only the modulus and the
            // two exponents are exported, not primes or CRT values.
            if (privateKey != null)
                rsa.privateExponent = ((RSAPrivateKey) privateKey).getPrivateExponent().toByteArray();

            if (publicKey != null)
                rsa.publicExponent = ((RSAPublicKey) publicKey).getPublicExponent().toByteArray();
            // The modulus comes from whichever key is held, the public one preferred.
            rsa.modulus = ((RSAKey) (publicKey != null ? publicKey : privateKey)).getModulus().toByteArray();

            return rsa;
        }
        else if (publicKey instanceof DSAPublicKey) {
            DsaKey dsa = new DsaKey();
            DSAParams p = ((DSAPublicKey) publicKey).getParams();

            dsa.prime = p.getP().toByteArray();
            dsa.subprime = p.getQ().toByteArray();
            dsa.generator = p.getG().toByteArray();
            dsa.publicValue = ((DSAPublicKey) publicKey).getY().toByteArray();

            if (privateKey != null)
                dsa.privateValue = ((DSAPrivateKey) privateKey).getX().toByteArray();

            return dsa;
        }

        return null;
    }

    private void fromKeyData(Object keyData) throws Exception {
        if (keyData == null)
            return;

        KeyFactory keyFactory = null;
        KeySpec    publicKeySpec = null;
        KeySpec    privateKeySpec = null;

        if (keyData instanceof RsaKeyData) {
            RsaKeyData rsa = (RsaKeyData) keyData;

            keyFactory = KeyFactory.getInstance("RSA", "BCFIPS");

            // The public spec needs publicExponent. The modulus is read in either case.
            if (!isEmpty(rsa.publicExponent)) {
                publicKeySpec = new RSAPublicKeySpec(
                        toBigInteger(rsa.modulus),
                        toBigInteger(rsa.publicExponent));
            }

            if (!isEmpty(rsa.privateExponent)) {
                // A CRT private key needs publicExponent and both primes. Lacking any of them,
                // only the modulus and private exponent are used.
                if (isEmpty(rsa.publicExponent) || isEmpty(rsa.prime1) || isEmpty(rsa.prime2)) {
                    privateKeySpec = new RSAPrivateKeySpec(
                            toBigInteger(rsa.modulus),
                            toBigInteger(rsa.privateExponent));
                }
                else {
                    BigInteger privateExponent = toBigInteger(rsa.privateExponent);
                    BigInteger p = toBigInteger(rsa.prime1);
                    BigInteger q = toBigInteger(rsa.prime2);

                    // Missing CRT values are derived as dP = d mod (p-1), dQ = d mod (q-1) and
                    // qInv = q^-1 mod p. For p=61, q=53, d=2753 this gives dP=53, dQ=49 and
                    // qInv=38.
                    BigInteger exponentP = isEmpty(rsa.exponent1) ? privateExponent.mod(p.subtract(BigInteger.ONE)) : toBigInteger(rsa.exponent1);
                    BigInteger exponentQ = isEmpty(rsa.exponent2) ? privateExponent.mod(q.subtract(BigInteger.ONE)) : toBigInteger(rsa.exponent2);
                    BigInteger crtCoefficient = isEmpty(rsa.coefficient) ? q.modInverse(p) : toBigInteger(rsa.coefficient);

                    privateKeySpec = new RSAPrivateCrtKeySpec(
                            toBigInteger(rsa.modulus),
                            toBigInteger(rsa.publicExponent),
                            privateExponent,
                            p,
                            q,
                            exponentP,
                            exponentQ,
                            crtCoefficient);
                }
            }
        }
        else if (keyData instanceof CurveKeyPair) {
            CurveKeyPair ec = (CurveKeyPair) keyData;

            // The "ECDSA" key factory is used for all EC data, including keys meant for ECDH.
            keyFactory = KeyFactory.getInstance("ECDSA", "BCFIPS");

            BigInteger x = null;
            BigInteger y = null;
            BigInteger privateKey = null;

            // A public point is built only when both coordinates are present. A lone coordinate is
            // ignored.
            if (!isEmpty(ec.pointX) && !isEmpty(ec.pointY)) {
                x = toBigInteger(ec.pointX);
                y = toBigInteger(ec.pointY);
            }

            if (!isEmpty(ec.scalar)) {
                privateKey = toBigInteger(ec.scalar);
            }

            // An error is raised only when neither a full point nor a scalar is present.
            if ((x == null || y == null) && (privateKey == null))
                throw new ProviderException("EC key data contained no public or private values.");

            // Curve parameters come from the data's own curveCode, not from curveId.
            ECParameterSpec spec = EcKeyData.buildCurveSpec(ec.curveCode);

            if (x != null && y != null) {
                publicKeySpec = new ECPublicKeySpec(new ECPoint(x, y), spec);
            }

            if (privateKey != null) {
                privateKeySpec = new ECPrivateKeySpec(privateKey, spec);
            }

            // curveId follows the imported curve, so later export sizes and ECDSA trimming use it.
            curveId = ec.curveCode;
        }
        else if (keyData instanceof DsaKey) {
            DsaKey dsa = (DsaKey) keyData;

            BigInteger p = null;
            BigInteger q = null;
            BigInteger g = null;
            BigInteger y = null;
            BigInteger x = null;

            if (!isEmpty(dsa.prime))
                p = toBigInteger(dsa.prime);

            if (!isEmpty(dsa.subprime))
                q = toBigInteger(dsa.subprime);

            if (!isEmpty(dsa.generator))
                g = toBigInteger(dsa.generator);

            if (!isEmpty(dsa.publicValue))
                y = toBigInteger(dsa.publicValue);

            if (!isEmpty(dsa.privateValue))
                x = toBigInteger(dsa.privateValue);

            // All three domain parameters are required whichever half is supplied.
            if (p == null || q == null || g == null)
                throw new ProviderException("DSA key data is missing one or more parameters.");

            if (y == null && x == null)
                throw new ProviderException("DSA key data contained no public or private values.");

            // With only the private value given, the public value is computed as y = g^x mod p.
            // For p=23, g=5, x=6 that is 5^6 mod 23 = 8.
            if (y == null)
                y = g.modPow(x, p);

            keyFactory = KeyFactory.getInstance("DSA", "BCFIPS");

            // Unlike RSA and EC, DSA always yields a public key, because y is now known.
            publicKeySpec = new DSAPublicKeySpec(y, p, q, g);

            if (x != null) {
                privateKeySpec = new DSAPrivateKeySpec(x, p, q, g);
            }
        }

        // Only halves with a spec are regenerated. The other key field keeps its earlier value.
        if (publicKeySpec != null)
            publicKey = keyFactory.generatePublic(publicKeySpec);

        if (privateKeySpec != null)
            privateKey = keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * Picks the algorithm name, reuses or replaces the shared Signature, and then initialises it.
     * That initialisation has to happen before updateSignature, sign or verify.
     */
    public void initSignature(String hash, boolean forSigning, boolean usePss, int saltSize) throws ProviderException {
        try {
            if (usePss) {
                // The PSS name ignores the algorithm field and always names RSA with MGF1.
                String algName = hash + "withRSAandMGF1";

                if (signature == null || !algName.equals(signature.getAlgorithm())) {
                    signature = java.security.Signature.getInstance(algName, "BCFIPS");
                }

                // A negative salt size means the digest length in bytes. For "SHA256" that is 256
                // / 8 = 32.
                if (saltSize < 0)
                    saltSize = CryptoUtil2.getDigestBitLength(hash) / 8;

                signature.setParameter(new PSSParameterSpec(
                        hash,
                        "MGF1",
                        new MGF1ParameterSpec(hash),
                        saltSize,
                        PSSParameterSpec.DEFAULT.getTrailerField()));
            }
            else {
                // For example, hash "SHA256" with algorithm "ECDSA" gives "SHA256withECDSA".
                String algName = hash + "with" + algorithm;

                if (signature == null || !algName.equals(signature.getAlgorithm()))
                    signature = java.security.Signature.getInstance(algName, "BCFIPS");
            }

            // initSign and initVerify are called on every use, so each call starts a fresh
            // operation on the current keys.
            if (forSigning)
                signature.initSign(privateKey);
            else
                signature.initVerify(publicKey);
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * The Signature must already be initialised by initSignature, or this call fails.
     */
    public void updateSignature(byte[] data, int offset, int len) throws ProviderException {
        try {
            signature.update(data, offset, len);
        }
        catch (SignatureException e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Only ECDSA with signatureFormat 0 is passed through trimToOrder with curveId. Other output
     * is returned as the provider produced it.
     */
    public byte[] sign() throws ProviderException {
        try {
            byte[] signatureData = signature.sign();

            if (algorithm.equals("ECDSA") && signatureFormat == 0)
                signatureData = EcKeyEngine.trimToOrder(signatureData, curveId);

            return signatureData;
        }
        catch (SignatureException e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * For ECDSA and DSA, parseDerIntegerPair serves as a test. Input that does not parse as a DER
     * integer pair goes through joinHalves before verifying.
     */
    public boolean verify(byte[] signature) throws ProviderException {
        try {
            if (algorithm.equals("ECDSA") || algorithm.equals("DSA")) {
                ByteArrayPair sig = new ByteArrayPair();
                if (!CryptoFactory.parseDerIntegerPair(signature, sig)) {
                    signature = EcKeyEngine.joinHalves(signature);
                }
            }

            return this.signature.verify(signature);
        }
        catch (SignatureException e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Reads the bytes as an unsigned big-endian number, so {0xFF} gives 255 rather than -1. Null
     * or empty input gives null.
     */
    private static BigInteger toBigInteger(byte[] a) {
        if (isEmpty(a))
            return null;
        else
            return new BigInteger(1, a);
    }

    private static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * Runs initSignature, one update over the whole array and sign on the shared Signature.
     */
    public byte[] signData(String algId, byte[] data, boolean usePss, int saltSize) throws ProviderException {
        try {
            initSignature(algId, true, usePss, saltSize);
            updateSignature(data, 0, data.length);
            return sign();
        }
        catch (ProviderException e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Non-ECDSA signatures pass through stripLeadingZero first. ECDSA signatures are left as
     * given, though verify may still reformat them.
     */
    public boolean verifyData(byte[] data, String algId, byte[] sig, boolean usePss, int saltSize) throws ProviderException {
        try {
            initSignature(algId, false, usePss, saltSize);
            updateSignature(data, 0, data.length);

            if (algorithm.equals("ECDSA")) {
                return verify(sig);
            }
            else {
                return verify(CryptoFactory.stripLeadingZero(sig));
            }
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Fixed byte prefixes chosen by hashPrefix. On the RSA path they go into the NONEwithRSA
     * Signature ahead of the raw hash.
     */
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

    public byte[] signHash(byte[] hash, String algId) throws ProviderException {
        // Plain signing: no PSS, algId also in the MGF slot, and a salt of -1, none of which the
        // non-PSS path reads.
        return signHashWithOptions(hash, algId, false, algId, -1);
    }

    public byte[] signHashWithOptions(byte[] hash, String algId, boolean usePss, String mgfAlgId, int saltSize) throws ProviderException {
        try {
            // A missing Signature, or one of another algorithm such as one created by
            // initSignature, is replaced with the "NONEwith" form, which takes the prepared hash
            // without hashing again.
            String algName = "NONEwith" + algorithm;
            // Before replacing the Signature, its getAlgorithm() is compared with the "NONEwith"
            // name, so one created by initSignature is replaced rather than reused.
            if (signature == null || !algName.equals(signature.getAlgorithm())) {
                signature = Signature.getInstance(algName, "BCFIPS");
            }

            signature.initSign(privateKey);

            // RSA feeds the prefix for algId and then the hash. DSA and ECDSA feed the hash alone.
            if (algorithm.equals("RSA")) {
                if (usePss)
                    throw new ProviderException("RSA-PSS in signHash is not supported yet!");

                signature.update(hashPrefix(algId));
            }

            signature.update(hash);

            byte[] signatureData = signature.sign();

            // Uses the same ECDSA conversion as sign, keyed by curveId.
            if (algorithm.equals("ECDSA") && signatureFormat == 0) {
                signatureData = EcKeyEngine.trimToOrder(signatureData, curveId);
            }

            return signatureData;
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public boolean verifyHash(byte[] signature, String algId, byte[] sig) throws ProviderException {
        // The bytes in the first argument are fed to update as the signed data, and sig is checked
        // as the signature. The salt of 0 is not read on the non-PSS path.
        return verifyHashWithOptions(signature, algId, sig, false, algId, 0, true);
    }

    public boolean verifyHashWithOptions(byte[] signature, String algId, byte[] sig, boolean usePss, String mgfAlgId, int saltSize, boolean longVersion) throws ProviderException {
        try {
            String algName = "NONEwith" + algorithm;
            if (this.signature == null || !algName.equals(this.signature.getAlgorithm())) {
                this.signature = Signature.getInstance(algName, "BCFIPS");
            }

            // Verification uses only the held public key, so a private-only import cannot verify.
            this.signature.initVerify(publicKey);

            if (algorithm.equals("RSA")) {
                if (usePss) throw new ProviderException("RSA-PSS in verifyHash is not supported yet!");
                this.signature.update(hashPrefix(algId));
            }

            // DSA and ECDSA signatures that do not parse as a DER integer pair are rebuilt with
            // joinHalves.
            if (algorithm.equals("ECDSA") || algorithm.equals("DSA")) {
                ByteArrayPair pair = new ByteArrayPair();
                if (!CryptoFactory.parseDerIntegerPair(sig, pair)) {
                    sig = EcKeyEngine.joinHalves(sig);
                }
            }

            this.signature.update(signature);

            // stripLeadingZero is applied for every algorithm here, unlike verifyData, which skips
            // it for ECDSA.
            return this.signature.verify(CryptoFactory.stripLeadingZero(sig));
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Matching ignores case. Null selects the SHA1 prefix, and any unlisted name, including an
     * empty one, throws.
     */
    private byte[] hashPrefix(String algId) throws ProviderException {
        if (!StringUtil.isNullOrEmpty(algId))
            algId = algId.toUpperCase();

        if (algId == null || algId.equals("SHA1")) {
            return sha1Prefix;
        }
        else if (algId.equals("SHA256")) {
            return sha256Prefix;
        }
        else if (algId.equals("SHA384")) {
            return sha384Prefix;
        }
        else if (algId.equals("SHA512")) {
            return sha512Prefix;
        }
        else if (algId.equals("SHA224")) {
            return sha224Prefix;
        }
        else {
            throw new ProviderException("Unsupported hash.");
        }
    }

    public void setCurveId(int id) {
        this.curveId = id;
    }

    public int getCurveId() {
        return curveId;
    }

    // Maps a curve id to the provider's named curve
    private String curveName(int id) {
        // Only ids 0, 1, 2, 7, 8, 9 and 10 have names. Every other id reaches the final return.
        if (id == 0) {
            return "secp256r1";
        }
        else if (id == 1) {
            return "secp384r1";
        }
        else if (id == 2) {
            return "secp521r1";
        }
        else if (id == 10) {
            return "secp256k1";
        }
        else if (id == 9) {
            return "secp224k1";
        }
        else if (id == 8) {
            return "secp192k1";
        }
        else if (id == 7) {
            return "secp160k1";
        }

        return "";
    }

    /**
     * Maps the dashless names to dashed JCA names, so "sha256" gives "SHA-256". Other input is
     * returned upper-cased, so "sha-256" also ends up as "SHA-256".
     */
    public static String normalizeHashName(String hashName) {
        hashName = hashName.toUpperCase();

        if (hashName.equals("SHA1")) {
            return "SHA-1";
        }
        else if (hashName.equals("SHA224")) {
            return "SHA-224";
        }
        else if (hashName.equals("SHA256")) {
            return "SHA-256";
        }
        else if (hashName.equals("SHA384")) {
            return "SHA-384";
        }
        else if (hashName.equals("SHA512")) {
            return "SHA-512";
        }
        else {
            return hashName;
        }
    }

    /**
     * Requires an RSA instance and encrypts with the public key. OAEP builds its transformation
     * from mgfAlgId, so "SHA256" gives "RSA/NONE/OAEPwithSHA256andMGF1Padding".
     */
    public byte[] wrapKey(byte[] key, boolean asymKeyOaep, byte[] label, Object oaepLabel, String mgfAlgId) throws ProviderException {
        if (!algorithm.equals("RSA")) {
            throw new ProviderException("Only support RSA encrypt.");
        }

        if (asymKeyOaep) {
            try {
                String transformation = "RSA/NONE/OAEPwith" + mgfAlgId + "andMGF1Padding";

                if (cipher == null || !transformation.equals(cipher.getAlgorithm()))
                    cipher = Cipher.getInstance(transformation, "BCFIPS");

                // Without oaepLabel, the provider's defaults for that transformation apply.
                // Otherwise oaepLabel's text names the OAEP digest, mgfAlgId names the MGF1 digest
                // and label becomes the PSource label.
                if (oaepLabel == null)
                    cipher.init(Cipher.WRAP_MODE, publicKey);
                else {
                    cipher.init(Cipher.WRAP_MODE, publicKey, new OAEPParameterSpec(
                            normalizeHashName(oaepLabel.toString()),
                            "MGF1",
                            new MGF1ParameterSpec(normalizeHashName(mgfAlgId)),
                            new PSource.PSpecified(label)));
                }

                // The raw bytes are wrapped as a SecretKeySpec, because Cipher.wrap takes a Key
                // rather than a byte array.
                return cipher.wrap(new SecretKeySpec(key, "RSA"));
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
        else {
            try {
                // PKCS#1 v1.5 padding is used whenever OAEP is not requested.
                if (cipher == null || !"RSA/NONE/PKCS1Padding".equals(cipher.getAlgorithm()))
                    cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");

                cipher.init(Cipher.WRAP_MODE, publicKey);

                return cipher.wrap(new SecretKeySpec(key, "RSA"));
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
    }

    /**
     * Mirrors wrapKey with the private key and UNWRAP_MODE. The same oaepLabel, label and mgfAlgId
     * must be passed as when wrapping.
     */
    public byte[] unwrapKey(byte[] key, boolean asymKeyOaep, byte[] label, Object oaepLabel, String mgfAlgId) throws ProviderException {
        if (!algorithm.equals("RSA")) {
            throw new ProviderException("Only support RSA decrypt.");
        }

        if (asymKeyOaep) {
            try {
                String transformation = "RSA/NONE/OAEPwith" + mgfAlgId + "andMGF1Padding";

                if (cipher == null || !transformation.equals(cipher.getAlgorithm()))
                    cipher = Cipher.getInstance(transformation, "BCFIPS");

                if (oaepLabel == null)
                    cipher.init(Cipher.UNWRAP_MODE, privateKey);
                else {
                    cipher.init(Cipher.UNWRAP_MODE, privateKey, new OAEPParameterSpec(
                            normalizeHashName(oaepLabel.toString()),
                            "MGF1",
                            new MGF1ParameterSpec(normalizeHashName(mgfAlgId)),
                            new PSource.PSpecified(label)));
                }

                Key secretKey = cipher.unwrap(key, "RSA", Cipher.SECRET_KEY);

                // getEncoded returns the recovered key bytes.
                return secretKey.getEncoded();
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
        else {
            try {
                if (cipher == null || !"RSA/NONE/PKCS1Padding".equals(cipher.getAlgorithm()))
                    cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");

                cipher.init(Cipher.UNWRAP_MODE, privateKey);
                Key secretKey = cipher.unwrap(key, "RSA", Cipher.SECRET_KEY);

                return secretKey.getEncoded();
            }
            catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
    }

    public byte[] deriveKeyWithKdf(CurveKeyPair publicKey, String hashAlgId, byte[] leadingData, byte[] trailingData1, byte[] trailingData2, byte[] trailingData3, byte[] trailingData4) throws ProviderException {
        // The five byte arrays are joined into one CKDF parameter. The agreement runs without
        // cofactor multiplication, through the provider's CKDF named after hashAlgId.
        byte[] secret = deriveAgreementSecret(publicKey, hashAlgId, false, true, EcKeyEngine.concatBytes(leadingData, trailingData1, trailingData2, trailingData3, trailingData4));

        final int hashSize = CryptoUtil2.getDigestBitLength(hashAlgId) / 8;

        // The output is cut to the digest length. For SHA256 (32 bytes), a 48-byte secret keeps
        // its first 32 bytes, a 32-byte secret is returned whole and a 20-byte secret is rejected.
        if (hashSize > secret.length)
            throw new ProviderException("Hash size is longer than agree length.");

        if (hashSize == secret.length)
            return secret;

        // Truncate value to required hash size
        byte[] result = new byte[hashSize];
        System.arraycopy(secret, 0, result, 0, hashSize);

        return result;
    }

    public byte[] deriveKey(CurveKeyPair publicKey, int kdfType, byte[] kdfParam1, byte[] kdfParam2, byte[] kdfParam3) throws ProviderException {
        // KDF type 12 is TLS
        if (kdfType == 12)
            throw new ProviderException("FIPS does not support KDF TLS.");

        // The hash name is not read when CKDF is off. The raw ECDH secret then goes through
        // kdfWithDigest.
        byte[] secret = deriveAgreementSecret(publicKey, "", false, false, null);

        return EcKeyEngine.kdfWithDigest(kdfType, kdfParam1, secret, kdfParam2, kdfParam3);
    }

    /**
     * Rebuilds a CurveKeyPair from the held keys with toKeyData. So both must be EC keys, and
     * curveId must match their curve for the coordinate sizes to be right.
     */
    private byte[] deriveAgreementSecret(CurveKeyPair publicKey, String hashAlgId, boolean useCofactorDh, boolean useCkdf, byte[] ckdfParam) throws ProviderException {
        CurveKeyPair localKeyPair = (CurveKeyPair) this.toKeyData(privateKey, this.publicKey);
        return ecdhSecretFull(localKeyPair, publicKey, hashAlgId, useCofactorDh, useCkdf, ckdfParam);
    }

    public static byte[] ecdhSecret(CurveKeyPair ourKeyPair, CurveKeyPair theirPublicKey, boolean useCofactor) throws ProviderException {
        return ecdhSecretFull(ourKeyPair, theirPublicKey, null, useCofactor, false, null);
    }

    /**
     * Both points are read on the curve of ourKeyPair.curveCode, and the peer's curveCode is not
     * consulted. The private value is taken from scalar when isWeierstrass() holds, and from
     * privateKey otherwise.
     */
    public static byte[] ecdhSecretFull(CurveKeyPair ourKeyPair, CurveKeyPair theirPublicKey, String hashAlgId, boolean useCofactor, boolean useCKDF, byte[] ckdfParam) throws ProviderException {
        try {
            String algOid = CurveKeyPair.oidFromCurveCode(ourKeyPair.curveCode);
            ECParameterSpec spec = EcKeyData.buildCurveSpec(ourKeyPair.curveCode);

            EcPrivateKeyImpl   local = new EcPrivateKeyImpl(
                    toBigInteger(ourKeyPair.isWeierstrass() ? ourKeyPair.scalar : ourKeyPair.privateKey),
                    toBigInteger(ourKeyPair.pointX),
                    toBigInteger(ourKeyPair.pointY),
                    spec, algOid);

            EcPublicKeyImpl peer  = new EcPublicKeyImpl(   toBigInteger(theirPublicKey.pointX),
                    toBigInteger(theirPublicKey.pointY),
                    spec, algOid);

            KeyAgreement keyAgreement;

            if (useCKDF) {
                // CKDF mode names the agreement "ECCDHwith" + hashAlgId + "CKDF" and passes
                // ckdfParam as user keying material. Otherwise useCofactor chooses between "ECCDH"
                // and "ECDH".
                keyAgreement = KeyAgreement.getInstance("ECCDHwith" + hashAlgId + "CKDF", "BCFIPS");
                keyAgreement.init(local, createKeyingMaterial(ckdfParam));
            }
            else {
                keyAgreement = KeyAgreement.getInstance(useCofactor ? "ECCDH" : "ECDH", "BCFIPS");
                keyAgreement.init(local);
            }

            // A single doPhase marked as the last phase, because the agreement has only one peer.
            keyAgreement.doPhase(peer, true);

            return keyAgreement.generateSecret();
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Both keys are built on the same prime and generator. A failure in spec, factory or agreement
     * becomes a ProviderException keeping only the message.
     */
    public static byte[] computeDhSecret(BigInteger privateValue, BigInteger publicValue, BigInteger prime, BigInteger generator) throws ProviderException {
        try {
            DHPublicKeySpec publicKeySpec = new DHPublicKeySpec(publicValue, prime, generator);
            DHPrivateKeySpec privateKeySpec = new DHPrivateKeySpec(privateValue, prime, generator);

            KeyFactory keyFactory = KeyFactory.getInstance("DH", "BCFIPS");

            PublicKey other = keyFactory.generatePublic(publicKeySpec);
            PrivateKey local = keyFactory.generatePrivate(privateKeySpec);

            KeyAgreement keyAgreement = KeyAgreement.getInstance("DH", "BCFIPS");
            keyAgreement.init(local);
            keyAgreement.doPhase(other, true);

            return keyAgreement.generateSecret();
        }
        catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Loads UserKeyingMaterialSpec by reflection and calls its byte[] constructor. Any reflection
     * failure reaches ecdhSecretFull's catch and becomes a ProviderException.
     */
    private static AlgorithmParameterSpec createKeyingMaterial(byte[] keyMaterial) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return (AlgorithmParameterSpec) Class.forName("org.bouncycastle.jcajce.spec.UserKeyingMaterialSpec")
                .getConstructor(byte[].class)
                .newInstance(keyMaterial);
    }

    /**
     * Only the key references are dropped. curveId, signature and cipher stay as they are, and the
     * next exportKey generates a fresh pair.
     */
    public void clearKeys() {
        privateKey = null;
        publicKey  = null;
    }
}
