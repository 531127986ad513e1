/*
 * Holds one elliptic-curve key, either as a scalar with affine point coordinates for the
 * Weierstrass curve codes or as raw private and public key bytes for the 25519 and 448 codes, and
 * generates, derives, encodes, decodes and checks such keys. The integer curveCode drives every
 * branch: the is* predicates classify it, getCurveCode folds it into the code used to look up
 * CurveParams, and getKeySize gives its byte length. Generation and derivation fill the fields in
 * place, so derivePublicKey and encode read, and may rewrite, state that the constructor, decode
 * or copyFrom set earlier. Failures in encode, decode and derivePublicKey are rethrown as
 * SqlException, while validate turns any failure into false.
 */
package WelveVex;

// Holds an elliptic-curve key pair identified by its curve OID
// Decodes Weierstrass encoded public keys
// Maps OID to curve code
// Derives Edwards and Montgomery public keys
public class CurveKeyPair {

/**
 * Fixed 32-byte input passed with the private key to CurveMath.deriveX25519; the next table plays
 * the same role with 56 bytes for deriveX448.
 */
private static final byte[] x25519Base = {9,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0};
private static final byte[] x448Base = {5,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0};

/**
 * Private scalar for the Weierstrass codes; the 25519 and 448 codes keep their private key in
 * privateKey instead.
 */
public byte[] scalar = null;

/**
 * Public point coordinates for the Weierstrass codes; hasPublicKey needs both pointX and pointY to
 * be non-empty.
 */
public byte[] pointX = null;

public byte[] pointY = null;

/**
 * Cached curve parameters, reloaded by getParams whenever their code no longer matches
 * getCurveCode(); copyFrom shares this reference between objects.
 */
public CurveParams params = null;

/**
 * Raw public key for the 25519 and 448 codes, getKeyLength() bytes long; other codes hold the
 * public key in pointX and pointY.
 */
public byte[] publicKey = null;

public byte[] privateKey = null;

/**
 * Curve identifier as produced by curveCodeFromOid: 0 to 2 and 7 to 10 are Weierstrass codes, 3 is
 * Ed25519, 4 Ed448, 5 X25519, 6 X448, and -1 marks an unrecognized OID.
 */
public int curveCode = 0;

public CurveKeyPair() {
}

/**
 * Codes 0, 1 and 2 parse the bytes as an encoded point into pointX and pointY; any other code
 * stores the array itself as publicKey without checking it.
 */
public CurveKeyPair(int curve, byte[] key_or_point) {
    this.curveCode = curve;
    switch (curve) {
        case 0:
        case 1:
        case 2:
            decode(key_or_point);
            break;
        default:
            this.publicKey = key_or_point;
            break;
    }
}

/**
 * Params is shared by reference and byte arrays go through TextCodec.copyOf; scalar and privateKey
 * are taken only when bCopyPrivate is true and are otherwise set to null, so no private material
 * of this object survives the call.
 */
public void copyFrom(CurveKeyPair src, boolean bCopyPrivate) {
    this.curveCode = src.curveCode;
    this.params = src.params;
    if (src.publicKey != null)
        this.publicKey = TextCodec.copyOf(src.publicKey);
    else this.publicKey = null;
    if (src.pointX != null)
        this.pointX = TextCodec.copyOf(src.pointX);
    else this.pointX = null;
    if (src.pointY != null)
        this.pointY = TextCodec.copyOf(src.pointY);
    else this.pointY = null;
    if (bCopyPrivate && src.scalar != null)
        this.scalar = TextCodec.copyOf(src.scalar);
    else this.scalar = null;
    if (bCopyPrivate && src.privateKey != null)
        this.privateKey = TextCodec.copyOf(src.privateKey);
    else this.privateKey = null;
}

/**
 * Resets to the empty state with curveCode 0, which the is* checks treat as a Weierstrass code.
 */
public void clear() {
    this.scalar = null;
    this.pointX = null;
    this.pointY = null;
    this.publicKey = null;
    this.privateKey = null;
    this.params = null;
    this.curveCode = 0;
}

/**
 * Maps curveCode to the code CurveParams.forCode expects; an Edwards code and its Montgomery
 * partner share parameters, so 3 and 5 both give 3 and 4 and 6 both give 4, while 8, 9 and 10 give
 * 10, 12 and 14. Unknown codes give -1.
 */
public int getCurveCode() {
    switch (this.curveCode) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 7:
            return 7;
        case 8:
            return 10;
        case 10:
            return 14;
        case 9:
            return 12;
        case 3:
        case 5:
            return 3;
        case 4:
        case 6:
            return 4;
    }
    return -1;
}

