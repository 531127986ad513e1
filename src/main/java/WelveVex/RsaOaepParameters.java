package WelveVex;

class RsaOaepParameters extends OidDecoder {

    AlgorithmIdentifierDecoder algorithm = new AlgorithmIdentifierDecoder();
    RsaPssParameters parameters = new RsaPssParameters();
    AlgorithmIdentifierDecoder optionalParameters = new AlgorithmIdentifierDecoder();

    public RsaOaepParameters()
    {
        // 0x30 is the DER SEQUENCE tag. The algorithm starts with the SHA-1 OID.
        tag = 0x30;
        algorithm.oidReader.oid = "1.3.14.3.2.26";
    }

    @Override
    protected void finish()
    {
        // nothing here
    }

    @Override
    protected int parseContent(byte[] bytes, int pos) {
        if (readUnsigned(bytes, pos) == 0xA0) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA0);
            pos = decoder.parse(bytes, pos);
            algorithm = new AlgorithmIdentifierDecoder();
            algorithm.decode(decoder.data);
        }

        if (readUnsigned(bytes, pos) == 0xA1) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA1);
            pos = decoder.parse(bytes, pos);
            parameters = new RsaPssParameters();
            parameters.decode(decoder.data);
        }

        if (readUnsigned(bytes, pos) == 0xA2) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA2);
            pos = decoder.parse(bytes, pos);
            optionalParameters = new AlgorithmIdentifierDecoder();
            optionalParameters.decode(decoder.data);
        }

        done = true;
        return pos;
    }

    @Override
    public void writeTo(AsnOutput writer) throws ApiException
    {

        AsnOutput encodedItem = new AsnOutput();
        // A field still holding the SHA-1 OID is omitted as the default. The [2] field is always
        // written.
        if(!algorithm.oidReader.oid.equals("1.3.14.3.2.26"))
        {
            AsnOutput httpReqWriter = new AsnOutput();
            algorithm.writeTo(httpReqWriter);
            httpReqWriter.wrapWithTag(0xA0);
            encodedItem.write(httpReqWriter.toByteArray());
        }
        if(!parameters.pssParams.oidReader.oid.equals("1.3.14.3.2.26"))
        {
            AsnOutput httpReqWriter = new AsnOutput();
            parameters.writeTo(httpReqWriter);
            httpReqWriter.wrapWithTag(0xA1);
            encodedItem.write(httpReqWriter.toByteArray());
        }
        AsnOutput httpReqWriter = new AsnOutput();
        optionalParameters.writeTo(httpReqWriter);
        httpReqWriter.wrapWithTag(0xA2);
        encodedItem.write(httpReqWriter.toByteArray());
        encodedItem.wrapWithTag(tag);
        writer.write(encodedItem.toByteArray());
    }

}
