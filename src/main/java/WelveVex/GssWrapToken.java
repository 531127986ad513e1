/*
 * Builds or parses a 16-byte wrap token header. Bytes 0 and 1 hold the token type, byte 2 holds
 * flag bits, and bytes 12 to 15 hold the KerberosToken's keyVersion. The writing constructor fills
 * the header from its arguments. The reading constructor takes 16 bytes from a reader, checks the
 * flags and stores the decoded fields back into the shared KerberosToken.
 */
package WelveVex;

class GssWrapToken {

    public int tokenType;
    public byte[] tokenBytes;


    public GssWrapToken(int tokenType, boolean isSeal, KerberosToken krb5Mech) throws Exception {
        this.tokenType = tokenType;
        this.tokenBytes = new byte[16];
        ByteArrayBuffer.putShort(this.tokenBytes, 0, this.tokenType);

        // Flag value 2 marks a sealed token. Bit 1 is left clear here, although the reading
        // constructor requires it on received tokens.
        int flags1 = isSeal ? 2 : 0;
        this.tokenBytes[2] = (byte) flags1;
        this.tokenBytes[3] = (byte) 0xff;

        if (this.tokenType == 1284) {
            this.tokenBytes[4] = 0;
            this.tokenBytes[5] = 0;
            this.tokenBytes[6] = 0;
            this.tokenBytes[7] = 0;
        }
        else if (this.tokenType == 1028) {
            for (int i = 4; i < 8; i++) {
                tokenBytes[i] = (byte) 0xff;
            }
        }

        ByteArrayBuffer.putInt(this.tokenBytes, 12, krb5Mech.keyVersion);
    }

    public GssWrapToken(ByteArrayRowReader2 brr, KerberosToken krb5Mech) throws Exception {
        this.tokenBytes = brr.readBytes(16);
        this.tokenType = ByteArrayRowReader2.getShort(this.tokenBytes, 0);

        if ((this.tokenBytes[2] & 1) != 1) {
            throw new IllegalArgumentException("GSS Wrap Token Acceptor Flag Error!");
        }

        // sealed flag only counts for token type 1284
        if ((this.tokenBytes[2] & 2) == 2 && this.tokenType == 1284) {
            krb5Mech.checksum.setEnabled(true);
        }
        else {
            krb5Mech.checksum.setEnabled(false);
        }

        if (this.tokenType == 1284) {
            int i = this.tokenBytes[3] & 0xff;
            if (i != 0xff) {
                throw new IllegalArgumentException("GSS Wrap Token Defective Token Filler!");
            }

            krb5Mech.checksumLength =
                ByteArrayRowReader2.getShort(this.tokenBytes, 4);
            krb5Mech.offset =
                ByteArrayRowReader2.getShort(this.tokenBytes, 6);
        }
        // The checksum count is reset on every parsed token, whatever its type.
        krb5Mech.checksum.setCount(0);

        krb5Mech.keyVersion =
                ByteArrayRowReader2.getInt(this.tokenBytes, 12);
    }

    public void writeTo(ByteArrayBuffer ba) throws Exception {
        ba.write(this.tokenBytes);
    }
}
