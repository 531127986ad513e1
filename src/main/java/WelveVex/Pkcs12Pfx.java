package WelveVex;

/**
 * Decodes a PKCS #12 PFX, a constructed element with tag 0x30. It holds the version and the authSafe
 * content, an optional MAC part (Pkcs12MacData), and then the end marker.
 */
class Pkcs12Pfx extends BerDecoder {

    public Pkcs12Pfx() {
        this.tag = 0x30;
    }

    @Override
    protected int parseContent(byte[] data, int pos) {
        // Parsing may stop mid-buffer. Each part reports done, and the position is returned so a
        // later call can resume.
        pos = version.parse(data, pos);
        if (!version.done) {
            return pos;
        }
        pos = authSafe.parse(data, pos);
        if (!authSafe.done) {
            return pos;
        }
        if (!macChecked) {
            // Returns early when the buffer ends before the byte that decides whether the
            // MAC part is present.
            if (pos >= data.length) {
                return pos;
            }
            this.checkMacData(data, pos);
        }
        if (macData.isEnabled()) {
            pos = macData.parse(data, pos);
            if (!macData.done) {
                return pos;
            }
        }
        return skipEnd(data, pos);
    }

    @Override
    public void writeTo(AsnOutput output) throws SqlException {
        AsnOutput content = new AsnOutput();
        version.writeTo(content);
        authSafe.writeTo(content);
        if (macData.isEnabled()) {
            macData.writeTo(content);
        }
        content.writeTag(tag);
        output.write(content.toBytes());
    }

    /**
     * The byte after the authSafe part is peeked. Tag 0x30 there turns on the MAC part, and
     * the check runs only once per instance.
     */
    private void checkMacData(byte[] data, int pos) {
        int tag = readUnsigned(data, pos);
        if (tag == 0x30) {
            macData.setEnabled(true);
        }
        macChecked = true;
    }

    DefaultHandler4 version = new DefaultHandler4();

    CmsParser authSafe = new CmsParser();

    Pkcs12MacData macData = new Pkcs12MacData();

    private boolean macChecked = false;

}
