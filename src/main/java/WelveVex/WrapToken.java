/*
 * Builds and reads wrap tokens on top of GssChecksum. The first constructor prepares an outgoing
 * token from a payload slice, adding a random confounder and padding and computing the checksum,
 * and writeTo or toBytes then serialize it. The second constructor keeps received bytes, and
 * unwrap extracts the payload and verifies its checksum. When keyUsage is enabled the crypto
 * object encrypts or decrypts the body; otherwise confounder, payload and padding are written and
 * read as plain bytes.
 */
package WelveVex;

class WrapToken extends GssChecksum {
    public byte[] tokenBytes = null;
    public byte[] payload = null;
    public byte[] confounder2 = null;
    private int tokenLength = 0;
    public byte[] checksum3 = null;
    private int payloadOffset = 0;
    private int payloadLength = 0;
    public static final int BLOCK_SIZE = 8;
    public static final byte[][] PADDING_TABLE = new byte[][]{null, {1}, {2, 2}, {3, 3, 3}, {4, 4, 4, 4}, {5, 5, 5, 5, 5}, {6, 6, 6, 6, 6, 6}, {7, 7, 7, 7, 7, 7, 7}, {8, 8, 8, 8, 8, 8, 8, 8}};

    public WrapToken(int type, byte[] content, int offset, int length, ApRepInfo params, LimitState keyUsage) throws Exception {
        super(type, params, keyUsage);
        this.confounder2 = CryptoUtil.randomBytes(BLOCK_SIZE);
        this.checksum3 = this.intToLeBytes(length);
        // The body is confounder plus payload plus padding: a 13-byte payload with an encryption
        // type other than 23 takes padding index 8 - 13 % 8 = 3, giving 8 + 13 + that entry's
        // length.
        this.tokenLength = this.confounder2.length + length + this.checksum3.length;
        this.payloadOffset = offset;
        this.payloadLength = length;
        this.payload = content;
        this.params = params;
        this.keyUsage = keyUsage;
        this.computeChecksum(this.confounder2, this.payload, offset, length, this.checksum3);
    }

    public WrapToken(byte[] token, ApRepInfo params, LimitState keyUsage) throws Exception {
        super(token, params, keyUsage);
        this.params = params;
        this.keyUsage = keyUsage;
        this.tokenBytes = token;
        // The body length is the header's token length minus the token header length; unwrap reads
        // exactly this many bytes after the header.
        this.tokenLength = this.header.getTokenLength() - this.getTokenHeaderLength();
    }

    public byte[] unwrap() throws Exception {
        int pos;
        byte[] out = new byte[this.tokenLength];
        int start = this.header.getEncodedSize() + this.getTokenHeaderLength();
        this.confounder2 = new byte[BLOCK_SIZE];
        if (this.keyUsage.isEnabled()) {
            this.crypto.decryptWrapToken(this, this.tokenBytes, start, this.tokenLength, out, 0);
        } else {
            System.arraycopy(this.tokenBytes, start, this.confounder2, 0, BLOCK_SIZE);
            pos = start + this.tokenLength;
            // In the plain path the last body byte gives the padding length; a negative value
            // becomes 0 and one above 8 is reduced mod 8 before it indexes PADDING_TABLE.
            int padLength = this.tokenBytes[pos - 1];
            if (padLength < 0) {
                padLength = 0;
            }
            if (padLength > BLOCK_SIZE) {
                padLength %= BLOCK_SIZE;
            }
            this.checksum3 = PADDING_TABLE[padLength];
            // Copies the bytes between confounder and padding; with tokenLength 24 and padding 3
            // that is 24 - 8 - 3 = 13 bytes.
            System.arraycopy(this.tokenBytes, start += BLOCK_SIZE, out, 0, this.tokenLength - BLOCK_SIZE - padLength);
        }
        // A failed check throws IllegalArgumentException, so no body is returned for a token whose
        // checksum does not verify.
        if (!this.verifyChecksum(this.confounder2, out, 0, this.tokenLength - BLOCK_SIZE - this.checksum3.length, this.checksum3)) {
            throw new IllegalArgumentException("Corrupt checksum or sequence number in Wrap token");
        }
        pos = this.tokenLength - this.confounder2.length - this.checksum3.length;
        byte[] body = new byte[pos];
        System.arraycopy(out, 0, body, 0, body.length);
        return body;
    }

    public byte[] toBytes() throws Exception {
        ByteArrayBuffer buff = new ByteArrayBuffer();
        this.writeTo(buff);
        return buff.toByteArray();
    }

    @Override
	public void writeTo(ByteArrayBuffer buff) throws Exception {
        super.writeTo(buff);
        // Plain output order is confounder, payload slice, then padding, the same layout unwrap
        // reads back.
        if (!this.keyUsage.isEnabled()) {
            buff.write(this.confounder2);
            buff.write(this.payload, this.payloadOffset, this.payloadLength);
            buff.write(this.checksum3);
        } else {
            this.crypto.encryptWrapToken(this, this.confounder2, this.payload, this.payloadOffset, this.payloadLength, this.checksum3, buff);
        }
    }

    @Override
	protected int getConfounderLength() {
        return this.tokenLength;
    }

    private byte[] intToLeBytes(int length) {
        int padLength = 0;
        // Encryption type 23 always uses index 1; any other type uses 8 - length % 8, so a length
        // that is a multiple of 8 takes index 8 and index 0 is never chosen.
        padLength = this.params.getEncryptionType() == 23 ? 1 : BLOCK_SIZE - length % BLOCK_SIZE;
        return PADDING_TABLE[padLength];
    }
}
