package WelveVex;

/**
 * A BerDecoder that represents a binary-string type.
 */
class Asn1OctetString extends BerDecoder {
	// --------------------------------------------------------------------------//
	// Construction
	// --------------------------------------------------------------------------//
	public Asn1OctetString() {
		// Tag 4 is the BER OCTET STRING tag.
		tag = 4;
	}

	public Asn1OctetString(byte[] bites) {
		tag = 4;
		data = bites;
	}

	// --------------------------------------------------------------------------//
	// I/O
	// --------------------------------------------------------------------------//
	/**
	 * Writes the object to the output stream.
	 * 
	 * @param out
	 *            The output stream.
	 */
	@Override
	public void writeTo(AsnOutput out) throws ApiException {
		// Writes the raw bytes under this object's tag.
		out.writeTagged(data, tag);
	}
}
