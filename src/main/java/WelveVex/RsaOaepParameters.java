/*
 * Reads and writes RSA OAEP parameters as a DER SEQUENCE of three optional, explicitly tagged
 * parts: [0] hash algorithm, [1] mask generation and [2] pSource. parseContent decodes whichever
 * tags appear, in that order, into fresh objects. writeTo rebuilds the sequence, leaving out [0]
 * and [1] when their OID equals the default hash OID.
 */
package WelveVex;

class RsaOaepParameters extends OidDecoder {

    AlgorithmIdentifierDecoder hashAlgorithm = new AlgorithmIdentifierDecoder();
    RsaPssParameters maskGenAlgorithm = new RsaPssParameters();
    AlgorithmIdentifierDecoder pSourceAlgorithm = new AlgorithmIdentifierDecoder();

    public RsaOaepParameters()
    {
        // 0x30 is the DER SEQUENCE tag. The hash algorithm starts with the SHA-1 OID.
        tag = 0x30;
        hashAlgorithm.oidReader.oid = "1.3.14.3.2.26";
    }

    @Override
    protected void finish()
    {
        // nothing here
    }

    @Override
    protected int parseContent(byte[] bytes, int pos) {
        // Each part is taken only if its tag comes next, so the checks run in the order [0], [1],
        // [2] and pos moves past each part parsed. A missing part keeps the object set at
        // construction.
        if (readUnsigned(bytes, pos) == 0xA0) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA0);
            pos = decoder.parse(bytes, pos);
            hashAlgorithm = new AlgorithmIdentifierDecoder();
            hashAlgorithm.decode(decoder.data);
        }

        if (readUnsigned(bytes, pos) == 0xA1) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA1);
            pos = decoder.parse(bytes, pos);
            maskGenAlgorithm = new RsaPssParameters();
            maskGenAlgorithm.decode(decoder.data);
        }

        if (readUnsigned(bytes, pos) == 0xA2) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA2);
            pos = decoder.parse(bytes, pos);
            pSourceAlgorithm = new AlgorithmIdentifierDecoder();
            pSourceAlgorithm.decode(decoder.data);
        }

        done = true;
        return pos;
    }

    @Override
    public void writeTo(AsnOutput writer) throws ApiException
    {

        // Parts are collected in encodedItem and wrapped in the outer tag only at the end, so the
        // sequence length covers all of them.
        AsnOutput encodedItem = new AsnOutput();
        if(!hashAlgorithm.oidReader.oid.equals("1.3.14.3.2.26"))
        {
            AsnOutput httpReqWriter = new AsnOutput();
            hashAlgorithm.writeTo(httpReqWriter);
            httpReqWriter.wrapWithTag(0xA0);
            encodedItem.write(httpReqWriter.toByteArray());
        }
        if(!maskGenAlgorithm.pssParams.oidReader.oid.equals("1.3.14.3.2.26"))
        {
            AsnOutput httpReqWriter = new AsnOutput();
            maskGenAlgorithm.writeTo(httpReqWriter);
            httpReqWriter.wrapWithTag(0xA1);
            encodedItem.write(httpReqWriter.toByteArray());
        }
        // [2] is always written, even when pSourceAlgorithm still holds the object created with
        // the field.
        AsnOutput httpReqWriter = new AsnOutput();
        pSourceAlgorithm.writeTo(httpReqWriter);
        httpReqWriter.wrapWithTag(0xA2);
        encodedItem.write(httpReqWriter.toByteArray());
        encodedItem.wrapWithTag(tag);
        writer.write(encodedItem.toByteArray());
    }

}
