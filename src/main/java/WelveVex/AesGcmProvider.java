/*
 * Builds GCM encryptors and decryptors over an AES key schedule, and generates random keys and
 * nonces for them. The constructor fixes the allowed block, key and length ranges and the default
 * sizes. createCore and createCoreWithAad pass key, nonce, header and the current lengths to the
 * inner GcmEncryptor or GcmDecryptor. Each inner class expands the key into its own BufferState,
 * feeds the nonce and associated data to GcmEngine before a payload (unless cipherState.length is
 * 2), processes the payload and ends with doFinal. The encryptor keeps the tag it produced, and
 * the decryptor compares the recomputed tag with the expected one and throws on any difference.
 */
package WelveVex;

import java.security.MessageDigest;

/**
 * An implementation of GCM block cipher mode.
 *
 * Implementations:
 *
 * 1. AesGcmProvider - For use with the Rijndael cipher (AES).
 */
public class AesGcmProvider extends AuthenticatedCipher  {
    /**
     * Default constructor.
     * Default key size is 256 (32 bytes), default mac size is 128.
     */
    public AesGcmProvider() throws ProviderException {
        // The block size range allows only 128 bits; keySizes below allows 128 to
        // 256 bits in 8-bit steps.
        blockSizes = new KeySizeRange[] {
                new KeySizeRange(128, 128, 0) };

        keySizes = new KeySizeRange[] {
                new KeySizeRange(128, 256, 8) };

        // Lengths from 96 to 128 bits in 8-bit steps; the 96 passed to setMacLength below is the
        // bottom of this range.
        validLengthRanges = new KeySizeRange[] {
                new KeySizeRange(96, 128, 8) };


        // generateKey derives its byte count from keyBits, so 256 gives a 32-byte key.
        keyBits = 256;
        macBits = 128;
        macBits = 128;

        // This sets what getMacLength returns to 96 bits; macBits stays at 128.
        setMacLength(96);
    }

    /**
     * Generate a random key and set the key.
     */
    @Override
    public void generateKey() throws ProviderException {
        // keyBits / 8 bytes: 256 gives 32 and 128 gives 16.
        byte[] key = CryptoUtil2.randomBytes(keyBits / 8);
        setKey(key);
    }

    /**
     * Generate a random Nonce value.
     */
    @Override
    public void generateIv() throws ProviderException {
        // The nonce is always 12 bytes (96 bits), whatever keyBits is.
        byte[] nonce = CryptoUtil2.randomBytes(12);
        setNonce(nonce);
    }

    /**
     * The encryptor stores getMacLength() as its tagBits and passes macBits only to its superclass
     * constructor.
     */
    @Override
    public BinaryPayload createCore(
        byte[] key,
        byte[] nonce,
        byte[] header
    ) throws ProviderException {
        // getMacLength() and macBits go to the encryptor constructor in this order.
        return new GcmEncryptor(key, nonce, header, getMacLength(), macBits);
    }

    /**
     * Same as createCore, but also hands over the expected tag that decryptAndVerify compares
     * against.
     */
    @Override
    public BinaryPayload createCoreWithAad(
        byte[] key,
        byte[] nonce,
        byte[] header,
        byte[] tag
    ) throws ProviderException {
        return new GcmDecryptor(key, nonce, header, tag, getMacLength(), macBits);
    }

    /**
     * Implict block cipher mode which supports encryption operations only.
     */
    class GcmEncryptor extends BlockCipherMode implements BinaryPayload {

        /**
         * Holds the expanded key in sizes and index, and the GcmEngine state shared by
         * processBlock and doFinal.
         */
        private BufferState cipherState = new BufferState();
        private byte[] nonce         = null;
        private byte[] associatedData = null;

        /**
         * Tag length in bits, replaced by the constructor or init; the tag is tagBits / 8 bytes,
         * so 96 gives 12.
         */
        private int tagBits          = 96;

