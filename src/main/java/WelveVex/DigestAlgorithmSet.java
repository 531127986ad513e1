/*
 * Serializes the collected children into one tagged block, rejecting any child that is not an
 * AlgorithmIdentifierDecoder, and creates AlgorithmIdentifierDecoder children.
 */
package WelveVex;

/**
 * Writes its children as one tagged set; every child must be an AlgorithmIdentifierDecoder.
 */
class DigestAlgorithmSet extends ChainedParser
{
    public DigestAlgorithmSet()
    {
        tag = 49;
    }

    @Override
    public void writeTo(AsnOutput asn) throws SqlException
    {
        // Children are written to a scratch buffer first, so a rejected child throws before
        // anything reaches the caller's output.
        AsnOutput tempAsn = new AsnOutput();

        for(int i = 0; i < children.size(); i++)
        {
            if(!(children.get(i) instanceof AlgorithmIdentifierDecoder) )
                throw new SqlException(0xde, "Type validation error in DigestAlgorithmIdentifiers.");

            ((AlgorithmIdentifierDecoder)children.get(i)).writeTo(tempAsn);
        }

        // The tag goes around the concatenated children as a whole, not around each child.
        tempAsn.wrapWithTag(tag);
        asn.append(tempAsn.toByteArray());
    }

    @Override
    protected BerDecoder createChild()
    {
        return new AlgorithmIdentifierDecoder();
    }
}
