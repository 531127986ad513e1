package WelveVex;

/**
 * A CMS SignedData (tag 0x30): version, the SET of digest algorithms, the encapsulated content
 * info (content type and optional [0] content, held as an algorithm identifier), the optional [0]
 * certificates and [1] CRLs, and the SET of SignerInfos.
 */
class CmsSignedData extends BerDecoder
{
	IntValue2 versionField = new IntValue2();
	RdnSequence4 serialField = new RdnSequence4();
	AlgorithmIdentifierDecoder issuerField = new AlgorithmIdentifierDecoder();
	ExtendedCertificatesSequence optionalFieldA = new ExtendedCertificatesSequence();
	AnyTagDecoder optionalFieldB = new AnyTagDecoder();
	SignerInfosSequence trailingField = new SignerInfosSequence();

	private boolean optionalChecked = false;

	public CmsSignedData()
	{
		tag = 0x30;
		// the digest algorithms are a SET
		serialField.tag = 0x31;
		optionalFieldA.tag = 0xA0;
		optionalFieldB.tag = 0xA1;
		optionalFieldB.setComplete(false);
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		AsnOutput local = new AsnOutput();
		versionField.writeTo(local);
		serialField.tag = 0x31;
		serialField.writeTo(local);
		issuerField.writeTo(local);
		if (optionalFieldA.isComplete())
		{
			// A certificate set built apart carries the SET tag; here it is [0] IMPLICIT.
			optionalFieldA.tag = 0xA0;
			optionalFieldA.writeTo(local);
		}
		if (optionalFieldB.isComplete())
		{
			optionalFieldB.tag = 0xA1;
			optionalFieldB.writeTo(local);
		}
		trailingField.writeTo(local);
		local.wrapWithTag(tag);
		out.write(local.toByteArray());
	}

	/**
	 * Reads the parts in order. An incomplete part returns the offset reached so far, so parsing
	 * resumes when more bytes arrive.
	 */
	@Override
	protected int parseContent(byte[] bytes, int offset)
	{
		offset = versionField.parse(bytes, offset);
		if (!versionField.done)
			return offset;
		offset = serialField.parse(bytes, offset);
		if (!serialField.done)
			return offset;
		offset = issuerField.parse(bytes, offset);
		if (!issuerField.done)
			return offset;

		if (!optionalChecked)
		{
			if (offset >= bytes.length)
				return offset;
			// The optional parts are told apart by their context tags.
			optionalFieldA.setComplete(readUnsigned(bytes, offset) == 0xA0);
			optionalChecked = true;
		}
		if (optionalFieldA.isComplete())
		{
			offset = optionalFieldA.parse(bytes, offset);
			if (!optionalFieldA.done)
				return offset;
		}
		if (!optionalFieldB.done && offset < bytes.length && readUnsigned(bytes, offset) == 0xA1)
			optionalFieldB.setComplete(true);
		if (optionalFieldB.isComplete())
		{
			offset = optionalFieldB.parse(bytes, offset);
			if (!optionalFieldB.done)
				return offset;
		}

		offset = trailingField.parse(bytes, offset);
		if (!trailingField.done)
			return offset;
		return skipEnd(bytes, offset);
	}
}
