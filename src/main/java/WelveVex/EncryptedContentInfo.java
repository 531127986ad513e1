package WelveVex;

/**
 * PKCS #7 EncryptedContentInfo: SEQUENCE { contentType OID, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING }.
 */
class EncryptedContentInfo extends BerDecoder {
	OidDecoder contentType = new OidDecoder();
	AlgorithmIdentifierDecoder algorithm = new AlgorithmIdentifierDecoder();
	Asn1OctetString encrypted = new Asn1OctetString();

	public EncryptedContentInfo() {
		// 48 is 0x30, the universal SEQUENCE tag; 0x80 is the primitive context tag [0].
		this.tag = 48;
		this.encrypted.setTag(0x80);
	}

	@Override
	public void writeTo(AsnOutput writer) throws SqlException {
		AsnOutput fieldsOut = new AsnOutput();
		this.contentType.writeTo(fieldsOut);
		this.algorithm.writeTo(fieldsOut);
		this.encrypted.writeTo(fieldsOut);
		fieldsOut.wrapInTag(this.tag);
		writer.write(fieldsOut.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int index) {
		int pos = this.contentType.parse(buffer, index);
		// Parsing stops at the first field not yet complete.
		if (!this.contentType.done) {
			return pos;
		}
		pos = this.algorithm.parse(buffer, pos);
		if (!this.algorithm.done) {
			return pos;
		}
		pos = this.encrypted.parse(buffer, pos);
		if (!this.encrypted.done) {
			return pos;
		}
		return skipEnd(buffer, pos);
	}
}
