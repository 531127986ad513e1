/*
 * Encrypts and decrypts a packet body with a block cipher. The plaintext is framed by a
 * blockSize+2 check prefix in front and a 22-byte trailer after it: two fixed marker bytes plus a
 * 20-byte hash output. Whole-buffer work goes through decryptTo and encryptTo on digest. Streaming
 * reads run parseHeader, then fillBuffer, then verifyIntegrity; streaming writes run initCipher,
 * then flushBuffer, then prepareHeader. parseHeader or initCipher must come first, since they set
 * cipher, stream and blockSize, and the hash in stream accumulates bytes across these calls.
 */
package WelveVex;

/**
 * Integrity data packet of a symmetrically encrypted integrity protected data (SEIPD) Packet.
 *
 */
public class IntegrityDataPacket extends ChunkedBufferedStream {

    /**
     * Read from the first body byte; parseContent accepts only 1.
     */
    private int version;
    /**
     * Whole encrypted body: filled by parseContent or encryptTo, read by decryptTo and
     * parseHeader's non-streaming branch, and written by writeContent.
     */
    private TextBuffer digest = new TextBuffer();

    /**
     * Cipher block size in bytes. It stays zero until parseHeader or initCipher runs, and
     * fillBuffer and flushBuffer divide by it.
     */
    private int blockSize;
    private StreamTransform2 cipher;
    /**
     * On reading, the decrypted bytes after the check prefix in the first two blocks; on writing,
     * the check prefix itself until the first flushBuffer prepends it.
     */
    private TextBuffer prefixBuffer = new TextBuffer();

    // The trailer of SEIPD packet is used for buffering
    private TextBuffer trailerBuffer = new TextBuffer();
    /**
     * Ciphertext left between fillBuffer passes because it does not fill a whole block. It is
     * twice the 131072-byte read size, so one read plus a sub-block leftover always fits.
     */
    private byte[] pendingBuffer = new byte[262144];
    private int pendingLength;

    /**
     * Running hash over prefix, plaintext and marker bytes; its output is appended when writing
     * and compared with the trailer when reading.
     */
    AbstractDigest stream;

    public IntegrityDataPacket() {
        setTag(18);
        version = 1;
        blockSize = 0;
        pendingLength = 0;
    }

    /**
     * Get the packet version.
     *
     * @return the packet version
     */
    public int readChunkHeader() {
        parseIfReady();
        return version;
    }

    /**
     * Get encrypted data.
     *
     * @return encrypted data
     */
    public byte[] getEncryptedData() {
        parseIfReady();
        return digest.getBytes();
    }

    /**
     * Get the length of the encrypted data.
     *
     * @return the length of the encrypted data
     */
    public int getEncryptedLength() {
        parseIfReady();
        return digest.length();
    }

    @Override
    public int getStreamType() {
        return 1;
    }

