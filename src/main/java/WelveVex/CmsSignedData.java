package WelveVex;

/**
 * A CMS SignedData (tag 0x30): version, the SET of digest algorithms, the encapsulated content
 * info (content type and optional [0] content, held as an algorithm identifier), the optional [0]
 * certificates and [1] CRLs, and the SET of SignerInfos.
 */
class CmsSignedData extends BerDecoder
{
	IntValue2 versionField = new IntValue2();
	RdnSequence4 digestAlgorithms = new RdnSequence4();
	AlgorithmIdentifierDecoder contentInfo = new AlgorithmIdentifierDecoder();
	ExtendedCertificatesSequence certificates = new ExtendedCertificatesSequence();
	AnyTagDecoder crls = new AnyTagDecoder();
	SignerInfosSequence signerInfos = new SignerInfosSequence();

	private boolean optionalChecked = false;

	public CmsSignedData()
	{
		tag = 0x30;
		// the digest algorithms are a SET
		digestAlgorithms.tag = 0x31;
		certificates.tag = 0xA0;
		crls.tag = 0xA1;
		crls.setComplete(false);
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		AsnOutput local = new AsnOutput();
		versionField.writeTo(local);
		digestAlgorithms.tag = 0x31;
		digestAlgorithms.writeTo(local);
		contentInfo.writeTo(local);
		if (certificates.isComplete())
		{
			// A certificate set built apart carries the SET tag; here it is [0] IMPLICIT.
			certificates.tag = 0xA0;
			certificates.writeTo(local);
		}
		if (crls.isComplete())
		{
			crls.tag = 0xA1;
			crls.writeTo(local);
		}
		signerInfos.writeTo(local);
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
		offset = digestAlgorithms.parse(bytes, offset);
		if (!digestAlgorithms.done)
			return offset;
		offset = contentInfo.parse(bytes, offset);
		if (!contentInfo.done)
			return offset;

		if (!optionalChecked)
		{
			if (offset >= bytes.length)
				return offset;
			// The optional parts are told apart by their context tags.
			certificates.setComplete(readUnsigned(bytes, offset) == 0xA0);
			optionalChecked = true;
		}
		if (certificates.isComplete())
		{
			offset = certificates.parse(bytes, offset);
			if (!certificates.done)
				return offset;
		}
		if (!crls.done && offset < bytes.length && readUnsigned(bytes, offset) == 0xA1)
			crls.setComplete(true);
		if (crls.isComplete())
		{
			offset = crls.parse(bytes, offset);
			if (!crls.done)
				return offset;
		}

		offset = signerInfos.parse(bytes, offset);
		if (!signerInfos.done)
			return offset;
		return skipEnd(bytes, offset);
	}
}
