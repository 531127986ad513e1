/*
 * Reads and writes a BER SEQUENCE that holds two nested parts, kbuffer first and then vbuffer.
 * Parsing returns the offset reached whenever a part is not yet done.
 */
package WelveVex;

class IssuerAndSerialNumberDecoder extends BerDecoder {
	ByteBodyPart kbuffer = new ByteBodyPart();
	RawBytesPacket vbuffer = new RawBytesPacket();

	public IssuerAndSerialNumberDecoder() {
		// An IssuerAndSerialNumber is a SEQUENCE of the issuer name followed by the serial number.
		tag = 0x30; // SEQUENCE
	}

	@Override
	public void writeTo(AsnOutput askWriter) throws SqlException {
		AsnOutput innerWriter = new AsnOutput();
		kbuffer.writeTo(innerWriter);
		vbuffer.writeTo(innerWriter);
		// The tag is applied only after both parts have been written into the inner writer, so the
		// SEQUENCE encloses both of them in order.
		innerWriter.wrapWithTag(tag);
		askWriter.write(innerWriter.toByteArray());
	}

	@Override
	protected int parseContent(byte[] data, int offset) {
		offset = kbuffer.parse(data, offset);
		// While the first part is incomplete, parsing stops at the offset reached. The second part
		// is parsed only after the first reports done.
		if (!kbuffer.done)
			return offset;
		offset = vbuffer.parse(data, offset);
		if (!vbuffer.done)
			return offset;
		return skipEnd(data, offset);
	}

}
