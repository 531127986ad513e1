/*
 * Static helpers for an OpenPGP implementation. They convert algorithm, curve, packet and
 * subpacket identifiers to and from names, choose compatible subkey algorithms, curves and hash
 * sizes, and wrap CryptoFactory and CryptoUtil2 to build hashes, ciphers, key pairs and
 * signatures. Static state is shared by the whole process and read by the factory methods: the
 * FIPS and alternate-provider switches, plus version, salt, IV and padding buffers that fill with
 * defaults when empty. Because of this, setFipsEnabled must run before createHash, createCipher or
 * generateKeyPair for its checks to apply. Rejected input is reported as ApiException with a
 * numeric code. Other helpers handle file paths and reading, line breaks and trailing whitespace,
 * checksums, dates and header bit fields.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

/**
 * Package-private holder of static fields and static methods only, so every member is reached
 * through the class and no instance is ever needed.
 */
class PgpUtil {
   /**
    * Platform separator, used only when appendTrailingSeparator has to add one; the path checks
    * themselves accept both slash and backslash.
    */
   private static char pathSeparator = File.separatorChar;
   /**
    * Shape of an accepted user ID: a name without parentheses or angle brackets, then optionally
    * whitespace and a parenthesised comment, then optionally whitespace and an address in angle
    * brackets with exactly one at sign. For example "Name (note) <user@host>" fits, while "Name
    * <a@b@c>" does not.
    */
   private static final PatternHelper emailPattern = new PatternHelper("^([^\\(\\)<>]{1,})(\\s+\\([^\\(\\)]+\\))?(\\s+<[^<>@]+@[^<>@]+>)?$");
   /**
    * Read by createCipher: when true, AES ids 7, 8 and 9 are built through the createSymmetric
    * overload that takes the extra argument 4.
    */
   private static boolean altProvider = false;
   /**
    * Filled once by the static initialiser below and replaceable through appendVersion.
    */
   private static TextBuffer versionBuffer = new TextBuffer();
   /**
    * Empty until first read; getSalt then fills it from a default, and appendSalt replaces it
    * wholesale.
    */
   private static TextBuffer saltBuffer = new TextBuffer();
   /**
    * Same lazy-default pattern as the salt, filled by getIv and replaced by appendIv.
    */
   private static TextBuffer ivBuffer = new TextBuffer();
   /**
    * Same lazy-default pattern, filled by getPadding and replaced by appendPadding.
    */
   private static TextBuffer paddingBuffer = new TextBuffer();
   /**
    * When true, createHash, createCipher and generateKeyPair reject ids outside their allowed
    * lists. Like the other static fields it is shared by all callers in the process, with no
    * synchronisation.
    */
   private static boolean fipsEnabled = false;
   /**
    * CRC-24 lookup table.
    */
   public static int[] crcTable = new int[]{0, 8801531, 9098509, 825846, 9692897, 1419802, 1651692, 10452759, 10584377, 2608578, 2839604, 11344079, 3303384, 11807523, 12104405, 4128302, 12930697, 4391538, 5217156, 13227903, 5679208, 13690003, 14450021, 5910942, 6606768, 14844747, 15604413, 6837830, 16197969, 7431594, 8256604, 16494759, 840169, 9084178, 8783076, 18463, 10434312, 1670131, 1434117, 9678590, 11358416, 2825259, 2590173, 10602790, 4109873, 12122826, 11821884, 3289031, 13213536, 5231515, 4409965, 12912278, 5929345, 14431610, 13675660, 5693559, 6823513, 15618722, 14863188, 6588335, 16513208, 8238147, 7417269, 16212302, 1680338, 10481449, 9664223, 1391140, 9061683, 788936, 36926, 8838341, 12067563, 4091408, 3340262, 11844381, 2868234, 11372785, 10555655, 2579964, 14478683, 5939616, 5650518, 13661357, 5180346, 13190977, 12967607, 4428364, 8219746, 16457881, 16234863, 7468436, 15633027, 6866552, 6578062, 14816117, 1405499, 9649856, 10463030, 1698765, 8819930, 55329, 803287, 9047340, 11858690, 3325945, 4072975, 12086004, 2561507, 10574104, 11387118, 2853909, 13647026, 5664841, 5958079, 14460228, 4446803, 12949160, 13176670, 5194661, 7454091, 16249200, 16476294, 8201341, 14834538, 6559633, 6852199, 15647388, 3360676, 11864927, 12161705, 4185682, 10527045, 2551230, 2782280, 11286707, 9619101, 1346150, 1577872, 10379115, 73852, 8875143, 9172337, 899466, 16124205, 7357910, 8182816, 16421083, 6680524, 14918455, 15678145, 6911546, 5736468, 13747439, 14507289, 5968354, 12873461, 4334094, 5159928, 13170435, 4167245, 12180150, 11879232, 3346363, 11301036, 2767959, 2532769, 10545498, 10360692, 1596303, 1360505, 9604738, 913813, 9157998, 8856728, 92259, 16439492, 8164415, 7343561, 16138546, 6897189, 15692510, 14936872, 6662099, 5986813, 14488838, 13733104, 5750795, 13156124, 5174247, 4352529, 12855018, 2810998, 11315341, 10498427, 2522496, 12124823, 4148844, 3397530, 11901793, 9135439, 862644, 110658, 8912057, 1606574, 10407765, 9590435, 1317464, 15706879, 6940164, 6651890, 14889737, 8145950, 16384229, 16161043, 7394792, 5123014, 13133629, 12910283, 4370992, 14535975, 5997020, 5707818, 13718737, 2504095, 10516836, 11329682, 2796649, 11916158, 3383173, 4130419, 12143240, 8893606, 129117, 876971, 9121104, 1331783, 9576124, 10389322, 1625009, 14908182, 6633453, 6925851, 15721184, 7380471, 16175372, 16402682, 8127489, 4389423, 12891860, 13119266, 5137369, 13704398, 5722165, 6015427, 14517560};

    static {
        // Runs at class load, so getVersion returns this text until appendVersion replaces it.
        versionBuffer.setText("IPWorks OpenPGP 2020");
    }

    public static String getVersion() {
        return versionBuffer.getText();
    }

    /**
     * Replaces the whole stored version text with value; nothing is appended to the old text.
     */
    public static void appendVersion(String value) {
        versionBuffer.setText(value);
    }

    /**
     * When the buffer is empty, it is set from PgpConstants.preferredSymmetricAlgorithms with a
     * length of 8, and the current bytes are returned. Once appendSalt has stored a non-empty
     * value, that value is returned instead.
     */
    public static byte[] getSalt() {
        if (saltBuffer.length() <= 0) {
            saltBuffer.setBytes(PgpConstants.preferredSymmetricAlgorithms, 8);
        }
        return saltBuffer.toBytes();
    }

    /**
     * Calls getSalt first so the default is in place before measuring; otherwise an untouched
     * buffer would report 0.
     */
    public static int getSaltLength() {
        getSalt();
        return saltBuffer.length();
    }

    /**
     * Replaces the salt rather than extending it. If the result is empty, the next getSalt refills
     * the buffer with the default.
     */
    public static void appendSalt(byte[] data, int length) {
        saltBuffer.setBytes(data, length);
    }

    /**
     * Lazy default taken from PgpConstants.preferredHashAlgorithms with a length of 7, used only
     * while the buffer is empty.
     */
    public static byte[] getIv() {
        if (ivBuffer.length() <= 0) {
            ivBuffer.setBytes(PgpConstants.preferredHashAlgorithms, 7);
        }
        return ivBuffer.toBytes();
    }

    /**
     * getIv runs first so the reported length includes the default when nothing was set.
     */
    public static int getIvLength() {
        getIv();
        return ivBuffer.length();
    }

    public static void appendIv(byte[] data, int length) {
        ivBuffer.setBytes(data, length);
    }

    /**
     * Lazy default taken from PgpConstants.preferredCompressionAlgorithms with a length of 4, used
     * only while the buffer is empty.
     */
    public static byte[] getPadding() {
        if (paddingBuffer.length() <= 0) {
            paddingBuffer.setBytes(PgpConstants.preferredCompressionAlgorithms, 4);
        }
        return paddingBuffer.toBytes();
    }

    public static int getPaddingLength() {
        getPadding();
        return paddingBuffer.length();
    }

