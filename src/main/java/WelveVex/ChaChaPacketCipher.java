/*
 * Frames and protects length-prefixed packets, each laid out as a 4-byte length, then the body,
 * then a tag of macLength/8 bytes. processPacket reads the length, sizes packetBuffer once, and
 * returns 0 until the whole packet is available. It then copies the packet and calls transform,
 * which runs the AEAD cipher with the header as associated data and the caller's key array as the
 * nonce, and then advances that array. In CHACHA mode a separate keystream encrypts or decrypts
 * the length field. That keystream is seeded from the second half of the key material together
 * with the same key array.
 */
package WelveVex;

/**
  AEAD packet cipher using either CHACHA20-POLY1305 or AES-GCM.
*/
class ChaChaPacketCipher implements CipherEngine {

    private AuthenticatedCipher cipher = null;
    private boolean encrypting = false;
    /**
     * Holds the packet currently being assembled. It is null between packets, and its length is
     * the full packet size once the header has been read.
     */
    private byte[] packetBuffer = null;
    /**
     * Non-null only in CHACHA mode, so the code also uses it as the mode flag.
     */
    private ChaCha20Keystream macState = null;
    private byte[] nonce = null;

    public ChaChaPacketCipher(byte[] newKey, byte[] aad, int macLength,
        boolean encrypting, boolean chacha)
    {
        try {
            if (chacha) {
                if (Constants.fipsMode) {
                    // CHACHA is rejected while FIPS mode is on.
                    throw new SqlException("Chacha is not supported in FIPS compliance mode.");
                }
                cipher = (AuthenticatedCipher)CryptoFactory
                    .createSymmetric("CHACHA20-POLY1305");
                ((ChaCha20Poly1305Cipher)cipher).setPacketMode(true);
                // The 64-byte key material is split: bytes 32 to 63 seed the length keystream and
                // bytes 0 to 31 form the packet key.
                nonce = TextCodec.copySlice(newKey, 32, 32);
                newKey = TextCodec.copySlice(newKey, 0, 32);
                macState = new ChaCha20Keystream();
            } else {
                cipher = (AuthenticatedCipher)CryptoFactory
                    .createSymmetric("aes-gcm");
            }

            // The cipher holds the packet key; aad is the initial nonce.
            cipher.setKey(newKey);
            cipher.setNonce(aad);
            cipher.setMacLength(macLength);
        } catch (ProviderException ex) {
            // Provider failures during setup surface as IllegalStateException.
            throw new IllegalStateException(ex);
        }

        this.encrypting = encrypting;
    }

    /**
     * Runs the 4-byte length field through the length cipher.
     *
     * @return the length, or 0 when it was copied to the given array
     * @throws ProviderException
     */
    public int readHeader(byte[] key, int sequenceNum, byte[] aad,
            byte[] length, int length_offset) throws ProviderException {
        // The keystream is reset and re-initialised on every call, so each header is processed
        // from the start of the stream. processPacket passes the packet bytes as key, their offset
        // as sequenceNum and its key array as aad.
        macState.reset();
        
        macState.init(nonce, aad, 0);

        byte[] seqNumAsBytes = TextCodec.copySlice(key, sequenceNum, 4);

        macState.crypt(seqNumAsBytes);
        
        // With a destination array, the 4 transformed bytes are written there and 0 is returned.
        // Without one, the bytes are read back as an int, which is the decrypted length.
        if (length != null) {
            System.arraycopy(seqNumAsBytes, 0, length, length_offset, 4);
            return 0;
        } else {
            return TextCodec.readIntBounded(seqNumAsBytes, 0, 4);
        }
    }

