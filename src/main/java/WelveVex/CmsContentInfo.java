/*
 * Encodes and decodes a BER SEQUENCE that holds a content-type OID followed by an explicitly
 * tagged content element. writeTo emits the OID and then the content inside the SEQUENCE.
 * parseContent reads the OID and accepts only one specific value, whose content it reads as an
 * octet string.
 */
package WelveVex;

class CmsContentInfo extends BerDecoder {

    ContentTypeOid contentTypeOid;
    ExplicitTagElement content;

    public CmsContentInfo() {
        // 16 is the SEQUENCE tag number and 32 the constructed bit, giving 48 (0x30).
        this.tag = 16 | 32;  // constructed SEQUENCE

        this.contentTypeOid = new ContentTypeOid();
        // 128 | 32 = 160 marks the element as context-specific, constructed, with tag number 0.
        this.content = new ExplicitTagElement(128 | 32);
    }

    @Override
    public void writeTo(AsnOutput asn) throws SqlException {
        // The children go into a scratch buffer first, so that wrap can put the tag and the total
        // length in front of them before the bytes reach asn.
        AsnOutput output = new AsnOutput();

        contentTypeOid.writeTo(output);
        content.writeTo(output);

        output.wrap(tag);
        asn.write(output.toByteArray());
    }

    @Override
    protected int parseContent(byte[] octets, int offset) {
        int pos = offset;

        pos = contentTypeOid.parse(octets, pos);
        // If the OID is not complete, parsing stops at the position reached and does not touch the
        // content.
        if (!contentTypeOid.done) return pos;

        Object choice = null;
        String oid = contentTypeOid.oid;
        if (oid.equals("1.2.840.113549.1.9.22.1")) {
            pos = content.decodeWithChild(octets, pos, new Asn1OctetString());
            if (!content.done) return pos;
        } else {
            throw new SqlException(224, "Unrecognized Content-Type object identifier " + oid);
        }
        // skipEnd runs only after the content element reports done.
        return skipEnd(octets, pos);
    }

}
