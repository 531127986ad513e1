/*
 * Holds one elliptic-curve key pair and uses it for signing, verification, shared-secret
 * derivation and key-blob import and export. Each public call first checks the key's curve family.
 * Edwards keys go to the Ed25519 and Ed448 routines, and Weierstrass keys go to ECDSA over prime
 * or binary fields. The useCng flag routes most requests to a separate set of private methods
 * instead. The key and the mode, cofactorCheck, context and preHash settings are instance state
 * set through setters, so configure them before calling sign, verify or derive. A curve code
 * (setCurve or setKeySize) or an imported key must be in place before use; copyKey generates a key
 * on demand when none is present.
 */
package WelveVex;

import java.security.SecureRandom;

public class EcKeyEngine extends SlotBase
{
	private static String providerName = "Microsoft Software Key Storage Provider";
	private static int formatVersion = 2;
	private static byte[] emptyBytes = new byte[0];
	/**
	 * Shared by every instance and read only by signEcdsa, which draws a fresh nonce from it for
	 * each ECDSA signature.
	 */
	private static final SecureRandom nonceRandom = new SecureRandom();

	private boolean useCng;
	/**
	 * The single key pair this engine operates on. setCurve writes its curve code, importKey and
	 * the blob importers overwrite its coordinates, and copyKey may replace the whole object with
	 * a freshly generated pair.
	 */
	private CurveKeyPair key = new CurveKeyPair();
	/**
	 * Read by signEcdsa: 0 gives the raw concatenation of r and s, and any other value gives a
	 * DER-encoded pair. It is also one of the two conditions for the alternative hash-reduction
	 * branch there.
	 */
	private int mode = 0;
	/**
	 * Passed to CurveKeyPair.validate both when a key is imported and in checkCurveValid before
	 * every ECDSA or agreement operation.
	 */
	private boolean cofactorCheck = false;
	/**
	 * Private and never assigned after this initialisation in the shown class, so it stays false.
	 * As a result, signEcdsa and verifyEcdsa both take the hash-truncation branch.
	 */
	private boolean cofactorFlag = false;
	private int counter = 0;
	private int lengthPrefix = 0;
	private int blockBits = 256;
	private int index = 0;
	private int reserved = 2;
	private int pending = 0;

	private boolean inited = false;
	private boolean ready = true;
	private boolean signing = false;
	
	/**
	 * The EdDSA context string. With the empty default, non-prehash Ed25519 uses the plain scheme,
	 * while Ed448 still hashes its domain prefix with a zero-length context.
	 */
	private byte[] context = emptyBytes;
	/**
	 * When true, EdDSA signing and verification take the prehash variants, and the message handed
	 * in must already be a 64-byte digest.
	 */
	private boolean preHash = false;

	// "SigEd25519 no Ed25519 collisions" + flag 0 (Ed25519ctx domain prefix)
	private static final byte[] labelA = { 83, 105, 103, 69, 100, 50, 53, 53, 49, 57, 32, 110, 111, 32, 69, 100, 50, 53, 53,
			49, 57, 32, 99, 111, 108, 108, 105, 115, 105, 111, 110, 115, 0 };
	// "SigEd25519 no Ed25519 collisions" + flag 1 (Ed25519ph domain prefix)
	private static final byte[] prefix25519B = { 83, 105, 103, 69, 100, 50, 53, 53, 49, 57, 32, 110, 111, 32, 69, 100, 50, 53, 53,
			49, 57, 32, 99, 111, 108, 108, 105, 115, 105, 111, 110, 115, 1 };
	// "SigEd448" + flag 0
	private static final byte[] prefix448A = { 83, 105, 103, 69, 100, 52, 52, 56, 0 };
	// "SigEd448" + flag 1
	private static final byte[] prefix448B = { 83, 105, 103, 69, 100, 52, 52, 56, 1 };
	// "derivepk"
	private static final byte[] derivePkLabel = { 100, 101, 114, 105, 118, 101, 112, 107 };
	// "signonce"
	private static final byte[] signNonceLabel = { 115, 105, 103, 110, 111, 110, 99, 101 };
	
	/**
	 * New engines use the local arithmetic paths until setCng(true) is called.
	 */
	public EcKeyEngine() { useCng = false; }
	
	public void setCng(boolean value) { useCng = value; }
	
	public void setMode(int value) { mode = value; }

	public int getMode() { return mode; }
	
	public void setCofactorCheck(boolean value) { cofactorCheck = value; }
	
	public boolean isCofactorCheck() { return cofactorCheck; }
	
	/**
	 * Codes 0, 1 and 2 come from setKeySize and importKeyBlob; codes 7 to 10 are set only by
	 * importCngBlob.
	 */
	public void setCurve(int value) { key.curveCode = value; }

	/**
	 * Picks the NIST curve of that size: 256, 384 or 521 bits.
	 */
	public void setKeySize(int bits) throws ProviderException {
		// For example, 384 sets code 1; any other size, such as 224, throws before the curve code
		// is touched.
		if (bits == 256) {
			setCurve(0);
		} else if (bits == 384) {
			setCurve(1);
		} else if (bits == 521) {
			setCurve(2);
		} else {
			throw new ProviderException("Invalid key size.");
		}
	}
	
	public int getCurve() { return key.curveCode; }
	
	/**
	 * Stores the caller's array reference directly, so later changes to that array affect
	 * subsequent EdDSA operations. A null context works only on the non-prehash Ed25519 path,
	 * because the other paths read context.length.
	 */
	public void setContext(byte[] value) { context = value; }

	public boolean isPreHash() { return preHash; }

	public void setPreHash(boolean value) { preHash = value; }

	/**
	 * Ensures a key exists, then hands out a separate CurveKeyPair so the caller never holds the
	 * engine's own object. getPrivate is passed straight to copyFrom.
	 */
	public CurveKeyPair copyKey(boolean getPrivate) throws ProviderException {
		if (!key.hasPublicKey()) {
			if (useCng) {
				if (!key.isWeierstrass()) {
					throw new ApiException("Cannot create key with CNG.");
				}
				// Under useCng, only Weierstrass curves reach this step; Edwards and Montgomery
				// keys are rejected just above.
				ensureKeyMaterial();
			} else {
				try {
					// Replaces the engine's key object with a freshly generated pair on the curve
					// code already set.
					key = CurveKeyPair.generate(key.curveCode);
				} catch (CryptoException2 ex) {
					throw ex;
				} catch (ProviderException ex) {
					throw new ProviderException(ex.getMessage());
				}
			}
		}
		
		// The returned object is new on every call, so callers may modify or clear it without
		// affecting this engine.
		CurveKeyPair result = new CurveKeyPair();
		result.copyFrom(key, getPrivate);
		return result;
	}
	
	/**
	 * Validation runs before anything is copied, so a rejected key leaves the current key
	 * untouched. Accepted keys are copied including their private part.
	 */
	public void importKey(CurveKeyPair value) throws ProviderException
	{
		if (!value.validate(cofactorCheck)) {
			throw new ProviderException("Specified ECC parameters are invalid.");
		}
		key.copyFrom(value, true);
	}
	
	/**
	 * Edwards keys sign the raw message. All other keys sign the SHA-1 digest of the message,
	 * whatever the curve size.
	 */
	public byte[] sign(byte[] value) throws ProviderException {
		if (key.isEdwards()) {
			return signEd(value);
		}
		
		// With a 20-byte SHA-1 digest, the truncation shift in signEcdsa is 160 minus the order's
		// bit length, which is negative for the 256-bit and larger curves selected by setKeySize,
		// so no bits are dropped.
		return signHash((new Sha1Digest2()).digestAll(value));
	}
	
	public boolean verify(byte[] value, byte[] signature) throws ProviderException {
		if (key.isEdwards()) {
			return verifyEd(value, signature);
		}
		
		return verifyHash((new Sha1Digest2()).digestAll(value), signature);
	}

	/**
	 * Takes a precomputed digest. For Edwards keys this is accepted only in prehash mode, where
	 * ed25519phSign and ed448phSign require exactly 64 bytes.
	 */
	public byte[] signHash(byte[] value) throws ProviderException 
	{
		if (key.isEdwards()) {
			if (isPreHash()) {
				return signEd(value);
			} else {
				throw new ApiException("PureEdDSA is not supported by signHash.");
			}
		}

		// The checks run in a fixed order: missing hash, then missing public coordinates, then
		// missing scalar. A key with only a public point therefore fails at the scalar check.
		if (value == null) {
			throw new NullParameterException("rgbHash");
		}
		if (key.pointX == null || key.pointY == null) {
			throw new ProviderException("Specified ECC parameters are invalid.");
		}
		if (key.scalar == null) {
			throw new ProviderException("Cannot sign without a private key.");
		}
		// The public coordinates are checked even though signing uses only the scalar and the
		// curve parameters.
		if (useCng) {
			return signCng(value);
		} else {
			return signEcdsa(value);
		}

	}
	
