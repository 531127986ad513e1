package WelveVex;

/**
 * Tag 48 (0x30) is a DER SEQUENCE made of two UtcTime values.
 */
class CertificateValidity extends BerDecoder {
	UtcTime s1 = new UtcTime();
	UtcTime s2 = new UtcTime();

	public CertificateValidity() {
		tag = 48;
	}

	@Override
	public void writeTo(AsnOutput o) {
		AsnOutput ao = new AsnOutput();
		s1.writeTo(ao);
		s2.writeTo(ao);
		// The children are encoded first so the wrapper can know the content length.
		ao.wrapWithTag(tag);
		o.write(ao.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buf, int offset) {
		// Each step returns the next offset; parsing stops at the first invalid child and returns
		// that offset.
		int temp = s1.parse(buf, offset);
		if (!s1.done) {
			return temp;
		}
		temp = s2.parse(buf, temp);
		if (!s2.done) {
			return temp;
		}
		return skipEnd(buf, temp);
	}
}
