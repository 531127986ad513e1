package WelveVex;

/**
 * OpenPGP constants: the algorithm preference lists keys are made with (algorithm ids of
 * RFC 4880 section 9, most preferred first) and the curve OIDs of ECC keys (the OID bytes
 * without tag and length, as key packets carry them, RFC 6637).
 */
class PgpConstants
{
    /** AES-256, AES-192, AES-128, CAST5, TripleDES, Twofish, Blowfish, IDEA. */
    static final byte[] preferredSymmetricAlgorithms = { 9, 8, 7, 3, 2, 10, 4, 1 };

    /** SHA-256, SHA-512, SHA-384, SHA-224, SHA-1, RIPEMD-160, MD5. */
    static final byte[] preferredHashAlgorithms = { 8, 10, 9, 11, 2, 3, 1 };

    /** ZLIB, ZIP, BZip2, uncompressed. */
    static final byte[] preferredCompressionAlgorithms = { 2, 1, 3, 0 };

    /** The public-key algorithms a primary key can be made with (it must be able to sign): RSA,
     *  RSA sign-only, DSA, ECDSA, EdDSA. */
    static final byte[] primaryKeyAlgorithms = { 1, 3, 17, 19, 22 };

    /** NIST P-256, 1.2.840.10045.3.1.7. */
    static final byte[] oidSecp256r1 = { 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07 };

    /** NIST P-384, 1.3.132.0.34. */
    static final byte[] oidSecp384r1 = { 0x2B, (byte) 0x81, 0x04, 0x00, 0x22 };

    /** NIST P-521, 1.3.132.0.35. */
    static final byte[] oidSecp521r1 = { 0x2B, (byte) 0x81, 0x04, 0x00, 0x23 };

    /** Ed25519, 1.3.6.1.4.1.11591.15.1. */
    static final byte[] oidEd25519 = { 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0xDA, 0x47, 0x0F, 0x01 };

    /** Curve25519, 1.3.6.1.4.1.3029.1.5.1. */
    static final byte[] oidCurve25519 = { 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x97, 0x55, 0x01, 0x05, 0x01 };

    /** secp256k1, 1.3.132.0.10. */
    static final byte[] oidSecp256k1 = { 0x2B, (byte) 0x81, 0x04, 0x00, 0x0A };
}
