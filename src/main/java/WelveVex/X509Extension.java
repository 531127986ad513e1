package WelveVex;

/**
 * An X.509 extension: a sequence (tag 0x30) of the extension OID, the optional critical flag (a
 * BOOLEAN, tag 1) and the OCTET STRING value.
 */
class X509Extension extends BerDecoder {
	OidDecoder extnId = new OidDecoder();

	BerDecoder critical = new BerDecoder();

	Asn1OctetString extnValue = new Asn1OctetString();

	private boolean started = false;

	public X509Extension() {
		tag = 0x30;
		critical.setTag(1);
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException {
		AsnOutput l_out = new AsnOutput();
		extnId.writeTo(l_out);

		// The optional member is written only when it is marked complete, matching the flag read
		// while parsing.
		if (critical.isComplete())
			critical.writeTo(l_out);

		extnValue.writeTo(l_out);
		l_out.wrap(tag);
		out.write(l_out.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int offset) {
		int l_pos;

		l_pos = extnId.parse(buffer, offset);
		if (!extnId.done)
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

		if (critical.isComplete()) {
			l_pos = critical.parse(buffer, l_pos);
			if (!critical.done)
				return l_pos;
		}

		l_pos = extnValue.parse(buffer, l_pos);
		if (!extnValue.done)
			return l_pos;

		return skipEnd(buffer, l_pos);
	}

	// Reads the flag byte that tells whether the optional member is present.
	private void readFlag(byte[] buffer, int offset) {
		// Only a flag byte of exactly 0x01 marks the optional member as present.
		if (readUnsigned(buffer, offset) == 0x01)
			critical.setComplete(true);
		else
			critical.setComplete(false);

		started = true;
	}
}