    /**
     * Checks the key by decrypting the first two blocks: the last two bytes of the blockSize+2
     * prefix must repeat the two before them. With a 16-byte block it reads 32 bytes and needs at
     * least 18. Byte 15 must equal byte 17, and byte 14 must equal byte 16. The 18 prefix bytes
     * are hashed, and the up to 14 bytes after them are kept for output.
     */
    public void parseHeader(byte[] sessionKey, int packetLength, int cipherId) throws SqlException {

        try {

            CipherAlgorithm algorithm = PgpUtil.createCipher(cipherId);
            PgpUtil.setCipherParameter(algorithm, 4);
            PgpUtil.setCipherOption(algorithm, 1);
            blockSize = PgpUtil.getCipherBlockSize(algorithm) / 8;

            byte[] ivData = new byte[blockSize];
            cipher = algorithm.newDecryptor(sessionKey, ivData);

            TextBuffer prefix = new TextBuffer();
            int additionalSize = blockSize + 2;

            // The additional 2 bytes are for testing the correctness of the key.
            int dataSize = blockSize * 2;
            byte[] data = new byte[dataSize];
            int len = 0;

            if (hasDownstream()) {

                // A short first read on a chunked stream is topped up until two blocks are filled,
                // a read returns nothing, or chunking ends.
                if ((len = readDownstream(data, data.length)) < data.length && isChunked()) {

                    byte[] buffer = new byte[data.length];
                    int offset = len;

                    while (offset < data.length && isChunked() && len > 0) {

                        if ((len = readDownstream(buffer, data.length - offset)) <= 0) {
                            break;
                        }
                        PgpUtil.copyBytes(buffer, 0, data, offset, len);
                        offset += len;

                    }

                    len = offset;

                }

                len = PgpUtil.min(data.length, len);

            } else {

                // Without a downstream, takes up to two blocks from the already parsed digest.
                len = PgpUtil.min(data.length, getEncryptedLength());
                PgpUtil.copyBytes(getEncryptedData(), 0, data, 0, len);

            }

            if (len < additionalSize) {
                // There isn't enough data to determine the validity of the key.
                throw new SqlException(130, "Not enough data.");
            }

            byte[] decryptedData = new byte[len];

            cipher.encodeBlock(data, 0, len, decryptedData, 0);
            prefix.set(decryptedData);

            if (prefix.charAt(additionalSize - 3) != prefix.charAt(additionalSize - 1) ||
                    prefix.charAt(additionalSize - 4) != prefix.charAt(additionalSize - 2)) {
                // The key is invalid
                throw new SqlException(130, "The key is invalid.");
            }

            stream = PgpUtil.createHash(2);

            // Only the prefix is hashed here. The bytes after it are hashed later: in fillBuffer
            // when they leave trailerBuffer, or as part of result in decryptTo.
            PgpUtil.updateHash(stream, prefix.getBytes(), additionalSize);

            // remove IV at header of payload data
            prefixBuffer.append(prefix);
            prefixBuffer.removeFirst(additionalSize);

            // When streaming, the leftover plaintext goes into trailerBuffer so fillBuffer
            // releases it before later decrypted bytes.
            if (hasDownstream()) {

                trailerBuffer.append(prefixBuffer);
                prefixBuffer.clear();

            }

        } catch (Exception err) {
            throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
        }


    }


    /**
     * Decrypts all of digest into result and moves the last 22 bytes into trailerBuffer.
     * startOffset skips what parseHeader already decrypted: with a 16-byte block and a 32-byte
     * first read, prefixBuffer holds 14 bytes and startOffset is 32. The hash covers all of result
     * except its final 20 bytes, so the two marker bytes are included.
     */
    public void decryptTo(byte[] sessionKey, int packetLength, int cipherId, TextBuffer result) throws SqlException {

        try {

            parseHeader(sessionKey, packetLength, cipherId);

            // Get the start offset of the real encrypted data.
            int startOffset = prefixBuffer.length() + blockSize + 2;
            result.append(prefixBuffer);
            result.append(cipher.decodeBlock(getEncryptedData(), startOffset, getEncryptedLength() - startOffset));

            PgpUtil.feedHash(stream, result.getBytes(), result.length() - 20);

            trailerBuffer.set(result.bytesFrom(result.length() - 22), 22);

            result.setLength(result.length() - 22);

        } catch (Exception err) {
            throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
        }

    }

    /**
     * Builds the blockSize+2 check prefix, then copies the two bytes before its end into its last
     * two, the relation parseHeader tests. With a 16-byte block, positions 16 and 17 take the
     * values at 14 and 15.
     */
    public void initCipher(byte[] sessionKey, int packetLength, int cipherId) {

        try {

            CipherAlgorithm algorithm = PgpUtil.createCipher(cipherId);
            PgpUtil.setCipherParameter(algorithm, 4);
            PgpUtil.setCipherOption(algorithm, 1);
            blockSize = PgpUtil.getCipherBlockSize(algorithm) / 8;

            int additionalSize = blockSize + 2;

            // Prefix whose last two bytes repeat the two before them, used to check the key.
            TextBuffer sb = new TextBuffer();
            PgpUtil.appendInt(sb, additionalSize);
            sb.setCharAt(sb.length() - 1, sb.charAt(sb.length() - 3));
            sb.setCharAt(sb.length() - 2, sb.charAt(sb.length() - 4));

            prefixBuffer.append(sb);

            byte[] ivData = new byte[blockSize];
            this.cipher = algorithm.newEncryptor(sessionKey, ivData);

            this.stream = PgpUtil.createHash(2);

        } catch (ProviderException err) {
            throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
        }

    }


