package WelveVex;

class CompositeCodec4 extends BerDecoder {
    AlgorithmIdentifierDecoder prefixCodec;
    Asn1OctetString payloadCodec;

    public CompositeCodec4() {
        this.prefixCodec = new AlgorithmIdentifierDecoder();
        this.payloadCodec = new Asn1OctetString();

        // 0x30 is the BER tag of a constructed SEQUENCE.
        this.tag = 0x30; // Constructed sequence
    }

    @Override
    public void writeTo(final AsnOutput out) throws SqlException {
        final AsnOutput codecOut = new AsnOutput();
        prefixCodec.writeTo(codecOut);
        payloadCodec.writeTo(codecOut);

        // Both parts are encoded into a scratch buffer first so the outer tag can wrap their
        // combined length.
        codecOut.wrapWithTag(this.tag);
        out.writeBytes(codecOut.toByteArray());
    }

    @Override
    protected int parseContent(final byte[] b, int pos) {
        pos = prefixCodec.parse(b, pos);
        // Parsing stops at the first part not yet complete and returns the position reached so
        // far.
        if (!prefixCodec.done) {
            return pos;
        }

        pos = payloadCodec.parse(b, pos);
        if (!payloadCodec.done) {
            return pos;
        }

        // skipEnd runs only when both parts are complete.
        return skipEnd(b, pos);
    }
}