/**
 * For the 25519 and 448 codes only publicKey counts; for the rest both coordinates must be
 * present, so a point with only X reads as having no public key.
 */
public boolean hasPublicKey() {
    if (isCurve25519() || isCurve448())
        return publicKey != null && publicKey.length > 0;
    return pointX != null && pointY != null && pointX.length > 0 && pointY.length > 0;
}

public boolean hasPrivateKey() {
    if (isCurve25519() || isCurve448())
        return privateKey != null && privateKey.length > 0;
    return scalar != null && scalar.length > 0;
}

/**
 * Loads parameters lazily and reloads them when curveCode has changed since the last call, for
 * example after setCurveName.
 */
public CurveParams getParams() {
    int curve_code = getCurveCode();
    if (this.params == null || this.params.getCode() != curve_code)
        this.params = CurveParams.forCode(curve_code);
    return this.params;
}

public int getKeyLength() {
    return getKeySize(curveCode);
}

/**
 * Pads or trims both coordinates to the field length and stores the results back into pointX and
 * pointY before encoding, so calling encode changes the fields; compression is always off here.
 */
public byte[] encode(boolean bIncludeHeader) {
    try {
        CurveParams p = getParams();
        int fld_len = p.getFieldLength();
// fit coordinates to the field length
        this.pointX = padOrTrim(this.pointX, fld_len);
        this.pointY = padOrTrim(this.pointY, fld_len);
        return CurveParams.encodePoint(this.pointX, this.pointY, p, bIncludeHeader, false);
    } catch (Exception e) {
        throw new SqlException(e);
    }
}

public void decode(byte[] data) {
    decode(data, 0, data.length);
}

/**
 * Output arrays of field length are preallocated in one-element holders that decodePoint fills or
 * replaces, and pointX and pointY are assigned only after decoding succeeds, so a failed decode
 * keeps the old coordinates and throws SqlException.
 */
public void decode(byte[] data, int offset, int len) {
    CurveParams p = getParams();
    int fld_len = p.getFieldLength();
    byte[][] xOut = new byte[1][];
    byte[][] yOut = new byte[1][];
    xOut[0] = new byte[fld_len];
    yOut[0] = new byte[fld_len];
    try {
        CurveParams.decodePoint(data, offset, len, p, xOut, yOut);
        this.pointX = xOut[0];
        this.pointY = yOut[0];
    } catch (Exception e) {
        throw new SqlException(e);
    }
}

/**
 * An unrecognized name or OID sets curveCode to -1, which validate rejects.
 */
public void setCurveName(String oid_or_name) {
    this.curveCode = curveCodeFromOid(oid_or_name);
}

public String getCurveName() {
    return oidFromCurveCode(this.curveCode);
}

/**
 * Does nothing unless a private key is present and no public key is; Weierstrass codes compute
 * pointX and pointY from scalar, while the raw codes allocate a publicKey of getKeyLength() bytes
 * and fill it with the matching derivation.
 */
public void derivePublicKey() {
    if (!hasPrivateKey() || hasPublicKey())
        ;
    else

        try {
        if (isWeierstrass()) {
            computePublicPoint(this);
        } else {
            this.publicKey = new byte[getKeyLength()];
            if (isEd25519()) {
                deriveEd25519(this.privateKey, this.publicKey);
            } else if (isEd448()) {
                deriveEd448(this.privateKey, this.publicKey);
            } else if (isX25519()) {
                deriveX25519(this.privateKey, this.publicKey);
            } else if (isX448())
                deriveX448(this.privateKey, this.publicKey);
        }
    } catch (ProviderException pex) {
        throw new SqlException(pex);
    }
}

