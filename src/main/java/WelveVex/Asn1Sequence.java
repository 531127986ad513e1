/*
 * Writes and parses a structure of three parts in a fixed order: content type, content encryption
 * algorithm and encrypted content. writeTo encodes the parts into a separate buffer, writes this
 * object's tag into that buffer, then copies the bytes to the output. parseContent moves to the
 * next part only once the previous one reports done, and otherwise returns the cursor reached so
 * far.
 */
package WelveVex;

class Asn1Sequence extends BerDecoder
{
	EmptyRowSource contentType = new EmptyRowSource();
	AlgorithmIdentifierDecoder contentEncryptionAlgorithm = new AlgorithmIdentifierDecoder();
	ChunkedDecoder encryptedContent;

	public Asn1Sequence()
	{
		super();
		tag = 48;
		encryptedContent = new ChunkedDecoder();
		encryptedContent.setTag(128);
	}

	public Asn1Sequence(StreamDecryptor tagged)
	{
		super();
		tag = 48;
		encryptedContent = new ChunkedDecoder(tagged);
		encryptedContent.setTag(160);
	}

	@Override
	public void writeTo(AsnOutput output) throws SqlException
	{
		AsnOutput inner = new AsnOutput();

		contentType.writeTo(inner);
		contentEncryptionAlgorithm.writeTo(inner);
		encryptedContent.writeTo(inner);

		inner.writeTag(tag);
		output.write(inner.getBytes());
	}

	@Override
	protected int parseContent(byte[] buffer, int cursor)
	{
		cursor = contentType.parse(buffer, cursor);
		if (!contentType.done)
			return cursor;

		cursor = contentEncryptionAlgorithm.parse(buffer, cursor);
		if (!contentEncryptionAlgorithm.done)
			return cursor;

		cursor = encryptedContent.parse(buffer, cursor);
		if (!encryptedContent.done)
			return cursor;

		return skipEnd(buffer, cursor);
	}
}
