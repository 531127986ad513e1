/*
 * Keeps a catalog of TLS cipher suites and, for a chosen suite, the cipher and HMAC objects that
 * encrypt, decrypt and authenticate data. The static constants are shared prototypes. The static
 * block registers every one of them in suitesById, and puts the non-anonymous ones in
 * supportedSuites in preference order. getSuiteIds and selectSuite filter these prototypes by
 * name, version, export status and key type, and getSuite or createInstance turns one into a fresh
 * initialized copy. A copy must pass through initialize before any cipher, MAC, block-size or
 * encrypt/decrypt call, and it needs keys from setCipherParams, setMacKey or initAeadKeys before
 * it transforms data. The static tlsPrf, buildSignedParams, prfWithLabel and deriveKey chain HMAC
 * blocks to expand secrets, while createSuiteNames only supplies display names.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class CipherSuite
{
	/**
	 * Maps each suite id, boxed as Integer, to its static prototype for every suite in the static
	 * block's array, anonymous suites included. getSuite and selectSuite look ids up here, so an
	 * id missing from this table yields null or is skipped.
	 */
	private static Hashtable suitesById = new Hashtable();
	/**
	 * Ordered list of the prototypes that can be reached by name. The static block adds suites in
	 * its preference order, leaving out anonymous ones and any id with bits set in 0xFF0000.
	 * getSuiteIds copies this order, and getIdByName and findSuiteByName search only this list.
	 */
	private static Vector supportedSuites;
	/**
	 * Display names keyed by id, filled by createSuiteNames; only getSuiteName reads them.
	 */
	private static Hashtable suiteNamesById;
	/**
	 * Upper-case suite names used when a caller asks for preferred suites only. getIdByName
	 * upper-cases its argument before the lookup, while getSuiteIds compares the stored suite
	 * names directly.
	 */
	private static Vector preferredSuiteNames;
	private String name;
	/**
	 * Wire id of the suite, e.g. 47 for TLS_RSA_WITH_AES_128_CBC_SHA, matching the hex suffix
	 * shown in createSuiteNames.
	 */
	private int id;
	/**
	 * Key exchange code, grouped by the is... predicates: 9, 10 and 15 count as anonymous, and 2,
	 * 6, 8 and 10 count as export. Zero, used by the three suites with version 772, matches none
	 * of the predicates, and getKeyExchangeName gives null for it.
	 */
	private int keyExchange;
	/**
	 * Code 1 to 4 picks the HMAC in createHmacById (MD5, SHA1, SHA256, SHA384). The same code also
	 * chooses the pad arrays and the hash display name.
	 */
	private int hashId;
	/**
	 * Handed out by getVerifyLength only for the versions that method accepts; the constants use 1
	 * or 2.
	 */
	private int verifyLength;
	/**
	 * Kept for getFlags; no method of this class reads it otherwise.
	 */
	private int flags;
	/**
	 * Algorithm name that initialize passes to CryptoFactory.createSymmetric. getIvSize also
	 * compares it with "DES" for export suites.
	 */
	private String cipherName;
	/**
	 * Key length in bytes. The constructor divides the bit length it is given by 8, so 128 becomes
	 * 16 and 40 becomes 5, and createInstance multiplies by 8 again.
	 */
	private int keySize;
	/**
	 * HMAC built by initialize through createMac. It stays null on prototypes, so getMacSize and
	 * computeMac need an initialized instance.
	 */
	private KeyedDigest mac;
	/**
	 * Last key handed to setMacKey, kept as the same array reference and returned by getMacKey.
	 */
	private byte[] macKey;
	/**
	 * Symmetric cipher built by initialize. Its runtime type decides isAead and isStreamCipher, so
	 * both report false until initialize has run.
	 */
	private CipherAlgorithm cipher;
	/**
	 * Created lazily by getEncryptor from cipher and reused afterwards; decryptor below follows
	 * the same pattern through getDecryptor.
	 */
	private StreamTransform2 encryptor;
	private StreamTransform2 decryptor;
	/**
	 * Held only for setIv and getIv. setCipherParams passes its IV straight to the cipher and does
	 * not update this field.
	 */
	private byte[] iv;
	/**
	 * Protocol version code that getSuiteIds and selectSuite compare with maxVersion and with 772.
	 * The eight-argument constructor sets it to 768.
	 */
	private int version;
	/**
	 * Returned by getInnerPad and getOuterPad and filled in the static block. The md5 pair is
	 * chosen only for hashId 1, and every other hashId gets the sha1 pair.
	 */
	public static final byte[] md5InnerPad;
	public static final byte[] sha1InnerPad;
	public static final byte[] md5OuterPad;
	public static final byte[] sha1OuterPad;
	/**
	 * Constructor arguments in order: name, wire id, key exchange code, hash code, cipher name,
	 * key length in bits, verify length, flags and version. Here the id is 4865, key exchange 0,
	 * hash 3 (HMACSHA256 in createHmacById), "AES-GCM", 128 bits stored as 16 bytes, and version
	 * 772. getRecordIvSize returns 12 for this id and its two neighbours.
	 */
	static CipherSuite TLS_AES_128_GCM_SHA256 = new CipherSuite("TLS_AES_128_GCM_SHA256", 4865, 0, 3, "AES-GCM", 128, 1, 0, 772);
	static CipherSuite TLS_AES_256_GCM_SHA384 = new CipherSuite("TLS_AES_256_GCM_SHA384", 4866, 0, 4, "AES-GCM", 256, 2, 0, 772);
	static CipherSuite TLS_CHACHA20_POLY1305_SHA256 = new CipherSuite("TLS_CHACHA20_POLY1305_SHA256", 4867, 0, 3, "CHACHA20-POLY1305", 256, 1, 0, 772);
	static CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", 107, 7, 3, "AES", 256, 1, 12, 771);
	static CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA256", 106, 5, 3, "AES", 256, 1, 12, 771);
	/**
	 * Eight-argument form: no version is given, so the constructor fills in 768, and getSuiteIds
	 * keeps this suite for any maxVersion of 768 or more.
	 */
	static CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA", 57, 7, 2, "AES", 256, 1, 12);
	static CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA", 56, 5, 2, "AES", 256, 1, 12);
	static CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", 103, 7, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", 64, 5, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA", 51, 7, 2, "AES", 128, 1, 12);
	static CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA", 50, 5, 2, "AES", 128, 1, 12);
	static CipherSuite TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", 22, 7, 2, "3DES", 192, 1, 12);
	static CipherSuite TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA", 19, 5, 2, "3DES", 192, 1, 12);
	static CipherSuite TLS_DHE_RSA_WITH_DES_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_DES_CBC_SHA", 21, 7, 2, "DES", 64, 1, 12);
	static CipherSuite TLS_DHE_DSS_WITH_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_DES_CBC_SHA", 18, 5, 2, "DES", 64, 1, 12);
	/**
	 * Export suite: key exchange 6 makes isExport true, and the 40-bit length becomes a keySize of
	 * 5 bytes. Because the cipher name is "DES", getIvSize returns 8 without asking the cipher.
	 */
	static CipherSuite TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", 17, 6, 2, "DES", 40, 1, 12);
	static CipherSuite TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", 20, 8, 2, "DES", 40, 1, 12);
	static CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA256", 61, 1, 3, "AES", 256, 1, 12, 771);
	static CipherSuite TLS_DH_ANON_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DH_ANON_WITH_AES_256_CBC_SHA256", 109, 9, 3, "AES", 256, 1, 12, 771);
	static CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA", 53, 1, 2, "AES", 256, 1, 12);
	static CipherSuite TLS_DH_ANON_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DH_ANON_WITH_AES_256_CBC_SHA", 58, 9, 2, "AES", 256, 1, 12);
	static CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA256", 60, 1, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_DH_ANON_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DH_ANON_WITH_AES_128_CBC_SHA256", 108, 9, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA", 47, 1, 2, "AES", 128, 1, 12);
	static CipherSuite TLS_DH_ANON_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DH_ANON_WITH_AES_128_CBC_SHA", 52, 9, 2, "AES", 128, 1, 12);
	static CipherSuite TLS_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_RSA_WITH_3DES_EDE_CBC_SHA", 10, 1, 2, "3DES", 192, 1, 12);
	static CipherSuite TLS_DH_ANON_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_DH_ANON_WITH_3DES_EDE_CBC_SHA", 27, 9, 2, "3DES", 192, 1, 12);
	static CipherSuite TLS_RSA_WITH_DES_CBC_SHA = new CipherSuite("TLS_RSA_WITH_DES_CBC_SHA", 9, 1, 2, "DES", 64, 1, 12);
	static CipherSuite TLS_DH_ANON_WITH_DES_CBC_SHA = new CipherSuite("TLS_DH_ANON_WITH_DES_CBC_SHA", 26, 9, 2, "DES", 64, 1, 12);
	static CipherSuite TLS_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_RSA_EXPORT_WITH_DES40_CBC_SHA", 8, 2, 2, "DES", 40, 1, 12);
	/**
	 * Key exchange 10 is both anonymous and export. supportedSuites therefore leaves this suite
	 * out, and selectSuite skips it unless allowExport is true.
	 */
	static CipherSuite TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA", 25, 10, 2, "DES", 40, 1, 12);
	static CipherSuite TLS_RSA_WITH_RC4_128_MD5 = new CipherSuite("TLS_RSA_WITH_RC4_128_MD5", 4, 1, 1, "RC4", 128, 1, 12);
	static CipherSuite TLS_RSA_WITH_RC4_128_SHA = new CipherSuite("TLS_RSA_WITH_RC4_128_SHA", 5, 1, 2, "RC4", 128, 1, 12);
	static CipherSuite TLS_DH_anon_WITH_RC4_128_MD5 = new CipherSuite("TLS_DH_anon_WITH_RC4_128_MD5", 24, 9, 1, "RC4", 128, 1, 12);
	static CipherSuite TLS_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_128_GCM_SHA256", 156, 1, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_RSA_WITH_AES_256_GCM_SHA384", 157, 1, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", 158, 7, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_DHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", 159, 7, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_DH_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_AES_128_GCM_SHA256", 160, 4, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_DH_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DH_RSA_WITH_AES_256_GCM_SHA384", 161, 4, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_DHE_DSS_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_GCM_SHA256", 162, 5, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_DHE_DSS_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_GCM_SHA384", 163, 5, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_DH_DSS_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_AES_128_GCM_SHA256", 164, 3, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_DH_DSS_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DH_DSS_WITH_AES_256_GCM_SHA384", 165, 3, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_DH_anon_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DH_anon_WITH_AES_128_GCM_SHA256", 166, 9, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_DH_anon_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DH_anon_WITH_AES_256_GCM_SHA384", 167, 9, 4, "AES-GCM", 256, 2, 12, 771);
	/**
	 * The static and ephemeral ECDH CBC suites with SHA carry version 769, one above the 768 that
	 * the eight-argument suites receive.
	 */
	static CipherSuite TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA", 49155, 13, 2, "3DES", 192, 1, 12, 769);
	static CipherSuite TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", 49156, 13, 2, "AES", 128, 1, 12, 769);
	static CipherSuite TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA", 49157, 13, 2, "AES", 256, 1, 12, 769);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA", 49160, 11, 2, "3DES", 192, 1, 12, 769);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", 49161, 11, 2, "AES", 128, 1, 12, 769);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", 49162, 11, 2, "AES", 256, 1, 12, 769);
	static CipherSuite TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA", 49165, 14, 2, "3DES", 192, 1, 12, 769);
	static CipherSuite TLS_ECDH_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", 49166, 14, 2, "AES", 128, 1, 12, 769);
	static CipherSuite TLS_ECDH_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA", 49167, 14, 2, "AES", 256, 1, 12, 769);
	static CipherSuite TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", 49170, 12, 2, "3DES", 192, 1, 12, 769);
	static CipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", 49171, 12, 2, "AES", 128, 1, 12, 769);
	static CipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", 49172, 12, 2, "AES", 256, 1, 12, 769);
	static CipherSuite TLS_ECDH_ANON_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDH_ANON_WITH_3DES_EDE_CBC_SHA", 49175, 15, 2, "3DES", 192, 1, 12, 769);
	static CipherSuite TLS_ECDH_ANON_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDH_ANON_WITH_AES_128_CBC_SHA", 49176, 15, 2, "AES", 128, 1, 12, 769);
	static CipherSuite TLS_ECDH_ANON_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_ECDH_ANON_WITH_AES_256_CBC_SHA", 49177, 15, 2, "AES", 256, 1, 12, 769);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", 49187, 11, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", 49188, 11, 4, "AES", 256, 2, 12, 771);
	static CipherSuite TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256", 49189, 13, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384", 49190, 13, 4, "AES", 256, 2, 12, 771);
	static CipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", 49191, 12, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384", 49192, 12, 4, "AES", 256, 2, 12, 771);
	static CipherSuite TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256", 49193, 14, 3, "AES", 128, 1, 12, 771);
	static CipherSuite TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384", 49194, 14, 4, "AES", 256, 2, 12, 771);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", 49195, 11, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", 49196, 11, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256", 49197, 13, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384", 49198, 13, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", 49199, 12, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", 49200, 12, 4, "AES-GCM", 256, 2, 12, 771);
	static CipherSuite TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256", 49201, 14, 3, "AES-GCM", 128, 1, 12, 771);
	static CipherSuite TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384", 49202, 14, 4, "AES-GCM", 256, 2, 12, 771);
	
	/**
	 * Builds the cipher and MAC for this object. createInstance calls it on each fresh copy, so
	 * the shared prototypes stay uninitialized. An unknown cipher name ends in SqlException with
	 * the name in the message, before any MAC is created.
	 */
	public void initialize(final boolean strict) throws Exception {
		this.cipher = createCipher(this.cipherName, strict);
		if (this.cipher == null) {
			throw new SqlException("Cipher Algorithm '" + this.cipherName + "' not supported");
		}
		// The two CryptoUtil2 setting calls apply only to non-AEAD ciphers. isAead can be asked
		// here because cipher was assigned just above.
		if (!this.isAead()) {
			CryptoUtil2.setCipherSetting(this.cipher, 1);
			CryptoUtil2.setCipherOption(this.cipher, 1);
		}
		// The MAC is created for AEAD suites too. A hashId outside 1 to 4 leaves mac null.
		this.mac = this.createMac();
	}
	
	public String getCipherName() {
		return this.cipherName;
	}
	
	/**
	 * Converts the size CryptoUtil2 reports into bytes by dividing by 8, e.g. a reported 256 gives
	 * 32. It requires initialize to have set mac.
	 */
	public int getMacSize() {
		return CryptoUtil2.getMacSize(this.mac) / 8;
	}
	
	/**
	 * Delegates to the cipher, so it needs initialize. getIvSize and getRecordIvSize divide this
	 * value by 8 to get bytes.
	 */
	public int getBlockSize() {
		return this.cipher.getBlockSize();
	}
	
	public int getKeySize() {
		return this.keySize;
	}
	
	/**
	 * Export suites use a fixed size: 8 bytes when the cipher name is exactly "DES" and 16
	 * otherwise. All other suites use the cipher block size divided by 8, e.g. a reported 128
	 * gives 16.
	 */
	public int getIvSize() {
		if (this.isExport()) {
			return this.cipherName.equals("DES") ? 8 : 16;
		}
		return this.getBlockSize() / 8;
	}
	
	/**
	 * The three ids 4865, 4866 and 4867 always get 12. Every other suite, AEAD or not, falls back
	 * to the block size divided by 8.
	 */
	public int getRecordIvSize() {
		if (this.id != 4865 && this.id != 4866 && this.id != 4867) {
			return this.getBlockSize() / 8;
		}
		return 12;
	}
	
	public int getKeyExchange() {
		return this.keyExchange;
	}
	
	/**
	 * Codes that share a name fall through empty cases to the same return, e.g. 5, 6, 7 and 8 all
	 * give "DH Ephemeral". Code 0 and any other unlisted code give null.
	 */
	public String getKeyExchangeName() {
		switch (this.getKeyExchange()) {
			case 1: {}
			case 2: {
				return "RSA";
			}
			case 3: {}
			case 4: {
				return "DH";
			}
			case 5: {}
			case 6: {}
			case 7: {}
			case 8: {
				return "DH Ephemeral";
			}
			case 9: {}
			case 10: {
				return "DH Anonymous";
			}
			case 11: {
				return "ECDH Ephemeral ECDSA";
			}
			case 12: {
				return "ECDH Ephemeral RSA";
			}
			case 13: {}
			case 14: {
				return "ECDH";
			}
			case 15: {
				return "ECDH Anonymous";
			}
			default: {
				return null;
			}
		}
	}
	
	/**
	 * The key is applied only when it is non-null and non-empty, so a null or empty key changes
	 * just the IV and leaves the earlier key in place. The IV is passed on every time, even when
	 * null.
	 */
	public void setCipherParams(final byte[] iv, final byte[] key) throws ProviderException {
		if (key != null && key.length > 0) {
			CryptoUtil2.setKeyBytes(this.cipher, key);
		}
		CryptoUtil2.setIvBytes(this.cipher, iv);
	}
	
	/**
	 * Returns whatever CryptoUtil2.finishCipher yields for this object's cipher; nothing here
	 * caches the result.
	 */
	public byte[] getCipherKey() throws ProviderException {
		return CryptoUtil2.finishCipher(this.cipher);
	}
	
	/**
	 * The MAC is keyed before the array is stored, so if setCipherKey throws, getMacKey still
	 * returns the previous key. The array is kept by reference, not copied.
	 */
	public void setMacKey(final byte[] macKey) throws ProviderException {
		CryptoUtil2.setCipherKey(this.mac, macKey);
		this.macKey = macKey;
	}
	
	public void setIv(final byte[] iv) {
		this.iv = iv;
	}
	
	public byte[] getIv() {
		return this.iv;
	}
	
	/**
	 * AEAD ciphers report a 16-byte tag and non-AEAD suites report 0. Like isAead, this gives 0 on
	 * an uninitialized prototype.
	 */
	public int getTagSize() {
		return this.isAead() ? 16 : 0;
	}
	
	public byte[] getMacKey() {
		return this.macKey;
	}
	
	/**
	 * True only for an Rc4CipherSpec cipher object, and false while cipher is still null.
	 */
	public boolean isStreamCipher() {
		return this.cipher instanceof Rc4CipherSpec;
	}
	
	/**
	 * Decided by the cipher object's type rather than by the suite name, so it is false before
	 * initialize.
	 */
	public boolean isAead() {
		return this.cipher instanceof AuthenticatedCipher;
	}
	
	/**
	 * Created on first use and cached, so every later encrypt call and initAeadKeys work on the
	 * same engine object.
	 */
	public StreamTransform2 getEncryptor() throws ProviderException {
		if (this.encryptor == null) {
			this.encryptor = this.cipher.createEncryptor();
		}
		return this.encryptor;
	}
	
	/**
	 * Same lazy caching as getEncryptor, on the decrypt side. initAeadKeys configures this object
	 * when it is given associated data.
	 */
	public StreamTransform2 getDecryptor() throws ProviderException {
		if (this.decryptor == null) {
			this.decryptor = this.cipher.createDecryptor();
		}
		return this.decryptor;
	}
	
	/**
	 * hashId 1 selects the md5 array, and any other value, including 0 or an unknown code, gets
	 * the sha1 array. getOuterPad below applies the same rule.
	 */
	public byte[] getInnerPad() {
		if (this.hashId == 1) {
			return CipherSuite.md5InnerPad;
		}
		return CipherSuite.sha1InnerPad;
	}
	
	public byte[] getOuterPad() {
		if (this.hashId == 1) {
			return CipherSuite.md5OuterPad;
		}
		return CipherSuite.sha1OuterPad;
	}
	
	/**
	 * Maps hashId to a display name. Code 5 is named here, but createHmacById has no case for it,
	 * so a suite with hash 5 would get a null mac.
	 */
	public String getHashName() {
		switch (this.hashId) {
			case 1: {
				return "MD5";
			}
			case 2: {
				return "SHA1";
			}
			case 3: {
				return "SHA256";
			}
			case 4: {
				return "SHA384";
			}
			case 5: {
				return "SHA512";
			}
			default: {
				return null;
			}
		}
	}
	
	public int getVersion() {
		return this.version;
	}
	
	public int getHashId() {
		return this.hashId;
	}
	
	/**
	 * Runs the instance MAC over the whole input in one call. initialize must have created the MAC
	 * and setMacKey must have keyed it.
	 */
	public byte[] computeMac(final byte[] blocks) throws ProviderException {
		return this.mac.digestAll(blocks);
	}
	
	/**
	 * Does nothing for non-AEAD suites. Otherwise it casts an engine to CipherModeBase or
	 * BlockCipherMode, so the cipher must produce engines of those types or the cast throws
	 * ClassCastException.
	 */
	public void initAeadKeys(final byte[] key, final byte[] iv, final byte[] aad) throws Exception {
		if (!this.isAead()) {
			return;
		}
		// The presence of associated data selects the direction: non-empty data sets up the
		// decryptor through validate, while null or an empty array sets up the encryptor through
		// init.
		if (aad != null && aad.length > 0) {
			((CipherModeBase)this.getDecryptor()).validate(key, iv, aad, 128);
		}
		else {
			((BlockCipherMode)this.getEncryptor()).init(key, iv, 128);
		}
	}
	
	/**
	 * AEAD suites return a new array: the engine's decodeBlock output for the whole buffer,
	 * followed by the bytes the engine exposes through BinaryPayload. Other suites transform the
	 * buffer in place and return the same array, so the caller's input is overwritten.
	 */
	public byte[] encrypt(final byte[] buffer) throws Exception {
		final StreamTransform2 engine = this.getEncryptor();
		byte[] output = buffer;
		if (this.isAead()) {
			output = ByteStrings.concat(engine.decodeBlock(buffer, 0, buffer.length), ((BinaryPayload)engine).getBytes());
		}
		else {
			// Input and output are the same array at offset 0, and the result has the same length
			// as the input.
			engine.encodeBlock(buffer, 0, buffer.length, output, 0);
		}
		return output;
	}
	
	/**
	 * AEAD suites return decodeBlock's result as a separate array. Other suites decrypt in place
	 * and return the argument itself.
	 */
	public byte[] decrypt(final byte[] messageBytes) throws Exception {
		final StreamTransform2 engine = this.getDecryptor();
		byte[] plainBytes = messageBytes;
		if (this.isAead()) {
			plainBytes = engine.decodeBlock(messageBytes, 0, messageBytes.length);
		}
		else {
			engine.encodeBlock(messageBytes, 0, messageBytes.length, plainBytes, 0);
		}
		return plainBytes;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getId() {
		return this.id;
	}
	
	/**
	 * Covers the DH anonymous codes 9 and 10 and the ECDH anonymous code 15. The static block
	 * keeps these suites out of supportedSuites.
	 */
	public boolean isAnonymous() {
		return this.keyExchange == 9 || this.keyExchange == 10 || this.keyExchange == 15;
	}
	
	/**
	 * The RSA-authenticated codes include 4 and 12, so DH_RSA and ECDHE_RSA suites qualify.
	 * selectSuite pairs this test with key type 1.
	 */
	public boolean isRsaAuth() {
		return this.keyExchange == 1 || this.keyExchange == 2 || this.keyExchange == 4 || this.keyExchange == 7 || this.keyExchange == 8 || this.keyExchange == 12;
	}
	
	/**
	 * Only 3, 5 and 6 count here; the DHE_RSA codes 7 and 8 fall under isRsaAuth instead.
	 * selectSuite pairs this test with key type 2.
	 */
	public boolean isDh() {
		return this.keyExchange == 3 || this.keyExchange == 5 || this.keyExchange == 6;
	}
	
	/**
	 * getIvSize, getSuiteIds and selectSuite each treat these four codes specially.
	 */
	public boolean isExport() {
		return this.keyExchange == 2 || this.keyExchange == 8 || this.keyExchange == 6 || this.keyExchange == 10;
	}
	
	/**
	 * Covers codes 11 to 15, so the anonymous ECDH code 15 is included through isEcdh.
	 */
	public boolean isEcc() {
		return this.isEcdhe() || this.isEcdh();
	}
	
	public boolean isEcdh() {
		return this.keyExchange == 13 || this.keyExchange == 14 || this.keyExchange == 15;
	}
	
	/**
	 * Only the ephemeral codes 11 and 12. selectSuite asks for no matching curve for these, unlike
	 * static ECDH.
	 */
	public boolean isEcdhe() {
		return this.keyExchange == 11 || this.keyExchange == 12;
	}
	
	/**
	 * Substring test of the upper-cased suite name inside filter, which is not itself upper-cased,
	 * so a lower-case filter matches nothing. TLS_RSA_WITH_AES_128_CBC_SHA is a prefix of
	 * TLS_RSA_WITH_AES_128_CBC_SHA256, so a filter naming only the latter also matches the former.
	 */
	public boolean matchesFilter(final String filter) {
		return filter.indexOf(this.name.toUpperCase()) >= 0;
	}
	
	/**
	 * Only version 771 and the versions SecurityParameters.isTls13Version accepts get
	 * verifyLength; any other version, e.g. 769, gets 0. The value is masked to 16 bits and
	 * narrowed to short before the TLS 1.3 test.
	 */
	public int getVerifyLength(final int tlsVersion) {
		if (tlsVersion == 771 || SecurityParameters.isTls13Version((short)(tlsVersion & 0xFFFF))) {
			return this.verifyLength;
		}
		return 0;
	}
	
	public int getFlags() {
		return this.flags;
	}
	
	/**
	 * With preferredOnly, the upper-cased name must be in preferredSuiteNames before the search
	 * starts. The search is case-insensitive over supportedSuites only and returns the first
	 * matching id, or -1, so anonymous suite names always give -1. For example,
	 * "tls_rsa_with_aes_128_cbc_sha" returns 47.
	 */
	public static int getIdByName(final String name, final boolean preferredOnly) {
		if (preferredOnly && !CipherSuite.preferredSuiteNames.contains(name.toUpperCase())) {
			return -1;
		}
		for (int x = 0; x < CipherSuite.supportedSuites.size(); ++x) {
			if (TextCodec.equalsIgnoreCaseStr(((CipherSuite)CipherSuite.supportedSuites.get(x)).name, name)) {
				return ((CipherSuite)CipherSuite.supportedSuites.get(x)).id;
			}
		}
		return -1;
	}
	
	/**
	 * Builds an ordered id list in stages. The starting set comes from the names, then export
	 * suites are dropped unless allowExport is set, along with suites above maxVersion, suites
	 * below 772 when mode is 12288, and, with preferredOnly, suites outside the preferred list.
	 * The result is an empty array when nothing survives.
	 */
	public static int[] getSuiteIds(final String suiteNames, final int maxVersion, final boolean allowExport, final int mode, final boolean preferredOnly) {
		Vector suites = new Vector();
		for (int x = 0; x < CipherSuite.supportedSuites.size(); ++x) {
			suites.add(CipherSuite.supportedSuites.get(x));
		}
		// A '*' anywhere, e.g. "TLS_RSA_WITH_AES_128_CBC_SHA;*", ignores the listed names and
		// keeps every supported suite in static order. Without one, findSuiteByName matches names
		// case-sensitively, unknown names are dropped without error, and a name listed twice is
		// added twice.
		if (suiteNames.indexOf("*") == -1) {
			final String[] suiteNameList = TextCodec.splitStringTrim(suiteNames, ";", true);
			suites = new Vector();
			for (int i = 0; i < suiteNameList.length; ++i) {
				final CipherSuite s = findSuiteByName(suiteNameList[i]);
				if (s != null) {
					suites.add(s);
				}
			}
		}
		// Rebuilds the vector rather than removing entries, so the surviving suites keep their
		// relative order.
		if (!allowExport) {
			final Vector suites2 = suites;
			suites = new Vector();
			for (int j = 0; j < suites2.size(); ++j) {
				final CipherSuite s2 = (CipherSuite)suites2.get(j);
				if (!s2.isExport()) {
					suites.add(s2);
				}
			}
		}
		// Walks backwards so removeElementAt does not shift entries still to be checked. With
		// maxVersion 771, TLS_AES_256_GCM_SHA384 (772) is removed while
		// TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA (769) stays.
		for (int i = suites.size() - 1; i >= 0; --i) {
			final CipherSuite suite = (CipherSuite)suites.get(i);
			if (suite.version > maxVersion) {
				suites.removeElementAt(i);
			}
			else if (mode == 12288 && suite.version < 772) {
				// Reached for suites below 772 when mode is 12288, so in that mode only the 772
				// suites remain.
				suites.removeElementAt(i);
			}
		}
		// Compares exact names, so this test is case-sensitive. The 772 suites are not in the
		// preferred list and are always removed here.
		if (preferredOnly) {
			for (int i = suites.size() - 1; i >= 0; --i) {
				final CipherSuite suite = (CipherSuite)suites.get(i);
				if (!CipherSuite.preferredSuiteNames.contains(suite.name)) {
					suites.removeElementAt(i);
				}
			}
		}
		// Copies the ids in their surviving order, so callers receive primitive ids, not suite
		// objects.
		final int[] suiteIds = new int[suites.size()];
		for (int i = 0; i < suiteIds.length; ++i) {
			suiteIds[i] = ((CipherSuite)suites.get(i)).id;
		}
		return suiteIds;
	}
	
	/**
	 * Returns a new initialized copy of the prototype, so each caller gets its own cipher, MAC and
	 * engines. An id not in suitesById, such as one found only in createSuiteNames, returns null,
	 * and a cipher the factory cannot build makes initialize throw.
	 */
	public static CipherSuite getSuite(final int suiteId, final boolean strict) throws Exception {
		final CipherSuite s = (CipherSuite)CoreUtils.mapGet(CipherSuite.suitesById, new Integer(suiteId));
		return (s != null) ? s.createInstance(strict) : null;
	}
	
	/**
	 * Whether a named group id of the supported groups extension is an elliptic curve group: the
	 * ids 1 to 255. The ids 256 to 511 are the finite field (FFDHE) groups.
	 */
	static boolean isEcdheGroup(final int groupId) {
		return groupId > 0 && groupId < 256;
	}
	
	/**
	 * Picks one suite from supportedSuiteIds, treating their order as priority. Each known id must
	 * pass the export rule and the name filter, then be usable through the anonymous rule, the TLS
	 * 1.3 rule or the given key. The result is the shared prototype from suitesById, not an
	 * initialized copy, and null means nothing fit.
	 */
	public static CipherSuite selectSuite(final int[] supportedSuiteIds, final CertificateHolder keys, final Vector curveIds, final String filter, final boolean rejectAnonymous, final boolean allowExport, final boolean allowTls13, final int maxVersion) throws Exception {
		// A '*' anywhere in filter accepts every suite; otherwise matchesFilter runs its substring
		// test.
		final boolean wildcard = filter.indexOf("*") >= 0;
		final Vector selectedSuites = new Vector();
		// Stays -1 unless the key has type 3 or 4. Both types read the curve code from the key and
		// translate it to a TLS curve id for comparison with curveIds.
		int eccId = -1;
		if (keys != null && keys.getKeyType() == 3) {
			final CurveKeyPair ecPublicKey = (CurveKeyPair)CertificateValidator.getEcPublicKey(keys);
			eccId = TlsCurveIds.toTlsCurveId(ecPublicKey.curveCode);
		}
		else if (keys != null && keys.getKeyType() == 4) {
			final CurveKeyPair ecPrivateKey = (CurveKeyPair)CertificateValidator.getEcPrivateKey(keys);
			eccId = TlsCurveIds.toTlsCurveId(ecPrivateKey.curveCode);
		}
		// useEcc is set when the list holds any id from 1 to 255, and eccMatch when an entry
		// equals the key's curve id. A null curveIds leaves both false, so the key branch can then
		// choose no ECC suite.
		boolean useEcc = false;
		boolean eccMatch = false;
		for (int i = 0; curveIds != null && i < curveIds.size(); ++i) {
			// Entries are unboxed from Integer, so a null entry or another type throws here.
			final int curveId = (Integer)curveIds.get(i);
			if (isEcdheGroup(curveId)) {
				useEcc = true;
			}
			if (curveId == eccId) {
				eccMatch = true;
			}
		}
		for (int j = 0; j < supportedSuiteIds.length; ++j) {
			// Ids unknown to suitesById, e.g. a GOST id from the names table, are skipped.
			// Anonymous suites are found here because suitesById holds every defined suite.
			final CipherSuite s = (CipherSuite)CoreUtils.mapGet(CipherSuite.suitesById, new Integer(supportedSuiteIds[j]));
			if (s != null) {
				if (!allowExport) {
					if (s.isExport()) {
						continue;
					}
				}
				if (wildcard || s.matchesFilter(filter)) {
					// With rejectAnonymous false, anonymous suites are accepted without any key.
					// Every other suite needs keys, checked in the branches below.
					if (s.isAnonymous() && !rejectAnonymous) {
						selectedSuites.add(s);
					}
					else if (keys == null) {
						// Without keys only anonymous suites can be selected.
						continue;
					}
					else if (allowTls13 && s.version == 772) {
						// With allowTls13 set, suites with version 772 are accepted for any key
						// type. Their key exchange code 0 fails every predicate below, so this
						// branch is the only way they enter the list.
						selectedSuites.add(s);
					}
					else if (keys.getKeyType() == 1 && s.isRsaAuth()) {
						// Key type 1 accepts every RSA-authenticated code, including ECDHE_RSA
						// suites, and does not check curve support for them.
						selectedSuites.add(s);
					}
					else if (keys.getKeyType() == 2 && s.isDh()) {
						// Key type 2 accepts the DH codes 3, 5 and 6.
						selectedSuites.add(s);
					}
					else {
						// Only key types 3 and 4 reach the ECC test; any other type skips the
						// suite.
						if (keys.getKeyType() != 3 && keys.getKeyType() != 4) {
							continue;
						}
						// Static ECDH suites also need the key's own curve among the offered groups
						if (!s.isEcc() || !useEcc || (s.isEcdh() && !eccMatch)) {
							continue;
						}
						// Example: an EC key on a curve missing from curveIds still gets ECDHE
						// suites when curveIds holds some id from 1 to 255. Static ECDH suites are
						// skipped in that case, because eccMatch is false.
						selectedSuites.add(s);
					}
				}
			}
		}
		if (selectedSuites.size() > 0) {
			// The TLS 1.3 pass runs first and ignores maxVersion. With a selected list of
			// TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 (771) then TLS_AES_128_GCM_SHA256 (772), it
			// returns the second.
			if (allowTls13) {
				for (int x = 0; x < selectedSuites.size(); ++x) {
					final CipherSuite s2 = (CipherSuite)selectedSuites.get(x);
					if (s2.version == 772) {
						return s2;
					}
				}
			}
			// Fallback: the first selected suite whose version does not exceed maxVersion. With
			// maxVersion 770, a 771 suite listed first is passed over for a later 769 or 768
			// suite.
			for (int x = 0; x < selectedSuites.size(); ++x) {
				final CipherSuite s2 = (CipherSuite)selectedSuites.get(x);
				if (s2.version <= maxVersion) {
					return s2;
				}
			}
		}
		// Null both when nothing passed the filters and when every selected suite is above
		// maxVersion.
		return null;
	}
	
	/**
	 * Renders the name followed by the id in hex inside parentheses, formatted by
	 * TextCodec.longToHexStringFlag.
	 */
	@Override
	public String toString() {
		return this.name + " (0x" + TextCodec.longToHexStringFlag(this.id, 2, false) + ")";
	}
	
	/**
	 * Copies the descriptive fields into a new object and initializes it; the keys, IV, MAC key
	 * and engines of this object are not carried over. keySize is multiplied by 8 because the
	 * constructor expects bits and divides again, e.g. 32 bytes back to 256.
	 */
	public CipherSuite createInstance(final boolean strict) throws Exception {
		final CipherSuite c = new CipherSuite(this.name, this.id, this.keyExchange, this.hashId, this.cipherName, this.keySize * 8, this.verifyLength, this.flags, this.version);
		c.initialize(strict);
		return c;
	}
	
	/**
	 * Returns a new HMAC on each call, chosen by hashId, or null for a hashId with no case in
	 * createHmacById.
	 */
	public KeyedDigest createMac() throws Exception {
		return createHmacById(this.hashId);
	}
	
	/**
	 * Codes 1 to 4 map to HMACMD5, HMACSHA1, HMACSHA256 and HMACSHA384. Any other code leaves the
	 * name empty and returns null instead of throwing, so callers receive null.
	 */
	private static KeyedDigest createHmacById(final int hashId) throws Exception {
		String hashAlgName = "";
		switch (hashId) {
			case 1: {
				hashAlgName = "HMACMD5";
				break;
			}
			case 2: {
				hashAlgName = "HMACSHA1";
				break;
			}
			case 3: {
				hashAlgName = "HMACSHA256";
				break;
			}
			case 4: {
				hashAlgName = "HMACSHA384";
				break;
			}
		}
		if (TextCodec.isNullOrEmpty(hashAlgName)) {
			return null;
		}
		return createHmacByName(hashAlgName);
	}
	
	/**
	 * Delegates to CryptoUtil2.createBlockCipherMode with the HMAC name.
	 */
	private static KeyedDigest createHmacByName(final String name) throws Exception {
		return CryptoUtil2.createBlockCipherMode(name);
	}
	
	/**
	 * Asks CryptoFactory.createSymmetric for the named cipher and returns its result unchanged,
	 * null included; initialize turns a null into an exception.
	 */
	private static CipherAlgorithm createCipher(final String suiteCipherName, final boolean strict) throws ProviderException {
		CipherAlgorithm c = null;
		if (c == null) {
			c = CryptoFactory.createSymmetric(suiteCipherName);
		}
		return c;
	}
	
	/**
	 * Exact, case-sensitive name match over supportedSuites that returns null for unknown or
	 * anonymous names; getSuiteIds uses it for explicit name lists.
	 */
	private static CipherSuite findSuiteByName(final String name) {
		for (int x = 0; x < CipherSuite.supportedSuites.size(); ++x) {
			final CipherSuite c = (CipherSuite)CipherSuite.supportedSuites.get(x);
			if (name.equals(c.name)) {
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Builds a fresh HMAC for hashId, keys it with masterSecret and digests blocks in one call,
	 * leaving any instance MAC untouched. hashId must be 1 to 4, since other codes give no MAC
	 * object.
	 */
	public static byte[] computeHmac(final int hashId, final byte[] masterSecret, final byte[] blocks) throws Exception {
		final KeyedDigest mac = createHmacById(hashId);
		CryptoUtil2.setCipherKey(mac, masterSecret);
		return mac.digestAll(blocks);
	}
	
	// Chains HMAC blocks (previous block, label/seed, counter) until length bytes are produced
	public static byte[] tlsPrf(final int hashId, final byte[] secret, final byte[] label_seed, final int length) {
		// Example with hashId 3, where a reported MAC size of 256 makes a block 32 bytes. Length
		// 40: block 1 gives 32 bytes, block 2 brings the total to 64, the loop stops and 40 bytes
		// are returned. Length 16 cuts one block to 16 bytes, and length 0 returns one full
		// 32-byte block.
		try {
			final KeyedDigest mac = createHmacById(hashId);
			int bytesNeeded = length;
			// Raises bytesNeeded to at least one MAC output. It bounds the loop counter, while the
			// size check inside the loop does the actual stopping.
			if (CryptoUtil2.getMacSize(mac) / 8 > bytesNeeded) {
				bytesNeeded = CryptoUtil2.getMacSize(mac) / 8;
			}
			// A zero or negative length falls back to bytesNeeded, which is then exactly one MAC
			// output.
			final int ttlLength = (length > 0) ? length : bytesNeeded;
			final ByteBuilder3 data = new ByteBuilder3();
			// The first block is computed over label_seed and the counter alone, and each later
			// block is prefixed with the previous one, the same chaining HKDF-Expand uses.
			byte[] aValue = new byte[0];
			int i = 1;
			while (i <= bytesNeeded) {
				// A new HMAC object is created and keyed with secret for every block, so no state
				// from the previous digest carries over.
				final KeyedDigest m = createHmacById(hashId);
				CryptoUtil2.setCipherKey(m, secret);
				final ByteBuilder3 bb = new ByteBuilder3(aValue);
				bb.appendBytes(label_seed);
				// The counter is one byte starting at 1, so it would wrap after 255 blocks.
				bb.appendByte((byte)(i & 0xFF));
				final byte[] block = m.digestAll(bb.toByteArray());
				data.appendBytes(block);
				if (data.size() >= ttlLength) {
					break;
				}
				aValue = block;
				++i;
			}
			// Trims the last block so that exactly ttlLength bytes are returned.
			return data.copyRange(0, ttlLength);
		}
		catch (Exception e) {
			// Any failure is rethrown as SqlException. tlsPrf declares no checked exceptions, so
			// SqlException must be unchecked.
			throw new SqlException(e);
		}
	}
	
	// Encodes the output length, the prefixed label and the context, each label part length-prefixed
	public static byte[] buildSignedParams(final byte[] label, final int length, final byte[] context, final byte[] prefix) {
		// Fields are written in order: length through writeShortInt, the combined prefix and label
		// length through writeByteInt, prefix, label, then the context length and context. Prefix
		// and label are joined with no separator, so a 6-byte prefix and a 3-byte label write 9 as
		// the label length.
		final PacketBuffer params = new PacketBuffer();
		params.writeShortInt(length);
		params.writeByteInt(prefix.length + label.length);
		params.writeBytes(prefix);
		params.writeBytes(label);
		params.writeByteInt(context.length);
		params.writeBytes(context);
		return params.toByteArray();
	}
	
	/**
	 * Argument names shift between layers: label becomes the prefix in buildSignedParams, keyName
	 * becomes its label, and seed its context. The same length is both encoded in the parameters
	 * and used as tlsPrf's output size.
	 */
	public static byte[] prfWithLabel(final int hashId, final byte[] secret, final byte[] keyName, final byte[] seed, final int length, final byte[] label) {
		final byte[] prfParams = buildSignedParams(keyName, length, seed, label);
		return tlsPrf(hashId, secret, prfParams, length);
	}
	
	/**
	 * The output length is one MAC output of prfHashId, e.g. 32 bytes when the MAC reports 256.
	 * label is passed as keyName and labels as the prefix, so labels ends up written before label.
	 */
	public static byte[] deriveKey(final int prfHashId, final byte[] secret, final byte[] label, final byte[] seed, final byte[] labels) throws Exception {
		final KeyedDigest mac = createHmacById(prfHashId);
		return prfWithLabel(prfHashId, secret, label, seed, CryptoUtil2.getMacSize(mac) / 8, labels);
	}
	
	/**
	 * Covers 49153 to 49177 and 49187 to 49202, which createSuiteNames lists as 0xc001 to 0xc019
	 * and 0xc023 to 0xc032. The SRP ids 49178 to 49186 between them are excluded, as are the ARIA,
	 * CAMELLIA and CCM ids above 49202.
	 */
	public static boolean isEccSuiteId(final int suiteId) {
		return (suiteId >= 49153 && suiteId <= 49177) || (suiteId >= 49187 && suiteId <= 49202);
	}
	
	/**
	 * Returns on the first ECC id found; an empty array gives false.
	 */
	public static boolean containsEccSuite(final int[] suites) {
		for (int i = 0; i < suites.length; ++i) {
			if (isEccSuiteId(suites[i])) {
				return true;
			}
		}
		return false;
	}
	
	static {
		// Static initializers run in textual order, so the suite constants declared above are
		// already set when this block reads them into the array.
		CipherSuite.supportedSuites = new Vector();
		CipherSuite.suiteNamesById = createSuiteNames();
		CipherSuite.preferredSuiteNames = createPreferredSuiteNames();
		// The md5 and sha1 arrays of each pair differ only in length. Each inner array repeats one
		// byte value, and each outer array repeats another.
		md5InnerPad = new byte[] { 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54 };
		sha1InnerPad = new byte[] { 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54 };
		md5OuterPad = new byte[] { 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92 };
		sha1OuterPad = new byte[] { 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92 };
		// Suites in preference order; only non-anonymous, non-SSL2 suites are offered by default
		final CipherSuite[] suites = { TLS_AES_256_GCM_SHA384, TLS_CHACHA20_POLY1305_SHA256, TLS_AES_128_GCM_SHA256,
				TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
				TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
				TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384, TLS_RSA_WITH_AES_256_GCM_SHA384, TLS_RSA_WITH_AES_128_GCM_SHA256,
				TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256, TLS_DHE_DSS_WITH_AES_256_GCM_SHA384,
				TLS_DHE_RSA_WITH_AES_256_GCM_SHA384, TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384,
				TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256, TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
				TLS_DHE_DSS_WITH_AES_128_GCM_SHA256, TLS_DH_RSA_WITH_AES_128_GCM_SHA256,
				TLS_DH_RSA_WITH_AES_256_GCM_SHA384, TLS_DH_DSS_WITH_AES_128_GCM_SHA256,
				TLS_DH_DSS_WITH_AES_256_GCM_SHA384, TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
				TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256, TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384,
				TLS_DHE_DSS_WITH_AES_256_CBC_SHA256, TLS_RSA_WITH_AES_256_CBC_SHA256,
				TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384, TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,
				TLS_DHE_RSA_WITH_AES_256_CBC_SHA256, TLS_DHE_RSA_WITH_AES_128_CBC_SHA256,
				TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256, TLS_RSA_WITH_AES_128_CBC_SHA256,
				TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256, TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256,
				TLS_DHE_DSS_WITH_AES_128_CBC_SHA256, TLS_RSA_WITH_AES_256_CBC_SHA, TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
				TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA, TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
				TLS_ECDH_RSA_WITH_AES_256_CBC_SHA, TLS_DHE_DSS_WITH_AES_256_CBC_SHA, TLS_RSA_WITH_AES_128_CBC_SHA,
				TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
				TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA, TLS_ECDH_RSA_WITH_AES_128_CBC_SHA, TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
				TLS_DHE_DSS_WITH_AES_128_CBC_SHA, TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA,
				TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA, TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA,
				TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA, TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA, TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
				TLS_RSA_WITH_3DES_EDE_CBC_SHA, TLS_RSA_WITH_DES_CBC_SHA, TLS_DHE_RSA_WITH_DES_CBC_SHA,
				TLS_DHE_DSS_WITH_DES_CBC_SHA, TLS_RSA_WITH_RC4_128_MD5, TLS_RSA_WITH_RC4_128_SHA,
				TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA, TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
				TLS_RSA_EXPORT_WITH_DES40_CBC_SHA, TLS_DH_anon_WITH_AES_256_GCM_SHA384,
				TLS_DH_anon_WITH_AES_128_GCM_SHA256, TLS_DH_ANON_WITH_AES_256_CBC_SHA256,
				TLS_ECDH_ANON_WITH_AES_256_CBC_SHA, TLS_DH_ANON_WITH_AES_256_CBC_SHA, TLS_DH_ANON_WITH_AES_128_CBC_SHA256,
				TLS_ECDH_ANON_WITH_AES_128_CBC_SHA, TLS_DH_ANON_WITH_AES_128_CBC_SHA, TLS_ECDH_ANON_WITH_3DES_EDE_CBC_SHA,
				TLS_DH_ANON_WITH_3DES_EDE_CBC_SHA, TLS_DH_ANON_WITH_DES_CBC_SHA, TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA,
				TLS_DH_anon_WITH_RC4_128_MD5 };
		// Both tables are emptied before filling, so the suite array below decides alone what gets
		// registered.
		supportedSuites.clear();
		suitesById.clear();
		for (int i = 0; i < suites.length; ++i) {
			// Every suite goes into suitesById, anonymous ones included, so getSuite and
			// selectSuite can still reach them by id.
			CoreUtils.mapPut(CipherSuite.suitesById, new Integer(suites[i].getId()), suites[i]);
			// Only ids that fit in 16 bits pass this mask test. Every id defined here fits, so the
			// anonymous check decides which suites enter supportedSuites.
			if ((suites[i].getId() & 0xFF0000) == 0x0) {
				if (!suites[i].isAnonymous()) {
					CipherSuite.supportedSuites.add(suites[i]);
				}
			}
		}
	}
	
	/**
	 * Delegating constructor that fills in version 768.
	 */
	public CipherSuite(final String name, final int id, final int kex, final int hashName, final String cipherName, final int keyLength, final int verifyLength, final int flags) {
		this(name, id, kex, hashName, cipherName, keyLength, verifyLength, flags, 768);
	}
	
	/**
	 * keyLength is in bits and is stored as bytes by integer division, so a length not divisible
	 * by 8 is rounded down. No cipher, MAC or key exists until initialize runs.
	 */
	public CipherSuite(final String name, final int id, final int kex, final int hashName, final String cipherName, final int keyLength, final int verifyLength, final int flags, final int version) {
		this.name = name;
		this.id = id;
		this.keyExchange = kex;
		this.hashId = hashName;
		this.verifyLength = verifyLength;
		this.flags = flags;
		this.cipherName = cipherName;
		this.keySize = keyLength / 8;
		this.version = version;
	}
	
	/**
	 * The stored name already ends with the hex id, e.g. getSuiteName(47) gives
	 * "TLS_RSA_WITH_AES_128_CBC_SHA (0x002f)". An id with no entry or an empty entry becomes
	 * "Unknown (id)", e.g. "Unknown (12345)".
	 */
	static String getSuiteName(final int suiteId) {
		String suiteName = (String)CoreUtils.mapGet(CipherSuite.suiteNamesById, Integer.valueOf(suiteId));
		if (TextCodec.isNullOrEmpty(suiteName)) {
			suiteName = "Unknown (" + suiteId + ")";
		}
		return suiteName;
	}
	
	/**
	 * Eighteen upper-case names, all ECDHE or plain RSA suites with version up to 771. getIdByName
	 * and getSuiteIds with preferredOnly accept only these, so the 772 suites never pass that
	 * filter.
	 */
	static Vector createPreferredSuiteNames() {
		final Vector v = new Vector();
		v.add("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA");
		v.add("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
		v.add("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
		v.add("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
		v.add("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
		v.add("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
		v.add("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
		v.add("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
		v.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
		v.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
		v.add("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
		v.add("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
		v.add("TLS_RSA_WITH_3DES_EDE_CBC_SHA");
		v.add("TLS_RSA_WITH_AES_128_CBC_SHA256");
		v.add("TLS_RSA_WITH_AES_128_GCM_SHA256");
		v.add("TLS_RSA_WITH_AES_256_CBC_SHA");
		v.add("TLS_RSA_WITH_AES_256_CBC_SHA256");
		v.add("TLS_RSA_WITH_AES_256_GCM_SHA384");
		return v;
	}
	
	/**
	 * Display table covering many more ids than this class defines. It feeds getSuiteName only, so
	 * an entry here does not make a suite selectable.
	 */
	static Hashtable createSuiteNames() {
		final Hashtable w = new Hashtable();
		CoreUtils.mapPut(w, Integer.valueOf(1), "TLS_RSA_WITH_NULL_MD5 (0x0001)");
		CoreUtils.mapPut(w, Integer.valueOf(2), "TLS_RSA_WITH_NULL_SHA (0x0002)");
		CoreUtils.mapPut(w, Integer.valueOf(3), "TLS_RSA_EXPORT_WITH_RC4_40_MD5 (0x0003)");
		CoreUtils.mapPut(w, Integer.valueOf(4), "TLS_RSA_WITH_RC4_128_MD5 (0x0004)");
		CoreUtils.mapPut(w, Integer.valueOf(5), "TLS_RSA_WITH_RC4_128_SHA (0x0005)");
		CoreUtils.mapPut(w, Integer.valueOf(6), "TLS_RSA_EXPORT_WITH_RC2_CBC_40_MD5 (0x0006)");
		CoreUtils.mapPut(w, Integer.valueOf(7), "TLS_RSA_WITH_IDEA_CBC_SHA (0x0007)");
		CoreUtils.mapPut(w, Integer.valueOf(8), "TLS_RSA_EXPORT_WITH_DES40_CBC_SHA (0x0008)");
		CoreUtils.mapPut(w, Integer.valueOf(9), "TLS_RSA_WITH_DES_CBC_SHA (0x0009)");
		CoreUtils.mapPut(w, Integer.valueOf(10), "TLS_RSA_WITH_3DES_EDE_CBC_SHA (0x000a)");
		CoreUtils.mapPut(w, Integer.valueOf(11), "TLS_DH_DSS_EXPORT_WITH_DES40_CBC_SHA (0x000b)");
		CoreUtils.mapPut(w, Integer.valueOf(12), "TLS_DH_DSS_WITH_DES_CBC_SHA (0x000c)");
		CoreUtils.mapPut(w, Integer.valueOf(13), "TLS_DH_DSS_WITH_3DES_EDE_CBC_SHA (0x000d)");
		CoreUtils.mapPut(w, Integer.valueOf(14), "TLS_DH_RSA_EXPORT_WITH_DES40_CBC_SHA (0x000e)");
		CoreUtils.mapPut(w, Integer.valueOf(15), "TLS_DH_RSA_WITH_DES_CBC_SHA (0x000f)");
		CoreUtils.mapPut(w, Integer.valueOf(16), "TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA (0x0010)");
		CoreUtils.mapPut(w, Integer.valueOf(17), "TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA (0x0011)");
		CoreUtils.mapPut(w, Integer.valueOf(18), "TLS_DHE_DSS_WITH_DES_CBC_SHA (0x0012)");
		CoreUtils.mapPut(w, Integer.valueOf(19), "TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA (0x0013)");
		CoreUtils.mapPut(w, Integer.valueOf(20), "TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA (0x0014)");
		CoreUtils.mapPut(w, Integer.valueOf(21), "TLS_DHE_RSA_WITH_DES_CBC_SHA (0x0015)");
		CoreUtils.mapPut(w, Integer.valueOf(22), "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA (0x0016)");
		CoreUtils.mapPut(w, Integer.valueOf(23), "TLS_DH_anon_EXPORT_WITH_RC4_40_MD5 (0x0017)");
		CoreUtils.mapPut(w, Integer.valueOf(24), "TLS_DH_anon_WITH_RC4_128_MD5 (0x0018)");
		CoreUtils.mapPut(w, Integer.valueOf(25), "TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA (0x0019)");
		CoreUtils.mapPut(w, Integer.valueOf(26), "TLS_DH_anon_WITH_DES_CBC_SHA (0x001a)");
		CoreUtils.mapPut(w, Integer.valueOf(27), "TLS_DH_anon_WITH_3DES_EDE_CBC_SHA (0x001b)");
		CoreUtils.mapPut(w, Integer.valueOf(28), "SSL_FORTEZZA_KEA_WITH_NULL_SHA (0x001c)");
		CoreUtils.mapPut(w, Integer.valueOf(29), "SSL_FORTEZZA_KEA_WITH_FORTEZZA_CBC_SHA (0x001d)");
		CoreUtils.mapPut(w, Integer.valueOf(30), "TLS_KRB5_WITH_DES_CBC_SHA (0x001e)");
		CoreUtils.mapPut(w, Integer.valueOf(31), "TLS_KRB5_WITH_3DES_EDE_CBC_SHA (0x001f)");
		CoreUtils.mapPut(w, Integer.valueOf(32), "TLS_KRB5_WITH_RC4_128_SHA (0x0020)");
		CoreUtils.mapPut(w, Integer.valueOf(33), "TLS_KRB5_WITH_IDEA_CBC_SHA (0x0021)");
		CoreUtils.mapPut(w, Integer.valueOf(34), "TLS_KRB5_WITH_DES_CBC_MD5 (0x0022)");
		CoreUtils.mapPut(w, Integer.valueOf(35), "TLS_KRB5_WITH_3DES_EDE_CBC_MD5 (0x0023)");
		CoreUtils.mapPut(w, Integer.valueOf(36), "TLS_KRB5_WITH_RC4_128_MD5 (0x0024)");
		CoreUtils.mapPut(w, Integer.valueOf(37), "TLS_KRB5_WITH_IDEA_CBC_MD5 (0x0025)");
		CoreUtils.mapPut(w, Integer.valueOf(38), "TLS_KRB5_EXPORT_WITH_DES_CBC_40_SHA (0x0026)");
		CoreUtils.mapPut(w, Integer.valueOf(39), "TLS_KRB5_EXPORT_WITH_RC2_CBC_40_SHA (0x0027)");
		CoreUtils.mapPut(w, Integer.valueOf(40), "TLS_KRB5_EXPORT_WITH_RC4_40_SHA (0x0028)");
		CoreUtils.mapPut(w, Integer.valueOf(41), "TLS_KRB5_EXPORT_WITH_DES_CBC_40_MD5 (0x0029)");
		CoreUtils.mapPut(w, Integer.valueOf(42), "TLS_KRB5_EXPORT_WITH_RC2_CBC_40_MD5 (0x002a)");
		CoreUtils.mapPut(w, Integer.valueOf(43), "TLS_KRB5_EXPORT_WITH_RC4_40_MD5 (0x002b)");
		CoreUtils.mapPut(w, Integer.valueOf(44), "TLS_PSK_WITH_NULL_SHA (0x002c)");
		CoreUtils.mapPut(w, Integer.valueOf(45), "TLS_DHE_PSK_WITH_NULL_SHA (0x002d)");
		CoreUtils.mapPut(w, Integer.valueOf(46), "TLS_RSA_PSK_WITH_NULL_SHA (0x002e)");
		CoreUtils.mapPut(w, Integer.valueOf(47), "TLS_RSA_WITH_AES_128_CBC_SHA (0x002f)");
		CoreUtils.mapPut(w, Integer.valueOf(48), "TLS_DH_DSS_WITH_AES_128_CBC_SHA (0x0030)");
		CoreUtils.mapPut(w, Integer.valueOf(49), "TLS_DH_RSA_WITH_AES_128_CBC_SHA (0x0031)");
		CoreUtils.mapPut(w, Integer.valueOf(50), "TLS_DHE_DSS_WITH_AES_128_CBC_SHA (0x0032)");
		CoreUtils.mapPut(w, Integer.valueOf(51), "TLS_DHE_RSA_WITH_AES_128_CBC_SHA (0x0033)");
		CoreUtils.mapPut(w, Integer.valueOf(52), "TLS_DH_anon_WITH_AES_128_CBC_SHA (0x0034)");
		CoreUtils.mapPut(w, Integer.valueOf(53), "TLS_RSA_WITH_AES_256_CBC_SHA (0x0035)");
		CoreUtils.mapPut(w, Integer.valueOf(54), "TLS_DH_DSS_WITH_AES_256_CBC_SHA (0x0036)");
		CoreUtils.mapPut(w, Integer.valueOf(55), "TLS_DH_RSA_WITH_AES_256_CBC_SHA (0x0037)");
		CoreUtils.mapPut(w, Integer.valueOf(56), "TLS_DHE_DSS_WITH_AES_256_CBC_SHA (0x0038)");
		CoreUtils.mapPut(w, Integer.valueOf(57), "TLS_DHE_RSA_WITH_AES_256_CBC_SHA (0x0039)");
		CoreUtils.mapPut(w, Integer.valueOf(58), "TLS_DH_anon_WITH_AES_256_CBC_SHA (0x003a)");
		CoreUtils.mapPut(w, Integer.valueOf(59), "TLS_RSA_WITH_NULL_SHA256 (0x003b)");
		CoreUtils.mapPut(w, Integer.valueOf(60), "TLS_RSA_WITH_AES_128_CBC_SHA256 (0x003c)");
		CoreUtils.mapPut(w, Integer.valueOf(61), "TLS_RSA_WITH_AES_256_CBC_SHA256 (0x003d)");
		CoreUtils.mapPut(w, Integer.valueOf(62), "TLS_DH_DSS_WITH_AES_128_CBC_SHA256 (0x003e)");
		CoreUtils.mapPut(w, Integer.valueOf(63), "TLS_DH_RSA_WITH_AES_128_CBC_SHA256 (0x003f)");
		CoreUtils.mapPut(w, Integer.valueOf(64), "TLS_DHE_DSS_WITH_AES_128_CBC_SHA256 (0x0040)");
		CoreUtils.mapPut(w, Integer.valueOf(65), "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA (0x0041)");
		CoreUtils.mapPut(w, Integer.valueOf(66), "TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA (0x0042)");
		CoreUtils.mapPut(w, Integer.valueOf(67), "TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA (0x0043)");
		CoreUtils.mapPut(w, Integer.valueOf(68), "TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA (0x0044)");
		CoreUtils.mapPut(w, Integer.valueOf(69), "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA (0x0045)");
		CoreUtils.mapPut(w, Integer.valueOf(70), "TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA (0x0046)");
		CoreUtils.mapPut(w, Integer.valueOf(96), "TLS_RSA_EXPORT1024_WITH_RC4_56_MD5 (0x0060)");
		CoreUtils.mapPut(w, Integer.valueOf(97), "TLS_RSA_EXPORT1024_WITH_RC2_CBC_56_MD5 (0x0061)");
		CoreUtils.mapPut(w, Integer.valueOf(98), "TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA (0x0062)");
		CoreUtils.mapPut(w, Integer.valueOf(99), "TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA (0x0063)");
		CoreUtils.mapPut(w, Integer.valueOf(100), "TLS_RSA_EXPORT1024_WITH_RC4_56_SHA (0x0064)");
		CoreUtils.mapPut(w, Integer.valueOf(101), "TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA (0x0065)");
		CoreUtils.mapPut(w, Integer.valueOf(102), "TLS_DHE_DSS_WITH_RC4_128_SHA (0x0066)");
		CoreUtils.mapPut(w, Integer.valueOf(103), "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 (0x0067)");
		CoreUtils.mapPut(w, Integer.valueOf(104), "TLS_DH_DSS_WITH_AES_256_CBC_SHA256 (0x0068)");
		CoreUtils.mapPut(w, Integer.valueOf(105), "TLS_DH_RSA_WITH_AES_256_CBC_SHA256 (0x0069)");
		CoreUtils.mapPut(w, Integer.valueOf(106), "TLS_DHE_DSS_WITH_AES_256_CBC_SHA256 (0x006a)");
		CoreUtils.mapPut(w, Integer.valueOf(107), "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 (0x006b)");
		CoreUtils.mapPut(w, Integer.valueOf(108), "TLS_DH_anon_WITH_AES_128_CBC_SHA256 (0x006c)");
		CoreUtils.mapPut(w, Integer.valueOf(109), "TLS_DH_anon_WITH_AES_256_CBC_SHA256 (0x006d)");
		CoreUtils.mapPut(w, Integer.valueOf(128), "TLS_GOSTR341094_WITH_28147_CNT_IMIT (0x0080)");
		CoreUtils.mapPut(w, Integer.valueOf(129), "TLS_GOSTR341001_WITH_28147_CNT_IMIT (0x0081)");
		CoreUtils.mapPut(w, Integer.valueOf(130), "TLS_GOSTR341094_WITH_NULL_GOSTR3411 (0x0082)");
		CoreUtils.mapPut(w, Integer.valueOf(131), "TLS_GOSTR341001_WITH_NULL_GOSTR3411 (0x0083)");
		CoreUtils.mapPut(w, Integer.valueOf(132), "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA (0x0084)");
		CoreUtils.mapPut(w, Integer.valueOf(133), "TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA (0x0085)");
		CoreUtils.mapPut(w, Integer.valueOf(134), "TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA (0x0086)");
		CoreUtils.mapPut(w, Integer.valueOf(135), "TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA (0x0087)");
		CoreUtils.mapPut(w, Integer.valueOf(136), "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA (0x0088)");
		CoreUtils.mapPut(w, Integer.valueOf(137), "TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA (0x0089)");
		CoreUtils.mapPut(w, Integer.valueOf(138), "TLS_PSK_WITH_RC4_128_SHA (0x008a)");
		CoreUtils.mapPut(w, Integer.valueOf(139), "TLS_PSK_WITH_3DES_EDE_CBC_SHA (0x008b)");
		CoreUtils.mapPut(w, Integer.valueOf(140), "TLS_PSK_WITH_AES_128_CBC_SHA (0x008c)");
		CoreUtils.mapPut(w, Integer.valueOf(141), "TLS_PSK_WITH_AES_256_CBC_SHA (0x008d)");
		CoreUtils.mapPut(w, Integer.valueOf(142), "TLS_DHE_PSK_WITH_RC4_128_SHA (0x008e)");
		CoreUtils.mapPut(w, Integer.valueOf(143), "TLS_DHE_PSK_WITH_3DES_EDE_CBC_SHA (0x008f)");
		CoreUtils.mapPut(w, Integer.valueOf(144), "TLS_DHE_PSK_WITH_AES_128_CBC_SHA (0x0090)");
		CoreUtils.mapPut(w, Integer.valueOf(145), "TLS_DHE_PSK_WITH_AES_256_CBC_SHA (0x0091)");
		CoreUtils.mapPut(w, Integer.valueOf(146), "TLS_RSA_PSK_WITH_RC4_128_SHA (0x0092)");
		CoreUtils.mapPut(w, Integer.valueOf(147), "TLS_RSA_PSK_WITH_3DES_EDE_CBC_SHA (0x0093)");
		CoreUtils.mapPut(w, Integer.valueOf(148), "TLS_RSA_PSK_WITH_AES_128_CBC_SHA (0x0094)");
		CoreUtils.mapPut(w, Integer.valueOf(149), "TLS_RSA_PSK_WITH_AES_256_CBC_SHA (0x0095)");
		CoreUtils.mapPut(w, Integer.valueOf(150), "TLS_RSA_WITH_SEED_CBC_SHA (0x0096)");
		CoreUtils.mapPut(w, Integer.valueOf(151), "TLS_DH_DSS_WITH_SEED_CBC_SHA (0x0097)");
		CoreUtils.mapPut(w, Integer.valueOf(152), "TLS_DH_RSA_WITH_SEED_CBC_SHA (0x0098)");
		CoreUtils.mapPut(w, Integer.valueOf(153), "TLS_DHE_DSS_WITH_SEED_CBC_SHA (0x0099)");
		CoreUtils.mapPut(w, Integer.valueOf(154), "TLS_DHE_RSA_WITH_SEED_CBC_SHA (0x009a)");
		CoreUtils.mapPut(w, Integer.valueOf(155), "TLS_DH_anon_WITH_SEED_CBC_SHA (0x009b)");
		CoreUtils.mapPut(w, Integer.valueOf(156), "TLS_RSA_WITH_AES_128_GCM_SHA256 (0x009c)");
		CoreUtils.mapPut(w, Integer.valueOf(157), "TLS_RSA_WITH_AES_256_GCM_SHA384 (0x009d)");
		CoreUtils.mapPut(w, Integer.valueOf(158), "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 (0x009e)");
		CoreUtils.mapPut(w, Integer.valueOf(159), "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384 (0x009f)");
		CoreUtils.mapPut(w, Integer.valueOf(160), "TLS_DH_RSA_WITH_AES_128_GCM_SHA256 (0x00a0)");
		CoreUtils.mapPut(w, Integer.valueOf(161), "TLS_DH_RSA_WITH_AES_256_GCM_SHA384 (0x00a1)");
		CoreUtils.mapPut(w, Integer.valueOf(162), "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256 (0x00a2)");
		CoreUtils.mapPut(w, Integer.valueOf(163), "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384 (0x00a3)");
		CoreUtils.mapPut(w, Integer.valueOf(164), "TLS_DH_DSS_WITH_AES_128_GCM_SHA256 (0x00a4)");
		CoreUtils.mapPut(w, Integer.valueOf(165), "TLS_DH_DSS_WITH_AES_256_GCM_SHA384 (0x00a5)");
		CoreUtils.mapPut(w, Integer.valueOf(166), "TLS_DH_anon_WITH_AES_128_GCM_SHA256 (0x00a6)");
		CoreUtils.mapPut(w, Integer.valueOf(167), "TLS_DH_anon_WITH_AES_256_GCM_SHA384 (0x00a7)");
		CoreUtils.mapPut(w, Integer.valueOf(168), "TLS_PSK_WITH_AES_128_GCM_SHA256 (0x00a8)");
		CoreUtils.mapPut(w, Integer.valueOf(169), "TLS_PSK_WITH_AES_256_GCM_SHA384 (0x00a9)");
		CoreUtils.mapPut(w, Integer.valueOf(170), "TLS_DHE_PSK_WITH_AES_128_GCM_SHA256 (0x00aa)");
		CoreUtils.mapPut(w, Integer.valueOf(171), "TLS_DHE_PSK_WITH_AES_256_GCM_SHA384 (0x00ab)");
		CoreUtils.mapPut(w, Integer.valueOf(172), "TLS_RSA_PSK_WITH_AES_128_GCM_SHA256 (0x00ac)");
		CoreUtils.mapPut(w, Integer.valueOf(173), "TLS_RSA_PSK_WITH_AES_256_GCM_SHA384 (0x00ad)");
		CoreUtils.mapPut(w, Integer.valueOf(174), "TLS_PSK_WITH_AES_128_CBC_SHA256 (0x00ae)");
		CoreUtils.mapPut(w, Integer.valueOf(175), "TLS_PSK_WITH_AES_256_CBC_SHA384 (0x00af)");
		CoreUtils.mapPut(w, Integer.valueOf(176), "TLS_PSK_WITH_NULL_SHA256 (0x00b0)");
		CoreUtils.mapPut(w, Integer.valueOf(177), "TLS_PSK_WITH_NULL_SHA384 (0x00b1)");
		CoreUtils.mapPut(w, Integer.valueOf(178), "TLS_DHE_PSK_WITH_AES_128_CBC_SHA256 (0x00b2)");
		CoreUtils.mapPut(w, Integer.valueOf(179), "TLS_DHE_PSK_WITH_AES_256_CBC_SHA384 (0x00b3)");
		CoreUtils.mapPut(w, Integer.valueOf(180), "TLS_DHE_PSK_WITH_NULL_SHA256 (0x00b4)");
		CoreUtils.mapPut(w, Integer.valueOf(181), "TLS_DHE_PSK_WITH_NULL_SHA384 (0x00b5)");
		CoreUtils.mapPut(w, Integer.valueOf(182), "TLS_RSA_PSK_WITH_AES_128_CBC_SHA256 (0x00b6)");
		CoreUtils.mapPut(w, Integer.valueOf(183), "TLS_RSA_PSK_WITH_AES_256_CBC_SHA384 (0x00b7)");
		CoreUtils.mapPut(w, Integer.valueOf(184), "TLS_RSA_PSK_WITH_NULL_SHA256 (0x00b8)");
		CoreUtils.mapPut(w, Integer.valueOf(185), "TLS_RSA_PSK_WITH_NULL_SHA384 (0x00b9)");
		CoreUtils.mapPut(w, Integer.valueOf(186), "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256 (0x00ba)");
		CoreUtils.mapPut(w, Integer.valueOf(187), "TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA256 (0x00bb)");
		CoreUtils.mapPut(w, Integer.valueOf(188), "TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA256 (0x00bc)");
		CoreUtils.mapPut(w, Integer.valueOf(189), "TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA256 (0x00bd)");
		CoreUtils.mapPut(w, Integer.valueOf(190), "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256 (0x00be)");
		CoreUtils.mapPut(w, Integer.valueOf(191), "TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA256 (0x00bf)");
		CoreUtils.mapPut(w, Integer.valueOf(192), "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256 (0x00c0)");
		CoreUtils.mapPut(w, Integer.valueOf(193), "TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA256 (0x00c1)");
		CoreUtils.mapPut(w, Integer.valueOf(194), "TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA256 (0x00c2)");
		CoreUtils.mapPut(w, Integer.valueOf(195), "TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA256 (0x00c3)");
		CoreUtils.mapPut(w, Integer.valueOf(196), "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256 (0x00c4)");
		CoreUtils.mapPut(w, Integer.valueOf(197), "TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA256 (0x00c5)");
		CoreUtils.mapPut(w, Integer.valueOf(49153), "TLS_ECDH_ECDSA_WITH_NULL_SHA (0xc001)");
		CoreUtils.mapPut(w, Integer.valueOf(49154), "TLS_ECDH_ECDSA_WITH_RC4_128_SHA (0xc002)");
		CoreUtils.mapPut(w, Integer.valueOf(49155), "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA (0xc003)");
		CoreUtils.mapPut(w, Integer.valueOf(49156), "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA (0xc004)");
		CoreUtils.mapPut(w, Integer.valueOf(49157), "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA (0xc005)");
		CoreUtils.mapPut(w, Integer.valueOf(49158), "TLS_ECDHE_ECDSA_WITH_NULL_SHA (0xc006)");
		CoreUtils.mapPut(w, Integer.valueOf(49159), "TLS_ECDHE_ECDSA_WITH_RC4_128_SHA (0xc007)");
		CoreUtils.mapPut(w, Integer.valueOf(49160), "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA (0xc008)");
		CoreUtils.mapPut(w, Integer.valueOf(49161), "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA (0xc009)");
		CoreUtils.mapPut(w, Integer.valueOf(49162), "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA (0xc00a)");
		CoreUtils.mapPut(w, Integer.valueOf(49163), "TLS_ECDH_RSA_WITH_NULL_SHA (0xc00b)");
		CoreUtils.mapPut(w, Integer.valueOf(49164), "TLS_ECDH_RSA_WITH_RC4_128_SHA (0xc00c)");
		CoreUtils.mapPut(w, Integer.valueOf(49165), "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA (0xc00d)");
		CoreUtils.mapPut(w, Integer.valueOf(49166), "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA (0xc00e)");
		CoreUtils.mapPut(w, Integer.valueOf(49167), "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA (0xc00f)");
		CoreUtils.mapPut(w, Integer.valueOf(49168), "TLS_ECDHE_RSA_WITH_NULL_SHA (0xc010)");
		CoreUtils.mapPut(w, Integer.valueOf(49169), "TLS_ECDHE_RSA_WITH_RC4_128_SHA (0xc011)");
		CoreUtils.mapPut(w, Integer.valueOf(49170), "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA (0xc012)");
		CoreUtils.mapPut(w, Integer.valueOf(49171), "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA (0xc013)");
		CoreUtils.mapPut(w, Integer.valueOf(49172), "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA (0xc014)");
		CoreUtils.mapPut(w, Integer.valueOf(49173), "TLS_ECDH_anon_WITH_NULL_SHA (0xc015)");
		CoreUtils.mapPut(w, Integer.valueOf(49174), "TLS_ECDH_anon_WITH_RC4_128_SHA (0xc016)");
		CoreUtils.mapPut(w, Integer.valueOf(49175), "TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA (0xc017)");
		CoreUtils.mapPut(w, Integer.valueOf(49176), "TLS_ECDH_anon_WITH_AES_128_CBC_SHA (0xc018)");
		CoreUtils.mapPut(w, Integer.valueOf(49177), "TLS_ECDH_anon_WITH_AES_256_CBC_SHA (0xc019)");
		CoreUtils.mapPut(w, Integer.valueOf(49178), "TLS_SRP_SHA_WITH_3DES_EDE_CBC_SHA (0xc01a)");
		CoreUtils.mapPut(w, Integer.valueOf(49179), "TLS_SRP_SHA_RSA_WITH_3DES_EDE_CBC_SHA (0xc01b)");
		CoreUtils.mapPut(w, Integer.valueOf(49180), "TLS_SRP_SHA_DSS_WITH_3DES_EDE_CBC_SHA (0xc01c)");
		CoreUtils.mapPut(w, Integer.valueOf(49181), "TLS_SRP_SHA_WITH_AES_128_CBC_SHA (0xc01d)");
		CoreUtils.mapPut(w, Integer.valueOf(49182), "TLS_SRP_SHA_RSA_WITH_AES_128_CBC_SHA (0xc01e)");
		CoreUtils.mapPut(w, Integer.valueOf(49183), "TLS_SRP_SHA_DSS_WITH_AES_128_CBC_SHA (0xc01f)");
		CoreUtils.mapPut(w, Integer.valueOf(49184), "TLS_SRP_SHA_WITH_AES_256_CBC_SHA (0xc020)");
		CoreUtils.mapPut(w, Integer.valueOf(49185), "TLS_SRP_SHA_RSA_WITH_AES_256_CBC_SHA (0xc021)");
		CoreUtils.mapPut(w, Integer.valueOf(49186), "TLS_SRP_SHA_DSS_WITH_AES_256_CBC_SHA (0xc022)");
		CoreUtils.mapPut(w, Integer.valueOf(49187), "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256 (0xc023)");
		CoreUtils.mapPut(w, Integer.valueOf(49188), "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384 (0xc024)");
		CoreUtils.mapPut(w, Integer.valueOf(49189), "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256 (0xc025)");
		CoreUtils.mapPut(w, Integer.valueOf(49190), "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384 (0xc026)");
		CoreUtils.mapPut(w, Integer.valueOf(49191), "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256 (0xc027)");
		CoreUtils.mapPut(w, Integer.valueOf(49192), "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384 (0xc028)");
		CoreUtils.mapPut(w, Integer.valueOf(49193), "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256 (0xc029)");
		CoreUtils.mapPut(w, Integer.valueOf(49194), "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384 (0xc02a)");
		CoreUtils.mapPut(w, Integer.valueOf(49195), "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 (0xc02b)");
		CoreUtils.mapPut(w, Integer.valueOf(49196), "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 (0xc02c)");
		CoreUtils.mapPut(w, Integer.valueOf(49197), "TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256 (0xc02d)");
		CoreUtils.mapPut(w, Integer.valueOf(49198), "TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384 (0xc02e)");
		CoreUtils.mapPut(w, Integer.valueOf(49199), "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 (0xc02f)");
		CoreUtils.mapPut(w, Integer.valueOf(49200), "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 (0xc030)");
		CoreUtils.mapPut(w, Integer.valueOf(49201), "TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256 (0xc031)");
		CoreUtils.mapPut(w, Integer.valueOf(49202), "TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384 (0xc032)");
		CoreUtils.mapPut(w, Integer.valueOf(49203), "TLS_ECDHE_PSK_WITH_RC4_128_SHA (0xc033)");
		CoreUtils.mapPut(w, Integer.valueOf(49204), "TLS_ECDHE_PSK_WITH_3DES_EDE_CBC_SHA (0xc034)");
		CoreUtils.mapPut(w, Integer.valueOf(49205), "TLS_ECDHE_PSK_WITH_AES_128_CBC_SHA (0xc035)");
		CoreUtils.mapPut(w, Integer.valueOf(49206), "TLS_ECDHE_PSK_WITH_AES_256_CBC_SHA (0xc036)");
		CoreUtils.mapPut(w, Integer.valueOf(49207), "TLS_ECDHE_PSK_WITH_AES_128_CBC_SHA256 (0xc037)");
		CoreUtils.mapPut(w, Integer.valueOf(49208), "TLS_ECDHE_PSK_WITH_AES_256_CBC_SHA384 (0xc038)");
		CoreUtils.mapPut(w, Integer.valueOf(49209), "TLS_ECDHE_PSK_WITH_NULL_SHA (0xc039)");
		CoreUtils.mapPut(w, Integer.valueOf(49210), "TLS_ECDHE_PSK_WITH_NULL_SHA256 (0xc03a)");
		CoreUtils.mapPut(w, Integer.valueOf(49211), "TLS_ECDHE_PSK_WITH_NULL_SHA384 (0xc03b)");
		CoreUtils.mapPut(w, Integer.valueOf(49212), "TLS_RSA_WITH_ARIA_128_CBC_SHA256 (0xc03c)");
		CoreUtils.mapPut(w, Integer.valueOf(49213), "TLS_RSA_WITH_ARIA_256_CBC_SHA384 (0xc03d)");
		CoreUtils.mapPut(w, Integer.valueOf(49214), "TLS_DH_DSS_WITH_ARIA_128_CBC_SHA256 (0xc03e)");
		CoreUtils.mapPut(w, Integer.valueOf(49215), "TLS_DH_DSS_WITH_ARIA_256_CBC_SHA384 (0xc03f)");
		CoreUtils.mapPut(w, Integer.valueOf(49216), "TLS_DH_RSA_WITH_ARIA_128_CBC_SHA256 (0xc040)");
		CoreUtils.mapPut(w, Integer.valueOf(49217), "TLS_DH_RSA_WITH_ARIA_256_CBC_SHA384 (0xc041)");
		CoreUtils.mapPut(w, Integer.valueOf(49218), "TLS_DHE_DSS_WITH_ARIA_128_CBC_SHA256 (0xc042)");
		CoreUtils.mapPut(w, Integer.valueOf(49219), "TLS_DHE_DSS_WITH_ARIA_256_CBC_SHA384 (0xc043)");
		CoreUtils.mapPut(w, Integer.valueOf(49220), "TLS_DHE_RSA_WITH_ARIA_128_CBC_SHA256 (0xc044)");
		CoreUtils.mapPut(w, Integer.valueOf(49221), "TLS_DHE_RSA_WITH_ARIA_256_CBC_SHA384 (0xc045)");
		CoreUtils.mapPut(w, Integer.valueOf(49222), "TLS_DH_anon_WITH_ARIA_128_CBC_SHA256 (0xc046)");
		CoreUtils.mapPut(w, Integer.valueOf(49223), "TLS_DH_anon_WITH_ARIA_256_CBC_SHA384 (0xc047)");
		CoreUtils.mapPut(w, Integer.valueOf(49224), "TLS_ECDHE_ECDSA_WITH_ARIA_128_CBC_SHA256 (0xc048)");
		CoreUtils.mapPut(w, Integer.valueOf(49225), "TLS_ECDHE_ECDSA_WITH_ARIA_256_CBC_SHA384 (0xc049)");
		CoreUtils.mapPut(w, Integer.valueOf(49226), "TLS_ECDH_ECDSA_WITH_ARIA_128_CBC_SHA256 (0xc04a)");
		CoreUtils.mapPut(w, Integer.valueOf(49227), "TLS_ECDH_ECDSA_WITH_ARIA_256_CBC_SHA384 (0xc04b)");
		CoreUtils.mapPut(w, Integer.valueOf(49228), "TLS_ECDHE_RSA_WITH_ARIA_128_CBC_SHA256 (0xc04c)");
		CoreUtils.mapPut(w, Integer.valueOf(49229), "TLS_ECDHE_RSA_WITH_ARIA_256_CBC_SHA384 (0xc04d)");
		CoreUtils.mapPut(w, Integer.valueOf(49230), "TLS_ECDH_RSA_WITH_ARIA_128_CBC_SHA256 (0xc04e)");
		CoreUtils.mapPut(w, Integer.valueOf(49231), "TLS_ECDH_RSA_WITH_ARIA_256_CBC_SHA384 (0xc04f)");
		CoreUtils.mapPut(w, Integer.valueOf(49232), "TLS_RSA_WITH_ARIA_128_GCM_SHA256 (0xc050)");
		CoreUtils.mapPut(w, Integer.valueOf(49233), "TLS_RSA_WITH_ARIA_256_GCM_SHA384 (0xc051)");
		CoreUtils.mapPut(w, Integer.valueOf(49234), "TLS_DHE_RSA_WITH_ARIA_128_GCM_SHA256 (0xc052)");
		CoreUtils.mapPut(w, Integer.valueOf(49235), "TLS_DHE_RSA_WITH_ARIA_256_GCM_SHA384 (0xc053)");
		CoreUtils.mapPut(w, Integer.valueOf(49236), "TLS_DH_RSA_WITH_ARIA_128_GCM_SHA256 (0xc054)");
		CoreUtils.mapPut(w, Integer.valueOf(49237), "TLS_DH_RSA_WITH_ARIA_256_GCM_SHA384 (0xc055)");
		CoreUtils.mapPut(w, Integer.valueOf(49238), "TLS_DHE_DSS_WITH_ARIA_128_GCM_SHA256 (0xc056)");
		CoreUtils.mapPut(w, Integer.valueOf(49239), "TLS_DHE_DSS_WITH_ARIA_256_GCM_SHA384 (0xc057)");
		CoreUtils.mapPut(w, Integer.valueOf(49240), "TLS_DH_DSS_WITH_ARIA_128_GCM_SHA256 (0xc058)");
		CoreUtils.mapPut(w, Integer.valueOf(49241), "TLS_DH_DSS_WITH_ARIA_256_GCM_SHA384 (0xc059)");
		CoreUtils.mapPut(w, Integer.valueOf(49242), "TLS_DH_anon_WITH_ARIA_128_GCM_SHA256 (0xc05a)");
		CoreUtils.mapPut(w, Integer.valueOf(49243), "TLS_DH_anon_WITH_ARIA_256_GCM_SHA384 (0xc05b)");
		CoreUtils.mapPut(w, Integer.valueOf(49244), "TLS_ECDHE_ECDSA_WITH_ARIA_128_GCM_SHA256 (0xc05c)");
		CoreUtils.mapPut(w, Integer.valueOf(49245), "TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384 (0xc05d)");
		CoreUtils.mapPut(w, Integer.valueOf(49246), "TLS_ECDH_ECDSA_WITH_ARIA_128_GCM_SHA256 (0xc05e)");
		CoreUtils.mapPut(w, Integer.valueOf(49247), "TLS_ECDH_ECDSA_WITH_ARIA_256_GCM_SHA384 (0xc05f)");
		CoreUtils.mapPut(w, Integer.valueOf(49248), "TLS_ECDHE_RSA_WITH_ARIA_128_GCM_SHA256 (0xc060)");
		CoreUtils.mapPut(w, Integer.valueOf(49249), "TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384 (0xc061)");
		CoreUtils.mapPut(w, Integer.valueOf(49250), "TLS_ECDH_RSA_WITH_ARIA_128_GCM_SHA256 (0xc062)");
		CoreUtils.mapPut(w, Integer.valueOf(49251), "TLS_ECDH_RSA_WITH_ARIA_256_GCM_SHA384 (0xc063)");
		CoreUtils.mapPut(w, Integer.valueOf(49252), "TLS_PSK_WITH_ARIA_128_CBC_SHA256 (0xc064)");
		CoreUtils.mapPut(w, Integer.valueOf(49253), "TLS_PSK_WITH_ARIA_256_CBC_SHA384 (0xc065)");
		CoreUtils.mapPut(w, Integer.valueOf(49254), "TLS_DHE_PSK_WITH_ARIA_128_CBC_SHA256 (0xc066)");
		CoreUtils.mapPut(w, Integer.valueOf(49255), "TLS_DHE_PSK_WITH_ARIA_256_CBC_SHA384 (0xc067)");
		CoreUtils.mapPut(w, Integer.valueOf(49256), "TLS_RSA_PSK_WITH_ARIA_128_CBC_SHA256 (0xc068)");
		CoreUtils.mapPut(w, Integer.valueOf(49257), "TLS_RSA_PSK_WITH_ARIA_256_CBC_SHA384 (0xc069)");
		CoreUtils.mapPut(w, Integer.valueOf(49258), "TLS_PSK_WITH_ARIA_128_GCM_SHA256 (0xc06a)");
		CoreUtils.mapPut(w, Integer.valueOf(49259), "TLS_PSK_WITH_ARIA_256_GCM_SHA384 (0xc06b)");
		CoreUtils.mapPut(w, Integer.valueOf(49260), "TLS_DHE_PSK_WITH_ARIA_128_GCM_SHA256 (0xc06c)");
		CoreUtils.mapPut(w, Integer.valueOf(49261), "TLS_DHE_PSK_WITH_ARIA_256_GCM_SHA384 (0xc06d)");
		CoreUtils.mapPut(w, Integer.valueOf(49262), "TLS_RSA_PSK_WITH_ARIA_128_GCM_SHA256 (0xc06e)");
		CoreUtils.mapPut(w, Integer.valueOf(49263), "TLS_RSA_PSK_WITH_ARIA_256_GCM_SHA384 (0xc06f)");
		CoreUtils.mapPut(w, Integer.valueOf(49264), "TLS_ECDHE_PSK_WITH_ARIA_128_CBC_SHA256 (0xc070)");
		CoreUtils.mapPut(w, Integer.valueOf(49265), "TLS_ECDHE_PSK_WITH_ARIA_256_CBC_SHA384 (0xc071)");
		CoreUtils.mapPut(w, Integer.valueOf(49266), "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256 (0xc072)");
		CoreUtils.mapPut(w, Integer.valueOf(49267), "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384 (0xc073)");
		CoreUtils.mapPut(w, Integer.valueOf(49268), "TLS_ECDH_ECDSA_WITH_CAMELLIA_128_CBC_SHA256 (0xc074)");
		CoreUtils.mapPut(w, Integer.valueOf(49269), "TLS_ECDH_ECDSA_WITH_CAMELLIA_256_CBC_SHA384 (0xc075)");
		CoreUtils.mapPut(w, Integer.valueOf(49270), "TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256 (0xc076)");
		CoreUtils.mapPut(w, Integer.valueOf(49271), "TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384 (0xc077)");
		CoreUtils.mapPut(w, Integer.valueOf(49272), "TLS_ECDH_RSA_WITH_CAMELLIA_128_CBC_SHA256 (0xc078)");
		CoreUtils.mapPut(w, Integer.valueOf(49273), "TLS_ECDH_RSA_WITH_CAMELLIA_256_CBC_SHA384 (0xc079)");
		CoreUtils.mapPut(w, Integer.valueOf(49274), "TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc07a)");
		CoreUtils.mapPut(w, Integer.valueOf(49275), "TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc07b)");
		CoreUtils.mapPut(w, Integer.valueOf(49276), "TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc07c)");
		CoreUtils.mapPut(w, Integer.valueOf(49277), "TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc07d)");
		CoreUtils.mapPut(w, Integer.valueOf(49278), "TLS_DH_RSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc07e)");
		CoreUtils.mapPut(w, Integer.valueOf(49279), "TLS_DH_RSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc07f)");
		CoreUtils.mapPut(w, Integer.valueOf(49280), "TLS_DHE_DSS_WITH_CAMELLIA_128_GCM_SHA256 (0xc080)");
		CoreUtils.mapPut(w, Integer.valueOf(49281), "TLS_DHE_DSS_WITH_CAMELLIA_256_GCM_SHA384 (0xc081)");
		CoreUtils.mapPut(w, Integer.valueOf(49282), "TLS_DH_DSS_WITH_CAMELLIA_128_GCM_SHA256 (0xc082)");
		CoreUtils.mapPut(w, Integer.valueOf(49283), "TLS_DH_DSS_WITH_CAMELLIA_256_GCM_SHA384 (0xc083)");
		CoreUtils.mapPut(w, Integer.valueOf(49284), "TLS_DH_anon_WITH_CAMELLIA_128_GCM_SHA256 (0xc084)");
		CoreUtils.mapPut(w, Integer.valueOf(49285), "TLS_DH_anon_WITH_CAMELLIA_256_GCM_SHA384 (0xc085)");
		CoreUtils.mapPut(w, Integer.valueOf(49286), "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc086)");
		CoreUtils.mapPut(w, Integer.valueOf(49287), "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc087)");
		CoreUtils.mapPut(w, Integer.valueOf(49288), "TLS_ECDH_ECDSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc088)");
		CoreUtils.mapPut(w, Integer.valueOf(49289), "TLS_ECDH_ECDSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc089)");
		CoreUtils.mapPut(w, Integer.valueOf(49290), "TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc08a)");
		CoreUtils.mapPut(w, Integer.valueOf(49291), "TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc08b)");
		CoreUtils.mapPut(w, Integer.valueOf(49292), "TLS_ECDH_RSA_WITH_CAMELLIA_128_GCM_SHA256 (0xc08c)");
		CoreUtils.mapPut(w, Integer.valueOf(49293), "TLS_ECDH_RSA_WITH_CAMELLIA_256_GCM_SHA384 (0xc08d)");
		CoreUtils.mapPut(w, Integer.valueOf(49294), "TLS_PSK_WITH_CAMELLIA_128_GCM_SHA256 (0xc08e)");
		CoreUtils.mapPut(w, Integer.valueOf(49295), "TLS_PSK_WITH_CAMELLIA_256_GCM_SHA384 (0xc08f)");
		CoreUtils.mapPut(w, Integer.valueOf(49296), "TLS_DHE_PSK_WITH_CAMELLIA_128_GCM_SHA256 (0xc090)");
		CoreUtils.mapPut(w, Integer.valueOf(49297), "TLS_DHE_PSK_WITH_CAMELLIA_256_GCM_SHA384 (0xc091)");
		CoreUtils.mapPut(w, Integer.valueOf(49298), "TLS_RSA_PSK_WITH_CAMELLIA_128_GCM_SHA256 (0xc092)");
		CoreUtils.mapPut(w, Integer.valueOf(49299), "TLS_RSA_PSK_WITH_CAMELLIA_256_GCM_SHA384 (0xc093)");
		CoreUtils.mapPut(w, Integer.valueOf(49300), "TLS_PSK_WITH_CAMELLIA_128_CBC_SHA256 (0xc094)");
		CoreUtils.mapPut(w, Integer.valueOf(49301), "TLS_PSK_WITH_CAMELLIA_256_CBC_SHA384 (0xc095)");
		CoreUtils.mapPut(w, Integer.valueOf(49302), "TLS_DHE_PSK_WITH_CAMELLIA_128_CBC_SHA256 (0xc096)");
		CoreUtils.mapPut(w, Integer.valueOf(49303), "TLS_DHE_PSK_WITH_CAMELLIA_256_CBC_SHA384 (0xc097)");
		CoreUtils.mapPut(w, Integer.valueOf(49304), "TLS_RSA_PSK_WITH_CAMELLIA_128_CBC_SHA256 (0xc098)");
		CoreUtils.mapPut(w, Integer.valueOf(49305), "TLS_RSA_PSK_WITH_CAMELLIA_256_CBC_SHA384 (0xc099)");
		CoreUtils.mapPut(w, Integer.valueOf(49306), "TLS_ECDHE_PSK_WITH_CAMELLIA_128_CBC_SHA256 (0xc09a)");
		CoreUtils.mapPut(w, Integer.valueOf(49307), "TLS_ECDHE_PSK_WITH_CAMELLIA_256_CBC_SHA384 (0xc09b)");
		CoreUtils.mapPut(w, Integer.valueOf(49308), "TLS_RSA_WITH_AES_128_CCM (0xc09c)");
		CoreUtils.mapPut(w, Integer.valueOf(49309), "TLS_RSA_WITH_AES_256_CCM (0xc09d)");
		CoreUtils.mapPut(w, Integer.valueOf(49310), "TLS_DHE_RSA_WITH_AES_128_CCM (0xc09e)");
		CoreUtils.mapPut(w, Integer.valueOf(49311), "TLS_DHE_RSA_WITH_AES_256_CCM (0xc09f)");
		CoreUtils.mapPut(w, Integer.valueOf(49312), "TLS_RSA_WITH_AES_128_CCM_8 (0xc0a0)");
		CoreUtils.mapPut(w, Integer.valueOf(49313), "TLS_RSA_WITH_AES_256_CCM_8 (0xc0a1)");
		CoreUtils.mapPut(w, Integer.valueOf(49314), "TLS_DHE_RSA_WITH_AES_128_CCM_8 (0xc0a2)");
		CoreUtils.mapPut(w, Integer.valueOf(49315), "TLS_DHE_RSA_WITH_AES_256_CCM_8 (0xc0a3)");
		CoreUtils.mapPut(w, Integer.valueOf(49316), "TLS_PSK_WITH_AES_128_CCM (0xc0a4)");
		CoreUtils.mapPut(w, Integer.valueOf(49317), "TLS_PSK_WITH_AES_256_CCM (0xc0a5)");
		CoreUtils.mapPut(w, Integer.valueOf(49318), "TLS_DHE_PSK_WITH_AES_128_CCM (0xc0a6)");
		CoreUtils.mapPut(w, Integer.valueOf(49319), "TLS_DHE_PSK_WITH_AES_256_CCM (0xc0a7)");
		CoreUtils.mapPut(w, Integer.valueOf(49320), "TLS_PSK_WITH_AES_128_CCM_8 (0xc0a8)");
		CoreUtils.mapPut(w, Integer.valueOf(49321), "TLS_PSK_WITH_AES_256_CCM_8 (0xc0a9)");
		CoreUtils.mapPut(w, Integer.valueOf(49322), "TLS_PSK_DHE_WITH_AES_128_CCM_8 (0xc0aa)");
		CoreUtils.mapPut(w, Integer.valueOf(49323), "TLS_PSK_DHE_WITH_AES_256_CCM_8 (0xc0ab)");
		CoreUtils.mapPut(w, Integer.valueOf(49324), "TLS_ECDHE_ECDSA_WITH_AES_128_CCM (0xc0ac)");
		CoreUtils.mapPut(w, Integer.valueOf(49325), "TLS_ECDHE_ECDSA_WITH_AES_256_CCM (0xc0ad)");
		CoreUtils.mapPut(w, Integer.valueOf(49326), "TLS_ECDHE_ECDSA_WITH_AES_128_CCM_8 (0xc0ae)");
		CoreUtils.mapPut(w, Integer.valueOf(49327), "TLS_ECDHE_ECDSA_WITH_AES_256_CCM_8 (0xc0af)");
		CoreUtils.mapPut(w, Integer.valueOf(52243), "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256 (0xcc13)");
		CoreUtils.mapPut(w, Integer.valueOf(52244), "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256 (0xcc14)");
		CoreUtils.mapPut(w, Integer.valueOf(52245), "TLS_DHE_RSA_WITH_CHACHA20_POLY1305_SHA256 (0xcc15)");
		CoreUtils.mapPut(w, Integer.valueOf(65278), "SSL_RSA_FIPS_WITH_DES_CBC_SHA (0xfefe)");
		CoreUtils.mapPut(w, Integer.valueOf(65279), "SSL_RSA_FIPS_WITH_3DES_EDE_CBC_SHA (0xfeff)");
		CoreUtils.mapPut(w, Integer.valueOf(65504), "SSL_RSA_FIPS_WITH_3DES_EDE_CBC_SHA (0xffe0)");
		CoreUtils.mapPut(w, Integer.valueOf(65505), "SSL_RSA_FIPS_WITH_DES_CBC_SHA (0xffe1)");
		// These ids exceed 65535, so the static block's 0xFF0000 mask would keep such ids out of
		// supportedSuites.
		CoreUtils.mapPut(w, Integer.valueOf(65664), "SSL2_RC4_128_WITH_MD5 (0x010080)");
		CoreUtils.mapPut(w, Integer.valueOf(131200), "SSL2_RC4_128_EXPORT40_WITH_MD5 (0x020080)");
		CoreUtils.mapPut(w, Integer.valueOf(196736), "SSL2_RC2_128_CBC_WITH_MD5 (0x030080)");
		CoreUtils.mapPut(w, Integer.valueOf(262272), "SSL2_RC2_128_CBC_EXPORT40_WITH_MD5 (0x040080)");
		CoreUtils.mapPut(w, Integer.valueOf(327808), "SSL2_IDEA_128_CBC_WITH_MD5 (0x050080)");
		CoreUtils.mapPut(w, Integer.valueOf(393280), "SSL2_DES_64_CBC_WITH_MD5 (0x060040)");
		CoreUtils.mapPut(w, Integer.valueOf(458944), "SSL2_DES_192_EDE3_CBC_WITH_MD5 (0x0700c0)");
		// The first three ids here are the version-772 suites that getRecordIvSize singles out.
		CoreUtils.mapPut(w, Integer.valueOf(4865), "TLS_AES_128_GCM_SHA256 (0x1301)");
		CoreUtils.mapPut(w, Integer.valueOf(4866), "TLS_AES_256_GCM_SHA384 (0x1302)");
		CoreUtils.mapPut(w, Integer.valueOf(4867), "TLS_CHACHA20_POLY1305_SHA256 (0x1303)");
		CoreUtils.mapPut(w, Integer.valueOf(4868), "TLS_AES_256_GCM_SHA384 (0x1304)");
		CoreUtils.mapPut(w, Integer.valueOf(4869), "TLS_AES_128_GCM_SHA256 (0x1305)");
		return w;
	}
}