public boolean isX25519() {
    return (this.curveCode == 5);
}

public boolean isX448() {
    return (this.curveCode == 6);
}

public boolean isEd448() {
    return (this.curveCode == 4);
}

public boolean isEd25519() {
    return (this.curveCode == 3);
}

public boolean isEdwards() {
    return (isEd25519() || isEd448());
}

public boolean isCurve25519() {
    return (this.curveCode == 3 || this.curveCode == 5);
}

public boolean isCurve448() {
    return (this.curveCode == 4 || this.curveCode == 6);
}

/**
 * Curve 25519 and 448 keys, Edwards or Montgomery, are kept as raw key bytes rather than points.
 */
public boolean isRawKey() {
    return isCurve25519() || isCurve448();
}

/**
 * Montgomery (X25519, X448) keys are the key-agreement ones.
 */
public boolean isEcdhKey() {
    return isX25519() || isX448();
}

/**
 * The public point with its SEC 1 header: 0x04 || X || Y, or 0x02/0x03 || X when compressed.
 */
public byte[] getEncodedPoint(boolean compressed) {
    CurveParams p = getParams();
    return CurveParams.encodePoint(this.pointX, this.pointY, p, true, compressed);
}

public boolean isWeierstrass() {
    // Same code list that generate uses to choose generateWeierstrass.
    return (this.curveCode == 0 || this.curveCode == 1 || this.curveCode == 2 || this.curveCode == 10 || this.curveCode == 9 || this.curveCode == 8 || this.curveCode == 7);
}

/**
 * A curveCode of -1 fails at once; raw-key codes go to verifyKeyPair and the others to
 * verifyPoint, with bOnCurveCheck choosing between a presence and length check and the full
 * arithmetic check, and any exception counting as invalid.
 */
public boolean validate(boolean bOnCurveCheck) {
    if (this.curveCode == -1)
        return false;
    try {
        if (isCurve25519() || isCurve448())
            return verifyKeyPair(this, bOnCurveCheck);
        return verifyPoint(this, bOnCurveCheck);
    } catch (Exception ex) {
        return false;
    }
}

/**
 * Left-pads with zero bytes when short, so a 31-byte coordinate with len 32 gains one leading
 * 0x00; when long it strips leading zero bytes one at a time until the length fits or a non-zero
 * first byte is reached, so an over-long value with a non-zero first byte comes back unchanged.
 * Null and exact-length input are returned as given.
 */
public static byte[] padOrTrim(byte[] data, int len) {
    if (data == null || data.length == len)
        return data;
    if (data.length < len) {
        ByteBuilder3 zeros = new ByteBuilder3();
        while (zeros.size() + data.length < len)
            zeros.appendByte((byte) 0);
        zeros.appendBytes(data);
        return zeros.toByteArray();
    }
    while (data.length > 0 && data[0] == 0 && data.length > len)
        data = CryptoUtil2.stripLeadingZero(data);
    return data;
}

/**
 * Exact, case-sensitive match against the OID strings; any other text, including a curve name,
 * gives -1, and a null argument throws NullPointerException.
 */
public static int curveCodeFromOid(String str) {
    if (str.equals("1.2.840.10045.3.1.7"))
        return 0;
    if (str.equals("1.3.132.0.34"))
        return 1;
    if (str.equals("1.3.132.0.35"))
        return 2;
    if (str.equals("1.3.101.112"))
        return 3;
    if (str.equals("1.3.101.113"))
        return 4;
    if (str.equals("1.3.101.110"))
        return 5;
    if (str.equals("1.3.101.111"))
        return 6;
    if (str.equals("1.3.132.0.10"))
        return 10;
    if (str.equals("1.3.132.0.32"))
        return 9;
    if (str.equals("1.3.132.0.31"))
        return 8;
    if (str.equals("1.3.132.0.9"))
        return 7;
    return -1;
}

/**
 * Inverse of curveCodeFromOid; an unknown code gives an empty string.
 */
