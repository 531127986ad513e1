/*
 * Holds the fields of a one-pass signature packet with tag 4: version, signature type, hash and
 * public-key algorithms, key ID and nested flag. Getters call parseIfReady first, and setters call
 * resetBody only when the value actually changes. writeContent and parseContent handle the fields
 * in the same order: version, type, hash algorithm, public-key algorithm, key ID and nested byte.
 */
package WelveVex;

public class OnePassSignaturePacket extends PgpPacket {
    private int version;
    private int signatureType;
    private int publicKeyAlgorithm;
    private int hashAlgorithm;
    
    private TextBuffer keyId;
    private boolean nested;

    public OnePassSignaturePacket() {
        // The key ID starts empty, so writeContent fails until setKeyId supplies one.
        this.keyId = new TextBuffer();
        setTag(4);
        this.version = 3;
        this.signatureType = 0;
        this.publicKeyAlgorithm = 1;
        this.hashAlgorithm = 2;
        this.nested = false;
    }

    public int getVersion() {
        parseIfReady();
        return this.version;
    }

    public int getSignatureType() {
        parseIfReady();
        return this.signatureType;
    }

    public void setSignatureType(int signatureType) {
        if (this.signatureType != signatureType) {
            this.signatureType = signatureType;
            resetBody();
        }
    }

    public int getPublicKeyAlgorithm() {
        parseIfReady();
        return this.publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(int publicKeyAlgorithm) {
        if (this.publicKeyAlgorithm != publicKeyAlgorithm) {
            this.publicKeyAlgorithm = publicKeyAlgorithm;
            resetBody();
        }
    }

    public int getHashAlgorithm() {
        parseIfReady();
        return this.hashAlgorithm;
    }

    public void setHashAlgorithm(int hashAlgorithm) {
        if (this.hashAlgorithm != hashAlgorithm) {
            this.hashAlgorithm = hashAlgorithm;
            resetBody();
        }
    }
    
    public byte[] getKeyId() {
         parseIfReady();
        return this.keyId.getBytes();
    }

    public void setKeyId(byte[] keyId, int size) {
        // Only the first size bytes of keyId are compared and stored.
        if (!this.keyId.contentEquals(keyId, size)) {
            this.keyId.setBytes(keyId, size);
            resetBody();
        }
    }

    public boolean isNested() {
        parseIfReady();
        return this.nested;
    }

    public void setNested(boolean nested) {
        if (this.nested != nested) {
            this.nested = nested;
            resetBody();
        }
    }

    
    @Override
    protected void writeContent(TextBuffer data) throws SqlException {
        // Write version
        writeUnsigned(data, this.version, 1);
        // Write type
        writeUnsigned(data, this.signatureType, 1);
        // Write hash algorithm
        writeUnsigned(data, this.hashAlgorithm, 1);
        // Public key algorithm
        writeUnsigned(data, this.publicKeyAlgorithm, 1);
        // Key ID
        if (keyId.length() <= 0) {
            // An empty key ID is rejected with error 114 before anything more is written.
            throw new SqlException(114, PgpUtil.getErrorMessage(114));
        }        
        writeEightBytes(data, this.keyId.getBytes(), this.keyId.length());
        // Nested
        writeUnsigned(data, this.nested ? 0 : 1, 1);
    }

    @Override
    protected void parseContent() throws SqlException {
        this.version = readUnsigned(1);
        // Check the version
        if (this.version != 3) {
            // Any version other than 3 fails with error 108, before the remaining fields are read.
            throw new SqlException(108, "Unsupport version of One-Pass Signature Packet.");
        }
        this.signatureType = readUnsigned(1);
        this.hashAlgorithm = readUnsigned(1);
        this.publicKeyAlgorithm = readUnsigned(1);  
        // The buffer is cleared so readLongBytes fills it from empty instead of appending.
        this.keyId.clear();
        readLongBytes(keyId);        
        this.nested = readUnsigned(1) == 0;
    }

    @Override
    public String toString() {
        // The return value is ignored; the call is made for what it puts into output, which the
        // lines below extend.
        super.toString();
        output.append("\r\n\tVersion: ");
        output.append(getVersion());
        output.append("\r\n\tSignature Type: ");
        output.append(getSignatureType());
        output.append(", ");
        output.append(PgpUtil.getSignatureTypeName(getSignatureType()));
        output.append("\r\n\tHash Algorithm: ");
        output.append(PgpUtil.getHashName(getHashAlgorithm()));
        output.append("\r\n\tPublic-key Algorithm: ");
        output.append(PgpUtil.getPublicKeyName(getPublicKeyAlgorithm()));
        output.append("\r\n\tKeyId: ");
        // The key ID bytes go to appendEncodedTime with 8.
        PgpUtil.appendEncodedTime(getKeyId(), 8, output);
        output.append("\r\n\tNested: ");
        output.append(isNested() ? "True" : "False");
        return output.getText();
    }
}