	/**
	 * Mirrors signHash, but needs only the public point and additionally rejects a null signature
	 * before dispatching.
	 */
	public boolean verifyHash(byte[] value, byte[] signature) throws ProviderException
	{
		if (key.isEdwards()) {
			if (isPreHash()) {
				return verifyEd(value, signature);
			} else {
				throw new ApiException("PureEdDSA is not supported by signHash.");
			}
		}
		
		if (value == null) {
			throw new NullParameterException("rgbHash");
		}
		if (signature == null) {
			throw new NullParameterException("rgbSignature");
		}
		if (key.pointX == null || key.pointY == null) {
			throw new ProviderException("Specified ECC parameters are invalid.");
		}
		
		// The signature may be either DER or raw r||s here, because verifyEcdsa detects the format
		// itself.
		if (useCng) {
			return verifyCng(value, signature);
		} else {
			return verifyEcdsa(value, signature);
		}
	}
	
	/**
	 * The kdf code picks the derivation: 7 to 11 are HMAC variants, 12 is the TLS PRF, 99 returns
	 * the raw shared secret, and any other value hashes with the digest from digestForId.
	 */
	public byte[] deriveKey(CurveKeyPair pub, int kdf, byte[] salt1, byte[] salt2, byte[] salt3) throws ProviderException
	{
		if (useCng) {
			if (key.isX25519() || key.isX448()) {
				throw new ProviderException("X25519/X448 is not supported by CNG.");
			}
			String hashAlgo = "HASH";
			// For example, kdf 9 yields "HMAC", 12 yields "TLS_PRF", and 3 falls through to
			// "HASH".
			if (kdf >= 7 && kdf <= 11) { hashAlgo = "HMAC"; } else
			if (kdf == 12) { hashAlgo = "TLS_PRF"; } else
			if (kdf == 99) { hashAlgo = "TRUNCATE"; }
			// On this path salt1, salt2 and salt3 are passed on as partyUInfo, partyVInfo and
			// algorithmId.
			return agreeLegacy(pub, hashAlgo, kdf, salt1, salt2, salt3);
		} else {
			return deriveKeyInternal(pub, kdf, salt1, salt2, salt3);
		}
	}
	
	/**
	 * Counter-mode KDF entry point. Without useCng, a null or empty hash name defaults to SHA256;
	 * with useCng, only an empty name or SHA256 (in any case) is accepted.
	 */
	public byte[] deriveKeyWithKdf(CurveKeyPair pub, String hashAlgo, byte[] salt1, 
			byte[] salt2, byte[] salt3, byte[] tlsSeed, byte[] tlsLabel) throws ProviderException
	{
		if (useCng) {
			if (hashAlgo != null && hashAlgo.length() > 0 && !hashAlgo.toUpperCase().equals("SHA256")) {
				throw new ProviderException("Unsupported KDF Hash algorithm.");
			}
			return agreeCng(pub, salt1, salt2, salt3, tlsSeed, tlsLabel);
		} else {
			// Defaulting here means deriveAgreement always receives a non-empty MAC name.
			if (hashAlgo == null || hashAlgo.length() == 0) {
				hashAlgo = "SHA256";
			}
			return deriveAgreement(pub, hashAlgo, salt1, salt2, salt3, tlsSeed, tlsLabel);
		}
	}
	
	/**
	 * Common preconditions for every agreement: this engine must hold a private key, and the peer
	 * must hold a public key on the identical curve code, so two differently coded descriptions of
	 * the same curve still fail.
	 */
	private void checkAgreementKey(CurveKeyPair pub) throws ProviderException
	{
		if (!key.hasPrivateKey()) {
			throw new ProviderException("Cannot compute agreement without a private key.");
		}
		if (pub == null || !pub.hasPublicKey()) {
			throw new ProviderException("ECDH public key not set.");
		}
		if (key.curveCode != pub.curveCode) {
			throw new ProviderException("This operation must be performed with the same curve.");
		}
	}
	
	/**
	 * For the TLS PRF, partyUInfo carries the label and partyVInfo the seed. The checks run in the
	 * same order as in deriveKeyInternal, so an empty label is reported by the first message.
	 */
	private byte[] agreeLegacy(CurveKeyPair pub, String hashAlgo, int n, byte[] partyUInfo, byte[] partyVInfo, byte[] algorithmId) 
		throws ProviderException
	{
		checkAgreementKey(pub);

		if (hashAlgo == "TLS_PRF" && (partyUInfo == null || partyVInfo == null || 
				partyVInfo.length == 0 || partyUInfo.length == 0)) {
			throw new ProviderException("TLSSeed and TLSLabel must be set.");
		}
		if (hashAlgo == "TLS_PRF" && partyVInfo.length != 64) {
			throw new ProviderException("TLSSeed must be 64 bytes long.");
		}
		if (hashAlgo == "TLS_PRF" && (partyUInfo == null || partyUInfo.length <= 0)) {
			throw new ProviderException("TLSLabel must be specified.");
		}
		
		throw new ApiException(702, "Not implemented.");
	}
	
	private byte[] agreeCng(CurveKeyPair pub, byte[] partyUInfo, byte[] partyVInfo, byte[] algorithmId, 
			byte[] tlsSeed, byte[] tlsLabel) throws ProviderException 
	{
		checkAgreementKey(pub);
		
		// Each of the three party values must be non-null and at least one byte long, and they are
		// checked in argument order.
		if (partyUInfo == null || partyUInfo.length <= 0) {
			throw new ProviderException("AlgorithmID must be specified.");
		}
		if (partyVInfo == null || partyVInfo.length <= 0) {
			throw new ProviderException("PartyUInfo must be specified.");
		}
		if (algorithmId == null || algorithmId.length <= 0) {
			throw new ProviderException("PartyVInfo  must be specified.");
		}

		throw new ApiException(702, "Not implemented.");
	}
	
	/**
	 * Expects an 8-byte header followed by X, Y and, for private blobs, the scalar, each keyLength
	 * bytes. For example, 104 bytes with an even data[3] gives (104-8)/3 = 32 and curve code 0.
	 * The same 104 bytes with an odd data[3] gives 48, which is P-384. Inputs shorter than four
	 * bytes throw on the header read.
	 */
	public void importKeyBlob(byte[] data) {
		// Blobs starting with "ECD" and 'P' or 'V' use the alternative layout
		if (data[0] == 69 && data[1] == 67 && data[2] == 68 && 
				(data[3] == 80 || data[3] == 86)) {
			importCngBlob(data);
			return;
		}
		
		// An even fourth header byte marks a private blob, which changes the divisor from 2 to 3.
		boolean isPrivate = (data[3] % 2 == 0);
		int n = 2; if (isPrivate) { n++; }
		// Integer division drops any remainder. For example, a 105-byte public blob gives 97/2 =
		// 48, and the trailing byte is never read.
		int keyLength = (data.length - 8) / n;
		
		if (keyLength == 32) {
			key.curveCode = 0;
		} else
		if (keyLength == 48) {
			key.curveCode = 1;
		} else
		if (keyLength == 66) {
			key.curveCode = 2;
		} else {
			throw new ApiException("Invalid CNGKey");
		}
		
		// Fresh arrays are allocated, and the scalar is replaced only for private blobs. Importing
		// a public blob therefore leaves any earlier scalar in place.
		key.pointX = new byte[keyLength]; key.pointY = new byte[keyLength];
		int offset = 8;
		System.arraycopy(data, offset, key.pointX, 0, key.pointX.length);
		offset += keyLength;
		System.arraycopy(data, offset, key.pointY, 0, key.pointY.length);
		if (isPrivate) {
			offset += keyLength; key.scalar = new byte[keyLength];
			System.arraycopy(data, offset, key.scalar, 0, key.scalar.length);
		}
	}
	
	/**
	 * Asking for the private part of a key that has none yields an empty array rather than an
	 * exception.
	 */
	public byte[] exportBlob(boolean exportPrivate, boolean littleEndian) {
		if (exportPrivate && !key.hasPrivateKey()) {
			return emptyBytes;
		}
		return exportPoint(key.pointX, key.pointY, key.scalar, 
				   exportPrivate, littleEndian);
	}
	
	public void clearKey() { key.clear(); }
	
	private byte[] exportPoint(byte[] xx, byte[] yy, byte[] dd, 
			boolean isPrivate, boolean littleEndian) {
		throw new ApiException(702, "Not implemented.");
	}

	private byte[] signCng(byte[] value) {
		throw new ApiException(702, "Not implemented.");
	}	
	
	private boolean verifyCng(byte[] hash, byte[] signature) {
		trimToOrder(signature, key.curveCode);
		throw new ApiException(702, "Not implemented.");
	}
	
	private void ensureKeyMaterial() throws ProviderException {
		throw new ApiException(702, "Not implemented.");
	}

	/**
	 * Same header-plus-coordinates layout as importKeyBlob, but the per-part lengths 29 and 21
	 * carry padding bytes. After the division those lengths shrink to 28 and 20, and the copy
	 * offsets skip the padding.
	 */
	private void importCngBlob(byte[] data) {
		if (data[3] != 86 && data[3] != 80) {
			throw new ApiException("Invalid CNGKey type.");
		}
		
		// Here the fourth byte must be one of the two accepted values, and only the first of them
		// marks a private blob.
		boolean isPrivate = (data[3] == 86);
		boolean isSEC1 = false;
		int n = 2; if (isPrivate) { n++; }
		int keyLength = (data.length - 8) / n;
		
		if (keyLength == 32) {
			key.curveCode = 10;
		} else
		if (keyLength == 29) {
			key.curveCode = 9;
			keyLength = 28;	isSEC1 = true;
		} else
		if (keyLength == 24) {
			key.curveCode = 8;
		} else
		if (keyLength == 21) {
			key.curveCode = 7;
			keyLength = 20;	isSEC1 = true;
		} else {
			throw new ApiException("Invalid CNGKey");
		}
		
		key.pointX = new byte[keyLength]; key.pointY = new byte[keyLength];
		int offset = 8;
		System.arraycopy(data, offset, key.pointX, 0, key.pointX.length);
		offset += keyLength;
		// Only the padded layouts skip a byte between X and Y; the 32- and 24-byte layouts are
		// packed tightly.
		if (isSEC1) {
			offset++;
		}
		System.arraycopy(data, offset, key.pointY, 0, key.pointY.length);
		if (isPrivate) {
			offset += keyLength; key.scalar = new byte[keyLength];
			if (isSEC1) {
				offset += 2;
			}
			System.arraycopy(data, offset, key.scalar, 0, key.scalar.length);
		}
	}
	