    public static void appendPadding(byte[] data, int length) {
        PgpUtil.paddingBuffer.setBytes(data, length);
    }

    public static boolean isFipsEnabled() {
        return fipsEnabled;
    }

    public static void setFipsEnabled(boolean enabled) {
        PgpUtil.fipsEnabled = enabled;
    }

    public static boolean isAltProvider() {
        return altProvider;
    }

    public static void setAltProvider(boolean enabled) {
        PgpUtil.altProvider = enabled;
    }

    /**
     * Public and mutable; trimBuffer reads it on every call, so changing it changes the kept
     * length for all later calls.
     */
    public static int trimFactor = 4;

    // Keeps only the last trimFactor * 2 characters of the buffer.
    public static void trimBuffer(TextBuffer buffer) {
        // With the default factor 4 the limit is 8. A 12-character buffer loses its first 4
        // characters, and one of 8 or fewer is left as it is.
        int limit = trimFactor * 2;
        if (buffer.length() > limit) {
            buffer.removeLeading(buffer.length() - limit);
        }
    }

    /**
     * Plain int arithmetic: the product wraps past 24855 days, since 24856 * 86400 exceeds
     * Integer.MAX_VALUE.
     */
    public static int daysToSeconds(int days) {
        return days * 86400;
    }

    /**
     * Reads seconds as unsigned 32-bit and rounds any partial day up. 90000 gives 1 full day plus
     * 3600 seconds, so 2; 86400 gives exactly 1; 0 gives 0; -1, read as 4294967295, gives 49711.
     */
    public static int secondsToDays(int seconds) {
        return (int) ((seconds & 0xffffffffL) / 86400L) + (((seconds & 0xffffffffL) % 86400L != 0L) ? 1 : 0);
    }

    /**
     * Shorthand for the byte range from 0 up to length.
     */
    public static void updateHash(AbstractDigest engine, byte[] data, int length) throws ProviderException {
        updateHash(engine, data, 0, length);
    }

    /**
     * end is exclusive, so end - start bytes are passed. A null engine, null data, or an empty or
     * reversed range returns without touching the engine. A new scratch output array of the same
     * size is allocated on each call and not kept.
     */
    public static void updateHash(AbstractDigest engine, byte[] data, int start, int end) throws ProviderException {
        if (engine == null || data == null || end <= start) {
            return;
        }
        engine.encodeBlock(data, start, end - start, new byte[end - start], 0);
    }

    /**
     * Unlike updateHash, null data is not skipped: it becomes CryptoConstants.EMPTY_BYTES with
     * length 0, so decodeBlock is still called. Only a null engine returns early.
     */
    public static void feedHash(AbstractDigest engine, byte[] data, int length) throws ProviderException {
        if (engine == null) {
            return;
        }
        if (data == null) {
            data = CryptoConstants.EMPTY_BYTES;
            length = 0;
        }
        engine.decodeBlock(data, 0, length);
    }

    /**
     * Adds whatever CryptoUtil2.finishMac yields for the engine after the existing contents of
     * buffer.
     */
    public static void appendHashOutput(AbstractDigest engine, TextBuffer buffer) {
        buffer.append(CryptoUtil2.finishMac(engine));
    }

    /**
     * Under FIPS only ids 2, 8, 9, 10 and 11 pass, which getHashName calls SHA1, SHA256, SHA384,
     * SHA512 and SHA224; MD5 (1) or RIPEMD160 (3) throws 126 naming the algorithm. Otherwise the
     * getHashName string goes to CryptoFactory.createMac. An unknown id reaches the factory as the
     * marker text, and a ProviderException is rewrapped as ApiException.
     */
    public static AbstractDigest createHash(int id) {
        if (fipsEnabled && id != 2 && id != 8 && id != 9 && id != 10 && id != 11) {
            TextBuffer buffer = new TextBuffer();
            buffer.setText(getHashName(id));
            buffer.append(" is not a FIPS compliant algorithm.");
            throw new ApiException(126, buffer.getText());
        }

        try {
            return CryptoFactory.createMac(getHashName(id));
        }
        catch (ProviderException ex) {
            throw new ApiException(ex);
        }
    }

    /**
     * Clones by testing the engine against five concrete digest types in turn. Any other type,
     * including null, hits the 126 throw. That throw sits inside the try, so it is caught below
     * and wrapped again, along with any exception from clone itself.
     */
    public static AbstractDigest cloneHash(AbstractDigest engine) {
        try {
            if (engine instanceof DigestEngine) {
                return (AbstractDigest) ((DigestEngine)engine).clone();
            }
            if (engine instanceof Sha1Digest2) {
                return (AbstractDigest) ((Sha1Digest2)engine).clone();
            }
            if (engine instanceof Sha256Digest) {
                return (AbstractDigest) ((Sha256Digest)engine).clone();
            }
            if (engine instanceof LongDigest) {
                return (AbstractDigest) ((LongDigest)engine).clone();
            }
            if (engine instanceof Ripemd160Digest) {
                return (AbstractDigest) ((Ripemd160Digest) engine).clone();
            }
            throw new ApiException(126, "Cannot create hash algorithm.");
        }
        catch (Exception ex) {
            throw new ApiException(ex);
        }
    }

    /**
     * The data handed to the provider is built from hash and sig. For keys that are neither DSA
     * nor curve keys, it is hash followed by sig with no padding, and verifyHash checks it against
     * signature using hashName. ElGamal keys always throw 134.
     */
    public static boolean verifySignature(Object key, byte[] hash, int hashLen, byte[] sig, int sigLen, byte[] signature, int expectedHashSize, String hashName) {
        TextBuffer buffer = new TextBuffer();
        buffer.append(hash, hashLen);
        buffer.append(sig, sigLen);

        if (key instanceof ElGamalKeyData) {
            throw new ApiException(134, "Could not create asymmetric algorithm: \"ElGamal\" signature not supported.");
        }

        // For DSA, the subprime length in bytes sets the size. A subprime longer than
        // expectedHashSize throws 120. A shorter one lowers expectedHashSize to its length and
        // cuts signature to that many leading bytes.
        if (key instanceof DsaKey) {
            DsaKey dsaKey = (DsaKey)key;
            if (dsaKey.subprime.length > expectedHashSize) {
                throw new ApiException(120, "Incorrect hash size for DSA.  Requires a " + (dsaKey.subprime.length * 8) + " bit or larger hash.");
            }
            if (dsaKey.subprime.length < expectedHashSize) {
                expectedHashSize = dsaKey.subprime.length;
                signature = StringUtil.copySlice(signature, 0, expectedHashSize);
            }
            // Rebuilds the data as two fields of expectedHashSize each, left-padded with zero
            // characters. With expectedHashSize 20, a 19-byte hash gets one zero and an 18-byte
            // sig gets two, for 40 in total. A hash longer than the width is appended whole, so
            // the fields then no longer line up.
            buffer.clear();
            while ((hashLen + buffer.length()) < expectedHashSize) {
                buffer.append((char)0);
            }
            buffer.append(hash, hashLen);
            while ((sigLen + buffer.length()) < (expectedHashSize * 2)) {
                buffer.append((char)0);
            }
            buffer.append(sig, sigLen);
        } else if (key instanceof CurveKeyPair) {
            CurveKeyPair curve = (CurveKeyPair)key;
            int maxHash = getEccKeyBits(curve.curveCode) / 8;
            if (maxHash > expectedHashSize) {
                throw new ApiException(120, "Incorrect hash size for ECDSA.  Requires a " + (maxHash * 8) + " bit or larger hash.");
            }
            // Uses the same two-field left-padding as DSA, but the width is the key's own
            // getKeyLength rather than the hash size.
            buffer.clear();
            int keyLength = curve.getKeyLength();
            while ((hashLen + buffer.length()) < keyLength) {
                buffer.append((char)0);
            }
            buffer.append(hash, hashLen);
            while ((sigLen + buffer.length()) < (keyLength * 2)) {
                buffer.append((char)0);
            }
            buffer.append(sig, sigLen);
            // Edwards keys are checked with CryptoFactory.verify and an empty hash name, and the
            // method returns here. Other curve keys fall through to verifyHash with hashName.
            if (curve.isEdwards()) {
                return CryptoFactory.verify(key, buffer.toBytes(), signature, "");
            }
        }

        return CryptoFactory.verifyHash(key, buffer.toBytes(), signature, hashName);
    }

