package WelveVex;

/**
 * The values of a CMS attribute: a SET (tag 0x31) of elements of any type, each kept as read.
 */
class EncodedField extends ChainedParser {

    public EncodedField() {
        tag = 0x31;
    }

    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        AsnOutput buf = new AsnOutput();
        for (int i = 0; i < children.size(); i++) {
            ((BerDecoder) children.get(i)).writeTo(buf);
        }
        buf.wrapWithTag(tag);
        out.write(buf.toByteArray());
    }

    @Override
    protected BerDecoder createChild() {
        return new AnyTagDecoder();
    }
}
