/*
 * Computes and checks HMAC checksums for a Kerberos-keyed GSS token whose header bytes are held in
 * a GssWrapToken. The byte-array constructor reads a header and then a length-prefixed payload. It
 * rotates the payload and, when the checksum state is off, takes the payload's trailing bytes as
 * the expected checksum. initEncryption instead builds a new header and fills checksumBytes. Both
 * paths feed computeChecksum, which needs header set first and uses whichever key usage number the
 * path last stored in usage.
 */
package WelveVex;

class KerberosToken {
    public static final int WRAP_HEADER_LENGTH = 16;
    public static final int MIC_HEADER_LENGTH = 16;
    public static final int TOKEN_ID_OFFSET = 0;
    public static final int FLAGS_OFFSET = 2;
    public static final int EC_OFFSET = 4;
    public static final int RRC_OFFSET = 6;
    static final int KEY_USAGE_ACCEPTOR_SEAL = 22;
    static final int KEY_USAGE_ACCEPTOR_SIGN = 23;
    static final int KEY_USAGE_INITIATOR_SEAL = 24;
    static final int KEY_USAGE_INITIATOR_SIGN = 25;
    public static final int FLAG_SENT_BY_ACCEPTOR = 1;
    public static final int FLAG_SEALED = 2;
    public static final int FLAG_ACCEPTOR_SUBKEY = 4;
    public static final int FILLER_BYTE = 255;
    public ApRepInfo keyType;
    public KerberosCipher cipher;

    public LimitState checksum = null;

    protected GssWrapToken header = null;
    public int tokenType;
    public int keyVersion;
    public byte[] data;
    public int dataLength;
    public int messageLength;

    public int usage = 0;
    public int checksumLength = 0;
    public int offset = 0;
    public byte[] checksumBytes;

    public KerberosToken(int tokenType, ApRepInfo keyType, LimitState checksum) throws Exception {
        this.tokenType = tokenType;
        this.keyType = keyType;
        this.checksum = checksum;
        this.cipher = keyType.getCipher();
        this.keyVersion = keyType.getKeyVersion();
    }

    /**
     * Only token type 1284 is accepted; any other header type throws IllegalArgumentException.
     * usage is set to the acceptor seal number, so later checksums use that key usage.
     */
    public KerberosToken(byte[] packet, ApRepInfo keyType, LimitState checksum) throws Exception {
        int  length;

        this.keyType = keyType;
        this.checksum = checksum;
        this.cipher = keyType.getCipher();

        /* Gss Header */

        ByteArrayRowReader2 reader = new ByteArrayRowReader2(packet);

        header = new GssWrapToken(reader, this);
        tokenType = header.tokenType;
        if (tokenType != 1284)
            throw new IllegalArgumentException("Unsupported Token (" + tokenType + ").");

        usage = KEY_USAGE_ACCEPTOR_SEAL;
        dataLength = reader.readIntByte();
        data = reader.readBytes(dataLength);
        rotateData();

        // With the checksum state off, the last getKeySize bytes of the rotated payload become
        // checksumBytes. Their count must equal checksumLength as it stands after the header was
        // read, or the constructor throws.
        if (!checksum.isEnabled()) {
            length = KerberosCipher.getKeySize(keyType.getEncryptionType());
            checksumBytes = new byte[length];
            System.arraycopy(data, dataLength - length, checksumBytes, 0, length);

            if ((length) != checksumLength)
                throw new IllegalArgumentException(ApRepInfo.tokenName(tokenType) + " : EC incorrect!");
        }

    }

    /**
     * Rotates the payload left by offset reduced modulo dataLength. For example, with dataLength 8
     * and offset 3 the result is bytes 3..7 followed by bytes 0..2. An offset that is a multiple
     * of dataLength leaves data as it is, and a zero dataLength makes the modulus throw
     * ArithmeticException.
     */
    private void rotateData() {
        byte[] bb;
        if (offset % dataLength != 0) {
            offset %= dataLength;
            bb = new byte[dataLength];
            System.arraycopy(data, offset, bb, 0, dataLength - offset);
            System.arraycopy(data, 0, bb, dataLength - offset, offset);
            data = bb;
        }
    }

    /**
     * Recomputes the checksum over the given slice with the current header and usage and compares
     * it byte for byte with checksumBytes, so the constructor or initEncryption must have set
     * checksumBytes first.
     */
    protected boolean verifyChecksum(byte[] data, int offset, int length) throws Exception {
        boolean result = true;

        byte[] chksum = computeChecksum(data, offset, length);
        result = KerberosCipher.arraysEqual(chksum, checksumBytes);

        return result;
    }

    /**
     * Resets the checksum count and replaces header, then switches usage to the initiator seal
     * number. Only when boff is not enabled is the checksum computed and its length stored.
     */
    protected void initEncryption(byte[] data, int offset, int length, LimitState boff) throws Exception {
        checksum.setCount(0);
        header = new GssWrapToken(tokenType, boff.isEnabled(), this);
        usage = KEY_USAGE_INITIATOR_SEAL;

        if (!boff.isEnabled()) {
            /* checksum length goes into header bytes 4 and 5 */
            checksumBytes = computeChecksum(data, offset, length);
            // The length is written big-endian into bytes 4 and 5, so a 12-byte checksum writes 0
            // and 12.
            header.tokenBytes[4] = (byte) (checksumBytes.length >>> 8);
            header.tokenBytes[5] = (byte) (checksumBytes.length);
        }
    }

    private byte[] computeChecksum(byte[] data, int offset, int length) throws Exception {

        byte[] chksum;

        /* reset EC and RRC */
        if ((header.tokenBytes[2] & 2) == 0) {
            if (tokenType == 1284) {
                header.tokenBytes[4] = 0;
                header.tokenBytes[5] = 0;
                header.tokenBytes[6] = 0;
                header.tokenBytes[7] = 0;
            }
        }

        chksum = applyCipher(header.tokenBytes, data, offset, length, usage);

        return chksum;
    }

    private byte[] applyCipher(byte[] header, byte[] data, int offset, int length, int useKeyUsage) throws Exception {
        /* data followed by the token header is input for the checksum */
        byte[] chksum = new byte[(header != null ? header.length : 0) + length];

        System.arraycopy(data, offset, chksum, 0, length);
        if (header != null)
            System.arraycopy(header, 0, chksum, length, header.length);

        // Only encryption types 17 and 18 are handled, both through the same HMAC call; any other
        // type throws IllegalArgumentException.
        switch (keyType.getEncryptionType()) {
            case 17:
                /* Use keyType aes128-cts-hmac-sha1-96 */
                chksum = cipher.computeHmacChecksum(keyType.getKeyBytes(), useKeyUsage, chksum, 0, chksum.length);
                break;
            case 18:
                /* Use keyType aes256-cts-hmac-sha1-96 */
                chksum = cipher.computeHmacChecksum(keyType.getKeyBytes(), useKeyUsage, chksum, 0, chksum.length);
                break;
            default:
                throw new IllegalArgumentException("Unsupported etype: " + keyType.getEncryptionType());
        }
        return chksum;
    }
}