    /**
     * Signs hash and appends the signature bytes to out, keeping its earlier contents. ElGamal
     * throws 134. DSA keys and non-Edwards curve keys first get the hash cut to the length their
     * key takes. All other keys go straight to signHash with hashName.
     */
    public static void computeSignature(Object key, byte[] hash, int hashSize, String hashName, TextBuffer out) throws ProviderException {
        if (key instanceof ElGamalKeyData) {
            throw new ApiException(134, "Could not create asymmetric algorithm: \"ElGamal\" signature not supported.");
        }

        if (key instanceof DsaKey) {
            DsaKey dsaKey = (DsaKey)key;
            if (dsaKey.subprime.length > hashSize) {
                TextBuffer error = new TextBuffer();
                error.setText("Incorrect hash size for DSA.  Requires a ");
                error.append(dsaKey.subprime.length * 8);
                error.append(" bit or larger hash.");
                throw new ApiException(120, error.getText());
            }
            // A hash longer than the subprime keeps only its leading bytes; a 32-byte hash with a
            // 20-byte subprime keeps 20. A hash shorter than the subprime was already rejected
            // above.
            if (dsaKey.subprime.length < hashSize) {
                hash = StringUtil.copySlice(hash, 0, dsaKey.subprime.length);
                hashSize = dsaKey.subprime.length;
            }
        } else if (key instanceof CurveKeyPair) {
            CurveKeyPair curve = (CurveKeyPair)key;
            // getEccKeyBits(curveCode) / 8 is the minimum hash length and, for non-Edwards curves,
            // also the maximum. With curve 0 that is 32 bytes: a 20-byte hash throws 120 and a
            // 64-byte hash is cut to 32.
            int maxHash = getEccKeyBits(curve.curveCode) / 8;
            if (maxHash > hashSize) {
                TextBuffer error = new TextBuffer();
                error.appendFormat("Incorrect hash size for ECDSA.  Requires a %d bit or larger hash.", new Object[] { Integer.valueOf(maxHash * 8) });
                throw new ApiException(120, error.getText());
            }
            if (!curve.isEdwards() && maxHash < hashSize) {
                hash = StringUtil.copySlice(hash, 0, maxHash);
                hashSize = maxHash;
            }
            // Edwards keys sign the uncut hash through CryptoFactory.sign with an empty hash name
            // and return before signHash is reached.
            if (curve.isEdwards()) {
                out.append(CryptoFactory.sign(key, hash, ""));
                return;
            }
        }
        out.append(CryptoFactory.signHash(key, hash, hashName));
    }

    /**
     * hashAlgorithm is kept unless the key algorithm is DSA (17), ECDSA (19) or EdDSA (22) and its
     * digest is shorter than minBits. A name that fails to parse is swallowed and leaves resolved
     * at 1, the same as an empty name, so it is returned unchanged.
     */
    public static byte selectHashAlgorithm(String algorithmName, int minBits, byte hashAlgorithm) {
        byte resolved = 1;
        try {
            resolved = parsePublicKeyAlgorithm(algorithmName);
        } catch (ApiException ex) { }
        if (resolved != 17 && resolved != 19 && resolved != 22) {
            return hashAlgorithm;
        }
        // Sizes are in bits. getHashDigestSize throws 126 for an id it does not list, so an
        // unknown hashAlgorithm fails here for these three key types.
        if (getHashDigestSize(hashAlgorithm) >= minBits) {
            return hashAlgorithm;
        }
        // Candidates are tried in ascending size: SHA1 160, SHA224 224, SHA256 256, SHA384 384,
        // SHA512 512. The smallest that reaches minBits wins, so minBits 256 with hashAlgorithm 2
        // returns 8. Above 512 nothing fits and the original id comes back.
        if (getHashDigestSize(2) >= minBits) {
            return 2;
        }
        if (getHashDigestSize(11) >= minBits) {
            return 11;
        }
        if (getHashDigestSize(8) >= minBits) {
            return 8;
        }
        if (getHashDigestSize(9) >= minBits) {
            return 9;
        }
        if (getHashDigestSize(10) >= minBits) {
            return 10;
        }
        return hashAlgorithm;
    }

    /**
     * Under FIPS only AES128, AES192, AES256 (7, 8, 9) and TripleDES (2) pass; any other id throws
     * 125 with its getSymmetricName text.
     */
    public static CipherAlgorithm createCipher(int algorithm) {
        if (fipsEnabled && algorithm != 7 && algorithm != 8 && algorithm != 9 && algorithm != 2) {
            TextBuffer buffer = new TextBuffer();
            buffer.setText(getSymmetricName(algorithm));
            buffer.append(" is not a FIPS compliant algorithm.");
            throw new ApiException(125, buffer.getText());
        }

        try {
            CipherAlgorithm cipher;
            // The alternate overload applies only to AES ids. It is taken when either the local
            // switch or CryptoConstants.useAltAesProvider is set; every other id uses the plain
            // overload.
            if ((altProvider || CryptoConstants.useAltAesProvider) && (algorithm == 7 || algorithm == 8 || algorithm == 9)) {
                cipher = CryptoFactory.createSymmetric(getSymmetricName(algorithm), 4);
            } else {
                cipher = CryptoFactory.createSymmetric(getSymmetricName(algorithm));
            }
            // Passes the key size in bits from getSymmetricKeySize, for example 256 for id 9,
            // before the cipher is returned. A ProviderException from any step becomes
            // ApiException.
            CryptoFactory.setBlockMode(cipher, getSymmetricKeySize(algorithm));
            return cipher;
        }
        catch (ProviderException ex) {
            throw new ApiException(ex);
        }
    }

    public static void setCipherParameter(CipherAlgorithm cipher, int value) {
        CryptoUtil2.setCipherSetting(cipher, value);
    }

    public static void setCipherOption(CipherAlgorithm cipher, int value) {
        CryptoUtil2.setCipherOption(cipher, value);
    }

    public static void setCipherKey(CipherAlgorithm cipher, byte[] data, int length) throws ProviderException {
        CryptoUtil2.setKeyBytes(cipher, data);
    }

    public static void setCipherIv(CipherAlgorithm cipher, byte[] data, int length) throws ProviderException {
        CryptoUtil2.setIvBytes(cipher, data);
    }

    public static int getCipherBlockSize(CipherAlgorithm cipher) throws ProviderException {
        return CryptoFactory.getBlockSize(cipher);
    }

    /**
     * Picks an engine by public-key id and returns the key-pair object that engine produces, so
     * its type depends on the id. keySize goes to setType for RSA (1, 2, 3), ElGamal (16) and DSA
     * (17). ECDH (18), ECDSA (19) and EdDSA (22) all use the engine created as "ECDSA" and take
     * only curve. Any other id, including -1 for RSA-Legacy, throws 109.
     */
    public static Object generateKeyPair(int algorithm, int keySize, int curve) throws ProviderException {
        Object key = null;
        Object pair;
        if (isRsa(algorithm)) {
            RsaEngine2 rsa = (RsaEngine2) CryptoFactory.createAsymmetric("RSA");
            rsa.setType(keySize);
            pair = rsa.exportKey(true, true);
        } else if (algorithm == 17) {
            AbstractBlockWriter dsa = (AbstractBlockWriter) CryptoFactory.createAsymmetric("DSA");
            dsa.setType(keySize);
            pair = dsa.openBlock(true);
        } else if (algorithm == 16) {
            // This is the only FIPS check in key generation; RSA, DSA and the curve ids proceed
            // whatever the switch says.
            if (fipsEnabled) {
                throw new ApiException(109, "ElGamal is not a FIPS compliant algorithm.");
            }
            PacketCodec elgamal = (PacketCodec) CryptoFactory.createAsymmetric("ElGamal");
            elgamal.setType(keySize);
            pair = elgamal.openStream(true);
        } else if (algorithm == 19 || algorithm == 22 || algorithm == 18) {
            EcKeyEngine ec = (EcKeyEngine) CryptoFactory.createAsymmetric("ECDSA");
            ec.setCurve(curve);
            pair = ec.copyKey(true);
        } else {
            TextBuffer buffer = new TextBuffer();
            buffer.setText("Unsupported public key algorithm: ");
            buffer.append(algorithm);
            buffer.append(".");
            throw new ApiException(109, buffer.getText());
        }

        return pair;
    }

