/*
 * Models a packet that carries an S2K specifier and an optional encrypted session key, serialised
 * as version byte, algorithm byte, nested S2K, then the key bytes. writeContent and parseContent
 * use that same order, and each getter calls parseIfReady before returning its field. encryptTo
 * turns a passphrase into key material via the S2K and, when a session key is stored, decrypts it
 * with that material.
 */
package WelveVex;

public class SymmetricKeyEncryptedSessionKeyPacket extends PgpPacket
{

    private int version;
    private byte algorithm;
    private S2K s2k;
    private TextBuffer sessionKey;

    /**
     * Defaults are tag 3, version 4 and algorithm 3; parseContent overwrites version and algorithm
     * from the body.
     */
    public SymmetricKeyEncryptedSessionKeyPacket() {
        this.s2k = new S2K();
        this.sessionKey = new TextBuffer();

        setTag(3);
        this.version = 4;
        this.algorithm = 3;
    }

    public int getVersion() {
        parseIfReady();
        return this.version;
    }

    public byte getAlgorithm() {
        parseIfReady();
        return this.algorithm;
    }

    /**
     * resetBody runs only on an actual change, so setting the same algorithm leaves the body
     * alone.
     */
    public void setAlgorithm(byte algorithm) {
        if (this.algorithm != algorithm) {
            this.algorithm = algorithm;
            resetBody();
        }
    }

    public S2K getS2K() {
        parseIfReady();
        return this.s2k;
    }

    public byte[] getEncryptedSessionKey() {
        parseIfReady();
        return this.sessionKey.getBuffer();
    }

    public int getEncryptedSessionKeyLength() {
        parseIfReady();
        return this.sessionKey.getLength();
    }


    /**
     * The output first holds the passphrase-derived key sized for this.algorithm; if a session key
     * is present, that key is replaced by the session key decrypted with it and an IV buffer of
     * block size / 8 bytes. Any failure surfaces as SqlException 130.
     */
    public void encryptTo(String passphrase, TextBuffer output) throws SqlException {
        try {
            getS2K().deriveKey(output, passphrase,
                    PgpUtil.getSymmetricKeySize(this.algorithm));

            if (getEncryptedSessionKey() != null
                    && getEncryptedSessionKeyLength() > 0) {
                CipherAlgorithm cipher =
                        PgpUtil.createCipher(this.algorithm);
                PgpUtil.setCipherParameter(cipher,
                        4);
                PgpUtil.setCipherOption(cipher,
                        1);
                output.set(cipher.newDecryptor(output.getBuffer(),
                                new byte[PgpUtil.getCipherBlockSize(cipher) / 8])
                        .decrypt(getEncryptedSessionKey(), 0,
                                getEncryptedSessionKeyLength()));
            }

        } catch (Exception e) {
            throw new SqlException(e, 130, PgpUtil.getErrorMessage(130));
        }
    }

    @Override
    protected void writeContent(TextBuffer bStream) throws SqlException {
        writeUnsigned(bStream, this.version, 1);
        writeUnsigned(bStream, this.algorithm & 0xff, 1);
        writeNested(bStream, this.s2k);
        if (this.sessionKey.getLength() >= 0) {
            bStream.append(this.sessionKey.getBuffer(),
                    this.sessionKey.getLength());
        }
    }


    /**
     * All fields are read before the version check, so a rejected packet still leaves them
     * overwritten; any version other than 4 raises error 108.
     */
    @Override
    protected void parseContent() throws SqlException {
        this.version = readUnsigned(1);
        this.algorithm = (byte) readUnsigned(1);
        readNested(this.s2k);
        this.sessionKey.clear();
        readBytes(this.sessionKey, -1);
        if (this.version != 4) {
            TextBuffer mesage = new TextBuffer();
            mesage.set("Do not support version ");
            mesage.append(this.version);
            mesage.append(" symmetric key encrypted session key packet.");

            throw new SqlException(108,
                    mesage.getText());
        }
    }

    /**
     * The return value of super.toString() is discarded; the text accumulates in the output buffer
     * and is returned from it.
     */
    @Override
    public String toString() {
        super.toString();

        this.output.append("\r\n\tVersion: ");
        this.output.append(getVersion());

        this.output.append("\r\n\tSymmetric Algorithm: ");
        this.output.append(PgpUtil.getSymmetricName(getAlgorithm()));


        this.output.append("\r\n\tS2K: ");
        this.output.append(this.s2k.toString());


        this.output.append("\r\n\tEncrypted Session Key: ");
        PgpUtil.appendEncodedTime(getEncryptedSessionKey(), getEncryptedSessionKeyLength(), this.output);

        return this.output.getText();
    }
}
