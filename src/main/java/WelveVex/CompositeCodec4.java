package WelveVex;

class CompositeCodec4 extends BerDecoder {
    ConnectionBase2 prefixCodec;
    BinaryField payloadCodec;

    public CompositeCodec4() {
        this.prefixCodec = new ConnectionBase2();
        this.payloadCodec = new BinaryField();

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
        // Parsing stops at the first invalid part and returns the position reached so far.
        if (!prefixCodec.valid) {
            return pos;
        }

        pos = payloadCodec.parse(b, pos);
        if (!payloadCodec.done) {
            return pos;
        }

        // skipEnd runs only when both parts parsed as valid.
        return skipEnd(b, pos);
    }
}
