package WelveVex;

// Decodes a sequence of an object identifier followed by an explicitly
// tagged value.
class SignedAttributesDecoder extends BerDecoder
{
    // The object identifier.
    OidDecoder contentType = new OidDecoder();

    // The tagged value.
    ExplicitTagElement attributes = new ExplicitTagElement(0xA0);

    // Constructs a new decoder.
    public SignedAttributesDecoder()
    {
        // 48 is the BER SEQUENCE tag with the constructed bit set.
        this.tag = 48;
    }

    // Encodes the sequence.
    @Override
    public void writeTo(AsnOutput output) throws ApiException
    {
        // Encode the children into a temporary buffer, then wrap it with the tag.
        AsnOutput set = new AsnOutput();

        this.contentType.writeTo(set);
        this.attributes.writeTo(set);

        // The tag is written after the children, so AsnOutput must wrap the content it already
        // holds.
        set.writeTag(this.tag);

        output.write(set.getBytes());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
        // Parsing can stop partway through. If the data is incomplete, the offset is returned so
        // the caller can resume later.
        offset = contentType.parse(data, offset);
        if( !contentType.done )
            return offset;
        ApiException error = null;

        if( contentType.oid.equals("1.3.6.1.4.1.311.20.2.3") )
        {
            offset = attributes.decodeWithChild(
                data, offset, new Utf8StringType());
            if( !attributes.done )
                return offset;
        }
        else if( contentType.oid.equals("1.3.6.1.4.1.311.25.1") )
        {
            offset = attributes.decodeWithChild(
                data, offset, new Asn1OctetString());
            if( !attributes.done )
                return offset;
        }
        else
            error = new ApiException(
                224, "Unrecognized Content-Type object identifier " +
                contentType.oid);

        return this.skipEnd(data, offset);
    }
}
