/*
 * Runs packet data through a block cipher set up by PgpUtil, behind a short check header.
 * readHeader and decryptTo take the header off incoming data, verify it and re-key the cipher from
 * it. encryptHeader and decryptBytes build the header and append cipher output to outputBuffer.
 * fillBuffer and flushBuffer stream the shared buffer in whole-block multiples and keep partial
 * blocks, and prepareHeader writes what is left. keyLength is zero until readHeader or
 * encryptHeader sets it, so one of them must run before fillBuffer or flushBuffer divide by it.
 */
package WelveVex;

/**
 *  Handles encryption/decryption for streamed data.
 */
public class SymmetricEncryptedDataPacket extends ChunkedBufferedStream {
  private int keyLength;
  private CipherEngine cipher;
  private TextBuffer headerBuffer = new TextBuffer();
  private TextBuffer inputBuffer = new TextBuffer();
  private TextBuffer outputBuffer = new TextBuffer();

  public SymmetricEncryptedDataPacket() {
    setTag(9);
  }

  public int getStreamType() {
    return 0;
  }

  /**
   *  Reads the information in the buffer and sets up the encryption/decryption engines.
   */
  public void readHeader(byte[] publicKey, int keyLength, int schema) throws ApiException {
    try {
      CipherAlgorithm parameters = PgpUtil.createCipher(schema);

      int maxBlockSize;
      byte[] blockData;

      // Set up the parameters.
      PgpUtil.setCipherParameter(parameters, 4);
      PgpUtil.setCipherOption(parameters, 1);
      // The block size comes back in bits, so a 128-bit block gives 16 bytes.
      this.keyLength = PgpUtil.getCipherBlockSize(parameters) / 8;

      cipher = parameters.newDecryptor(publicKey, new byte[this.keyLength]);

      // The header is one block plus two check bytes, 18 bytes for a 16-byte block. Up to two
      // blocks, 32 bytes, are read for it.
      maxBlockSize = (this.keyLength + 2);
      blockData = new byte[this.keyLength * 2];
      int bytesToDecrypt;

      if (hasDownstream())
        bytesToDecrypt = PgpUtil.min(blockData.length, readDownstream(blockData, blockData.length));
      else {
        bytesToDecrypt = PgpUtil.min(blockData.length, getBodyLength());
        PgpUtil.copyBytes(getBody(), 0, blockData, 0, bytesToDecrypt);
      }

      if (bytesToDecrypt < maxBlockSize)
        throw new ApiException(130, "Not enough data.");

      TextBuffer headerData = new TextBuffer();
      byte[] decryptedData = new byte[bytesToDecrypt];
      cipher.encodeBlock(blockData, 0, bytesToDecrypt, decryptedData, 0);

      // The check passes when the last two header bytes repeat the two before them. For an 18-byte
      // header, byte 17 must equal byte 15 and byte 16 must equal byte 14, the pattern
      // encryptHeader writes.
      headerData.setBytes(decryptedData);

      // Verify the encryption setup.
      if (headerData.byteAt(maxBlockSize - 3) != headerData.byteAt(maxBlockSize - 1) ||
          headerData.byteAt(maxBlockSize - 4) != headerData.byteAt(maxBlockSize - 2))
        throw new ApiException(130, "The key is invalid.");
      else {
        // The cipher is rebuilt from the raw bytes starting at offset 2. This matches
        // encryptHeader, which rebuilds from its own cipher output at the same offset.
        cipher = parameters.newDecryptor(publicKey, StringUtil.copySlice(blockData, 2, this.keyLength));
        this.headerBuffer.setBytes(blockData, decryptedData.length);
        this.headerBuffer.truncate(maxBlockSize);

        // When reading from downstream, the bytes kept in headerBuffer move into inputBuffer, so
        // fillBuffer runs them through the cipher before new data.
        if (hasDownstream()) {
          inputBuffer.append(headerBuffer);
          headerBuffer.clear();
        }
      }
    } catch (Exception e) {
      throw new ApiException(e, 130, PgpUtil.getErrorMessage(130));
    }
  }

  /**
   *  Decrypts the data in the buffer and returns the decrypted information in the data buffer.
   */
  public void decryptTo(byte[] publicKey, int keyLength, int schema, TextBuffer data) throws ApiException {
    try {
      // Read the header info.
      readHeader(publicKey, keyLength, schema);

      // The body past the header is handled in one call: a 50-byte body with a 16-byte block
      // yields 32 bytes taken from offset 18.
      data.setBytes(cipher.decodeBlock(getBody(), this.keyLength + 2, getBodyLength() - this.keyLength - 2));
    } catch (Exception e) {
      throw new ApiException(e, 130, PgpUtil.getErrorMessage(130));
    }
  }

  /**
   *  Sets up the encrypting engine and writes the encrypted header to the output buffer.
   **/

