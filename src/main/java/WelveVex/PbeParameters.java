/*
 * Encodes and parses a constructed ASN.1 sequence of an octet string followed by an integer.
 */
package WelveVex;

class PbeParameters extends BerDecoder {
	Asn1OctetString binaryField = new Asn1OctetString();
	IntValue2 intValue = new IntValue2();

	public PbeParameters() {
		super();
		// 32 sets the constructed bit and 16 is the SEQUENCE tag number.
		this.tag = ((byte) (32 | 16));
	}

	@Override
	public void writeTo(AsnOutput writer) throws SqlException {
		AsnOutput writer2 = new AsnOutput();
		this.binaryField.writeTo(writer2);
		this.intValue.writeTo(writer2);

		writer2.writeTag(this.tag);
		writer.write(writer2.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int index) {
		// The integer is read only after the octet string finishes, and parsing stops at the
		// returned position when a field is incomplete.
		int pos = this.binaryField.parse(buffer, index);
		if (!this.binaryField.done) {
			return pos;
		}

		pos = this.intValue.parse(buffer, pos);
		if (!this.intValue.done) {
			return pos;
		}

		return skipEnd(buffer, pos);
	}
}
