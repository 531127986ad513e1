/*
 * Reads and writes two UtcTime values, notBefore then notAfter, wrapped together in one element
 * that carries tag.
 */
package WelveVex;

class CertificateValidity extends BerDecoder {
	UtcTime notBefore = new UtcTime();
	UtcTime notAfter = new UtcTime();

	public CertificateValidity() {
		tag = 48;
	}

	@Override
	public void writeTo(AsnOutput o) {
		AsnOutput ao = new AsnOutput();
		notBefore.writeTo(ao);
		notAfter.writeTo(ao);
		ao.wrapWithTag(tag);
		o.write(ao.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buf, int offset) {
		int temp = notBefore.parse(buf, offset);
		// An incomplete parse returns its position at once, so notAfter is read only after
		// notBefore is done.
		if (!notBefore.done) {
			return temp;
		}
		temp = notAfter.parse(buf, temp);
		if (!notAfter.done) {
			return temp;
		}
		return skipEnd(buf, temp);
	}
}