  public void encryptHeader(byte[] publicKey, int keyLength, int schema)  {
    try {
      CipherAlgorithm parameters = PgpUtil.createCipher(schema);

      // Set up the parameters.
      PgpUtil.setCipherParameter(parameters, 4);
      PgpUtil.setCipherOption(parameters, 1);
      this.keyLength = PgpUtil.getCipherBlockSize(parameters) / 8;

      TextBuffer adjustedRsaKeyByteLength = new TextBuffer();

      // The header is the encoded value keyLength + 2. Its last two bytes are then overwritten
      // with copies of the two before them, forming the check that readHeader looks for.
      PgpUtil.appendInt(adjustedRsaKeyByteLength, this.keyLength + 2);
      adjustedRsaKeyByteLength.setByteAt(adjustedRsaKeyByteLength.length() - 1,
                                    adjustedRsaKeyByteLength.byteAt(adjustedRsaKeyByteLength.length() - 3));
      adjustedRsaKeyByteLength.setByteAt(adjustedRsaKeyByteLength.length() - 2,
                                    adjustedRsaKeyByteLength.byteAt(adjustedRsaKeyByteLength.length() - 4));

      headerBuffer.append(adjustedRsaKeyByteLength);

      // The first cipher output is the encrypted header, kept in outputBuffer. Its bytes from
      // offset 2 then re-key the cipher for the data.
      cipher = parameters.newEncryptor(publicKey, new byte[this.keyLength]);

      // Encrypt the header data to check that it is correct on the other side.
      outputBuffer.setBytes(cipher.decodeBlock(headerBuffer.getBytes(), 0, headerBuffer.length()));

      // Set the encryption for the data stream.
      cipher = parameters.newEncryptor(publicKey, StringUtil.copySlice(outputBuffer.getBytes(), 2, this.keyLength));
    } catch (Exception e) {
      throw new ApiException(e, 130, PgpUtil.getErrorMessage(130));
    }
  }

  /**
   *  Encrypt the information in the buffer and returns the encrypted information in the current buffer.
   **/
  public void decryptBytes(byte[] publicKey, int keyLength, int schema, byte[] data, int size)  {
    try {
      encryptHeader(publicKey, keyLength, schema);

      // outputBuffer ends up holding the encrypted header followed by the cipher output for the
      // first size bytes of data.
      outputBuffer.append(cipher.decodeBlock(data, 0, size));
    } catch (Exception e) {
      throw new ApiException(e, 130, PgpUtil.getErrorMessage(130));
    }
  }

  protected void fillBuffer() throws ApiException {
    bufferPos = 0;
    bufferLen = 0;

    byte[] tmpData = new byte[131072];
    boolean pipeIsClosed = !isChunked();
    int dataLength = 0;
    int tmpDataLength = readDownstream(tmpData, 131072);

    if (pipeIsClosed || getLimit() == 0)
      pipeIsClosed = true;

    if (tmpDataLength > 0)
      inputBuffer.append(tmpData, tmpDataLength);

    if (inputBuffer.length() > 0) {
      // While more data may come, only whole blocks are processed: 40 buffered bytes with a
      // 16-byte block give 32.
      try {
        // Decrypt as much information as possible.
        int length = inputBuffer.length() / keyLength * keyLength;
        TextBuffer encodedData = new TextBuffer();

        // Once the pipe is closed, all remaining bytes, including a partial block, go through
        // decodeBlock in one step.
        if (pipeIsClosed && (length + bufferLen) < 131072) {
          // Decrypt the data and remove padding bytes.
          encodedData.setBytes(cipher.decodeBlock(inputBuffer.getBytes(), 0, inputBuffer.length()));
          inputBuffer.clear();

          PgpUtil.copyBytes(encodedData.getBytes(), 0, buffer, bufferLen, encodedData.length());

          bufferLen += encodedData.length();
        } else {
          // Decrypt the data.
          cipher.encodeBlock(inputBuffer.getBytes(), 0, length, buffer, bufferLen);
          inputBuffer.truncate(length);
          bufferLen += length;
        }
      } catch (Exception e) {
        throw new ApiException(e, 130, PgpUtil.getErrorMessage(130));
      }
    }
  }

  protected void flushBuffer() throws ApiException {
    if (headerBuffer.length() > 0)
      headerBuffer.clear();

    // With bufferLen 40 and a 16-byte block, 32 bytes are encrypted and written. The other 8 move
    // to the front, and bufferLen becomes 8.
    int length = bufferLen / keyLength * keyLength;

    if (length > 0) {
      byte[] encodedData = new byte[length];

      try {
        cipher.encodeBlock(buffer, 0, length, encodedData, 0);
      } catch (Exception e) {
        throw new ApiException(e, 123, PgpUtil.getErrorMessage(123));
      }

      writeChunk(encodedData, length);
    }

    bufferLen -= length;
    PgpUtil.copyBytes(buffer, length, buffer, 0, bufferLen);
  }

  protected void prepareHeader() throws ApiException {
    TextBuffer tmp = new TextBuffer();

    try {
      TextBuffer encodedData = new TextBuffer();

      // What is still buffered, fewer than one block after flushBuffer, goes through the cipher
      // and is written as one chunk, even when nothing is buffered.
      if (bufferLen > 0)
        encodedData.append(buffer, bufferLen);

      tmp.setBytes(cipher.decodeBlock(encodedData.getBytes(), 0, encodedData.length()));
    } catch (Exception e) {
      throw new ApiException(e, 123, PgpUtil.getErrorMessage(123));
    }

    writeChunk(tmp.getBytes(), tmp.length());
  }

  protected void writeContent(TextBuffer out) throws ApiException {
    if (hasOutput() || outputBuffer.length() > 0)
      out.append(outputBuffer.getBytes(), outputBuffer.length());
    else
      throw new ApiException(113, PgpUtil.getErrorMessage(113));
  }

  protected void parseContent() throws ApiException {
    outputBuffer.clear();
    readBytes(outputBuffer, -1);
  }

  public String toString() {
    // The result of super.toString() is discarded, and the summary is appended to the inherited
    // output.
    super.toString();

    output.append("\r\n\tEncrypted Data: ");

    // Streamed data is shown only as a marker, plus the limit for downstream data. A stored body
    // is printed through appendEncodedTime.
    if (hasDownstream() || hasOutput()) {
      output.append("[Dynamic Data]");
      if (hasDownstream()) {
        output.append(", len = ");
        output.append(getLimit());
      }
    } else
      PgpUtil.appendEncodedTime(getBody(), getBodyLength(), output);

    return output.toString();
  }
}
