package WelveVex;

/**
 * RSASSA-PSS parameters (tag 0x30): [0] hash algorithm, [1] mask generation algorithm, [2] salt
 * length and [3] trailer field. Fields holding their default (SHA-1, MGF1 with SHA-1, 20, 1) are
 * omitted on output.
 */
class RsaPssParams extends BerDecoder {

    AlgorithmIdentifierDecoder hashAlgorithm = new AlgorithmIdentifierDecoder();
    RsaPssParameters maskGenAlgorithm = new RsaPssParameters();
    IntValue2 saltLength = new IntValue2();
    IntValue2 trailerField = new IntValue2();

    public RsaPssParams()
    {
        // 0x30 is the DER SEQUENCE tag. Defaults follow RFC 4055.
        tag = 0x30;
        hashAlgorithm.oidReader.oid = "1.3.14.3.2.26";
        hashAlgorithm.params.setComplete(false);
        saltLength.value = 20;
        trailerField.value = 1;
    }

    /**
     * Parameters for signing with the given hash and MGF1 hash. The salt is as long as the hash,
     * capped by what a key of keyBitLength bits leaves room for (no cap when keyBitLength <= 0).
     */
    public RsaPssParams(String hashOid, String mgfHashOid, int keyBitLength)
    {
        this();
        hashAlgorithm.oidReader.oid = hashOid;
        maskGenAlgorithm.pssParams.oidReader.oid = mgfHashOid;
        int hashLength = hashLength(hashOid);
        if (keyBitLength > 0)
        {
            int emLen = (keyBitLength - 1 + 7) / 8;
            hashLength = Math.min(hashLength, emLen - hashLength - 2);
        }
        saltLength.value = hashLength;
    }

    private static int hashLength(String hashOid)
    {
        String name = CryptoOids.oidToHashName(hashOid);
        if (name.equals("md5"))
            return 16;
        if (name.equals("sha1"))
            return 20;
        if (name.equals("sha224"))
            return 28;
        if (name.equals("sha256"))
            return 32;
        if (name.equals("sha384"))
            return 48;
        return 64;
    }

    @Override
    protected int parseContent(byte[] bytes, int pos) {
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
            saltLength = new IntValue2();
            saltLength.decode(decoder.data);
        }

        if (readUnsigned(bytes, pos) == 0xA3) {
            BerDecoder decoder = new BerDecoder();
            decoder.setTag(0xA3);
            pos = decoder.parse(bytes, pos);
            trailerField = new IntValue2();
            trailerField.decode(decoder.data);
        }

        done = true;
        return skipEnd(bytes, pos);
    }

    @Override
    public void writeTo(AsnOutput writer) throws ApiException
    {
        AsnOutput encodedItem = new AsnOutput();
        if (!hashAlgorithm.oidReader.oid.equals("1.3.14.3.2.26"))
        {
            AsnOutput field = new AsnOutput();
            hashAlgorithm.writeTo(field);
            field.wrapWithTag(0xA0);
            encodedItem.write(field.toByteArray());
        }
        if (!maskGenAlgorithm.pssParams.oidReader.oid.equals("1.3.14.3.2.26"))
        {
            AsnOutput field = new AsnOutput();
            maskGenAlgorithm.writeTo(field);
            field.wrapWithTag(0xA1);
            encodedItem.write(field.toByteArray());
        }
        if (saltLength.value != 20)
        {
            AsnOutput field = new AsnOutput();
            saltLength.writeTo(field);
            field.wrapWithTag(0xA2);
            encodedItem.write(field.toByteArray());
        }
        if (trailerField.value != 1)
        {
            AsnOutput field = new AsnOutput();
            trailerField.writeTo(field);
            field.wrapWithTag(0xA3);
            encodedItem.write(field.toByteArray());
        }
        encodedItem.wrapWithTag(tag);
        writer.write(encodedItem.toByteArray());
    }
}
