package WelveVex;

/**
 * A CMS CompressedData: a BER-encoded sequence of the version, the compression algorithm and the
 * encapsulated content.
 */

class CmsCompressedData extends BerDecoder {
    DefaultHandler4 version = new DefaultHandler4();
    AlgorithmIdentifierDecoder compressionAlgorithm = new AlgorithmIdentifierDecoder();
    CmsParser encapContentInfo = new CmsParser();

    public CmsCompressedData() {
        tag = 48; // SEQUENCE
    }

    public CmsCompressedData(StreamDecryptor decryptor) {
        tag = 48; // SEQUENCE

        this.encapContentInfo = new CmsParser(decryptor);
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
        version.writeTo(tmpOut);
        compressionAlgorithm.writeTo(tmpOut);
        encapContentInfo.writeTo(tmpOut);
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
        off = version.parse(buf, off);
        if (!version.done)
            return off;

        off = compressionAlgorithm.parse(buf, off);
        if (!compressionAlgorithm.done)
            return off;

        off = encapContentInfo.parse(buf, off);
        if (!encapContentInfo.done)
            return off;

        return skipEnd(buf, off);
    }
}
