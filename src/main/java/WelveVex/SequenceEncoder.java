/*
 * Writes and parses a SEQUENCE made of a header OID element followed by a body element whose tag
 * is not enforced.
 */
package WelveVex;

/**
 * Writes a default header followed by the sequence contents.
 */
class SequenceEncoder extends BerDecoder {

	OidDecoder header = new OidDecoder();
	BerDecoder body = new BerDecoder();

	public SequenceEncoder() {
		tag = 0x30; //sequence
		// Non-strict, so the body can accept whatever tag it meets while parsing.
		body.setStrictTag(false);
	}

	@Override
	public void writeTo(AsnOutput out) throws ApiException {
		AsnOutput sub = new AsnOutput();
		header.writeTo(sub);
		body.writeTo(sub);
		sub.markAsSequence();
		out.writeRaw(sub.toByteArray());
	}

	//======================================================================
	@Override
	protected int parseContent(byte[] stream, int offset) {
		// Parsing can stop partway; the position reached is returned until both parts report done.
		int pos = header.parse(stream, offset);
		if (! header.done) return pos; 
		pos = body.parse(stream, pos);
		if (! body.done) return pos;
		// The body takes the tag it actually parsed before the sequence end is skipped.
		body.adoptTag();
		return skipEnd(stream, pos);
	}
    
}
