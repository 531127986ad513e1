/*
 * Encodes and decodes a pair of fixed integers as one BER element with tag 48 (0x30, the
 * constructed SEQUENCE tag). writeTo encodes both values into a temporary buffer, wraps them with
 * the tag and writes the result. parseContent parses the first value and then the second,
 * returning early while either is incomplete so a later call can resume.
 */
package WelveVex;

class PairCodec extends BerDecoder
{
    /**
     * The first value in this code pair.
     */
   FixedIntField first;

    /**
     * The second value in the code pair.
     */
   FixedIntField second;


    public PairCodec()
    {
        first = new FixedIntField();
        second = new FixedIntField();
        tag = 48;
    }


    @Override
    public void writeTo(AsnOutput obuf) throws ApiException
    {
        AsnOutput eobuf = new AsnOutput();
        first.writeTo(eobuf);
        second.writeTo(eobuf);

        eobuf.wrap(tag);

        obuf.write(eobuf.toByteArray());
    }


    @Override
    protected int parseContent(byte[] bytes, int offset)
    {
        offset = first.parse(bytes, offset);
        if (!first.done)
            return offset;

        offset = second.parse(bytes, offset);
        if (!second.done)
            return offset;

        return skipEnd(bytes, offset);
    }
}