    /**
     * Produces digest as check prefix, data, two marker bytes, then the hash output over those
     * three, all encrypted in one pass.
     */
    public void encryptTo(byte[] sessionKey, int packetLength, int cipherId, byte[] data, int dataLength) {

        try {

            initCipher(sessionKey, packetLength, cipherId);

            PgpUtil.updateHash(this.stream, prefixBuffer.getBytes(), prefixBuffer.length());

            PgpUtil.updateHash(this.stream, data, dataLength);

            byte[] data2 = new byte[2];

            data2[0] = (byte) 0xd3;
            data2[1] = (byte) 0x14;

            PgpUtil.feedHash(stream, data2, 2);

            TextBuffer sb = new TextBuffer();
            sb.append(prefixBuffer.getBytes(), prefixBuffer.length());
            sb.append(data, dataLength);

            sb.append(data2, 2);

            PgpUtil.appendHashOutput(this.stream, sb);

            digest.set(cipher.decodeBlock(sb.getBytes(), 0, sb.length()));


        } catch (Exception err) {
            throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
        }


    }

    /**
     * Accepts only a 22-byte trailer that starts with the marker bytes. Those two bytes are hashed
     * and removed, and the remaining 20 must equal the hash output. Anything else throws error
     * 123; success clears trailerBuffer.
     */
    public void verifyIntegrity() throws SqlException {

        // Fails unless a matching MDC trailer is found.
        boolean fail = true;

        if (trailerBuffer.length() == 22 && trailerBuffer.charAt(0) == '\u00d3' && trailerBuffer.charAt(1) == '\u0014') {

            try {
                PgpUtil.feedHash(stream, trailerBuffer.getBytes(), trailerBuffer.length() - 20);
            } catch (Exception err) {
                throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
            }

            trailerBuffer.removeFirst(2);

            // Check the MDC
            TextBuffer mdc = new TextBuffer();
            PgpUtil.appendHashOutput(stream, mdc);

            fail = !mdc.equalsBytes(trailerBuffer.getBytes(), trailerBuffer.length());
        }

        if (fail) {

            throw new SqlException(123, "The decrypted data was modified.");

        } else {
            trailerBuffer.clear();
        }

    }

    /**
     * Fails with error 113 when there is neither an output target nor encrypted data.
     */
    @Override
    protected void writeContent(TextBuffer sb) throws SqlException {

        writeUnsigned(sb, version, 1);

        if (hasOutput() || digest.length() > 0) {
            sb.append(digest.getBytes(), digest.length());

        } else {
            throw new SqlException(113, PgpUtil.getErrorMessage(113));
        }

    }

    @Override
    protected void parseContent() throws SqlException {

        // Only version 1 is read further; any other version raises error 108 naming it.
        version = readUnsigned(1);

        if (version == 1) {

            digest.clear();
            readBytes(digest, -1);

        } else {
            TextBuffer msg = new TextBuffer();
            msg.set("Do not support version ");
            msg.append(version);
            msg.append(" symmetrically encrypted integrity protected data packet.");
            throw new SqlException(108, msg.asString());

        }

    }

    /**
     * Refills buffer with plaintext while holding back the last 22 decrypted bytes, which may be
     * the trailer. Each pass decrypts only whole blocks of pendingBuffer: with a 16-byte block and
     * 50 pending bytes, 48 are decrypted and 2 move to the front.
     */
    @Override
    protected void fillBuffer() throws SqlException {

        bufferLen = bufferPos = 0;
        byte[] buffer2 = new byte[131072];
        // An unchunked source gets a single pass; a chunked one ends when getLimit reaches 0.
        boolean decryptionEnded = !isChunked();
        int len = 0;

        do {

            len = readDownstream(buffer2, 131072);

            if (!decryptionEnded)
                decryptionEnded = getLimit() == 0;

            if (len > 0) {

                PgpUtil.copyBytes(buffer2, 0, pendingBuffer, pendingLength, len);
                pendingLength += len;

            }

            if (pendingLength > 0) {

                try {

                    int realLength = pendingLength / blockSize * blockSize;

                    // Once input has ended, the whole pending tail, partial block included, goes
                    // through decodeBlock; bufferLen is still zero at this point.
                    if (decryptionEnded && (realLength + bufferLen) < 131072) {

                        trailerBuffer.append(cipher.decodeBlock(pendingBuffer, 0, pendingLength));
                        pendingLength = 0;

                    } else {

                        byte[] decryptedData = new byte[realLength];
                        cipher.encodeBlock(pendingBuffer, 0, realLength, decryptedData, 0);

                        trailerBuffer.append(decryptedData, realLength);

                        if (realLength < pendingLength) {
                            PgpUtil.copyBytes(pendingBuffer, realLength, pendingBuffer, 0, (pendingLength - realLength));
                            pendingLength -= realLength;
                        } else {
                            pendingLength = 0;
                        }

                    }

                } catch (Exception err) {
                    throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
                }

            }

            // Does unread encrypted data exist?
        } while (!decryptionEnded && trailerBuffer.length() <= 22 && len > 0);

        // Everything before the last 22 bytes is copied out and hashed, leaving the candidate
        // trailer for verifyIntegrity.
        if (trailerBuffer.length() > 22) {

            PgpUtil.copyBytes(trailerBuffer.getBytes(), 0, buffer, bufferLen, trailerBuffer.length() - 22);
            bufferLen += trailerBuffer.length() - 22;

            try {
                PgpUtil.updateHash(stream, trailerBuffer.getBytes(), trailerBuffer.length() - 22);
            } catch (ProviderException err) {
                throw new SqlException(err, 130, PgpUtil.getErrorMessage(130));
            }

            trailerBuffer.removeFirst(trailerBuffer.length() - 22);

        }

    }

