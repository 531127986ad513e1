package WelveVex;

/**
 * A CMS ContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT }. The content
 * is read as the structure its type names; the content bytes of data and enveloped data can be
 * streamed to a StreamDecryptor as they are read.
 */
class CmsParser extends BerDecoder
{
	OidDecoder contentType = new OidDecoder();
	ExplicitTagElement content = new ExplicitTagElement(0xA0);

	/** Receives streamed content; null keeps the content in the parsed structure. */
	private StreamDecryptor decryptor = null;

	public CmsParser()
	{
		tag = 0x30;
	}

	public CmsParser(StreamDecryptor decryptor)
	{
		tag = 0x30;
		this.decryptor = decryptor;
	}

	/**
	 * Decodes a whole ContentInfo.
	 */
	public void parse(byte[] bytes) throws SqlException
	{
		decode(bytes);
	}

	/**
	 * Encodes the ContentInfo open at its ContentPlaceholder, for content streamed in later.
	 */
	public EncodedBuffer encode() throws SqlException
	{
		AsnOutput out = new AsnOutput();
		writeTo(out);
		return EncodedBuffer.openAt(out.toByteArray());
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		// The parts are written first so the SEQUENCE tag can wrap their total length.
		AsnOutput tmp = new AsnOutput();
		contentType.writeTo(tmp);
		content.writeTo(tmp);
		tmp.wrapWithTag(tag);
		out.write(tmp.toByteArray());
	}

	/**
	 * Reads the content type, then the content. An incomplete part returns the offset reached so
	 * far, so parsing resumes when more bytes arrive.
	 */
	@Override
	protected int parseContent(byte[] bytes, int offset)
	{
		offset = contentType.parse(bytes, offset);
		if (!contentType.done)
			return offset;
		if (content.child == null)
			content.child = createContent(contentType.oid);
		offset = content.parse(bytes, offset);
		if (!content.done)
			return offset;
		return skipEnd(bytes, offset);
	}

	/**
	 * The structure for a content type: data as an OCTET STRING, enveloped data, signed data,
	 * encrypted data, and any other type as the element read.
	 */
	private BerDecoder createContent(String oid)
	{
		if ("1.2.840.113549.1.7.1".equals(oid))
			return new ChunkedDecoder(decryptor);
		if ("1.2.840.113549.1.7.3".equals(oid))
			return new CmsEnvelopedData(decryptor);
		if ("1.2.840.113549.1.7.2".equals(oid))
			return new CmsSignedData();
		if ("1.2.840.113549.1.7.6".equals(oid))
			return new Pkcs7EncryptedData();
		BerDecoder any = new BerDecoder();
		any.setStrictTag(false);
		return any;
	}
}
