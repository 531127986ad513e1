package WelveVex;

/**
 * DER SEQUENCE (tag 48) of three elements, written and parsed in fixed order.
 */
class Asn1Sequence extends BerDecoder
{
	EmptyRowSource first = new EmptyRowSource();
	AlgorithmIdentifierDecoder second = new AlgorithmIdentifierDecoder();
	ChunkedDecoder third;

	public Asn1Sequence()
	{
		super();
		tag = 48;
		third = new ChunkedDecoder();
		// Context tag class 128 by default, constructed 160 when wrapping a tagged value.
		third.setTag(128);
	}

	public Asn1Sequence(StreamDecryptor tagged)
	{
		super();
		tag = 48;
		third = new ChunkedDecoder(tagged);
		third.setTag(160);
	}

	@Override
	public void writeTo(AsnOutput output) throws SqlException
	{
		// Children are encoded into a buffer first so the sequence header can be written with the
		// finished content.
		AsnOutput inner = new AsnOutput();

		first.writeTo(inner);
		second.writeTo(inner);
		third.writeTo(inner);

		inner.writeTag(tag);
		output.write(inner.getBytes());
	}

	@Override
	protected int parseContent(byte[] buffer, int cursor)
	{
		// Parsing can resume over split input; an unfinished element returns its cursor so later
		// parts are not read early.
		cursor = first.parse(buffer, cursor);
		if (!first.done)
			return cursor;

		cursor = second.parse(buffer, cursor);
		if (!second.done)
			return cursor;

		cursor = third.parse(buffer, cursor);
		if (!third.done)
			return cursor;

		return skipEnd(buffer, cursor);
	}
}