	/**
	 * Run before each ECDSA and agreement operation, so parameters or keys changed after import
	 * are checked again. cofactorCheck decides how strict the key validation is.
	 */
	private void checkCurveValid() throws ProviderException {
		if (key.getParams() == null || !key.getParams().isValid()) {
			throw new ProviderException("Invalid curve parameters");
		}
		if (!key.validate(cofactorCheck)) {
			throw new ProviderException("The key is invalid");
		}
	}
	
	/**
	 * Builds an ECDSA signature over an already-hashed value. It loads the curve constants,
	 * reduces the hash to the order's width, draws nonces until the x coordinate r of the nonce
	 * point is non-zero, and then forms s from the nonce, the scalar, r and the hash. The output
	 * is either fixed-width r||s or DER, depending on mode.
	 */
	private byte[] signEcdsa(byte[] value) throws ProviderException
	{
		CurveParams curveParam = key.getParams();
		// p takes the parameters' order and order takes their modulus. Below, field is built from
		// p and modulo from order, and every scalar reduction uses field.
		byte[] p = curveParam.order;
		byte[] order = curveParam.modulus;
		byte[] dd = key.scalar;
		byte[] a = curveParam.coefficientA;
		byte[] b = curveParam.coefficientB;
		byte[] x = curveParam.generatorX;
		byte[] y = curveParam.generatorY;
		int h = curveParam.fieldInfo;
		int num = curveParam.fieldType;
		if (p == null || p.length == 0 || order == null || order.length == 0 || 
				dd == null || dd.length == 0 || a == null || a.length == 0 || 
				b == null || b.length == 0 || 
				x == null || x.length == 0 || y == null || y.length == 0) {
			throw new ProviderException("Bad key material.");
		}
		checkCurveValid();
		
		FieldElement rx = new FieldElement();
		FieldElement bb = new FieldElement();
		FieldElement cc = new FieldElement();
		FieldElement dr = new FieldElement();
		FieldElement ds1 = new FieldElement();
		FieldElement field = new FieldElement();
		FieldElement modulo = new FieldElement();
		FieldElement rx1 = new FieldElement();
		FieldElement dr1 = new FieldElement();
		FieldElement sValue = new FieldElement();
		FieldElement aa = new FieldElement();
		FieldElement cc2 = new FieldElement();
		FieldElement ir = new FieldElement();
		FieldElement kInv = new FieldElement();
		FieldElement bb1 = new FieldElement();
		
		FieldElement.fromBytes(order, 0, order.length, modulo);
		FieldElement.fromBytes(p, 0, p.length, field);
		CurveParams.toFieldElement(x, modulo, bb);
		CurveParams.toFieldElement(y, modulo, cc);
		CurveParams.toFieldElement(a, modulo, dr);
		CurveParams.toFieldElement(b, modulo, ds1);
		// The width of r and s in the output. For example, a 521-bit value gives (521+7)>>3 = 66
		// bytes, so a raw signature is 132 bytes.
		int nbytes = (FieldElement.bitLength(field) + 7) >> 3;
		
		FieldElement.fromBytes(value, 0, value.length, rx);
		FieldElement.fromBytes(dd, 0, dd.length, rx1);
		if (mode != 1 || !cofactorFlag) {
			// The hash keeps only as many leading bits as the order has. For example, a 64-byte
			// hash against a 384-bit order shifts right by 512-384 = 128 bits.
			int shift = (value.length << 3) - FieldElement.bitLength(field);
			if (shift > 0) {
				FieldElement.shiftRight(rx, shift);
			}
		} else {
			if (FieldElement.isAtLeast(rx, field)) {
				FieldElement.subtract(rx, field, bb1);
				FieldElement.copy(rx, bb1);
			}
		}
		
		// Pick a nonce until the resulting r is non-zero
		do {
			// The nonce is drawn with exactly nbytes bytes, so its bit length can exceed the
			// order's when the order's bit length is not a multiple of 8.
			byte[] nonceBytes = new byte[nbytes];
			nonceRandom.nextBytes(nonceBytes);
			FieldElement.fromBytes(nonceBytes, 0, nonceBytes.length, ir);
			// The subtract result becomes the nonce, except that a zero result is raised to one,
			// so the scalar given to the point multiplication is never zero.
			FieldElement.subtract(ir, field, bb1);
			if (FieldElement.isZero(bb1)) {
				FieldElement.addInt(bb1, 1, ir);
			} else {
				FieldElement.copy(ir, bb1);
			}
			// fieldType 24577 selects multiplyPrime and 24578 selects multiplyBinary; any other
			// value throws inside the loop before a signature is produced.
			if (num == 24577) {
				CurveOps.multiplyPrime(bb, cc, modulo, dr, ir, h, aa, cc2);
			}
			else if (num != 24578) {
				throw new ProviderException("Unsupported field");
			} else {
				CurveOps.multiplyBinary(bb, cc, dr, ds1, modulo, ir, h, aa, cc2);
			}
			// r is the x coordinate of the nonce point run through the same subtract against
			// field. A zero r restarts the loop with a fresh nonce.
			FieldElement.subtract(aa, field, dr1);
		} while (FieldElement.isZero(dr1));
		// kInv is derived from the nonce by divideMod. s is then (d·r + hash)·kInv, passed through
		// subtract against field, just as r was.
		FieldElement.divideMod(ir, field, bb1, kInv);
		FieldElement.multiplyMod(rx1, dr1, cc2);
		FieldElement.add(cc2, rx, aa);
		FieldElement.multiplyMod(aa, kInv, cc2);
		FieldElement.subtract(cc2, field, sValue);

		// toBytes is given nbytes for both values, so r and s have equal widths and a verifier can
		// split raw output at the midpoint.
		byte[] r2 = CurveOps.toBytes(dr1, nbytes);
		byte[] s2 = CurveOps.toBytes(sValue, nbytes);

		byte[] rgbSignature = null;
		if (mode == 0) {

			rgbSignature = new byte[r2.length + s2.length];
			System.arraycopy(r2, 0, rgbSignature, 0, r2.length);
			System.arraycopy(s2, 0, rgbSignature, r2.length, s2.length);

		}
		else {
			// DER output comes from r2 and s2 as they are, so any leading zeros from the
			// fixed-width encoding are left to encodeDerSignature.
			rgbSignature = CryptoFactory.encodeDerSignature(r2, s2);
		}

		return rgbSignature;
	}
	
