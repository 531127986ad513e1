package WelveVex;

/**
 * This class represents the GSS Api Wrap token.
 */
class GssWrapToken2 extends KerberosToken
{
  // Random bytes handed to the cipher when the message is encrypted.
  private byte[] iv = null;

 /**
     * Creates a WrapToken ready to call the encoding method to send the message.
     *
     * @param  etype the token type (0x0504, the wrap token); the encryption type comes from apRepInfo.
     * @param  message the data that will be encoded.
     * @param  apRepInfo the EncAPRepPart information.
     * @param  state the state of the token.
     * @exception Exception thrown if someting goes wrong
     */
    public GssWrapToken2(int etype,
                        byte message[],
                        int offset, int length,
                        ApRepInfo apRepInfo,
                        LimitState state) throws Exception {

        super(etype, apRepInfo, state);

        // A fresh 16-byte IV is made for every token.
        iv = CryptoUtil.randomBytes(16);

        initEncryption(message, offset, length, state);

        // Confidentiality is dropped in the shared state when the AP-REP info does not support it,
        // so later tokens with this state are also not encrypted.
        if (!apRepInfo.supportsConfidentiality()) {
            state.setEnabled(false);
        }

        // See if the stream is confidential, if not append the checksum
        if (! state.isEnabled())
        {
            // a hash
            data = new byte[length + checksumBytes.length];
            System.arraycopy(message, offset, data, 0, length);
            System.arraycopy(checksumBytes, 0, data, length, checksumBytes.length);
        }
        else
        {
            // a secret message
            data = cipher.encryptAndSign(iv, header.tokenBytes, message, offset, length, usage);
        }
    }


    /**
     * Decodes a GSS_API Wrap Token.
     *
     * @param  enc_wrap_message RFC1964 GSSToken as a byte array.
     * @param  state the LimitState of the WrapToken.
     * @exception Exception if something went wrong whith the decoding.
     */
    public GssWrapToken2(byte[] enc_wrap_message,
        ApRepInfo apRepInfo,
        LimitState state)
        throws Exception
    {
        super(enc_wrap_message, apRepInfo, state);

    }

   /**
   * Extracts the user data carried by this token.
   *
   * @return A byte array containing the user data.
   * @exception Exception thrown if someting goes wrong.
   */
   public byte[] decryptedPayload() throws Exception
   {
     // Buffer sized to the full data length, then trimmed to the decoded length.
     byte[] result = new byte[dataLength];
     int decodedLen = decodeInto(result, 0);

     byte[] exact = new byte[decodedLen];
     System.arraycopy(result, 0, exact, 0, decodedLen);

     return exact;
   }

   public byte[] toBytes() throws Exception
   {
     ByteArrayBuffer wrapStream = new ByteArrayBuffer();
     writeTo(wrapStream);
     return wrapStream.toByteArray();
   }

   private int decodeInto(byte[] userDataBuffer, int offset) throws Exception
   {
        if (checksum.isEnabled()) {
          cipher.encryptWithHmac(this, data, 0, data.length,
            userDataBuffer, offset, usage);
          // Removes two 16-byte fields and the key size from the data length; for a 32-byte key
          // that is 64 bytes less.
          return dataLength - 16 -
            16 - KerberosCipher.getKeySize(keyType.getCode());
        }
        else {
          // Simple hash.  Extract the data bits,
          int decodedLength = dataLength - KerberosCipher.getKeySize(keyType.getCode());

          System.arraycopy(data, 0, userDataBuffer, offset,
            decodedLength);

          if (!verifyChecksum(userDataBuffer, offset, decodedLength))
            throw new IllegalArgumentException("Corrupt checksum in Wrap token");

          return decodedLength;
        }
   }

     /**
   * Writes the encoded data to the stream.
   *
   * @throws Exception thrown if something goes wrong.
   */
  public void writeTo(ByteArrayBuffer out) throws Exception {
      // write the wrapper bits..
      header.writeTo(out);
      out.write(data);
  }
}