    public static byte[] encodeMpi(BigInteger value) {
        return CryptoFactory.toUnsignedBytes(value);
    }

    public static void appendInt(TextBuffer buffer, int value) {
        buffer.append(CryptoFactory.randomBytes(value));
    }

    /**
     * Requires leading byte 64 and returns the bytes after it; any other first byte throws 109. An
     * empty array throws ArrayIndexOutOfBoundsException on the first read.
     */
    public static byte[] stripEdPrefix(byte[] point) {
        if (point[0] != 64) {
            throw new ApiException(109, "Unsupported EdDSA point format.");
        }
        return StringUtil.copySlice(point, 1, point.length - 1);
    }

    /**
     * Inverse of stripEdPrefix: a 32-byte point becomes 33 bytes with 64 in front, and stripping
     * that gives the original bytes back.
     */
    public static byte[] addEdPrefix(byte[] point) {
        byte[] prefixed = new byte[point.length + 1];
        prefixed[0] = 64;
        System.arraycopy(point, 0, prefixed, 1, point.length);
        return prefixed;
    }

    /**
     * Milliseconds since the epoch for the instant that DateTimeUtil.newInstance returns, read
     * through its Date.
     */
    public static long currentTimeMillis() {
        return fromTimestamp(DateTimeUtil.newInstance());
    }

    /**
     * Sums the bytes as unsigned values modulo 65536 and appends the total as two bytes, high byte
     * first. 0xFF, 0xFF, 0x03 sum to 513, or 0x0201, appended as 0x02 then 0x01. Null data or a
     * non-positive length appends 0x00 0x00.
     */
    public static void appendChecksum(byte[] data, int length, TextBuffer buffer) {
        int sum = 0;
        for (int index = 0; (data != null) && (index < length); index++) {
            int value = data[index] & 0xFF;
            sum = (sum + value) % 65536;
        }
        buffer.append((byte) ((sum & 0xFF00) >> 8));
        buffer.append((byte) (sum & 0x00FF));
    }

    public static boolean isValidUserId(String value) {
        return emailPattern.matches(value);
    }

    /**
     * toTimestamp and fromTimestamp convert between epoch milliseconds and DateTimeUtil through
     * java.util.Date.
     */
    private static DateTimeUtil toTimestamp(long value) {
        return new DateTimeUtil(new Date(value));
    }

    private static long fromTimestamp(DateTimeUtil value) {
        return value.getDate().getTime();
    }

    public static int lengthOf(byte[] data) {
        return data == null ? 0 : data.length;
    }

    /**
     * True when the high bit is clear, so 0 to 127; every negative Java byte gives false.
     */
    public static boolean isAsciiByte(byte b) {
        return (b & 0x80) == 0;
    }

    /**
     * Reads the packet tag from a header byte. With bit 6 set, the low six bits are the tag, so
     * 0xC2 gives 2. Otherwise bits 5 to 2 hold it, so 0x99 gives 0x18 >> 2 = 6. Bit 7 is not
     * checked.
     */
    public static int getPacketTag(byte b) {
        if (isBitSet(b, 6)) {
            return b & 0x3F;
        }
        return (b & 0x3C) >> 2;
    }

    /**
     * True for a null or empty path, or for a path naming an existing directory.
     */
    public static boolean isEmptyOrDirectory(String path, String fileName, String extra) {
        if (isEmpty(path)) {
            return true;
        }
        return isDirectory2(path);
    }

    /**
     * An empty path yields fileName. An existing directory yields fileName when fileName is
     * absolute, and otherwise the directory, a separator and fileName; "/keys" with "a.gpg" gives
     * "/keys/a.gpg". Any other path, whether a regular file or one that does not exist, yields
     * path itself. Every branch overwrites buffer.
     */
    public static void appendResolvedPath(String path, String fileName, TextBuffer buffer) {
        if (isEmpty(path)) {
            buffer.setText(fileName);
        } else if (isDirectory2(path)) {
            if (isAbsolutePath(fileName)) {
                buffer.setText(fileName);
            } else {
                joinPath(path, fileName, buffer);
            }
        } else {
            buffer.setText(path);
        }
    }

    /**
     * A leading slash or backslash counts as absolute, and so does a colon at index 1 as in
     * "C:\keys". The empty string and relative names do not, and a colon elsewhere, as in "ab:c",
     * does not count.
     */
    public static boolean isAbsolutePath(String path) {
        TextBuffer buffer = new TextBuffer();
        buffer.setText(path);
        if (buffer.length() == 0) {
            return false;
        }
        if (buffer.startsWith("\\") || buffer.startsWith("/")) {
            return true;
        }
        if (buffer.indexOf(':') == 1) {
            return true;
        }
        return false;
    }