	/**
	 * Accepts DER or raw signatures, rebuilds the expected x coordinate from the hash, r, s, the
	 * generator and the public point, and compares it with r. Malformed or out-of-range input
	 * yields false, while a missing curve parameter throws.
	 */
	private boolean verifyEcdsa(byte[] value, byte[] sig) throws ProviderException
	{
		CurveParams curveParam = key.getParams();
		checkCurveValid();
		ByteArrayPair byteArrayPair = new ByteArrayPair();
		// Raw fallback splits at the midpoint with the extra byte going to s. For example, 65
		// bytes give a 32-byte r and a 33-byte s. Only an empty signature makes m zero and returns
		// false.
		boolean isDER = CryptoFactory.parseDerIntegerPair(sig, byteArrayPair);
		if (!isDER) {
			int n = sig.length >> 1;
			int m = sig.length - n;
			if (m <= 0) {
				return false;
			} else {
				byteArrayPair.keyBytes = new byte[n]; byteArrayPair.valueBytes = new byte[m];
				System.arraycopy(sig, 0, byteArrayPair.keyBytes, 0, n);
				System.arraycopy(sig, n, byteArrayPair.valueBytes, 0, m);
			}
		}

		byte[] p = curveParam.order;
		byte[] order = curveParam.modulus;
		byte[] a = curveParam.coefficientA;
		byte[] b = curveParam.coefficientB;
		byte[] x = curveParam.generatorX;
		byte[] y = curveParam.generatorY;
		byte[] xx = key.pointX;
		byte[] yy = key.pointY;
		int h = curveParam.fieldInfo;
		int num = curveParam.fieldType;
		if (p == null || p.length == 0 || order == null || 
				order.length == 0 || a == null || a.length == 0 || 
				b == null || b.length == 0 || x == null || x.length == 0 || 
				y == null || y.length == 0 || xx == null || xx.length == 0 || 
				yy == null || yy.length == 0) {
			throw new ProviderException("Bad key material.");
		}

		FieldElement hh = new FieldElement();
		FieldElement cc = new FieldElement();
		FieldElement dd = new FieldElement();
		FieldElement ee = new FieldElement();
		FieldElement gg = new FieldElement();
		FieldElement field = new FieldElement();
		FieldElement modulo = new FieldElement();
		FieldElement a1 = new FieldElement();
		FieldElement b1 = new FieldElement();
		FieldElement x1 = new FieldElement();
		FieldElement y1 = new FieldElement();
		FieldElement dd1 = new FieldElement();
		FieldElement p1x = new FieldElement();
		FieldElement p1y = new FieldElement();
		FieldElement p2x = new FieldElement();
		FieldElement p2y = new FieldElement();
		FieldElement aa = new FieldElement();
		FieldElement bb = new FieldElement();
		FieldElement bb1 = new FieldElement();
		
		FieldElement.fromBytes(order, 0, order.length, modulo);
		FieldElement.fromBytes(p, 0, p.length, field);
		CurveParams.toFieldElement(x, modulo, cc);
		CurveParams.toFieldElement(y, modulo, dd);
		CurveParams.toFieldElement(a, modulo, ee);
		CurveParams.toFieldElement(b, modulo, gg);
		// Unlike signEcdsa, this width comes from modulo. A public coordinate wider than it makes
		// verification fail instead of throwing.
		int nbytes = (FieldElement.bitLength(modulo) + 7) >> 3;

		if (xx.length > nbytes || yy.length > nbytes) {
			return false;
		}
		
		CurveParams.toFieldElement(xx, modulo, a1);
		CurveParams.toFieldElement(yy, modulo, b1);
		FieldElement.fromBytes(value, 0, value.length, hh);
		FieldElement.fromBytes(byteArrayPair.keyBytes, 0, byteArrayPair.keyBytes.length, x1);
		FieldElement.fromBytes(byteArrayPair.valueBytes, 0, byteArrayPair.valueBytes.length, y1);
		// isDER is part of this test, so a DER signature always uses truncation, whatever
		// cofactorFlag holds.
		if (isDER || !cofactorFlag) {
			int shift = (value.length << 3) - FieldElement.bitLength(field);
			if (shift > 0) {
				FieldElement.shiftRight(hh, shift);
			}
		} else {
			if (FieldElement.isAtLeast(hh, field)) {
				FieldElement.subtract(hh, field, bb1);
				FieldElement.copy(hh, bb1);
			}
		}
		
		// Both r and s must lie in the range 1 to field-1, or the signature is rejected before any
		// point arithmetic.
		if (FieldElement.isAtLeast(x1, field) || 
				FieldElement.isAtLeast(y1, field) || FieldElement.isZero(x1) || 
				FieldElement.isZero(y1)) {
			return false;
		}
		
		// dd1 comes from divideMod of s. The two subtract calls then reduce u1 = hash·dd1 into aa
		// and u2 = r·dd1 into bb.
		FieldElement.divideMod(y1, field, bb1, dd1);
		FieldElement.multiplyMod(dd1, hh, bb1);
		FieldElement.subtract(bb1, field, aa);
		FieldElement.multiplyMod(dd1, x1, bb1);
		FieldElement.subtract(bb1, field, bb);
		// Forms u1·G + u2·Q. Each multiplication writes into a fresh point, then the combine step
		// writes the sum back into cc and dd, overwriting the generator copies.
		if (num == 24577) {
			CurveOps.multiplyPrime(cc, dd, modulo, ee, aa, h, p1x, p1y);
			CurveOps.multiplyPrime(a1, b1, modulo, ee, bb, h, p2x, p2y);
			CurveOps.combine(p1x, p1y, p2x, p2y, modulo, ee, h, cc, dd);
		} else if (num != 24578) {
			throw new ProviderException("Unsupported field");
		} else {
			CurveOps.multiplyBinary(cc, dd, ee, gg, modulo, aa, h, p1x, p1y);
			CurveOps.multiplyBinary(a1, b1, ee, gg, modulo, bb, h, p2x, p2y);
			CurveOps.combineAlt(p1x, p1y, p2x, p2y, ee, modulo, h, cc, dd);
		}
		
		// An x result of size zero cannot match a valid r, so it is rejected here.
		if (cc.size == 0) {
			return false;
		}
		// The result is reduced against the order before the comparison, as in signing.
		FieldElement.subtract(cc, field, bb1);
		return FieldElement.equalsValue(bb1, x1);
	}
	
	/**
	 * Computes the raw shared secret and then post-processes it according to kdf. Code 12 gives 48
	 * bytes of TLS PRF output with salt1 as the label and salt2 as the 64-byte seed, 99 returns
	 * the secret unchanged, and every other code goes to kdfWithDigest.
	 */
	private byte[] deriveKeyInternal(CurveKeyPair pub, int kdf,
					byte[] salt1, byte[] salt2, byte[] salt3) throws ProviderException {
		// The TLS inputs are checked before the key checks, so a bad seed is reported even when no
		// private key is loaded.
		if (kdf == 12) {
			if (salt1 == null || salt2 == null || salt2.length == 0 || salt1.length == 0) {
				throw new ProviderException("TLSSeed and TLSLabel must be set.");
			}
			if (salt2.length != 64) {
				throw new ProviderException("TLSSeed must be 64 bytes long.");
			}
			if (salt1 == null || salt1.length <= 0) {
				throw new ProviderException("TLSLabel must be specified.");
			}
		}
		
		checkCurveValid();
		checkAgreementKey(pub);
		
		byte[] sharedSecret = null;
		// Weierstrass keys multiply with their scalar; X25519 and X448 keys use their privateKey
		// bytes.
		if (key.isWeierstrass()) {
			sharedSecret = computePublic(key.scalar, pub, false);
		} else {
			sharedSecret = computePublic(key.privateKey, pub, false);
		}
		
		byte[] result = sharedSecret;
		if (kdf == 12) {
			result = kdfX963(sharedSecret, salt1, salt2, 48);
		} else 
		if (kdf != 99) {
			// The parameters shift positions here. kdfWithDigest hashes salt1, then the shared
			// secret, then salt2, and receives salt3 as its key, which is the HMAC key for codes 7
			// to 11.
			result = kdfWithDigest(kdf, salt1, sharedSecret, salt2, salt3);
		}
		
		return result;
	}
	
	/**
	 * Hashes or MACs three byte arrays in order. The first goes through encodeBlock, the second
	 * through encodeBlock, and the last through decodeBlock before finishMac. key is applied only
	 * when the digest is one of the keyed variants 7 to 11.
	 */
	protected static byte[] kdfWithDigest(int kdf, byte[] salt1, byte[] salt2, 
								   byte[] salt3, byte[] key) throws ProviderException 
	{
		AbstractDigest digest = digestForId(kdf);
		if (kdf >= 7 && kdf <= 11) {
			((KeyedDigest)digest).setBytes(key);
		}

		// Only the first and third inputs may be null. The middle one, which is the shared secret
		// when called from deriveKeyInternal, must be non-null.
		if (salt1 == null) { salt1 = emptyBytes; }
		if (salt3 == null) { salt3 = emptyBytes; }
		digest.encodeBlock(salt1, 0, salt1.length, salt1, 0);
		digest.encodeBlock(salt2, 0, salt2.length, salt2, 0);
		digest.decodeBlock(salt3, 0, salt3.length);
		return CryptoUtil2.finishMac(digest);
	}
	
	/**
	 * Validates the three party values, computes the shared secret, and runs a single-block
	 * counter KDF keyed on it. The other-info is the concatenation of the party values and the
	 * optional TLS fields.
	 */
	private byte[] deriveAgreement(CurveKeyPair pub, String hashAlgo, byte[] partyUInfo, byte[] partyVInfo, 
			byte[] algorithmId, byte[] tlsSeed, byte[] tlsLabel) throws ProviderException 
	{
		checkCurveValid();
		checkAgreementKey(pub);
		
		if (partyUInfo == null || partyUInfo.length <= 0) {
			throw new ProviderException("AlgorithmID must be specified.");
		}
		if (partyVInfo == null || partyVInfo.length <= 0) {
			throw new ProviderException("PartyUInfo must be specified.");
		}
		if (algorithmId == null || algorithmId.length <= 0) {
			throw new ProviderException("PartyVInfo  must be specified.");
		}
		
		byte[] sharedSecret = null;
		if (key.isWeierstrass()) {
			sharedSecret = computePublic(key.scalar, pub, false);
		} else {
			sharedSecret = computePublic(key.privateKey, pub, false);
		}
		
		byte[] other = concatBytes(partyUInfo, partyVInfo, algorithmId, tlsSeed, tlsLabel);
		AbstractDigest mac = CryptoUtil2.createMac(hashAlgo);
		// The output is exactly one MAC block. For example, if getMacSize reports 256 for SHA256,
		// the result is 32 bytes from counter 1.
		return kdfCounter(sharedSecret, mac, CryptoUtil2.getMacSize(mac) / 8, other);
	}
	
