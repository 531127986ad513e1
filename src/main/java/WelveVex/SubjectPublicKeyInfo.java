package WelveVex;

/**
 * Reads and writes the certificate public-key structure: an algorithm identifier followed by a bit
 * string holding the key. Parsing reads the algorithm, then the bit string, then builds a key
 * object picked by the algorithm OID. Writing emits the algorithm and the bit string into a nested
 * buffer under this object's tag.
 */
class SubjectPublicKeyInfo extends BerDecoder {
    AlgorithmIdentifierDecoder algorithm = new AlgorithmIdentifierDecoder();
    Asn1BitString publicKeyBits = new Asn1BitString();
    BerDecoder publicKey = null;

    public SubjectPublicKeyInfo() {
        // Tag 48 is 0x30, the ASN.1 constructed SEQUENCE tag.
        this.tag = 48;
    }

    @Override
    public void writeTo(AsnOutput asnOutput) throws SqlException {
        AsnOutput body = new AsnOutput();
        this.algorithm.writeTo(body);
        this.publicKeyBits.writeTo(body);
        body.writeTag(this.tag);
        asnOutput.writeBytes(body.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int offset) {
        // Each part reports done once it has been fully read; if not, parsing stops and returns
        // the offset that was reached, with no key built.
        int afterAlgorithm = this.algorithm.parse(data, offset);
        if (!this.algorithm.done) {
            return afterAlgorithm;
        }
        int afterKeyBits = this.publicKeyBits.parse(data, afterAlgorithm);
        if (!this.publicKeyBits.done) {
            return afterKeyBits;
        }
        byte[] bitString = this.publicKeyBits.data;
        // the first byte of the bit string holds the number of unused bits
        if (bitString[0] != 0) {
            throw new SqlException(225, "Unrecognized public key format.");
        }
        // Drops the leading unused-bits byte, which this code requires to be zero, so the key
        // bytes are the rest of the bit string.
        byte[] keyBytes = new byte[bitString.length - 1];
        System.arraycopy(bitString, 1, keyBytes, 0, keyBytes.length);
        // The first two OIDs have their key bytes parsed into RsaKeyParams and FixedIntField; the
        // other three known OIDs keep the raw bytes in a bit string; any other OID throws code
        // 225.
        if (this.algorithm.oidReader.oid.equals("1.2.840.113549.1.1.1")) {
            this.publicKey = new RsaKeyParams();
            this.publicKey.parse(keyBytes, 0);
        } else if (this.algorithm.oidReader.oid.equals("1.2.840.10040.4.1")) {
            this.publicKey = new FixedIntField();
            this.publicKey.parse(keyBytes, 0);
        } else if (this.algorithm.oidReader.oid.equals("1.2.840.10045.2.1")) {
            this.publicKey = new Asn1BitString(keyBytes);
        } else if (this.algorithm.oidReader.oid.equals("1.3.101.112")) {
            this.publicKey = new Asn1BitString(keyBytes);
        } else if (this.algorithm.oidReader.oid.equals("1.3.101.113")) {
            this.publicKey = new Asn1BitString(keyBytes);
        } else {
            throw new SqlException(225, "Unrecognized public key format (algorithm: " + this.algorithm.oidReader.oid + ").");
        }
        return skipEnd(data, afterKeyBits);
    }
}