        GcmEncryptor(byte[] key, byte[] nonce, byte[] associatedData,
                     int tagBits, int macBits) throws ProviderException {

            super(nonce, 16, 16, 1, 1, macBits);

            // The key schedule and nonce come in through this constructor, so the readiness flags
            // are set directly.
            this.keyInitialized            = true;
            this.ivInitialized              = true;
            this.buffered            = true;

            // Receives the expanded key from AesCore.expandKey below.
            this.cipherState.sizes = new int[64];
            this.nonce = nonce;
            this.associatedData = associatedData;
            this.tagBits = tagBits;

            // Expands the whole key (offset 0, key.length) into cipherState.sizes and keeps the
            // returned value in cipherState.index. The second new array is not kept.
            this.cipherState.index =
                AesCore.expandKey(
                    key, 0, key.length, cipherState.sizes, new int[64]);
        }

        /**
         * Replaces the nonce, associated data and tag length but leaves the key schedule as it is.
         * The new values are fed to the engine only when processBlock runs its setup again.
         */
        @Override
        public void init(byte[] nonce, byte[] associatedData, int tagLength)
        throws ProviderException {
            this.nonce = nonce;
            this.associatedData = associatedData;
            this.tagBits = tagLength;
        }

        @Override
        protected void encryptBlock() throws Exception {
            // Replaces feedbackBuffer with a new array holding its processed bytes.
            feedbackBuffer = processBlock(feedbackBuffer);
        }

        /**
         * Returns a new array of data.length bytes filled by GcmEngine.processPayload in encrypt
         * mode (true).
         */
        protected byte[] processBlock(byte[] data) throws Exception {
            // The setup order is init, then the nonce, then the associated data, and it comes
            // before any payload.
            if (this.cipherState.length != 2) {
                GcmEngine.init(this.cipherState);
                GcmEngine.processAad(this.cipherState, this.nonce);
                GcmEngine.processCiphertext(this.cipherState, this.associatedData);
            }

            byte[] cipherText = new byte[data.length];
            GcmEngine.processPayload(this.cipherState, data, cipherText, true);
            return cipherText;
        }

        protected byte[] encryptAndTag(byte[] data, int index, int length)
            throws Exception {
            // Only the end of the range is checked. With a 10-byte array and index 4, length 6
            // passes and length 7 throws.
            if (index + length > data.length) {
                throw new Exception(
                    "Offset and length combination goes beyond bounds of array.");
            }

            byte[] key = new byte[length];
            byte[] chunk = new byte[length];
            // Copies the selected range so that processBlock sees exactly those bytes.
            System.arraycopy(data, index, chunk, 0, length);

            byte[] cipherText = processBlock(chunk);

            // Sized from tagBits: 96 bits gives a 12-byte tag and 128 gives 16.
            byte[] tag = new byte[this.tagBits / 8];
            // doFinal must follow the payload, because the tag covers what processBlock has fed
            // in.
            GcmEngine.doFinal(this.cipherState, tag);
            // Stored so that getBytes returns the tag after decodeBlock has finished.
            this.cipherState.payload = tag;
            return cipherText;
        }

        /**
         * GcmMode is a non-block cipher mode of operation, as such
         * decodeBlock will encrypt the data regardless of the size.
         */
        @Override
        public byte[] decodeBlock(byte[] data, int start, int length) throws Exception {
            // Encrypts the whole range in one pass and completes the tag; the result is not split
            // into blocks.
            return encryptAndTag(data, start, length);
        }

        @Override
        public byte[] getBytes() { return this.cipherState.payload; }
        /**
         * Has no effect. getBytes keeps returning the tag from the last encryptAndTag.
         */
        @Override
        public void setBytes(byte[] tag) { }
    }

    /**
     * Implicit block cipher mode which supports decryption only.
     */
    class GcmDecryptor extends CipherModeBase implements BinaryPayload {
        /**
         * Same state layout as the encryptor. The key schedule is built in the constructor.
         */
        private BufferState cipherState = new BufferState();
        private byte[] nonce = null;
        private byte[] associatedData = null;

        private int tagBits = 96;
        /**
         * Expected tag, set by the constructor, validate or setBytes, and compared in
         * decryptAndVerify.
         */
        private byte[] tag = null;

