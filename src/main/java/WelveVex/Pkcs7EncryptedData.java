package WelveVex;

/**
 * PKCS #7 EncryptedData (content type 1.2.840.113549.1.7.6), as the encrypted safes of a PKCS #12
 * store hold it: SEQUENCE { version INTEGER, EncryptedContentInfo }.
 */
class Pkcs7EncryptedData extends BerDecoder {
	IntValue2 version = new IntValue2();
	EncryptedContentInfo content = new EncryptedContentInfo();

	public Pkcs7EncryptedData() {
		// 48 is 0x30, the universal SEQUENCE tag.
		this.tag = 48;
	}

	@Override
	public void writeTo(AsnOutput writer) throws SqlException {
		// The fields are encoded into a separate buffer first so that the outer tag can carry
		// their total length.
		AsnOutput fieldsOut = new AsnOutput();
		this.version.writeTo(fieldsOut);
		this.content.writeTo(fieldsOut);
		fieldsOut.wrapInTag(this.tag);
		writer.write(fieldsOut.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int index) {
		int pos = this.version.parse(buffer, index);
		// Parsing stops at the first field not yet complete.
		if (!this.version.done) {
			return pos;
		}
		pos = this.content.parse(buffer, pos);
		if (!this.content.done) {
			return pos;
		}
		return skipEnd(buffer, pos);
	}
}