	/**
	 * Joins the three required arrays and the two optional ones in argument order. Lengths 4, 4
	 * and 2 with a null seed and a 3-byte label give 13 bytes. The first three must be non-null.
	 */
	protected static byte[] concatBytes(byte[] partyUInfo, byte[] partyVInfo, byte[] algorithmId, 
			byte[] tlsSeed, byte[] tlsLabel) throws ProviderException 
	{
		byte[] result = new byte[partyUInfo.length 
		                     + partyVInfo.length 
		                     + algorithmId.length + 
		                     ((tlsSeed != null) ? tlsSeed.length : 0) + 
		                     ((tlsLabel != null) ? tlsLabel.length : 0)];
		int offset = 0; 
		System.arraycopy(partyUInfo, 0, result, offset, partyUInfo.length);
		offset += partyUInfo.length;
		System.arraycopy(partyVInfo, 0, result, offset, partyVInfo.length);
		offset += partyVInfo.length;
		System.arraycopy(algorithmId, 0, result, offset, algorithmId.length);
		offset += algorithmId.length;
		if (tlsSeed != null) {
			System.arraycopy(tlsSeed, 0, result, offset, tlsSeed.length);
			offset += tlsSeed.length;
		}
		if (tlsLabel != null) {
			System.arraycopy(tlsLabel, 0, result, offset, tlsLabel.length);
		}
		
		return result;
	}
	
	/**
	 * Counter-mode KDF: block i is MAC(counter i as 4 bytes || secret || ctx). blocks is len
	 * divided by the block length, rounded down and raised to one, so len is expected to be a
	 * positive multiple of the block length.
	 */
	private static byte[] kdfCounter(byte[] salt1, AbstractDigest mac, int len, byte[] ctx) 
			throws ProviderException {
		int blockLength = CryptoUtil2.getMacSize(mac) / 8;
		int blocks = len / blockLength;
		if (blocks < 1) {
			blocks = 1;
		}

		// If len were not a whole number of blocks, the bytes past the last full block would stay
		// zero.
		byte[] result = new byte[len];
		if (ctx == null) {
			ctx = emptyBytes;
		}

		for (int i = 1; i <= blocks; i++) {
			byte[] data = StringUtil.intToBytes(i, 4);
			// reset runs before every block so each output depends only on its own counter, the
			// secret and ctx.
			mac.reset();
			mac.encodeBlock(data, 0, data.length, data, 0);
			mac.encodeBlock(salt1, 0, salt1.length, salt1, 0);
			mac.decodeBlock(ctx, 0, ctx.length);
			System.arraycopy(CryptoUtil2.finishMac(mac), 0, result, (i - 1) * blockLength, blockLength);
		}

		return result;
	}
	
	/**
	 * Builds the PRF seed as label followed by seed, then draws n bytes from prfMd5Sha1 keyed on
	 * the secret. From deriveKeyInternal, a 13-byte label and a 64-byte seed give a 77-byte input
	 * and 48 output bytes.
	 */
	private static byte[] kdfX963(byte[] salt1, byte[] salt2, byte[] salt3, int n) throws ProviderException {
		byte[] result = salt3;
		// With an empty or null label the seed alone is used. deriveKeyInternal has already
		// rejected that case for code 12.
		if (salt2 != null && salt2.length > 0) {
			result = new byte[salt3.length + salt2.length];
			System.arraycopy(salt2, 0, result, 0, salt2.length);
			System.arraycopy(salt3, 0, result, salt2.length, salt3.length);
		}
		
		return TlsPrf.prfMd5Sha1(salt1, result, n);
	}
	
	/**
	 * Multiplies the peer's public key by the private value xx and returns the x coordinate.
	 * X25519 and X448 go straight to CurveMath, returning 32 and 56 bytes. Other curves use point
	 * multiplication with the same parameter slots as signEcdsa, including passing the modulus to
	 * multiplyPrime.
	 */
	public static byte[] computePublic(byte[] xx, CurveKeyPair pub, boolean cofactor) 
					throws ProviderException {
		CurveParams params;
		byte[] xx2;
		byte[] yy2;
		byte[] numArray;
		byte[] prime;
		byte[] order;
		byte[] b;
		byte[] c;
		int h;
		int num;

		// Montgomery curves are checked first, so params and the Weierstrass locals are set only
		// on the fall-through path.
		if (!pub.isX25519()) {
			if (!pub.isX448()) {
				params = pub.getParams();
				xx2 = pub.pointX;
				yy2 = pub.pointY;
				numArray = xx;
				prime = params.order;
				order = params.modulus;
				b = params.coefficientA;
				c = params.coefficientB;
				h = params.fieldInfo;
				num = params.fieldType;
			} else {
				byte[] p = new byte[56];
				CurveMath.deriveX448(xx, pub.publicKey, p);
				return p;
			}
		} else {
			byte[] p = new byte[32];
			CurveMath.deriveX25519(xx, pub.publicKey, p);
			return p;
		}

		FieldElement dd = new FieldElement();
		FieldElement ee = new FieldElement();
		FieldElement gg = new FieldElement();
		FieldElement hh = new FieldElement();
		FieldElement xx1 = new FieldElement();
		FieldElement yy1 = new FieldElement();
		FieldElement modulo = new FieldElement();
		FieldElement field = new FieldElement();
		FieldElement aa = new FieldElement();
		FieldElement.fromBytes(xx2, 0, xx2.length, dd);
		FieldElement.fromBytes(yy2, 0, yy2.length, ee);
		FieldElement.fromBytes(prime, 0, prime.length, modulo);
		FieldElement.fromBytes(numArray, 0, numArray.length, field);
		FieldElement.fromBytes(order, 0, order.length, aa);
		FieldElement.fromBytes(b, 0, b.length, gg);
		FieldElement.fromBytes(c, 0, c.length, hh);
		// With cofactor set, the scalar is multiplied by the cofactor through repeated addition. A
		// cofactor of 4 makes the loop add the original three times, giving 4·d. Both callers in
		// this class pass false.
		if (cofactor && params.cofactor > 1) {
			FieldElement elem = new FieldElement();
			FieldElement.copy(elem, field);
			for (int i = 2; i <= params.cofactor; i++) {
				FieldElement.add(field, elem, field);
			}
		}

		// The field-type dispatch matches signEcdsa. Any other type throws before any result bytes
		// exist.
		if (num == 24577) {
			CurveOps.multiplyPrime(dd, ee, aa, gg, field, h, xx1, yy1);
		} else if (num != 24578) {
			throw new ProviderException("Unsupported field");
		} else {
			CurveOps.multiplyBinary(dd, ee, gg, hh, aa, field, h, xx1, yy1);
		}

		// The x coordinate is written at four bytes per unit of size, and leading bytes beyond
		// params.bitLength() are cut. For example, 17 units give 68 bytes, which shrink to 66 when
		// the bit length is 521. A shorter result is returned as it is, without padding.
		byte[] result = CurveOps.toBytes(xx1, xx1.size * 4);
		// Remove extra leading zeros
		int n = (params.bitLength() + 7) >>> 3;
		if (result.length > n) {
			byte[] result2 = new byte[n];
			System.arraycopy(result, result.length - n, result2, 0, n);
			return result2;
		}
		
		return result;
	}
	
	/**
	 * Ids 0 to 6 give plain digests and 7 to 11 give keyed HMAC digests. Any other id falls back
	 * to SHA1 rather than failing.
	 */
	private static AbstractDigest digestForId(int kdf) throws ProviderException {
		switch (kdf) {
			case 0:
				return CryptoUtil2.createMac("SHA1");
			case 1:
				return CryptoUtil2.createMac("SHA256");
			case 2:
				return CryptoUtil2.createMac("SHA384");
			case 3:
				return CryptoUtil2.createMac("SHA512");
			case 4:
				return CryptoUtil2.createMac("MD2");
			case 5:
				return CryptoUtil2.createMac("MD4");
			case 6:
				return CryptoUtil2.createMac("MD5");
			case 7:
				return CryptoUtil2.createBlockCipherMode("HMACSHA1");
			case 8:
				return CryptoUtil2.createBlockCipherMode("HMACSHA256");
			case 9:
				return CryptoUtil2.createBlockCipherMode("HMACSHA384");
			case 10:
				return CryptoUtil2.createBlockCipherMode("HMACSHA512");
			case 11:
				return CryptoUtil2.createBlockCipherMode("HMACMD5");
		}
		
		return CryptoUtil2.createMac("SHA1");
	}
	
	/**
	 * Picks the EdDSA variant from the key type and the instance settings. Ed25519 fills a 64-byte
	 * signature and Ed448 a 114-byte one.
	 */
	public byte[] signEd(byte[] value) throws ProviderException {
		if (useCng) {
			throw new ProviderException("EdDSA is not available in CNG.");
		}
		
		// The private and public keys must exist and have equal lengths (32 or 57) before any
		// variant runs.
		if ((key.privateKey == null || key.publicKey == null) || 
				key.privateKey.length != key.publicKey.length) {
			throw new ProviderException("Bad key material.");
		}
		
		byte[] sig;
		
		if (key.isEd25519()) {
			sig = new byte[64];
			// ph is always passed as true, so in prehash mode value must be the caller's 64-byte
			// digest, not the message.
			if (preHash) {
				ed25519phSign(value, 0, value.length, true, context, key.publicKey, key.privateKey, sig);
			} else {
				// Ed25519 switches between the plain and context variants on the context length.
				if (context == null || context.length == 0) {
					ed25519Sign(value, 0, value.length, key.publicKey, key.privateKey, sig);
				} else {
					ed25519ctxSign(value, 0, value.length, context, key.publicKey, key.privateKey, sig);
				}
			}
		}
		else if (key.isEd448()) {
			sig = new byte[114];
			if (preHash) {
				ed448phSign(value, 0, value.length, true, context, key.publicKey, key.privateKey, sig);
			} else {
				// Ed448 has no separate plain variant: the context, empty or not, is always hashed
				// into the domain prefix.
				ed448Sign(value, 0, value.length, context, key.publicKey, key.privateKey, sig);
			}
		} else {
			throw new ProviderException("Bad key material.");
		}
		
		return sig;
	}
	
