/*
 * Reads and writes a BER SEQUENCE holding an object identifier followed by an encoded values
 * field. Parsing walks the two children in order and stops early, returning the current index,
 * while a child is not yet done. Writing first encodes both children into a buffer and then copies
 * the buffer out.
 */
package WelveVex;

class Asn1Attribute extends BerDecoder {
    OidDecoder type;
    EncodedField values;

    public Asn1Attribute() {
        type = new OidDecoder();
        values = new EncodedField();
        // 0x30 is the ASN.1 universal SEQUENCE tag, which is what the parser expects on input.
        tag = 0x30;
    }

    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        AsnOutput buf = new AsnOutput();
        type.writeTo(buf);
        values.writeTo(buf);
        // The buffer is finished before its bytes are taken, so the output only ever gets the
        // completed encoding.
        buf.finish();
        out.write(buf.toByteArray());
    }

    @Override
    protected int parseContent(byte buf[], int idx) {
        idx = type.parse(buf, idx);
        if (!type.done) {
            return idx;
        }
        idx = values.parse(buf, idx);
        if (!values.done) {
            return idx;
        }
        return skipEnd(buf, idx);
    }
}
