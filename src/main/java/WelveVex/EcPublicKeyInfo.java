/*
 * Writes an elliptic-curve public key as a DER SEQUENCE holding an algorithm SEQUENCE (key-type
 * OID plus curve OID) followed by the key bytes.
 */
package WelveVex;

class EcPublicKeyInfo extends BerDecoder {

	String curveName;
	byte[] publicKey;
	
	public EcPublicKeyInfo() {
		// 0x30 is the DER tag for SEQUENCE.
		tag = 0x30;
	}

	@Override
	public void writeTo(AsnOutput out) throws ApiException {
		AsnOutput algoseq = new AsnOutput();
		algoseq.markAsSequence();
		algoseq.writeOid("1.2.840.10045.2.1");  //ec public key
		algoseq.writeOid(curveName);

		AsnOutput main = new AsnOutput();
		main.markAsSequence();
		main.writeRaw(algoseq.toByteArray());
		// Tag 0x03 writes the key as a BIT STRING after the algorithm sequence.
		main.writeBytes(publicKey, 0x03);

		out.writeRaw(main.toByteArray());
	}
	
}