	/**
	 * Mirrors signEd's variant selection. A missing or wrongly sized public key, a signature of
	 * the wrong length, or a non-Edwards key returns false instead of throwing.
	 */
	public boolean verifyEd(byte[] value, byte[] sig) throws ProviderException {
		if (useCng) {
			throw new ProviderException("EdDSA is not available in CNG.");
		}
		
		// getKeyLength supplies the expected public key size for the loaded curve.
		if (key.publicKey == null || key.publicKey.length != key.getKeyLength()) {
			return false;
		}
		
		if (key.isEd25519()) {
			if (sig.length != 64) {
				return false;
			}
			if (preHash) {
				return ed25519phVerify(value, 0, value.length, true, context, key.publicKey, sig);
			}
			if (context != null && context.length != 0) {
				return ed25519ctxVerify(value, 0, value.length, context, key.publicKey, sig);
			}
			return ed25519Verify(value, 0, value.length, key.publicKey, sig);
		}
		
		if (key.isEd448()) {
			if (sig.length != 114) {
				return false;
			}		
			if (isPreHash()) {
				return ed448phVerify(value, 0, value.length, true, context, key.publicKey, sig);
			}
			return ed448Verify(value, 0, value.length, context, key.publicKey, sig);
		}
		
		return false;
	}
	
	/**
	 * Converts a DER signature into fixed-width r||s using the curve's key size for both halves;
	 * input that does not parse as DER is returned unchanged. For example, a DER r with a leading
	 * zero byte goes through padOrTrim with size 32 like s.
	 */
	protected static byte[] trimToOrder(byte[] value, int curveCode) {
		ByteArrayPair pair = new ByteArrayPair();
		if (CryptoFactory.parseDerIntegerPair(value, pair) == false) {
			return value;
		}
		
		int size = CurveKeyPair.getKeySize(curveCode);
		pair.keyBytes = CurveKeyPair.padOrTrim(pair.keyBytes, size);
		pair.valueBytes = CurveKeyPair.padOrTrim(pair.valueBytes, size);
		
		byte[] result = new byte[pair.keyBytes.length + pair.valueBytes.length];
		System.arraycopy(pair.keyBytes, 0, result, 0, (pair.keyBytes.length));
		System.arraycopy(pair.valueBytes, 0, result, pair.keyBytes.length, (pair.valueBytes.length));	
		
		return result;
	}
	
	/**
	 * Does the opposite of trimToOrder: raw r||s is split at the midpoint and re-encoded as DER.
	 * With an odd length the last byte is dropped; for example, 65 bytes give a 32-byte r and s,
	 * and byte 64 is ignored.
	 */
	protected static byte[] joinHalves(byte[] value) {
		byte[] r = new byte[value.length / 2]; byte[] s = new byte[r.length];
		System.arraycopy(value, 0, r, 0, r.length);
		System.arraycopy(value, r.length, s, 0, s.length);
		
		return CryptoFactory.encodeDerSignature(r, s);
	}
	
	/**
	 * Ed25519 signing without a context. The 64-byte SHA-512 of the private key is clamped; its
	 * upper half and the message give the nonce r; R = r·B fills the first 32 output bytes; and
	 * the challenge over R, the public key and the message yields S in the last 32.
	 */
	private static void ed25519Sign(byte[] message, int offset, int length, byte[] publicKey, 
			byte[] privateKey, byte[] output) throws ProviderException {
		if (privateKey.length != 32 || publicKey.length != 32) {
			throw new ProviderException("Bad key parameter length");
		}
		if (output.length < 64) {
			throw new ProviderException("Bad signature parameter length");
		}
		
		Ed25519Point2 R = new Ed25519Point2();
		
		AbstractDigest digest = CryptoUtil2.createMac("SHA512");
		// The lower 32 bytes, once clamped, are the secret scalar, and the upper 32 bytes are the
		// nonce prefix used next.
		byte[] hram = digest.digestRange(privateKey, 0, privateKey.length);
		// Clamping clears the three low bits of the first byte, clears the top bit of byte 31 and
		// sets the bit below it, fixing the scalar's cofactor bits and its highest set bit.
		hram[0] &= 248;
		hram[31] &= 63;
		hram[31] |= 64;
		
		digest.reset();
		// Only the upper half is fed in, so the nonce depends on the prefix and message and never
		// on the scalar bytes directly.
		digest.encodeBlock(hram, 32, 32, hram, 32);
		digest.decodeBlock(message, offset, length);
		byte[] rhash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(rhash);
		
		// Calculate r.B
		CurveMath.scalarMultBase(R, rhash);
		CurveMath.encodePoint(output, R);
		
		digest.reset();
		// The challenge hash reads R from the output buffer just written, so encodePoint must run
		// first.
		digest.encodeBlock(output, 0, 32, output, 0);
		digest.encodeBlock(publicKey, 0, 32, publicKey, 0);
		digest.decodeBlock(message, offset, length);
		byte[] hash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(hash);
		
		// Calculate S = (r + k * s)
		CurveMath.computeSignatureS(output, 32, hash, hram, rhash);
	}
	
