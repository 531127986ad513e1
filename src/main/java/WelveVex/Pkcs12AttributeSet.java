package WelveVex;

/**
 * ASN.1 SET of PKCS#12 attributes. Tag 49 is 0x31, the constructed SET tag.
 */
class Pkcs12AttributeSet extends ChainedParser
{
    public Pkcs12AttributeSet()
    {
        tag = 49;
    }

    @Override
    public void writeTo(AsnOutput output) throws SqlException
    {
        // Children are encoded into a separate buffer first. If validation fails on a later child,
        // nothing has yet been written to the output.
        AsnOutput ttw = new AsnOutput();
        for (int i = 0; i < children.size(); i++)
        {
            if (!(children.get(i) instanceof Asn1Attribute))
            {
                throw new SqlException(222, "Type validation error in PKCS12AttrSet.");
            }
            ((Asn1Attribute)children.get(i)).writeTo(ttw);
        }
        ttw.setTag(tag);
        output.write(ttw.toByteArray());
    }

    @Override
    protected BerDecoder createChild()
    {
        // Every decoded child is parsed as an Asn1Attribute (an attribute: type OID and SET of values).
        return new Asn1Attribute();
    }
}