public static String oidFromCurveCode(int id) {
    if (id == 0)
        return "1.2.840.10045.3.1.7";
    if (id == 1)
        return "1.3.132.0.34";
    if (id == 2)
        return "1.3.132.0.35";
    if (id == 3)
        return "1.3.101.112";
    if (id == 4)
        return "1.3.101.113";
    if (id == 5)
        return "1.3.101.110";
    if (id == 6)
        return "1.3.101.111";
    if (id == 10)
        return "1.3.132.0.10";
    if (id == 9)
        return "1.3.132.0.32";
    if (id == 8)
        return "1.3.132.0.31";
    if (id == 7)
        return "1.3.132.0.9";
    return "";
}

/**
 * Byte length of a key or coordinate per curve code; Ed448 uses 57 bytes while X448 uses 56, and
 * an unknown code gives -1.
 */
public static int getKeySize(int curveId) {
    if (curveId == 0)
        return 32;
    if (curveId == 1)
        return 48;
    if (curveId == 2)
        return 66;
    if (curveId == 3)
        return 32;
    if (curveId == 4)
        return 57;
    if (curveId == 5)
        return 32;
    if (curveId == 6)
        return 56;
    if (curveId == 10)
        return 32;
    if (curveId == 9)
        return 28;
    if (curveId == 8)
        return 24;
    if (curveId == 7)
        return 20;
    return -1;
}

/**
 * Codes in the Weierstrass list get a random scalar and point; every other code goes to
 * generateEdwards.
 */
public static CurveKeyPair generate(int curveId) throws ProviderException {
    if (curveId == 0 || curveId == 1 || curveId == 2 || curveId == 7 || curveId == 8 || curveId == 9 || curveId == 10)
        return generateWeierstrass(curveId);
    return generateEdwards(curveId);
}

/**
 * The curve parameters are turned into field elements reduced by the modulus, and the random draw
 * is reduced modulo the order and retried while zero, so the scalar lies in 1 to order - 1.
 */
private static CurveKeyPair generateWeierstrass(int curve) throws ProviderException {
    CurveKeyPair kp = new CurveKeyPair();
    kp.curveCode = curve;
    CurveParams p = kp.getParams();
    FieldElement a = new FieldElement();
    FieldElement b = new FieldElement();
    FieldElement x = new FieldElement();
    FieldElement y = new FieldElement();
    FieldElement scalar = new FieldElement();
    FieldElement pubx = new FieldElement();
    FieldElement puby = new FieldElement();
    FieldElement els1 = new FieldElement();
    FieldElement els2 = new FieldElement();
    FieldElement priv_m = new FieldElement();
    FieldElement.fromBytes(p.modulus, 0, p.modulus.length, els2);
    FieldElement.fromBytes(p.order, 0, p.order.length, priv_m);
    CurveParams.toFieldElement(p.generatorX, els2, a);
    CurveParams.toFieldElement(p.generatorY, els2, b);
    CurveParams.toFieldElement(p.coefficientA, els2, x);
    CurveParams.toFieldElement(p.coefficientB, els2, y);
    boolean valid_scalar = false;
    // draw a random scalar below the order until it is non-zero
    do {
        FieldElement.setRandom(scalar, priv_m.size);
        FieldElement.mod(scalar, priv_m, pubx);
        valid_scalar = !FieldElement.isZero(pubx);
    } while (!valid_scalar);
    // Byte lengths are ceilings, (bits + 7) >>> 3, because addition binds tighter than the shift;
    // a 256-bit order gives 32.
    int scalarLen = CurveParams.bitLength(p.order) + 7 >>> 3;
    int keylen;
    // The multiplyPrime branch (fieldType 24577) sizes coordinates from the full modulus bit
    // length, the multiplyBinary branch (24578) from one bit less, so a 164-bit modulus gives (164
    // + 6) >>> 3 = 21 bytes; any other field type throws.
    if (p.fieldType == 24577) {
        keylen = CurveParams.bitLength(p.modulus) + 7 >>> 3;
        CurveOps.multiplyPrime(a, b, els2, x, pubx, p.fieldInfo, els1, puby);
    } else if (p.fieldType == 24578) {
        keylen = CurveParams.bitLength(p.modulus) + 7 - 1 >>> 3;
        CurveOps.multiplyBinary(a, b, x, y, els2, pubx, p.fieldInfo, els1, puby);
    } else {
        throw new ProviderException("Unsupported field");
    }
    // The reduced scalar held in pubx, not the raw draw, becomes the private key.
    kp.scalar = CurveOps.toBytes(pubx, scalarLen);
    kp.pointX = CurveOps.toBytes(els1, keylen);
    kp.pointY = CurveOps.toBytes(puby, keylen);
    return kp;
}

