package WelveVex;

/**
 * Decodes a constructed element with tag 0x30. It holds reader and writer parts, an optional
 * MAC part (Pkcs12MacData), and then the end marker.
 */
class AuthPacket2 extends BerDecoder {

    public AuthPacket2() {
        this.tag = 0x30;
    }

    @Override
    protected int parseContent(byte[] data, int pos) {
        // Parsing may stop mid-buffer. Each part reports done, and the position is returned so a
        // later call can resume.
        pos = reader.parse(data, pos);
        if (!reader.done) {
            return pos;
        }
        pos = writer.parse(data, pos);
        if (!writer.done) {
            return pos;
        }
        if (!sentFlag) {
            // Returns early when the buffer ends before the byte that decides whether the
            // encrypted part is present.
            if (pos >= data.length) {
                return pos;
            }
            this.checkFlag(data, pos);
        }
        if (crypto.isEnabled()) {
            pos = crypto.parse(data, pos);
            if (!crypto.done) {
                return pos;
            }
        }
        return skipEnd(data, pos);
    }

    @Override
    public void writeTo(AsnOutput output) throws SqlException {
        AsnOutput content = new AsnOutput();
        reader.writeTo(content);
        writer.writeTo(content);
        if (crypto.isEnabled()) {
            crypto.writeTo(content);
        }
        content.writeTag(tag);
        output.write(content.toBytes());
    }

    /**
     * The byte after the writer part is peeked. Tag 0x30 there turns on the MAC part, and
     * the check runs only once per instance.
     */
    private void checkFlag(byte[] data, int pos) {
        int tag = readUnsigned(data, pos);
        if (tag == 0x30) {
            crypto.setEnabled(true);
        }
        sentFlag = true;
    }

    DefaultHandler4 reader = new DefaultHandler4();

    CmsParser writer = new CmsParser();

    Pkcs12MacData crypto = new Pkcs12MacData();

    private boolean sentFlag = false;

}
