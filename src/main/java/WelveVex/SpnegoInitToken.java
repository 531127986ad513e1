/*
 * Builds the DER bytes of a SPNEGO initial token from mechanism entries and an optional mechanism
 * token; parsing is not supported, and setToken always throws. getToken nests three layers from
 * the inside out, each in a fresh buffer: a SEQUENCE of the [0] mechanism list and the optional
 * [2] token, a [0] wrapper, and then the application tag with SPNEGO_OID in front.
 */
package WelveVex;

public class SpnegoInitToken extends SpnegoTokenBase {
	/**
	 * First byte of the outermost wrapper: the ASN.1 application tag 0 in constructed form.
	 */
	private final static int APPLICATION_TAG = 0x00000060;

	private byte[][] mechTypes;
	private byte[] mechToken;

	public SpnegoInitToken() {
	}

	public SpnegoInitToken(byte[][] mechTypes, byte[] mechToken) {
		this.mechTypes = mechTypes;
		this.mechToken = mechToken;
	}

	@Override
	public byte[] getToken() throws Exception {
		OutputStream2 buffer = new ByteArrayBuffer();

		byte[] mechTypesArray = encodeMechTypes();
		byte[] mechTokenArray = encodeMechToken();

		// SEQUENCE
		buffer.writeByte(0x30);
		// The token counts toward the length only when present; for example, a 20-byte mechanism
		// list and a 10-byte token give 30.
		if (mechTokenArray != null) {
			writeLength(buffer, mechTypesArray.length + mechTokenArray.length);
		} else {
			writeLength(buffer, mechTypesArray.length);
		}
		buffer.write(mechTypesArray);
		if (mechTokenArray != null) {
			buffer.write(mechTokenArray);
		}
		byte[] innerContent = buffer.toByteArray();

		buffer = new ByteArrayBuffer();
		// context-specific [0], constructed
		buffer.writeByte(0xA0);
		writeLength(buffer, innerContent.length);
		buffer.write(innerContent);
		byte[] nestedContent = buffer.toByteArray();

		buffer = new ByteArrayBuffer();
		buffer.writeByte(APPLICATION_TAG);
		writeLength(buffer, SPNEGO_OID.length + nestedContent.length);
		buffer.write(SPNEGO_OID);
		buffer.write(nestedContent);

		return buffer.toByteArray();
	}

	@Override
	public void setToken(byte[] data) throws Exception {
		throw new DatabaseException("SPNEGO",
				"unMarshal init message is not supported.");
	}

	private byte[] encodeMechTypes() throws Exception {

		OutputStream2 buffer = new ByteArrayBuffer();
		// Each entry is copied as is, so callers must pass complete encoded mechanism identifiers
		// and a non-null array.
		for (byte[] mech : mechTypes) {
			buffer.write(mech);
		}
		byte[] mechTypesSSN = buffer.toByteArray();

		buffer = new ByteArrayBuffer();
		// SEQUENCE
		buffer.writeByte(0x30);
		writeLength(buffer, mechTypesSSN.length);
		buffer.write(mechTypesSSN);
		byte[] sequenceContent = buffer.toByteArray();

		buffer = new ByteArrayBuffer();
		// context-specific [0], constructed
		buffer.writeByte(0xA0);
		writeLength(buffer, sequenceContent.length);
		buffer.write(sequenceContent);

		return buffer.toByteArray();
	}

	private byte[] encodeMechToken() throws Exception {
		if (mechToken != null) {
			OutputStream2 buffer = new ByteArrayBuffer();

			// context-specific [2], constructed
			buffer.writeByte(0xA2);
			// The token is placed inside the [2] tag as an OCTET STRING built by
			// encodeOctetString.
			byte[] mechTokenContent = encodeOctetString(mechToken);
			writeLength(buffer, mechTokenContent.length);
			buffer.write(mechTokenContent);

			return buffer.toByteArray();
		}

		return null;
	}
}
