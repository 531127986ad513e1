package WelveVex;

class CmsEnvelopedData extends BerDecoder {
    DefaultHandler4 algorithmIdentifier;
    RdnSequence2 parameter;
    Asn1Sequence encryptedBlob;

    public CmsEnvelopedData() {
        algorithmIdentifier = new DefaultHandler4();
        parameter = new RdnSequence2();
        encryptedBlob = new Asn1Sequence();
        tag = 0x30;
    }

    /**
     * Same layout as the default constructor, but the encrypted blob is given the decryptor to use
     * on its content.
     */
    public CmsEnvelopedData(StreamDecryptor decryptor) {
        algorithmIdentifier = new DefaultHandler4();
        parameter = new RdnSequence2();
        encryptedBlob = new Asn1Sequence(decryptor);
        tag = 0x30;
    }

    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        AsnOutput buf = new AsnOutput();
        algorithmIdentifier.writeTo(buf);
        parameter.writeTo(buf);
        encryptedBlob.writeTo(buf);
        buf.writeTag(tag);
        out.write(buf.toByteArray());
    }

    @Override
    protected int parseContent(byte buf[], int idx) {
        idx = algorithmIdentifier.parse(buf, idx);
        if (!algorithmIdentifier.done) {
            return idx;
        }
        idx = parameter.parse(buf, idx);
        if (!parameter.done) {
            return idx;
        }
        idx = encryptedBlob.parse(buf, idx);
        if (!encryptedBlob.done) {
            return idx;
        }
        return skipEnd(buf, idx);
    }
}