/**
 * Fills privateKey with random bytes, clamps them for the two Montgomery codes while Ed25519 and
 * Ed448 keep them as a seed, then derives publicKey with the routine matching the code.
 */
private static CurveKeyPair generateEdwards(int curve) throws ProviderException {
    CurveKeyPair kp = new CurveKeyPair();
    kp.curveCode = curve;
    int klen = kp.getKeyLength();
    kp.privateKey = new byte[klen];
    kp.publicKey = new byte[klen];
    CryptoUtil2.fillRandom(kp.privateKey);
    if (kp.isX25519()) {
        // X25519 clamping: clear the three low bits of byte 0, then set bit 6 and clear bit 7 of
        // byte 31.
        kp.privateKey[0] = (byte) (kp.privateKey[0] & 0xF8);
        kp.privateKey[31] = (byte) (kp.privateKey[31] | 0x40);
        kp.privateKey[31] = (byte) (kp.privateKey[31] & 0x7F);
    } else if (kp.isX448()) {
        // X448 clamping: clear the two low bits of byte 0 and set the top bit of the last byte,
        // 55.
        kp.privateKey[0] = (byte) (kp.privateKey[0] & 0xFC);
        kp.privateKey[55] = (byte) (kp.privateKey[55] | 0x80);
    }
    if (kp.isEd25519()) {
        deriveEd25519(kp.privateKey, kp.publicKey);
    } else if (kp.isEd448()) {
        deriveEd448(kp.privateKey, kp.publicKey);
    } else if (kp.isX25519()) {
        deriveX25519(kp.privateKey, kp.publicKey);
    } else if (kp.isX448()) {
        deriveX448(kp.privateKey, kp.publicKey);
    } else {
        throw new SqlException("Not supported algorithm.");
    }
    return kp;
}

/**
 * Without a scalar both coordinates are required, and with bCurveCheck false presence is all that
 * is checked. Otherwise a full point must have both coordinates below the modulus and satisfy the
 * curve equation, and a scalar must be below the order and, when a point is present, map through
 * the generator to exactly that point. A scalar alone passes on the order test, a point alone on
 * the curve test.
 */
