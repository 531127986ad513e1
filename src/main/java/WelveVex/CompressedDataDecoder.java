package WelveVex;

/**
 * A BER-encoded sequence of three elements.
 */

class CompressedDataDecoder extends BerDecoder {
    DefaultHandler4 header = new DefaultHandler4();
    AlgorithmIdentifierDecoder body = new AlgorithmIdentifierDecoder();
    CmsParser trailer = new CmsParser();

    public CompressedDataDecoder() {
        tag = 48; // SEQUENCE
    }

    public CompressedDataDecoder(StreamDecryptor trailer) {
        tag = 48; // SEQUENCE

        this.trailer = new CmsParser(trailer);
    }

    /**
     * Encode the message as a BER-encoded sequence.
     *
     * @param asnOut buffer to BER-encode to
     */
    @Override
    public void writeTo(AsnOutput asnOut) throws SqlException {
        // The parts are encoded into a temporary buffer first, so the SEQUENCE tag can wrap their
        // total length.
        AsnOutput tmpOut = new AsnOutput();
        header.writeTo(tmpOut);
        body.writeTo(tmpOut);
        trailer.writeTo(tmpOut);
        tmpOut.wrapWithTag(tag);
        asnOut.write(tmpOut.toByteArray());
    }

    /**
     * Read content bytes.
     *
     * @param buf input buffer
     * @param off offset in input
     * @return offset at end of content
     */
    @Override
    protected int parseContent(byte[] buf, int off) {
        // The parts decode in order. If one is incomplete, the offset reached so far is returned
        // and the later parts wait for more input. The end is skipped only after all three parts
        // are complete.
        off = header.parse(buf, off);
        if (!header.done)
            return off;

        off = body.parse(buf, off);
        if (!body.done)
            return off;

        off = trailer.parse(buf, off);
        if (!trailer.done)
            return off;

        return skipEnd(buf, off);
    }
}
