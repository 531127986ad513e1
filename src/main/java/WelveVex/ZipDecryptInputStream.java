/*
 * Decrypts a password-encrypted ZIP entry stream. The constructor consumes and checks the 12-byte
 * encryption header, and each read then XORs bytes with the cipher's key stream and feeds the
 * plain byte back into the keys, so bytes must be read strictly in order.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class ZipDecryptInputStream extends InputStream {
    InputStream input;
    CipherState cipher;
    long crc;
    long modTime;

    public ZipDecryptInputStream(InputStream inputPara, byte[] password, long crcPara, long modTimePara) throws IOException {
        this.input = inputPara;
        this.cipher = new CipherState(password);
        this.crc = crcPara;
        this.modTime = modTimePara;
        readEncryptionHeader();
    }

    private void readEncryptionHeader() throws IOException {
        for (int i = 0; i < 12; i++) {
            int n = this.input.read();
            // Only the last header byte is checked: it must equal the top CRC byte or the second
            // modification-time byte, or the password is rejected.
            if (i == 11) {
                byte vv = (byte) (n ^ this.cipher.decryptByte());
                byte b24 = (byte) (this.crc >> 24);
                byte b8 = (byte) (this.modTime >> 8);
                if (vv != b24 && vv != b8) {
                    throw new SqlException(105, "The password supplied is incorrect.");
                }
            }
            this.cipher.updateKeys((byte) (n ^ this.cipher.decryptByte()));
        }
    }

    @Override
    public int read() throws IOException {
        int b = this.input.read();
        if (b == -1) {
            return -1;
        }
        int c = (b & 255) ^ this.cipher.decryptByte();
        this.cipher.updateKeys((byte) c);
        return c & 255;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Decrypts in place inside the caller's buffer; an end-of-stream -1 skips the loop and is
        // returned as is.
        int bytesRead = this.input.read(b, off, len);
        for (int i = 0; i < bytesRead; i++) {
            b[off + i] = (byte) ((b[off + i] & 255) ^ this.cipher.decryptByte());
            this.cipher.updateKeys(b[off + i]);
        }
        return bytesRead;
    }
}