private static boolean verifyPoint(CurveKeyPair kp, boolean bCurveCheck) {
    int xlen = (kp.pointX == null) ? 0 : kp.pointX.length;
    int ylen = (kp.pointY == null) ? 0 : kp.pointY.length;
    int slen = (kp.scalar == null) ? 0 : kp.scalar.length;
    if (slen == 0 && (xlen == 0 || ylen == 0))
        return false;
    if (!bCurveCheck)
        return true;
    boolean bValidPublic = false;
    CurveParams p = kp.getParams();
    FieldElement a = new FieldElement();
    FieldElement x = new FieldElement();
    FieldElement b = new FieldElement();
    FieldElement y = new FieldElement();
    FieldElement c = new FieldElement();
    FieldElement n_x = new FieldElement();
    FieldElement n_y = new FieldElement();
    FieldElement r_y = new FieldElement();
    FieldElement n_p = new FieldElement();
    FieldElement d = new FieldElement();
    FieldElement scalar = new FieldElement();
    try {
        FieldElement.fromBytes(p.modulus, 0, p.modulus.length, b);
        FieldElement.fromBytes(p.order, 0, p.order.length, r_y);
        CurveParams.toFieldElement(p.coefficientA, b, a);
        CurveParams.toFieldElement(p.coefficientB, b, x);
        CurveParams.toFieldElement(p.generatorX, b, y);
        CurveParams.toFieldElement(p.generatorY, b, c);
        if (xlen > 0)
            CurveParams.toFieldElement(kp.pointX, b, d);
        if (ylen > 0)
            CurveParams.toFieldElement(kp.pointY, b, scalar);
        if (slen > 0)
            FieldElement.fromBytes(kp.scalar, 0, kp.scalar.length, n_p);
        if (xlen > 0 && ylen > 0) {
            boolean bOnCurve = false;
            // both coordinates must be below the modulus
            if (p.fieldType == 24577) {
                // A compare result of -1 means the coordinate is below the modulus.
                bOnCurve = (CurveOps.comparePrime(d, b, b) == -1 && CurveOps.comparePrime(scalar, b, b) == -1);
            } else {
                bOnCurve = (CurveOps.compareBinary(d, b, b) == -1 && CurveOps.compareBinary(scalar, b, b) == -1);
            }
            if (!bOnCurve)
                return false;
            if (p.fieldType == 24577) {
                bValidPublic = CurveOps.isOnCurvePrime(d, scalar, a, x, b, p.fieldInfo);
            } else {
                bValidPublic = CurveOps.isOnCurveBinary(d, scalar, a, x, b, p.fieldInfo);
            }
            if (!bValidPublic)
                return false;
        }
        if (slen > 0) {
            bValidPublic = FieldElement.greaterThan(r_y, n_p);
            if (bValidPublic) {
                if (xlen > 0 && ylen > 0) {
                    // the public point must equal scalar times the generator
                    if (p.fieldType == 24577) {
                        // Multiplies the generator by the scalar and requires both resulting
                        // coordinates to equal the stored ones.
                        CurveOps.multiplyPrime(y, c, b, a, n_p, p.fieldInfo, n_x, n_y);
                        bValidPublic = (CurveOps.comparePrime(d, n_x, b) == 0 && CurveOps.comparePrime(scalar, n_y, b) == 0);
                    } else {
                        CurveOps.multiplyBinary(y, c, a, x, b, n_p, p.fieldInfo, n_x, n_y);
                        bValidPublic = (CurveOps.compareBinary(d, n_x, b) == 0 && CurveOps.compareBinary(scalar, n_y, b) == 0);
                    }
                    return bValidPublic;
                }
                return bValidPublic;
            }
            return false;
        }
    } catch (Exception ex) {
        return false;
    }
    return bValidPublic;
}

/**
 * At least one raw key must exist and every key present must be exactly getKeyLength() bytes, such
 * as 32 for X25519; only with bCurveCheck and both keys present is the public key derived again
 * from the private key and compared byte for byte.
 */
private static boolean verifyKeyPair(CurveKeyPair kp, boolean bCurveCheck) {
    boolean success = true;
    byte[] pub = kp.publicKey;
    byte[] priv = kp.privateKey;
    Boolean hasPublic = Boolean.valueOf((pub != null && pub.length > 0));
    Boolean hasPrivate = Boolean.valueOf((priv != null && priv.length > 0));
    if (!hasPublic.booleanValue() && !hasPrivate.booleanValue())
        return false;
    int keySize = kp.getKeyLength();
    if (hasPublic.booleanValue())
        success = (pub.length == keySize);
    if (hasPrivate.booleanValue())
        success &= (priv.length == keySize);
    try {
        if (success && bCurveCheck && hasPublic.booleanValue() && hasPrivate.booleanValue()) {
            byte[] check = new byte[kp.getKeyLength()];
            if (kp.isEd25519()) {
                deriveEd25519(priv, check);
            } else if (kp.isEd448()) {
                deriveEd448(priv, check);
            } else if (kp.isX25519()) {
                deriveX25519(priv, check);
            } else if (kp.isX448()) {
                deriveX448(priv, check);
            } else {
                return false;
            }
            success = TextCodec.bytesEqual(kp.publicKey, check);
        }
    } catch (Exception ex) {
        return false;
    }
    return success;
}

/**
 * Multiplies the generator by the stored scalar and writes coordinates with the same length rules
 * as generateWeierstrass; scalar must be set first or a ProviderException is thrown.
 */
