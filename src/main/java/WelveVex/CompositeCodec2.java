package WelveVex;

/**
 * Sequence (tag 0x30) of an OID prefix, an optional member with tag 1, and a binary body.
 */
class CompositeCodec2 extends BerDecoder {
	OidDecoder prefix = new OidDecoder();

	BerDecoder optional = new BerDecoder();

	Asn1OctetString body = new Asn1OctetString();

	private boolean started = false;

	public CompositeCodec2() {
		tag = 0x30;
		optional.setTag(1);
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException {
		AsnOutput l_out = new AsnOutput();
		prefix.writeTo(l_out);

		// The optional member is written only when it is marked complete, matching the flag read
		// while parsing.
		if (optional.isComplete())
			optional.writeTo(l_out);

		body.writeTo(l_out);
		l_out.wrap(tag);
		out.write(l_out.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int offset) {
		int l_pos;

		l_pos = prefix.parse(buffer, offset);
		if (!prefix.done)
			return l_pos;

		// The flag is read once per instance; a later call with more data does not read it again.
		if (!started) {
			// Stops if the buffer ends right after the prefix, so the flag is not read past the
			// end.
			if (l_pos >= buffer.length) {
				return l_pos;
			}
			readFlag(buffer, l_pos);
		}

		if (optional.isComplete()) {
			l_pos = optional.parse(buffer, l_pos);
			if (!optional.done)
				return l_pos;
		}

		l_pos = body.parse(buffer, l_pos);
		if (!body.done)
			return l_pos;

		return skipEnd(buffer, l_pos);
	}

	// Reads the flag byte that tells whether the optional member is present.
	private void readFlag(byte[] buffer, int offset) {
		// Only a flag byte of exactly 0x01 marks the optional member as present.
		if (readUnsigned(buffer, offset) == 0x01)
			optional.setComplete(true);
		else
			optional.setComplete(false);

		started = true;
	}
}