    /**
     * Hashes, encrypts and writes only whole blocks, prepending the check prefix on the first
     * call. With a 16-byte block, an 18-byte prefix plus 100 buffered bytes makes 118: 112 are
     * written and 6 stay at the start of buffer.
     */
    @Override
    protected void flushBuffer() throws SqlException {

        TextBuffer tmp = new TextBuffer();

        byte[] sourceBuffer = buffer;
        int sourceLength = bufferLen;

        if (prefixBuffer.length() > 0) {

            tmp.append(prefixBuffer.getBytes(), prefixBuffer.length());
            prefixBuffer.clear();

            tmp.append(buffer, bufferLen);
            sourceBuffer = tmp.getBytes();
            sourceLength = tmp.length();

        }

        int realLength = sourceLength / blockSize * blockSize;

        if (realLength > 0) {

            byte[] encryptedData = new byte[realLength];

            try {
                PgpUtil.updateHash(stream, sourceBuffer, realLength);
                cipher.encodeBlock(sourceBuffer, 0, realLength, encryptedData, 0);
            } catch (Exception err) {
                throw new SqlException(err, 123, PgpUtil.getErrorMessage(123));
            }

            writeChunk(encryptedData, encryptedData.length);

        }

        bufferLen = sourceLength - realLength;
        PgpUtil.copyBytes(sourceBuffer, realLength, buffer, 0, bufferLen);

    }

    /**
     * Writes the final chunk: the leftover plaintext, the two marker bytes and the hash output,
     * encrypted through decodeBlock.
     */
    @Override
    protected void prepareHeader() throws SqlException {

        TextBuffer sb = new TextBuffer();

        try {

            TextBuffer sourceBuffer = new TextBuffer();

            if (bufferLen > 0) {

                sourceBuffer.append(buffer, bufferLen);
                PgpUtil.updateHash(stream, buffer, bufferLen);

            }

            byte[] data2 = new byte[2];

            data2[0] = (byte) 0xd3;
            data2[1] = (byte) 0x14;

            PgpUtil.feedHash(stream, data2, 2);
            sourceBuffer.append(data2, 2);

            PgpUtil.appendHashOutput(stream, sourceBuffer);
            sb.set(cipher.decodeBlock(sourceBuffer.getBytes(), 0, sourceBuffer.length()));

        } catch (Exception e) {
            throw new SqlException(e, 123, PgpUtil.getErrorMessage(123));
        }

        writeChunk(sb.getBytes(), sb.length());

    }

    @Override
    public String toString() {

        super.toString();
        output.append("\r\n\tVersion: ");
        output.append(readChunkHeader());

        output.append("\r\n\tEncrypted Data: ");

        // Ciphertext is printed only for a static packet; streamed ones show a placeholder, plus
        // the remaining limit when reading.
        if (!hasDownstream() && !hasOutput())
            PgpUtil.appendEncodedTime(getEncryptedData(), getEncryptedLength(), output);

        else {
            output.append("[Dynamic Data]");
            if (hasDownstream()) {
                output.append(", len = ");
                output.append(getLimit());
            }
        }

        return output.asString();

    }


}