private static void computePublicPoint(CurveKeyPair kp) throws ProviderException {
    if (!kp.hasPrivateKey())
        throw new ProviderException("No private key.");
    CurveParams p = kp.getParams();
    FieldElement a = new FieldElement();
    FieldElement b = new FieldElement();
    FieldElement nl = new FieldElement();
    FieldElement f = new FieldElement();
    FieldElement x = new FieldElement();
    FieldElement y = new FieldElement();
    FieldElement pubx = new FieldElement();
    FieldElement puby = new FieldElement();
    FieldElement.fromBytes(p.modulus, 0, p.modulus.length, f);
    CurveParams.toFieldElement(p.coefficientA, f, a);
    CurveParams.toFieldElement(p.coefficientB, f, b);
    CurveParams.toFieldElement(p.generatorX, f, x);
    CurveParams.toFieldElement(p.generatorY, f, y);
    FieldElement.fromBytes(kp.scalar, 0, kp.scalar.length, nl);
    int keylen;
    if (p.fieldType == 24577) {
        keylen = CurveParams.bitLength(p.modulus) + 7 >>> 3;
        CurveOps.multiplyPrime(x, y, f, a, nl, p.fieldInfo, pubx, puby);
    } else {
        keylen = CurveParams.bitLength(p.modulus) + 7 - 1 >>> 3;
        CurveOps.multiplyBinary(x, y, a, b, f, nl, p.fieldInfo, pubx, puby);
    }
    kp.pointX = CurveOps.toBytes(pubx, keylen);
    kp.pointY = CurveOps.toBytes(puby, keylen);
}

/**
 * Hashes the 57-byte seed with SHAKE256, clamps the result by clearing the two low bits of byte 0
 * and setting the top bit of byte 55, unpacks it into 14 ints, builds a point from them and
 * encodes it into pub; both arrays must be 57 bytes.
 */
private static void deriveEd448(byte[] priv, byte[] pub) throws ProviderException {
    if (priv.length != 57 || pub.length != 57)
        throw new ProviderException("Bad key parameter length");
    Ed448Point r = new Ed448Point();
    int[] t = new int[14];
    Shake256Digest dmac = new Shake256Digest();
    dmac.init(912);
    byte[] h = dmac.digest(priv, 0, 57);
    h[0] = (byte) (h[0] & 0xFC);
    h[55] = (byte) (h[55] | 0x80);
    CurveMath.unpackScalar(t, h);
    CurveMath.loadPoint(r, t);
    CurveMath.encodeEd448Point(pub, r);
}

/**
 * Hashes the 32-byte seed with SHA-512, clamps the first 32 bytes by clearing the three low bits
 * of byte 0 and clearing bit 7 and setting bit 6 of byte 31, passes them to scalarMultBase and
 * encodes the resulting point into pub.
 */
private static void deriveEd25519(byte[] seed, byte[] pub) throws ProviderException {
    if (seed.length != 32 || pub.length != 32)
        throw new ProviderException("Bad key parameter length");
    Ed25519Point2 r = new Ed25519Point2();
    byte[] h = CryptoUtil2.createMac("SHA512").digestRange(seed, 0, seed.length);
    h[0] = (byte) (h[0] & 0xF8);
    h[31] = (byte) (h[31] & 0x3F);
    h[31] = (byte) (h[31] | 0x40);
    CurveMath.scalarMultBase(r, h);
    CurveMath.encodePoint(pub, r);
}

/**
 * Only the output length is checked here; the private key k goes to CurveMath as given, paired
 * with the fixed 32-byte table.
 */
private static void deriveX25519(byte[] k, byte[] u) throws ProviderException {
    if (u.length != 32)
        throw new ProviderException("Bad key parameter length");
    CurveMath.deriveX25519(k, x25519Base, u);
}

/**
 * As for X25519, only the 56-byte output length is checked before the key and the fixed 56-byte
 * table go to CurveMath.
 */
private static void deriveX448(byte[] k, byte[] u) throws ProviderException {
    if (u.length != 56)
        throw new ProviderException("Bad key parameter length");
    CurveMath.deriveX448(k, x448Base, u);
}}