	/**
	 * Same steps as ed25519Sign, but both hashes start with the domain prefix, the context length
	 * and the context. An empty context is rejected here, so signEd uses the plain variant for it.
	 */
	private static void ed25519ctxSign(byte[] message, int offset, int length, byte[] context, 
			byte[] publicKey, byte[] privateKey, byte[] output) throws ProviderException 
	{
		if (privateKey.length != 32 || publicKey.length != 32) {
			throw new ProviderException("Bad key parameter length");
		}
		if (context.length == 0 || context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		if (output.length < 64) {
			throw new ProviderException("Bad signature parameter length");
		}
		
		Ed25519Point2 R = new Ed25519Point2();
		
		AbstractDigest digest = CryptoUtil2.createMac("SHA512");
		byte[] hram = digest.digestAll(privateKey);
		hram[0] &= 248;
		hram[31] &= 63;
		hram[31] |= 64;
		
		digest.reset();
		digest.encodeBlock(labelA, 0, labelA.length, labelA, 0);
		// The length encoding is computed once and reused in the challenge hash, so both hashes
		// see the same bytes.
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(hram, 32, 32, hram, 32);
		digest.decodeBlock(message, offset, length);
		byte[] rhash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(rhash);
		
		// Calculate r.B
		CurveMath.scalarMultBase(R, rhash);
		CurveMath.encodePoint(output, R);
		
		digest.reset();
		digest.encodeBlock(labelA, 0, labelA.length, labelA, 0);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(output, 0, 32, output, 0);
		digest.encodeBlock(publicKey, 0, 32, publicKey, 0);
		digest.decodeBlock(message, offset, length);
		byte[] hash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(hash);
		
		// Calculate S = (r + k * s)
		CurveMath.computeSignatureS(output, 32, hash, hram, rhash);
	}
	
	/**
	 * Ed25519 prehash signing. Unlike the context variant, an empty context is allowed. The
	 * 64-byte prehash takes the place of the message in both the nonce hash and the challenge
	 * hash.
	 */
	private static void ed25519phSign(byte[] message, int offset, int length, Boolean ph,  
			byte[]  context, byte[] publicKey, byte[] privateKey, byte[] output) throws ProviderException 
	{
		if (privateKey.length != 32 || publicKey.length != 32) {
			throw new ProviderException("Bad key parameter length");
		}
		// The limit of 255 bytes matches the context limit used by the verify routines.
		if (context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		if (output.length < 64) {
			throw new ProviderException("Bad signature parameter length");
		}
		
		Ed25519Point2 R = new Ed25519Point2();
		
		AbstractDigest digest = CryptoUtil2.createMac("SHA512");
		byte[] hashBuf;
		// When ph is set, the message already is the 64-byte pre-hash
		if (ph) {
			// With ph set, the input must be exactly 64 bytes, the size of a SHA-512 output;
			// otherwise the message is hashed here first.
			int dom2PreHashBytes = 64;
			if (length != dom2PreHashBytes) {
				throw new ProviderException("Bad message hash length");
			}
			hashBuf = new byte[length];
			System.arraycopy(message, offset, hashBuf, 0, length);
		} else {
			hashBuf = digest.digestRange(message, offset, length);
			digest.reset();
		}
		// Here the clamped hash is named secret and the challenge hram, the reverse of
		// ed25519Sign's naming; the argument order to computeSignatureS stays the same.
		byte[] secret = digest.digestRange(privateKey, 0, privateKey.length);
		secret[0] &= 248;
		secret[31] &= 63;
		secret[31] |= 64;
		
		digest.reset();
		// The prehash domain prefix differs from the context variant's, so a signature made with
		// one variant does not verify under the other.
		digest.encodeBlock(prefix25519B, 0, prefix25519B.length, prefix25519B, 0);
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(secret, 32, 32, secret, 32);
		digest.decodeBlock(hashBuf, 0, hashBuf.length);
		byte[] rhash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(rhash);
		
		// Calculate r.B
		CurveMath.scalarMultBase(R, rhash);
		CurveMath.encodePoint(output, R);
		
		digest.reset();
		digest.encodeBlock(prefix25519B, 0, prefix25519B.length, prefix25519B, 0);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(output, 0, 32, output, 0);
		digest.encodeBlock(publicKey, 0, 32, publicKey, 0);
		digest.decodeBlock(hashBuf, 0, hashBuf.length);
		byte[] hram = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(hram);
		
		// Calculate S = (r + k * s)
		CurveMath.computeSignatureS(output, 32, hram, secret, rhash);
	}
	
	/**
	 * Plain Ed25519 verification. It rejects a public key that does not decode, recomputes R from
	 * S, the challenge and the public key, and compares the result byte by byte with the first
	 * half of the signature.
	 */
	private static Boolean ed25519Verify(byte[] message, int offset, int length, byte[] publicKey, 
			byte[] signature) throws ProviderException 
	{
		if (publicKey.length != 32) {
			throw new ProviderException("Bad public key parameter length");
		}
		if (signature.length != 64) {
			throw new ProviderException("Bad signature parameter length");
		}	
		
		Ed25519Point2 s1B = new Ed25519Point2();
		Ed25519Point R = new Ed25519Point();
		
		AbstractDigest digest = CryptoUtil2.createMac("SHA512");
		
		// The mask 224 covers the top three bits of S's last byte. Any of them set rejects the
		// signature before hashing.
		if ((signature[63] & 224) != 0 || 
				!CurveMath.decodePoint(s1B, publicKey)) {
			return false;
		}
		
		// S is copied out so computeVerifyPoint receives only the second half of the signature.
		byte[] sig2 = new byte[32];
		System.arraycopy(signature, 32, sig2, 0, 32);
		
		digest.encodeBlock(signature, 0, 32, signature, 0);
		digest.encodeBlock(publicKey, 0, 32, publicKey, 0);
		digest.decodeBlock(message, offset, length);
		byte[] hash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(hash);
		CurveMath.computeVerifyPoint(R, hash, s1B, sig2);

		byte[] r2 = new byte[32];
		// The recomputed point is re-encoded and compared with the R bytes as they were sent, so a
		// non-canonical R encoding fails.
		CurveMath.encodeEd25519Point(r2, R);
		for (int i = 0; i < 32; i++) {
			if (r2[i] != signature[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Context variant of ed25519Verify. It prefixes the challenge hash with the same domain bytes
	 * as ed25519ctxSign and rejects an empty or over-long context.
	 */
	private static Boolean ed25519ctxVerify(byte[] message, int offset, int length, byte[] context, 
			byte[] publicKey, byte[] signature) throws ProviderException 
	{
		if (publicKey.length != 32) {
			throw new ProviderException("Bad public key parameter length");
		}
		if (signature.length != 64) {
			throw new ProviderException("Bad signature parameter length");
		}	
		
		if (context.length == 0 || context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		
		Ed25519Point2 s1B = new Ed25519Point2();
		Ed25519Point R = new Ed25519Point();
		
		AbstractDigest digest = CryptoUtil2.createMac("SHA512");
		
		if ((signature[63] & 224) != 0 || !CurveMath.decodePoint(s1B, publicKey)) {
			return false;
		}
				
		byte[] sig2 = new byte[32];
		System.arraycopy(signature, 32, sig2, 0, 32);
		
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(labelA, 0, labelA.length, labelA, 0);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(signature, 0, 32, signature, 0);
		digest.encodeBlock(publicKey, 0, 32, publicKey, 0);
		digest.decodeBlock(message, offset, length);
		byte[] hash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(hash);
		CurveMath.computeVerifyPoint(R, hash, s1B, sig2);

		byte[] r2 = new byte[32];
		CurveMath.encodeEd25519Point(r2, R);
		for (int i = 0; i < 32; i++) {
			if (r2[i] != signature[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Prehash variant of ed25519Verify. preHashed true requires a 64-byte input; otherwise the
	 * message is hashed with SHA-512 first. An empty context is permitted.
	 */
	private static Boolean ed25519phVerify(byte[] message, int offset, int length, Boolean preHashed, 
			byte[] context, byte[] publicKey, byte[] signature) throws ProviderException 
	{
		if (publicKey.length != 32) {
			throw new ProviderException("Bad public key parameter length");
		}
		if (signature.length != 64) {
			throw new ProviderException("Bad signature parameter length");
		}	
		
		if (context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		
		Ed25519Point2 s1B = new Ed25519Point2();
		Ed25519Point R = new Ed25519Point();
		
		byte[] hashBuf;
		
		if ((signature[63] & 224) != 0 || !CurveMath.decodePoint(s1B, publicKey)) {
			return false;
		}
				
		AbstractDigest digest = CryptoUtil2.createMac("SHA512");
		
		// The public key and S range checks above run before this length check, so a malformed
		// signature returns false before a wrong-sized digest throws.
		if (preHashed != false) {
			int dom2PreHashBytes = 64;
			if (length != dom2PreHashBytes) {
				throw new ProviderException("Bad message hash length");
			}
			hashBuf = new byte[length];
			System.arraycopy(message, offset, hashBuf, 0, length);
		} else {
			hashBuf = digest.digestRange(message, offset, length);
			digest.reset();
		}
				
		byte[] sig2 = new byte[32];
		System.arraycopy(signature, 32, sig2, 0, 32);
		
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix25519B, 0, prefix25519B.length, prefix25519B, 0);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(signature, 0, 32, signature, 0);
		digest.encodeBlock(publicKey, 0, 32, publicKey, 0);
		digest.decodeBlock(hashBuf, 0, hashBuf.length);
		byte[] hash = CryptoUtil2.finishMac(digest);
		CurveMath.reduceScalar(hash);
		CurveMath.computeVerifyPoint(R, hash, s1B, sig2);

		byte[] r2 = new byte[32];
		CurveMath.encodeEd25519Point(r2, R);
		for (int i = 0; i < 32; i++) {
			if (r2[i] != signature[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Ed448 signing with the context always hashed in. SHAKE256 with a 912-bit (114-byte) output
	 * serves as the hash, and the signature is R (57 bytes) followed by S (56 bytes) and a zero
	 * byte.
	 */
	private static void ed448Sign(byte[] message, int offset, int length, byte[] context, byte[] publicKey, 
			                            byte[] privateKey, byte[] output) throws ProviderException {
		if (privateKey.length != 57 || publicKey.length != 57) {
			throw new ProviderException("Bad key parameter length");
		}
		if (context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		// Unlike Ed25519's at-least check, this requires exactly 114 bytes.
		if (output.length != 114) {
			throw new ProviderException("Bad signature parameter length");
		}
	
		Ed448Point r_point = new Ed448Point();
		Shake256Digest digest = new Shake256Digest(); digest.init(912);
		
		byte[] secret = digest.digestRange(privateKey, 0, 57);
		// Clears the two low bits of the first byte and sets the top bit of byte 55 in the
		// 114-byte expanded key, before the scalar is unpacked.
		secret[0] &= 252;
		secret[55] |= 128;
		
		// Fourteen 32-bit words hold the 448-bit scalars s, r and k.
		int[] s = new int[14];
		CurveMath.unpackScalar(s, secret);
	
		// Calculate r from hash [ prefix || Message ].
		digest.reset();
		digest.init(912);
		digest.encodeBlock(prefix448A, 0, prefix448A.length, prefix448A, 0);
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		// Bytes 57 to 113 of the expanded key act as the nonce prefix, just as the upper half does
		// for Ed25519.
		digest.encodeBlock(secret, 57, 57, secret, 57);
		digest.decodeBlock(message, offset, length);
		byte[] r_bytes = CryptoUtil2.finishMac(digest);
		int[] r = new int[14];
		CurveMath.loadWords(r, r_bytes, r_bytes.length);
	
		// Calculate R=r.B.
		CurveMath.loadPoint(r_point, r);
		// R goes into output[0..57], and the challenge hash reads it back from there.
		CurveMath.encodeEd448Point(output, r_point);
	
		digest.reset();
		digest.init(912);
		digest.encodeBlock(prefix448A, 0, prefix448A.length, prefix448A, 0);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(output, 0, 57, output, 0);
		digest.encodeBlock(publicKey, 0, 57, publicKey, 0);
		digest.decodeBlock(message, offset, length);
		byte[] k_bytes = CryptoUtil2.finishMac(digest);
		int[] k = new int[14];
		CurveMath.loadWords(k, k_bytes, k_bytes.length);
	
		// Calculate S = (r + k * s)
		CurveMath.conditionalAdd(r, 14, k, 14, s, 14, -1);
		// S is packed into 56 bytes and copied to output[57..113].
		byte[] signature = new byte[56];
		CurveMath.packWords(signature, r, signature.length);
		System.arraycopy(signature, 0, output, 57, 56);
		// The last byte of the 114-byte signature is always zero here, and both Ed448 verifiers
		// reject a signature whose last byte is not zero.
		output[113] = 0;
	}
	
	/**
	 * Ed448 prehash signing. Both hashes use the prehash domain prefix, and the 64-byte prehash
	 * replaces the message.
	 */
	private static void ed448phSign(byte[] message, int offset, int length, Boolean preHashed, byte[] context, 
			byte[] publicKey, byte[] privateKey, byte[] output) throws ProviderException 
	{
		if (privateKey.length != 57 || publicKey.length != 57) {
			throw new ProviderException("Bad key parameter length");
		}
		if (context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		if (output.length != 114) {
			throw new ProviderException("Bad signature parameter length");
		}
		
		byte[] hashBuf;
		
		Ed448Point r_point = new Ed448Point();
		Shake256Digest digest = new Shake256Digest();
		
		// When preHashed is set, the message already is the 64-byte pre-hash
		if (preHashed != false) {
			int dom4PreHashBytes = 64;
			if (length != dom4PreHashBytes) {
				throw new ProviderException("Bad message hash length");
			}
			hashBuf = new byte[length];
			System.arraycopy(message, offset, hashBuf, 0, length);
		} else {
			// SHAKE256 with a 512-bit output gives 64 bytes, the same size the caller-supplied
			// prehash must have, so hashBuf is 64 bytes in both branches.
			digest.init(512);
			hashBuf = digest.digestRange(message, offset, length);
		}
		
		digest.reset();
		// The digest is reset and re-initialised to 912 bits before each later use, so the 512-bit
		// setting used for the prehash does not carry over.
		digest.init(912);
		byte[] secret = digest.digestRange(privateKey, 0, 57);
		secret[0] &= 252;
		secret[55] |= 128;
		
		int[] s = new int[14];
		CurveMath.unpackScalar(s, secret);
	
		// Calculate r from hash [ prefix || Message ].
		digest.reset();
		digest.init(912);
		digest.encodeBlock(prefix448B, 0, prefix448B.length, prefix448B, 0);
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(secret, 57, 57, secret, 57);
		digest.decodeBlock(hashBuf, 0, hashBuf.length);
		byte[] r_bytes = CryptoUtil2.finishMac(digest);
		int[] r = new int[14];
		CurveMath.loadWords(r, r_bytes, r_bytes.length);
	
		// Calculate R=r.B.
		CurveMath.loadPoint(r_point, r);
		CurveMath.encodeEd448Point(output, r_point);
	
		digest.reset();
		digest.init(912);
		digest.encodeBlock(prefix448B, 0, prefix448B.length, prefix448B, 0);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(output, 0, 57, output, 0);
		digest.encodeBlock(publicKey, 0, 57, publicKey, 0);
		digest.decodeBlock(hashBuf, 0, hashBuf.length);
		byte[] k_bytes = CryptoUtil2.finishMac(digest);
		int[] k = new int[14];
		CurveMath.loadWords(k, k_bytes, k_bytes.length);
	
		// Calculate S = (r + k * s)
		CurveMath.conditionalAdd(r, 14, k, 14, s, 14, -1);
		byte[] signature = new byte[56];
		CurveMath.packWords(signature, r, signature.length);
		System.arraycopy(signature, 0, output, 57, 56);
		output[113] = 0;
	}
	
	/**
	 * Ed448 verification. It rejects a nonzero last byte, a public key or R that does not decode,
	 * and an S that unpackScalar refuses. It then derives the challenge words, combines them with
	 * the public point and R in scratch form, and compares the result with S.
	 */
	private static Boolean ed448Verify(byte[] message, int offset, int length, byte[] context, 
			byte[] publicKey, byte[] sig) throws ProviderException 
	{
		if (publicKey.length != 57) {
			throw new ProviderException("Bad public key parameter length");
		}
		if (sig.length != 114) {
			throw new ProviderException("Bad signature parameter length");
		}
		if (context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		
		Ed448Point a = new Ed448Point();
		Ed448Point b = new Ed448Point();
		Ed448Scratch k = new Ed448Scratch();
		Ed448Scratch y = new Ed448Scratch();
		Ed448Scratch t1 = new Ed448Scratch();
		
		Ed448PointLimbs dec = new Ed448PointLimbs();
		
		// The checks short-circuit in order, so R is decoded only when the last byte is zero and
		// the public key decodes.
		if (sig[113] != 0 || !CurveMath.decodeEd448Point(a, publicKey) || !CurveMath.decodeEd448Point(b, sig)) {
			return false;
		}
		
		byte[] s_bytes = new byte[57];
		int[] s = new int[14];
		
		System.arraycopy(sig, 57, s_bytes, 0, 57);
		// S is read from bytes 57 to 113, and a zero return from unpackScalar fails verification.
		if (CurveMath.unpackScalar(s, s_bytes) == 0) {
			return false;
		}
		
		Shake256Digest digest = new Shake256Digest(); digest.init(912);
	
		// Calculate k from hash [ prefix || sig[0:57] || public_key || message ].
		digest.encodeBlock(prefix448A, 0, prefix448A.length, prefix448A, 0);
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		// The challenge input is the prefix, context length, context, R, public key and message,
		// as in ed448Sign, so both sides hash identical bytes.
		digest.encodeBlock(sig, 0, 57, sig, 0);
		digest.encodeBlock(publicKey, 0, 57, publicKey, 0);
		digest.decodeBlock(message, offset, length);
		byte[] k_bytes = CryptoUtil2.finishMac(digest);
		
		int[] k_words = new int[14];
		CurveMath.loadWords(k_words, k_bytes, k_bytes.length);
	
		CurveMath.unpackScalar(new int[14], sig);
	
		// Calculate S.B - K.A.
		CurveMath.loadScratchBits(t1, s, 448);
		CurveMath.convert(k, a);
		CurveMath.loadScratch(k, k_words);
		CurveMath.convert(y, b);
		CurveMath.convert(dec, y);
		CurveMath.add(k, dec);
		CurveMath.reduceScratch(t1);
		CurveMath.reduceScratch(k);
	
		// True only when the reduced combination in k equals the reduced S in t1.
		return CurveMath.scratchEquals(k, t1);
	}
	
	/**
	 * Prehash variant of ed448Verify. It checks the same points and S the same way, but hashes
	 * under the prehash domain prefix and uses a 64-byte digest, either supplied by the caller or
	 * computed with SHAKE256 at 512 bits.
	 */
	private static Boolean ed448phVerify(byte[] message, int offset, int length, Boolean preHashed, 
			byte[] context, byte[] publicKey, byte[] sig) throws ProviderException 
	{
		if (publicKey.length != 57) {	
			throw new ProviderException("Bad public key parameter length"); 
		}
		if (sig.length != 114) {
			throw new ProviderException("Bad signature parameter length");
		}
		if (context.length > 255) {
			throw new ProviderException("Bad context parameter length");
		}
		
		Ed448Scratch t1 = new Ed448Scratch();
		Ed448Scratch k = new Ed448Scratch();
		Ed448Scratch y = new Ed448Scratch();
		
		Ed448PointLimbs dec = new Ed448PointLimbs();
		
		Ed448Point a = new Ed448Point();
		Ed448Point b = new Ed448Point();
		if (sig[113] != 0 || !CurveMath.decodeEd448Point(a, publicKey) || 
				!CurveMath.decodeEd448Point(b, sig)) {
			return false;
		}
		
		byte[] s_bytes = new byte[57];
		
		int[] s = new int[14];
		System.arraycopy(sig, 57, s_bytes, 0, 57);
		if (CurveMath.unpackScalar(s, s_bytes) == 0) {
			return false;
		}
		
		Shake256Digest digest = new Shake256Digest();
		byte[] hashBuf;
		// As in ed448phSign, preHashed true demands exactly 64 bytes. This check runs only after
		// the point and S checks have passed.
		if (preHashed != false) {
			int dom4PreHashBytes = 64;
			if (length != dom4PreHashBytes) {
				throw new ProviderException("Bad message hash length");
			}
			hashBuf = new byte[length];
			System.arraycopy(message, offset, hashBuf, 0, length);
			
		} else {
			digest.init(512);
			hashBuf = digest.digestRange(message, offset, length);
		}
		
		// The digest is reset and re-initialised to 912 bits so the challenge has the 114-byte
		// output ed448phSign used.
		digest.reset();
		digest.init(912);
	
		// Calculate k from hash [ prefix || sig[0:57] || public_key || message ].
		digest.encodeBlock(prefix448B, 0, prefix448B.length, prefix448B, 0);
		byte[] prefix = StringUtil.intToMinimalBytes(context.length);
		digest.encodeBlock(prefix, 0, prefix.length, prefix, 0);
		digest.encodeBlock(context, 0, context.length, context, 0);
		digest.encodeBlock(sig, 0, 57, sig, 0);
		digest.encodeBlock(publicKey, 0, 57, publicKey, 0);
		// The prehash, not the message, closes the challenge input.
		digest.decodeBlock(hashBuf, 0, hashBuf.length);
		byte[] k_bytes = CryptoUtil2.finishMac(digest);
		
		int[] k_words = new int[14];
		int[] k_words2 = new int[14];
		CurveMath.loadWords(k_words, k_bytes, k_bytes.length);
		CurveMath.unpackScalar(k_words2, sig);
	
		// Calculate S.B - K.A.
		CurveMath.loadScratchBits(t1, s, 448);
		CurveMath.convert(k, a);
		CurveMath.loadScratch(k, k_words);
		CurveMath.convert(y, b);
		CurveMath.convert(dec, y);
		CurveMath.add(k, dec);
		CurveMath.reduceScratch(t1);
		CurveMath.reduceScratch(k);
	
		// The same comparison as ed448Verify, run on the prehash-domain challenge.
		return CurveMath.scratchEquals(k, t1);
	}
}