        /**
         * Mirrors the encryptor constructor and also stores the expected tag.
         */
        GcmDecryptor(byte[] key, byte[] nonce, byte[] associatedData,
                     byte[] tag, int tagBits, int macBits) throws ProviderException {

            super(nonce, 16, 16, 1, 1, macBits);

            this.keyInitialized               = true;
            this.ivInitialized                 = true;
            this.buffered               = true;

            this.cipherState.sizes = new int[64];
            this.nonce = nonce;
            this.associatedData = associatedData;
            this.tag = tag;
            this.tagBits = tagBits;

            this.cipherState.index =
                AesCore.expandKey(
                    key, 0, key.length, cipherState.sizes, new int[64]);
        }

      	/**
         * Replaces the nonce, associated data, expected tag and tag length.
         */
        @Override
        public void validate(
            byte[] nonce, byte[] associatedData, byte[] tag, int tagLength)
            throws ProviderException {
            this.nonce = nonce;
            this.associatedData = associatedData;
            this.tag = tag;
            this.tagBits = tagLength;
        }


        /**
         * Replaces feedbackBuffer with its processed bytes, as in the encryptor.
         */
        @Override
        protected void encryptBlock() throws Exception {
            feedbackBuffer = processBlock(feedbackBuffer);
        }

        /**
         * Runs the same one-time engine setup as the encryptor before the payload.
         */
        protected byte[] processBlock(byte[] data) throws Exception {
            if (this.cipherState.length != 2) {
                GcmEngine.init(this.cipherState);
                GcmEngine.processAad(this.cipherState, this.nonce);
                GcmEngine.processCiphertext(this.cipherState, this.associatedData);
            }

            byte[] cipherText = new byte[data.length];
            // Unlike the encryptor, the new array is passed first and data second, with false
            // selecting decrypt mode.
            GcmEngine.processPayload(this.cipherState, cipherText, data, false);
            return cipherText;
        }

        /**
         * Checks the bounds and the tag length first, then processes the range, recomputes the tag
         * and returns the output only if both tags are equal.
         */
        protected byte[] decryptAndVerify(byte[] data, int index, int length)
            throws Exception {

            if (index + length > data.length) {
                throw new Exception(
                    "Offset and length combination goes beyond bounds of array.");
            }

            // A zero-length expected tag is rejected unless tagBits is 0.
            if (this.tag.length <= 0 && this.tagBits != 0) {
                throw new SqlException("Tag must be specified.");
            }

            String error = "Failed to decrypt: invalid cipher/tag.";
            // The tag length must match tagBits. With tagBits 96 a 16-byte tag throws, using the
            // same code and message as a mismatch.
            if (this.tagBits / 8 != this.tag.length) {
                throw new SqlException(2001, error);
            }

            byte[] chunk = new byte[length];
            System.arraycopy(data, index, chunk, 0, length);
            byte[] key = processBlock(chunk);

            // The recomputed tag is compared in full, and any mismatch throws.
            byte[] verify = new byte[this.tag.length];
            // Recomputed after the payload, with the length of the expected tag.
            GcmEngine.doFinal(this.cipherState, verify);

            // On any mismatch the processed bytes are discarded and an exception is thrown.
            if (!MessageDigest.isEqual(verify, this.tag)) {
                throw new SqlException(2001, error);
            }

            return key;
        }

        /**
         * GcmMode is a non-block cipher mode of operation, as such
         * decodeBlock will decrypt cipher text regardless of the size.
         */
        @Override
        public byte[] decodeBlock(byte[] data, int start, int length) throws Exception {
            // Decrypts and verifies in one step; output is returned only when the tag matches.
            return decryptAndVerify(data, start, length);
        }

        /**
         * Returns the expected tag, not a computed one.
         */
        @Override
        public byte[] getBytes() { return this.tag; }
        /**
         * Replaces the expected tag used by the next decryptAndVerify.
         */
        @Override
        public void setBytes(byte[] tag) { this.tag = tag; }
    }
}
