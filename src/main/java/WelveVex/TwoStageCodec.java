package WelveVex;

class TwoStageCodec extends BerDecoder {
    DefaultHandler4 version;
    InitialStateHandler userName;

    public TwoStageCodec() {
        version = new DefaultHandler4();
        userName = new InitialStateHandler();
        tag = 0x30;
    }

    /**
     * Children are written into a separate buffer first so that finish can wrap them before the
     * bytes reach the caller's output.
     */
    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        AsnOutput buf = new AsnOutput();
        version.writeTo(buf);
        userName.writeTo(buf);
        buf.finish();
        out.write(buf.toByteArray());
    }

    /**
     * Fields are parsed strictly in order; if one is not done yet, the current index is returned
     * so parsing can resume later from that point.
     */
    @Override
    protected int parseContent(byte buf[], int idx) {
        idx = version.parse(buf, idx);
        if (!version.done) {
            return idx;
        }
        idx = userName.parse(buf, idx);
        if (!userName.done) {
            return idx;
        }
        return skipEnd(buf, idx);
    }
}
