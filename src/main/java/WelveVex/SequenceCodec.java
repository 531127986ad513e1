/*
 * Handles a BER element with tag 48 (0x30, the SEQUENCE tag) made of three FixedIntFields in a
 * fixed order. writeTo encodes the fields and the tag into a scratch AsnOutput and copies its
 * bytes to w. parseContent parses the fields in the same order.
 */
package WelveVex;

class SequenceCodec extends BerDecoder {

    FixedIntField firstField = new FixedIntField();
    FixedIntField secondField = new FixedIntField();
    FixedIntField thirdField = new FixedIntField();

    public SequenceCodec() {
        tag = 48;
    }

        @Override
        public void writeTo(AsnOutput w) throws SqlException {
        AsnOutput sw = new AsnOutput();
        firstField.writeTo(sw);
        secondField.writeTo(sw);
        thirdField.writeTo(sw);

        sw.writeTag(tag);
        w.writeBytes(sw.toBytes());
    }

        
	@Override
	protected int parseContent(byte[] bytes, int offset) {
        // If a field is not yet done, parsing stops and returns the offset reached so far; the end
        // is skipped only after all three fields are done.
        offset = firstField.parse(bytes, offset);
        if (!firstField.done)
            return offset;
        offset = secondField.parse(bytes, offset);
        if (!secondField.done)
            return offset;
        offset = thirdField.parse(bytes, offset);
        if (!thirdField.done)
            return offset;
        return skipEnd(bytes, offset);
    }
}
