/*
 * Encodes its children as a DER SET under tag 0x31: each child writes into a separate buffer, that
 * buffer is wrapped once with the tag, and the bytes go to the given writer.
 */
package WelveVex;

class RdnSequence2 extends ChainedParser {

    public RdnSequence2() {
        tag = 0x31;
    }

    @Override
    public void writeTo(AsnOutput writer) throws SqlException {

        int i;
        AsnOutput writer2 = new AsnOutput();
        KeyTransRecipientDecoder rdn;

        for (i = 0; i < children.size(); i++) {
            // Any child that is not a KeyTransRecipientDecoder fails the whole write with error 222.
            if (children.get(i) instanceof KeyTransRecipientDecoder)
                rdn = (KeyTransRecipientDecoder) children.get(i);
            else
            {
                throw new SqlException(222, "Type validation error in RDNSequence.");
            }

            rdn.writeTo(writer2);
        }

        writer2.wrap( tag );
        writer.writeBytes( writer2.toByteArray() );
    }

    @Override
    protected BerDecoder createChild() {
        // Decoded children are KeyTransRecipientDecoder, the only type writeTo accepts.
        return new KeyTransRecipientDecoder();
    }
}