    public int processPacket(byte[] key, byte[] inputBuffer, int offset,
        int bytesAvailable, byte[] output, int outOffset) throws Exception
    {
        if (packetBuffer == null) {
            // A packet needs at least its 4 header bytes. Returning 0 asks the caller for more
            // input.
            if (bytesAvailable < 4) {
                return 0;
            }

            // When decrypting in CHACHA mode the length on the wire is encrypted, so readHeader
            // decrypts it first. For example, a length of 32 with a 128-bit tag gives a 4 + 32 +
            // 16 = 52 byte buffer.
            if (macState != null && !encrypting) {
                packetBuffer = new byte[4 + readHeader(inputBuffer, offset,
                        key, null, 0) + (this.cipher.getMacLength() / 8)];    
            } else {
                packetBuffer = new byte[4 + TextCodec.readIntBounded(
                    inputBuffer, offset, 4) + (this.cipher.getMacLength() / 8)];
            }
        }

        // packetBuffer stays allocated while the call returns 0, so later calls do not read the
        // length again.
        if (bytesAvailable >= packetBuffer.length) {
            try {
                // Only in GCM mode must the body length be a multiple of 16. For example, 52 - 4 -
                // 16 = 32 passes. This exception is caught below and rethrown with code 1015.
                if (macState == null && ((getBufferedLength() - 4 -
                                (this.cipher.getMacLength() / 8)) % 16) != 0) {
                    throw new SqlException(1014, "Invalid packet.");    
                }
                
                // When encrypting in CHACHA mode, the length field is encrypted in place in
                // inputBuffer, so the copied packet and the output carry the encrypted length.
                if (macState != null && encrypting) {
                    readHeader(inputBuffer, offset, key, inputBuffer, offset);
                }

                System.arraycopy(inputBuffer, offset, packetBuffer, 0,
                        packetBuffer.length);
                transform(key, packetBuffer, output, outOffset);
            } catch (Exception ex) {
                // Every failure becomes a SqlException with code 1015 whose message names the
                // direction.
                String msg = "Packet " + (encrypting ? "encryption" :
                    "decryption") + " failed: " + SqlException
                        .getMessageText(ex);
                throw new SqlException(1015, msg);
            }

            // Reports the bytes consumed and clears the buffer so the next call starts a new
            // packet.
            int readBytes = packetBuffer.length;
            packetBuffer = null;
            return readBytes;
        }

        return 0;
    }

    private void transform(byte[] key, byte[] input, byte[] output,
            int offset) throws Exception {
        int inputLength = input.length;
        byte[] header = new byte[4];
        System.arraycopy(input, 0, header, 0, header.length);
        
        // The header goes to the output unchanged and also serves as the associated data.
        System.arraycopy(input, 0, output, offset, 4);
        offset += 4;

        int tagLen = this.cipher.getMacLength() / 8;
        byte[] marker = null;

        BinaryPayload resultBytes;
        if (encrypting) {
            this.cipher.setAssociatedData(header);
            this.cipher.setNonce(key);
            resultBytes = this.cipher.createCore(this.cipher.getKey(), key, header);
        } else {
            this.cipher.setAssociatedData(header);
            this.cipher.setNonce(key);

            // When decrypting, the last tagLen bytes of the packet are the tag passed to the
            // cipher.
            marker = new byte[tagLen];
            System.arraycopy(input, input.length - tagLen, marker,
                0, tagLen);
            // The trailing tag is the one the decryptor checks.
            resultBytes = this.cipher.createCoreWithAad(this.cipher.getKey(), key, header, marker);
        }

        // The body is the part between the 4-byte header and the tag.
        byte[] result = resultBytes.decodeBlock(input, 4, inputLength - 4
                - tagLen);

        System.arraycopy(result, 0, output, offset, result.length);

        // When encrypting, the tag the cipher produced is written after the body, so the output
        // has 4 + body + tag bytes.
        if (encrypting) {
            marker = resultBytes.getBytes();
            System.arraycopy(marker, 0, output, offset + result.length,
                    marker.length);
        }

        // The key array changes after each packet, so the next packet uses the updated nonce and
        // header keystream.
        SshConfigurable.advance(key);
    }

    /**
     * Size of the packet being assembled, or 0 when there is none. processPacket uses it in the
     * GCM length check.
     */
    public int getBufferedLength() { return packetBuffer == null ? 0 :
            packetBuffer.length; }

    @Override
    public boolean isStreaming() { return true; }

    @Override
    public int getInputBlockSize() { return 16; }

    @Override
    public int getOutputBlockSize() { return 16; }

    @Override
    public int encodeBlock(byte[] inputBytes, int inputOffset, int inputLength,
            byte[] target, int targetOffset) throws Exception { return 0; }

    @Override
    public byte[] decodeBlock(byte[] origin, int originOffset,
            int originLength) throws Exception { return null; }

}
