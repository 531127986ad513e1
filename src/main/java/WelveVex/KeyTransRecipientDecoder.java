package WelveVex;

/**
 * A CMS KeyTransRecipientInfo (tag 0x30): the version, the recipient's certificate named by issuer
 * and serial number (version 0) or by [0] subject key identifier (version 2), the key encryption
 * algorithm and the encrypted content key.
 */
class KeyTransRecipientDecoder extends BerDecoder
{
	DefaultHandler4 headerCodec = new DefaultHandler4();
	IssuerAndSerialNumberDecoder listCodec = new IssuerAndSerialNumberDecoder();
	Asn1OctetString mapCodec = new Asn1OctetString();
	AlgorithmIdentifierDecoder stageTwo = new AlgorithmIdentifierDecoder();
	Asn1OctetString stageThree = new Asn1OctetString();

	public KeyTransRecipientDecoder()
	{
		tag = 0x30;
		// [0] IMPLICIT SubjectKeyIdentifier
		mapCodec.setTag(0x80);
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		AsnOutput local = new AsnOutput();
		headerCodec.writeTo(local);
		if (headerCodec.value == 2)
			mapCodec.writeTo(local);
		else
			listCodec.writeTo(local);
		stageTwo.writeTo(local);
		stageThree.writeTo(local);
		local.wrapWithTag(tag);
		out.write(local.toByteArray());
	}

	/**
	 * Reads the parts in order; the version tells which recipient identifier follows. An
	 * incomplete part returns the offset reached so far.
	 */
	@Override
	protected int parseContent(byte[] bytes, int offset)
	{
		offset = headerCodec.parse(bytes, offset);
		if (!headerCodec.done)
			return offset;
		if (headerCodec.value == 2)
		{
			offset = mapCodec.parse(bytes, offset);
			if (!mapCodec.done)
				return offset;
		}
		else
		{
			offset = listCodec.parse(bytes, offset);
			if (!listCodec.done)
				return offset;
		}
		offset = stageTwo.parse(bytes, offset);
		if (!stageTwo.done)
			return offset;
		offset = stageThree.parse(bytes, offset);
		if (!stageThree.done)
			return offset;
		return skipEnd(bytes, offset);
	}
}
