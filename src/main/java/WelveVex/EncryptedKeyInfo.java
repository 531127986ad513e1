package WelveVex;

/**
 * An encrypted private key: a SEQUENCE of the encryption algorithm identifier and an OCTET STRING
 * holding the encrypted key bytes.
 */
class EncryptedKeyInfo extends BerDecoder {
	AlgorithmIdentifierDecoder algorithm = new AlgorithmIdentifierDecoder();
	Asn1OctetString content = new Asn1OctetString();

	public EncryptedKeyInfo() {
		// 48 is 0x30, the universal SEQUENCE tag.
		this.tag = 48;
	}

	@Override
	public void writeTo(AsnOutput writer) throws SqlException {
		// The fields are encoded into a separate buffer first so that the outer tag can carry
		// their total length.
		AsnOutput fieldsOut = new AsnOutput();
		this.algorithm.writeTo(fieldsOut);
		this.content.writeTo(fieldsOut);

		fieldsOut.wrapInTag(this.tag);
		writer.write(fieldsOut.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int index) {
		int pos = this.algorithm.parse(buffer, index);
		// Parsing stops at the first field not yet complete.
		if (!this.algorithm.done) {
			return pos;
		}

		pos = this.content.parse(buffer, pos);
		if (!this.content.done) {
			return pos;
		}

		return skipEnd(buffer, pos);
	}
}