    /**
     * java.io.File returns false here for a path that does not exist.
     */
    public static boolean isDirectory2(String path) {
        return new File(path).isDirectory();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The caller is told neither about a missing file nor about a delete that failed.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            // intentionally ignore delete failure
        }
    }

    /**
     * Overwrites buffer with path and adds the platform separator unless it already ends with a
     * slash or backslash. An empty path leaves buffer empty with no separator. "keys" becomes
     * "keys/" on a slash platform, while "keys\" stays unchanged on any platform.
     */
    public static void appendTrailingSeparator(String path, TextBuffer buffer) {
        buffer.setText(path);
        if (buffer.length() == 0) {
            return;
        }
        if (!buffer.endsWith("\\") && !buffer.endsWith("/")) {
            buffer.append(pathSeparator);
        }
    }

    /**
     * With an empty directory, appendTrailingSeparator leaves buffer empty, so the result is just
     * fileName.
     */
    public static void joinPath(String directory, String fileName, TextBuffer buffer) {
        buffer.clear();
        appendTrailingSeparator(directory, buffer);
        buffer.append(fileName);
    }

    /**
     * Appends the file's bytes to buffer in 4096-byte chunks without clearing it, so earlier
     * contents stay in front. Any IOException, including a missing file, becomes error 115
     * carrying the cause's message. The finally block closes the stream and ignores a failure to
     * close.
     */
    public static void readFileInto(String path, TextBuffer buffer) throws ApiException {
        byte[] chunk = new byte[4096];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            int read;
            // read returns -1 at end of file. For a non-empty array, FileInputStream blocks rather
            // than returning 0, so the loop runs until end of file.
            while ((read = stream.read(chunk)) > 0) {
                buffer.append(chunk, read);
            }
        } catch (IOException ex) {
            throw new ApiException(115, "Read key file error: " + ApiException.getMessageText(ex));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeEx) {
                    // ignore close failure
                }
            }
        }
    }

    /**
     * Null-safe: null and "" both give 0.
     */
    public static int lengthOrZero(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        return s.length();
    }

    /**
     * Removes only CR and LF, one character at a time from each end: "\r\nabc\n\n" becomes "abc".
     * Spaces and line breaks inside the text are kept, and a buffer holding only line breaks ends
     * empty.
     */
    public static void trimLineEndings(TextBuffer buffer) {
        while (buffer.startsWith("\r") || buffer.startsWith("\n")) {
            buffer.removeLeading(1);
        }
        while (buffer.endsWith("\r") || buffer.endsWith("\n")) {
            buffer.retainRange(0, buffer.length() - 1);
        }
    }

    /**
     * Appends data to buffer with a CR inserted before each LF that the input does not already
     * precede with a CR, so "a\nb\r\nc" becomes "a\r\nb\r\nc". An LF at index 0 always gets a CR,
     * and lone CRs stay as they are. Bytes are cast straight to char, so bytes above 127 become
     * chars from 0xFF80 upward.
     */
    public static void normalizeNewlines(byte[] data, int length, TextBuffer buffer) {
        for (int index = 0; index < length; index++) {
            char ch = (char) data[index];
            if (ch == 10) {
                if (index == 0) {
                    buffer.append((char) 13);
                } else if ((char) data[index - 1] != 13) {
                    buffer.append((char) 13);
                }
            }
            buffer.append(ch);
        }
    }

    /**
     * Reads buffer and writes the result into other, which is the output argument of the full
     * overload. The last unterminated line is kept, and there is no carry-over buffer.
     */
    public static void reflowText(TextBuffer buffer, TextBuffer other) {
        reflowText(buffer.toBytes(), buffer.length(), true, other, null);
    }

    /**
     * Copies data into buffer line by line, dropping spaces and tabs at the end of each line while
     * keeping every CR and LF. If other holds bytes, they are placed in front of data first. This
     * lets a caller carry an unfinished line from one call into the next.
     */
    public static void reflowText(byte[] data, int length, boolean keepTrailingWhitespace, TextBuffer buffer, TextBuffer other) {
        int start = 0;
        int lastNonWhite = 0;
        byte[] segment = null;
        if (other != null && other.length() > 0) {
            byte[] prefix = new byte[length];
            System.arraycopy(data, 0, prefix, 0, length);
            length += other.length();
            data = new byte[length];
            System.arraycopy(other.toBytes(), 0, data, 0, other.length());
            System.arraycopy(prefix, 0, data, other.length(), prefix.length);
        }
        // A CR or LF writes the current line up to lastNonWhite, then the break itself. CR and LF
        // each end a line on their own, so the LF of a CRLF pair forms an empty line that writes
        // only the LF. lastNonWhite is not reset per line, so a line of only spaces and tabs has
        // lastNonWhite <= start and writes nothing. With "ab  \r\ncd \t" the loop writes "ab\r\n".
        for (int k = 0; k < length; k++) {
            char ch = (char) data[k];
            if (ch == 13 || ch == 10) {
                if (lastNonWhite > start) {
                    segment = new byte[lastNonWhite - start];
                    System.arraycopy(data, start, segment, 0, segment.length);
                    buffer.append(segment);
                }
                buffer.append(ch);
                start = k + 1;
            } else if (ch != 32 && ch != 9) {
                lastNonWhite = k + 1;
            }
        }
        // This handles the tail after the last line break. With keepTrailingWhitespace it is
        // written without its trailing spaces and tabs, so "cd \t" gives "cd". Otherwise it is
        // stored in other for the next call, or dropped when other is null. With no tail, other is
        // cleared so old carry-over is not prepended again.
        if (start < length) {
            segment = new byte[length - start];
            System.arraycopy(data, start, segment, 0, segment.length);
            if (keepTrailingWhitespace) {
                int k;
                for (k = segment.length - 1; k >= 0 && (segment[k] == 32 || segment[k] == 9); k--) {
                }
                buffer.append(segment, k + 1);
            } else if (other != null) {
                other.setBytes(segment);
            }
        } else if (other != null) {
            other.clear();
        }
    }

    /**
     * Null-safe; a string of only spaces counts as non-empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() <= 0;
    }

    /**
     * formatError(103, "x") gives "Checksum failed. x"; a code without text gives a leading space,
     * " x".
     */
    public static String formatError(int code, String message) {
        return getErrorMessage(code) + " " + message;
    }

    /**
     * Unlisted codes map to the empty string, including several that this class throws: 109, 115,
     * 125, 126, 134 and 144.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 101 :
                return "Cannot decode ASCII Armor data.";
            case 102 :
                return "Unknown ASCII Armor data type.";
            case 103 :
                return "Checksum failed.";
            case 104 :
                return "Unknown ASCII Armor header.";
            case 105 :
                return "Cannot decode PGP Packet.";
            case 106 :
                return "Cannot encode PGP Packet.";
            case 107 :
                return "Unknown PGP Packet tag.";
            case 111 :
                return "Internal error.";
            case 112 :
                return "Feature not supported.";
            case 113 :
                return "Secret data was not encrypted.";
            case 114 :
                return "Cannot find the key.";
            case 120 :
                return "Cannot create signature.";
            case 121 :
                return "Invalid UserId.";
            case 122 :
                return "Invalid passphrase.";
            case 123 :
                return "Data encryption failed.";
            case 128 :
                return "Invalid key usage.";
            case 129 :
                return "Component is busy.";
            case 130 :
                return "Cannot decrypt data.";
            case 131 :
                return "Data is not compressed.";
            case 141 :
                return "No input data.";
            default :
                return "";
        }
    }

    /**
     * Writes value into a field of exactly length bytes through StringUtil.writeLongBigEndian,
     * then appends that field to buffer.
     */
    public static void appendBigEndian(TextBuffer buffer, long value, int length) {
        byte[] bytes = new byte[length];
        StringUtil.writeLongBigEndian(value, bytes, 0, length);
        buffer.append(bytes);
    }

    public static int digestBytes(byte[] data, int offset, int length) {
        return StringUtil.readIntBounded(data, offset, length);
    }

    public static void appendSlice(TextBuffer buffer, byte[] data, int offset, int length) {
        buffer.append(StringUtil.bytesToUtf8String(data, offset, length));
    }

    public static void appendStringBytes(TextBuffer buffer, String text) {
        buffer.append(StringUtil.stringToUtf8Bytes(text));
    }

    /**
     * Keeps only the last name component per java.io.File, so "/keys/a.gpg" gives "a.gpg"; buffer
     * is overwritten.
     */
    public static void appendFileName(String path, TextBuffer buffer) {
        buffer.setText(new File(path).getName());
    }

    /**
     * b is sign-extended to int before masking, so for bits 8 to 31 the result equals bit 7:
     * isBitSet((byte) 0x80, 8) is true.
     */
    public static boolean isBitSet(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }

    public static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        PlatformUtils.copyBytes(source, sourceOffset, target, targetOffset, length);
    }

    public static int min(int first, int second) {
        return first < second ? first : second;
    }

    /**
     * Key sizes in bits per symmetric id. Plaintext (0) and unlisted ids such as 5 or 6 give 0.
     * createCipher passes this value on, so an unlisted id reaches the provider with 0.
     */
    public static int getSymmetricKeySize(int algorithm) {
        switch (algorithm) {
            case 0 :
                return 0;
            case 1 :
                return 128;
            case 2 :
                return 192;
            case 3 :
                return 128;
            case 4 :
                return 128;
            case 7 :
                return 128;
            case 8 :
                return 192;
            case 9 :
                return 256;
            case 10 :
                return 256;
            default :
                return 0;
        }
    }

    /**
     * Linear scan of the first length bytes. Null data or a non-positive length gives false
     * without scanning.
     */
    public static boolean containsByte(byte[] data, int length, byte b) {
        if (data == null || length <= 0) {
            return false;
        }
        for (int index = 0; index < length; index++) {
            if (data[index] == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ASCII letters and digits count; accented and other Unicode letters give false, unlike
     * Character.isLetterOrDigit.
     */
    public static boolean isAlphanumeric(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return true;
        }
        if (ch >= 'A' && ch <= 'Z') {
            return true;
        }
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        return false;
    }

    /**
     * Compares oid byte by byte with the PgpConstants entries. The ids match those of parseCurve
     * and getEccCurveOid. An unknown oid gives -1 instead of throwing, unlike getEccCurveOid.
     */
    public static int getEccCurveId(byte[] oid) {
        if (StringUtil.bytesEqual(PgpConstants.oidSecp256r1, oid)) {
            return 0;
        }
        if (StringUtil.bytesEqual(PgpConstants.oidSecp384r1, oid)) {
            return 1;
        }
        if (StringUtil.bytesEqual(PgpConstants.oidSecp521r1, oid)) {
            return 2;
        }
        if (StringUtil.bytesEqual(PgpConstants.oidEd25519, oid)) {
            return 3;
        }
        if (StringUtil.bytesEqual(PgpConstants.oidCurve25519, oid)) {
            return 5;
        }
        if (StringUtil.bytesEqual(PgpConstants.oidSecp256k1, oid)) {
            return 10;
        }
        return -1;
    }

    /**
     * Inverse of getEccCurveId for the same six ids. Any other id throws 144, including 4 and 6,
     * which isCurveValidFor does accept.
     */
    public static byte[] getEccCurveOid(int curve) {
        if (curve == 0) {
            return PgpConstants.oidSecp256r1;
        }
        if (curve == 1) {
            return PgpConstants.oidSecp384r1;
        }
        if (curve == 2) {
            return PgpConstants.oidSecp521r1;
        }
        if (curve == 3) {
            return PgpConstants.oidEd25519;
        }
        if (curve == 5) {
            return PgpConstants.oidCurve25519;
        }
        if (curve == 10) {
            return PgpConstants.oidSecp256k1;
        }
        throw new ApiException(144, "Unknown ecc algorithm: " + curve + ".");
    }

    /**
     * Only the curve ids 0, 1, 2, 3 and 10 are listed, and Curve25519 (5) throws 144. Callers
     * divide by 8 to get the minimum hash length in bytes: 32, 48, 64, 32 and 32 in that order.
     */
    public static int getEccKeyBits(int curve) {
        if (curve == 0) {
            return 256;
        }
        if (curve == 1) {
            return 384;
        }
        if (curve == 2) {
            return 512;
        }
        if (curve == 3) {
            return 256;
        }
        if (curve == 10) {
            return 256;
        }
        throw new ApiException(144, "Unknown algorithm: " + curve + ".");
    }

    /**
     * Display text for signature type codes; unlisted codes return a fixed marker string rather
     * than throwing.
     */
    public static String getSignatureTypeName(int type) {
        switch (type) {
            case 0 :
                return "Signature of a binary document";
            case 1 :
                return "Signature of a canonical text document";
            case 2 :
                return "Standalone signature";
            case 16 :
                return "Generic certification of a User ID and Public-Key packet";
            case 17 :
                return "Persona certification of a User ID and Public-Key packet";
            case 18 :
                return "Casual certification of a User ID and Public-Key packet";
            case 19 :
                return "Positive certification of a User ID and Public-Key packet";
            case 24 :
                return "Subkey Binding Signature";
            case 25 :
                return "Primary Key Binding Signature";
            case 31 :
                return "Signature directly on a key";
            case 32 :
                return "Key revocation signature";
            case 40 :
                return "Subkey revocation signature";
            case 48 :
                return "Certification revocation signature";
            case 64 :
                return "Timestamp signature";
            case 80 :
                return "Third-Party Confirmation signature";
            default :
                return "Unsupported Signature Type!!!";
        }
    }

    /**
     * Display text for packet tags such as those getPacketTag yields; tags 15 and 16 and anything
     * above 19 get the marker string.
     */
    public static String getPacketTypeName(int tag) {
        switch (tag) {
            case 1 :
                return "Public-Key Encrypted Session Key Packet";
            case 2 :
                return "Signature Packet";
            case 3 :
                return "Symmetric-Key Encrypted Session Key Packet";
            case 4 :
                return "One-Pass Signature Packet";
            case 5 :
                return "Secret-Key Packet";
            case 6 :
                return "Public-Key Packet";
            case 7 :
                return "Secret-Subkey Packet";
            case 8 :
                return "Compressed Data Packet";
            case 9 :
                return "Symmetrically Encrypted Data Packet";
            case 10 :
                return "Marker Packet (Obsolete Literal Packet)";
            case 11 :
                return "Literal Data Packet";
            case 12 :
                return "Trust Packet";
            case 13 :
                return "User ID Packet";
            case 14 :
                return "Public-Subkey Packet";
            case 17 :
                return "User Attribute Packet";
            case 18 :
                return "Symmetrically Encrypted Integrity Protected Data Packet";
            case 19 :
                return "Modification Detection Code Packet";
            default :
                return "UNKNOWN Packet!!!";
        }
    }

    /**
     * Display text for subpacket types; formatAlgorithmList relies on the same numbering for types
     * 11, 21 and 22.
     */
    public static String getSubpacketName(int type) {
        switch (type) {
            case 2 :
                return "Signature Creation Time";
            case 3 :
                return "Signature Expiration Time";
            case 4 :
                return "Exportable Certification";
            case 5 :
                return "Trust Signature";
            case 6 :
                return "Regular Expression";
            case 7 :
                return "Revocable";
            case 9 :
                return "Key Expiration Time";
            case 10 :
                return "Placeholder for backward compatibility";
            case 11 :
                return "Preferred Symmetric Algorithms";
            case 12 :
                return "Revocation Key";
            case 16 :
                return "Issuer";
            case 20 :
                return "Notation Data";
            case 21 :
                return "Preferred Hash Algorithms";
            case 22 :
                return "Preferred Compression Algorithms";
            case 23 :
                return "Key Server Preferences";
            case 24 :
                return "Preferred Key Server";
            case 25 :
                return "Primary User ID";
            case 26 :
                return "Policy URI";
            case 27 :
                return "Key Flags";
            case 28 :
                return "Signer's User ID";
            case 29 :
                return "Reason for Revocation";
            case 30 :
                return "Features";
            case 31 :
                return "Signature Target";
            case 32 :
                return "Embedded Signature";
            case 33 :
                return "Issuer Fingerprint";
            default :
                return "UNKNOWN Subpacket!!!";
        }
    }

    /**
     * Case-insensitive through toUpperCase. An empty or null name gives the first entry of
     * PgpConstants.preferredHashAlgorithms, and an unknown one throws 126. Names are written
     * without hyphens: "sha256" gives 8, but "SHA-256" throws.
     */
    public static byte parseHashAlgorithm(String name) {
        if (isEmpty(name)) {
            return PgpConstants.preferredHashAlgorithms[0];
        }
        TextBuffer buffer = new TextBuffer();
        buffer.setText(name);
        buffer.toUpperCase();
        if (buffer.contentEquals("MD5")) {
            return (byte) 1;
        }
        if (buffer.contentEquals("SHA1")) {
            return (byte) 2;
        }
        if (buffer.contentEquals("RIPEMD160")) {
            return (byte) 3;
        }
        if (buffer.contentEquals("SHA256")) {
            return (byte) 8;
        }
        if (buffer.contentEquals("SHA384")) {
            return (byte) 9;
        }
        if (buffer.contentEquals("SHA512")) {
            return (byte) 10;
        }
        if (buffer.contentEquals("SHA224")) {
            return (byte) 11;
        }
        throw new ApiException(126, "Unknown hash: " + name + ".");
    }

    /**
     * Only ids 1, 2 and 3; RSA-Legacy (-1) is not counted.
     */
    public static boolean isRsa(int algorithm) {
        return algorithm == 1 || algorithm == 2 || algorithm == 3;
    }

    /**
     * Case-insensitive; empty or null gives RSA (1), and unknown names throw 109. "RSA-LEGACY"
     * returns (byte) -1, which isRsa does not count, so generateKeyPair rejects it.
     */
    public static byte parsePublicKeyAlgorithm(String name) {
        if (isEmpty(name)) {
            return (byte) 1;
        }
        TextBuffer buffer = new TextBuffer();
        buffer.setText(name);
        buffer.toUpperCase();
        if (buffer.contentEquals("RSA")) {
            return (byte) 1;
        }
        if (buffer.contentEquals("RSA-LEGACY")) {
            return (byte) -1;
        }
        if (buffer.contentEquals("RSA ENCRYPT-ONLY")) {
            return (byte) 2;
        }
        if (buffer.contentEquals("RSA SIGN-ONLY")) {
            return (byte) 3;
        }
        if (buffer.contentEquals("ELGAMAL")) {
            return (byte) 16;
        }
        if (buffer.contentEquals("DSA")) {
            return (byte) 17;
        }
        if (buffer.contentEquals("ECDH")) {
            return (byte) 18;
        }
        if (buffer.contentEquals("ECDSA")) {
            return (byte) 19;
        }
        if (buffer.contentEquals("EDDSA")) {
            return (byte) 22;
        }
        throw new ApiException(109, "Unknown public-key algorithm: " + name + ".");
    }

    /**
     * Usage bits: 2 is signing, 32 is authentication, 4 or 8 is encryption. A given name is parsed
     * and checked against the usage through isUsageCompatible with flags 0, so "DSA" with usage 4
     * throws 144.
     */
    public static byte selectSubkeyAlgorithm(byte primaryAlgorithm, String algorithmName, int usage) {
        int sign = (usage & 2) != 0 ? 1 : 0;
        int auth = (usage & 32) != 0 ? 1 : 0;
        boolean encryptUsage = (usage & 12) != 0 || (usage & 4) != 0 || (usage & 8) != 0;
        // Without a name: signing or authentication together with encryption gives RSA, and an RSA
        // primary gives RSA. A DSA primary gives DSA when signing or authenticating, otherwise
        // ElGamal (16). An ECDSA or EdDSA primary gives ECDH (18) for encryption, otherwise the
        // primary id; primary 19 with usage 12 returns 18.
        if (isEmpty(algorithmName)) {
            if (sign != 0 || auth != 0) {
                if (encryptUsage) {
                    return (byte) 1;
                }
            }
            if (isRsa(primaryAlgorithm)) {
                return (byte) 1;
            }
            if (primaryAlgorithm == 17) {
                if (auth != 0 || sign != 0) {
                    return (byte) 17;
                } else {
                    return (byte) 16;
                }
            }
            if (primaryAlgorithm == 19 || primaryAlgorithm == 22) {
                if (encryptUsage) {
                    return (byte) 18;
                }
                return primaryAlgorithm;
            }
        }
        // An empty name reaches here only when the primary matched none of the cases above. It
        // then parses to RSA (1), which passes the compatibility check, so RSA is returned.
        byte algorithm = parsePublicKeyAlgorithm(algorithmName);
        if (!isUsageCompatible(algorithm, 0, encryptUsage, sign != 0 || auth != 0)) {
            TextBuffer buffer = new TextBuffer();
            buffer.setFormat("Provided subkey options are incompatible: Usage - 0x%02X, Algorithm - %s", new Object[] { Integer.valueOf(usage), algorithmName });
            throw new ApiException(144, buffer.getText());
        }

        return algorithm;
    }

    /**
     * With flags above 0, encryption needs bit 4 or 8 and signing needs bit 2. Otherwise fixed
     * exclusions apply: encryption is refused for DSA, RSA Sign-Only, ECDSA and EdDSA, and signing
     * for ElGamal, RSA Encrypt-Only and ECDH. When neither encrypt nor sign is asked for, the
     * answer is true.
     */
    public static boolean isUsageCompatible(int algorithm, int flags, boolean encrypt, boolean sign) {
        if (flags > 0) {
            if (encrypt && (flags & 4) == 0 && (flags & 8) == 0) {
                return false;
            }
            if (sign && (flags & 2) == 0) {
                return false;
            }
        } else {
            if (encrypt &&
                (algorithm == 17 ||
                 algorithm == 3 ||
                 algorithm == 19 ||
                 algorithm == 22)) {
                return false;
            }
            if (sign &&
                (algorithm == 16 ||
                 algorithm == 2 ||
                 algorithm == 18)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Allowed pairs: ECDSA with curves 0, 1, 2 or 10; EdDSA with 3 or 4; ECDH with 5, 6, 0, 1, 2
     * or 10. Every other algorithm, RSA included, gives false for every curve.
     */
    public static boolean isCurveValidFor(int algorithm, int curve) {
        if (algorithm == 19 && (curve == 0 || curve == 1 || curve == 2 || curve == 10)) {
            return true;
        }
        if (algorithm == 22 && (curve == 3 || curve == 4)) {
            return true;
        }
        if (algorithm == 18 && (curve == 5 || curve == 6 || curve == 0 || curve == 1 || curve == 2 || curve == 10)) {
            return true;
        }
        return false;
    }

    /**
     * The subkey curve is taken first from subkeyCurve, then from the subkey algorithm name, then
     * from the primary algorithm. Any path that leaves -1 throws 144 naming algorithmName and
     * subkeyCurve.
     */
    public static int resolveCurveId(byte primaryAlgorithm, String keyCurve, String algorithmName, String subkeyCurve) {
        int curve = -1;
        // An unknown curve name parses to -1. A known curve that does not suit the named algorithm
        // also becomes -1, so subkeyCurve "curve25519" with "ECDSA" throws.
        if (!isEmpty(subkeyCurve)) {
            curve = parseCurve(subkeyCurve);
            if (!isEmpty(algorithmName)) {
                byte algorithm = parsePublicKeyAlgorithm(algorithmName);
                if (!isCurveValidFor(algorithm, curve)) {
                    curve = -1;
                }
            }
        } else if (!isEmpty(algorithmName)) {
            // A named ECDSA or EdDSA subkey takes curve 0 or 3 without reading keyCurve. ECDH
            // reuses keyCurve when present, otherwise 0. Other names, such as "RSA", leave curve
            // at -1 and throw below.
            byte algorithm2 = parsePublicKeyAlgorithm(algorithmName);
            if (algorithm2 == 19) {
                return 0;
            }
            if (algorithm2 == 22) {
                return 3;
            }
            if (algorithm2 == 18) {
                if (isEmpty(keyCurve)) {
                    return 0;
                }
                curve = parseCurve(keyCurve);
            }
        } else if (primaryAlgorithm == 19) {
            if (isEmpty(keyCurve)) {
                return 0;
            }
            curve = parseCurve(keyCurve);
        } else {
            if (primaryAlgorithm != 22) {
                return 0;
            }
            if (isEmpty(keyCurve)) {
                return 5;
            }
            curve = parseCurve(keyCurve);
        }
        if (curve == -1) {
            TextBuffer buffer = new TextBuffer();
            buffer.setFormat("Provided subkey options are incompatible: Algorithm - %s, Curve - %s", algorithmName, subkeyCurve);
            throw new ApiException(144, buffer.getText());
        }

        return curve;
    }

    /**
     * ECDSA defaults to 0 and accepts 0, 1, 2 or 10; EdDSA defaults to 3 and accepts only 3. For
     * any other algorithm curveId stays -1, so the call throws 144 naming the curve and
     * getPublicKeyName(algorithm). validateCurve((byte) 22, "curve25519") throws because that name
     * parses to 5.
     */
    public static int validateCurve(byte algorithm, String curve) {
        int curveId = -1;
        if (algorithm == 19) {
            if (isEmpty(curve)) {
                return 0;
            }
            curveId = parseCurve(curve);
        } else if (algorithm == 22) {
            if (isEmpty(curve)) {
                return 3;
            }
            curveId = parseCurve(curve);
        }
        boolean valid = false;
        if (algorithm == 19) {
            if (curveId == 0 || curveId == 1 || curveId == 2 || curveId == 10) {
                valid = true;
            }
        } else if (curveId == 3) {
            valid = true;
        }
        if (!valid) {
            TextBuffer buffer = new TextBuffer();
            buffer.setText("The curve '");
            buffer.append(curve);
            buffer.append("' is unsupported for PublicKeyAlgorithm '");
            buffer.append(getPublicKeyName(algorithm));
            buffer.append("'.");
            throw new ApiException(144, buffer.getText());
        }

        return curveId;
    }

    /**
     * Case-insensitive through toLowerCase, so "Ed25519" and "ED25519" both give 3. Unknown names
     * give -1 instead of throwing, leaving the error to the caller.
     */
    public static int parseCurve(String name) {
        TextBuffer buffer = new TextBuffer();
        buffer.setText(name);
        buffer.toLowerCase();
        if (buffer.contentEquals("secp256r1")) {
            return 0;
        }
        if (buffer.contentEquals("secp384r1")) {
            return 1;
        }
        if (buffer.contentEquals("secp521r1")) {
            return 2;
        }
        if (buffer.contentEquals("ed25519")) {
            return 3;
        }
        if (buffer.contentEquals("curve25519")) {
            return 5;
        }
        if (buffer.contentEquals("secp256k1")) {
            return 10;
        }
        return -1;
    }

    /**
     * Inverse of parseCurve for its six ids; any other id, including 4 and 6, gives the empty
     * string.
     */
    public static String getCurveName(int curve) {
        if (curve == 0) {
            return "secp256r1";
        }
        if (curve == 1) {
            return "secp384r1";
        }
        if (curve == 2) {
            return "secp521r1";
        }
        if (curve == 3) {
            return "Ed25519";
        }
        if (curve == 5) {
            return "Curve25519";
        }
        if (curve == 10) {
            return "secp256k1";
        }
        return "";
    }

    /**
     * Case-insensitive. "TRIPLEDES" or "3DES" gives 2, and "CAST5" or "CAST" gives 3; the nested
     * negated tests only route these aliases to the returns at the bottom. Empty or null gives the
     * first entry of PgpConstants.preferredSymmetricAlgorithms, and unknown names throw 109.
     */
    public static byte parseSymmetricAlgorithm(String name) {
        if (isEmpty(name)) {
            return PgpConstants.preferredSymmetricAlgorithms[0];
        }
        TextBuffer buffer = new TextBuffer();
        buffer.setText(name);
        buffer.toUpperCase();
        if (buffer.contentEquals("PLAINTEXT")) {
            return (byte) 0;
        }
        if (buffer.contentEquals("IDEA")) {
            return (byte) 1;
        }
        if (!buffer.contentEquals("TRIPLEDES") && !buffer.contentEquals("3DES")) {
            if (!buffer.contentEquals("CAST5") && !buffer.contentEquals("CAST")) {
                if (buffer.contentEquals("BLOWFISH")) {
                    return (byte) 4;
                }
                if (buffer.contentEquals("AES128")) {
                    return (byte) 7;
                }
                if (buffer.contentEquals("AES192")) {
                    return (byte) 8;
                }
                if (buffer.contentEquals("AES256")) {
                    return (byte) 9;
                }
                if (buffer.contentEquals("TWOFISH")) {
                    return (byte) 10;
                }
                throw new ApiException(109, "Unknown symmetric algorithm: " + name + ".");
            }
            return (byte) 3;
        }
        return (byte) 2;
    }

    /**
     * seconds is read as unsigned and added to value as milliseconds, so 86400 appends a date one
     * day after value; 0 appends nothing.
     */
    public static void appendExpirationTime(int seconds, long value, TextBuffer buffer) {
        if (seconds != 0) {
            appendFormattedDate(value + ((seconds & 0xFFFFFFFFL) * 1000L), "dd-MMM-yyyy HH:mm:ss", buffer);
        }
    }

    /**
     * value is epoch milliseconds; the text from DateTimeUtil.formatDate is appended, not
     * substituted.
     */
    public static void appendFormattedDate(long value, String format, TextBuffer buffer) {
        buffer.append(DateTimeUtil.formatDate(toTimestamp(value).getDate(), format));
    }

    /**
     * Runs the whole data array through StringUtil.encodeBytesFlag with mode 8, then
     * bytesToStringTrimNul, then back to UTF-8 bytes before appending.
     */
    public static void appendEncodedTime(byte[] data, int length, TextBuffer buffer) {
        buffer.append(StringUtil.stringToUtf8Bytes(StringUtil.bytesToStringTrimNul(StringUtil.encodeBytesFlag(8, data, true))));
    }

    public static void appendEncodedLong(String text, TextBuffer buffer) {
        buffer.append(StringUtil.transformBytes(8, StringUtil.stringToPlatformBytes(text)));
    }

    /**
     * Display names for literal data format codes; other codes get the marker string.
     */
    public static String getLiteralFormatName(int format) {
        switch (format) {
            case 98 :
                return "Binary";
            case 108 :
                return "Local";
            case 116 :
                return "Text";
            case 117 :
                return "UTF8";
            default :
                return "Unsupported Literal Format!!!";
        }
    }

    /**
     * Lists each set key-flag bit as a phrase, appended after what buffer already holds. Bits 4
     * and 8 share one phrase, and bit 64 has none. The final ", " is trimmed only when something
     * was added: flags 3 gives "Certifying other Certificates, Signing Emails and Files", and
     * flags 0 adds nothing.
     */
    public static void appendKeyFlags(int flags, TextBuffer buffer) {
        int before = buffer.length();
        if ((flags & 1) != 0) {
            buffer.append("Certifying other Certificates, ");
        }
        if ((flags & 2) != 0) {
            buffer.append("Signing Emails and Files, ");
        }
        if ((flags & 4) != 0 || (flags & 8) != 0) {
            buffer.append("Encrypting Emails and Files, ");
        }
        if ((flags & 16) != 0) {
            buffer.append("Split Key, ");
        }
        if ((flags & 32) != 0) {
            buffer.append("Authenticate against Servers, ");
        }
        if ((flags & 128) != 0) {
            buffer.append("Group Key, ");
        }
        if (buffer.length() > before) {
            buffer.retainRange(0, buffer.length() - 2);
        }
    }

    /**
     * Digest sizes in bits, which selectHashAlgorithm compares with minBits. Unknown ids throw
     * 126, and the message carries getHashName's marker text.
     */
    public static int getHashDigestSize(int algorithm) {
        switch (algorithm) {
            case 1 :
                return 128;
            case 2 :
                return 160;
            case 3 :
                return 160;
            case 8 :
                return 256;
            case 9 :
                return 384;
            case 10 :
                return 512;
            case 11 :
                return 224;
            default :
                throw new ApiException(126, "Unknown hash: " + getHashName(algorithm) + ".");
        }
    }

    /**
     * Besides display, createHash passes this text to CryptoFactory.createMac as the provider
     * name.
     */
    public static String getHashName(int algorithm) {
        switch (algorithm) {
            case 1 :
                return "MD5";
            case 2 :
                return "SHA1";
            case 3 :
                return "RIPEMD160";
            case 8 :
                return "SHA256";
            case 9 :
                return "SHA384";
            case 10 :
                return "SHA512";
            case 11 :
                return "SHA224";
            default :
                return "Unsupported Hash Algorithm!!!";
        }
    }

    /**
     * Display names matching the ids from parsePublicKeyAlgorithm, with mixed case instead of
     * upper case.
     */
    public static String getPublicKeyName(int algorithm) {
        switch (algorithm) {
            case -1 :
                return "RSA-Legacy";
            case 1 :
                return "RSA";
            case 2 :
                return "RSA Encrypt-Only";
            case 3 :
                return "RSA Sign-Only";
            case 16 :
                return "ElGamal";
            case 17 :
                return "DSA";
            case 18 :
                return "ECDH";
            case 19 :
                return "ECDSA";
            case 22 :
                return "EdDSA";
            default :
                return "Unsupported public-key Algorithm!!!";
        }
    }

    /**
     * Case-insensitive; "NONE" and "UNCOMPRESSED" both give 0. Empty or null gives the first entry
     * of PgpConstants.preferredCompressionAlgorithms, and unknown names throw 109.
     */
    public static byte parseCompressionAlgorithm(String name) {
        if (isEmpty(name)) {
            return PgpConstants.preferredCompressionAlgorithms[0];
        }
        TextBuffer buffer = new TextBuffer();
        buffer.setText(name);
        buffer.toUpperCase();
        if (!buffer.contentEquals("NONE") && !buffer.contentEquals("UNCOMPRESSED")) {
            if (buffer.contentEquals("ZIP")) {
                return (byte) 1;
            }
            if (buffer.contentEquals("ZLIB")) {
                return (byte) 2;
            }
            if (buffer.contentEquals("BZIP2")) {
                return (byte) 3;
            }
            throw new ApiException(109, "Unknown compression algorithm: " + name + ".");
        }
        return (byte) 0;
    }

    public static String getCompressionName(int algorithm) {
        switch (algorithm) {
            case 0 :
                return "Uncompressed";
            case 1 :
                return "ZIP";
            case 2 :
                return "ZLIB";
            case 3 :
                return "BZip2";
            default :
                return "UNKNOWN Compression Algorithm!!!";
        }
    }

    /**
     * Also the provider name in createCipher and the text of its FIPS error.
     */
    public static String getSymmetricName(int algorithm) {
        switch (algorithm) {
            case 0 :
                return "Plaintext";
            case 1 :
                return "IDEA";
            case 2 :
                return "TripleDES";
            case 3 :
                return "CAST5";
            case 4 :
                return "Blowfish";
            case 7 :
                return "AES128";
            case 8 :
                return "AES192";
            case 9 :
                return "AES256";
            case 10 :
                return "Twofish";
            default :
                return "UNKNOWN Symmetric-Key Algorithm!!!";
        }
    }

    /**
     * Turns a preference list into text for subpacket types 11, 21 and 22, which getSubpacketName
     * calls the preferred symmetric, hash and compression lists. Names are joined with ", " and no
     * trailing comma, so type 21 with {8, 2} gives "SHA256, SHA1". Other types give "", as does an
     * empty values array. Bytes stay signed, so values above 127 get the unknown-name text.
     */
    public static String formatAlgorithmList(int subpacketType, byte[] values) {
        TextBuffer buffer = new TextBuffer();
        int length = values.length;
        switch (subpacketType) {
            case 11 :
                for (int k = 0; k < length; k++) {
                    buffer.append(getSymmetricName(values[k]));
                    buffer.append(k == length - 1 ? "" : ", ");
                }
                break;
            case 21 :
                for (int k2 = 0; k2 < length; k2++) {
                    buffer.append(getHashName(values[k2]));
                    buffer.append(k2 == length - 1 ? "" : ", ");
                }
                break;
            case 22 :
                for (int k3 = 0; k3 < length; k3++) {
                    buffer.append(getCompressionName(values[k3]));
                    buffer.append(k3 == length - 1 ? "" : ", ");
                }
                break;
            default :
                return "";
        }
        return buffer.getText();
    }

}
