package WelveVex;

import java.io.IOException;

/**
 * Header of a GSS-API token: tag 0x60, a DER length, then the mech type OID, which must be the
 * Kerberos 5 OID.
 */
class GssTokenHeader {
	public static final int GSS_TOKEN_TAG = 0x60;
	public static final int MECH_TYPE_TAG = 0x6;

	public static final byte[] KRB5_MECH_OID =
	{0x2A, (byte) 0x86, 0x48, (byte) 0x86,  (byte) 0xF7, 0x12, 0x1, 0x2, 0x2};

	public byte[] mechType = null;
	public int tokenLength = 0;

public GssTokenHeader(ByteArrayRowReader2 buf) throws Exception {
	int x = buf.readUnsignedByte();
	int l = 0;
	
	if (x != GSS_TOKEN_TAG)
		throw new IllegalArgumentException("Unknown GSS Token tag.");
	x = buf.readUnsignedByte();
	// DER long form: the low 7 bits give how many length bytes follow. At most 4 are allowed, and
	// a value that overflows to negative is rejected.
	if ((x & 0x80) != 0) {
		x &= 0x7F;
		if (x < 0 || x > 4)
			throw new IllegalArgumentException("Illegal GSS Token length.");
		int i = x;
		while (i > 0) {
			l = (l << 8) + (0xFF & buf.readUnsignedByte());
			i--;
		}
		if (l < 0)
			throw new IllegalArgumentException("Illegal GSS Token length.");
	} else {
		l = x;
	}

	x = buf.readUnsignedByte();
	if (x != MECH_TYPE_TAG)
		throw new IllegalArgumentException("Unknown GSS Token MechType Type.");
	x = buf.readUnsignedByte();
	mechType = buf.readBytes(x);
	if (!KerberosCipher.arraysEqual(KRB5_MECH_OID, mechType))
		throw new IllegalArgumentException("Unknown GSS Token MechType OID.");

	// The outer length covers the OID tag and length bytes (2) plus the OID itself, so these are
	// removed. Example: l=0x30 with a 9-byte OID gives 48-9-2=37.
	tokenLength = l - mechType.length - 2;
	}

/**
	* Creates a header for a token of the given length.
	*/
public GssTokenHeader(int tokenLength) {
	this.mechType = KRB5_MECH_OID;
	this.tokenLength = tokenLength;
	}

public int write(ByteArrayBuffer out) throws Exception {
	int ll = 1;		// tag

	// mech type
	ll += mechType.length + 2;
	
	out.writeByte(GSS_TOKEN_TAG);
	// The length covers the OID tag byte, its length byte and the OID bytes, plus the token body.
	int alreadyWritten = writeLength(mechType.length + tokenLength + 2, out);
	out.writeByte(MECH_TYPE_TAG);
	// Writes the length of the fixed OID while the bytes written are mechType; both are the same
	// array unless mechType was read from a token.
	out.writeByte(KRB5_MECH_OID.length);
	out.write(mechType);
	// Total is tag byte plus OID section plus length field; this must stay equal to
	// getEncodedSize.
	return ll + alreadyWritten;
	}

/**
	* Returns the encoded size, in bytes, of this GSS Token header.
	*/
public int getEncodedSize() {
	int ll = 1;

	ll += mechType.length + 2;

	ll += lengthFieldSize(mechType.length + tokenLength + 2);

	return ll;
	}

/**
	* Returns the length of the token following this header.
	*/
public int getTokenLength() {
	return tokenLength;
	}

	/**
	 * Writes the DER encoded length field and returns the number of bytes written.
	 */
	private int writeLength(int l, ByteArrayBuffer out) throws IOException {
		int alreadyWritten = 0;
		if (l < 128) {
			out.writeByte((byte) l);
			alreadyWritten = 1;
		} else if (l < (1<<8)) {
			out.writeByte((byte) (0x80 | 0x01));
			out.writeByte((byte) l);
			alreadyWritten = 2;
		} else if (l < (1<<16)) {
			out.writeByte((byte) (0x80 | 0x02));
			out.writeByte((byte) (l >> 8));
			out.writeByte((byte) l);
			alreadyWritten = 3;
		} else if (l < (1<<24)) {
			out.writeByte((byte) (0x80 | 0x03));
			out.writeByte((byte) (l >> 16));
			out.writeByte((byte) (l >> 8));
			out.writeByte((byte) l);
			alreadyWritten = 4;
		} else {
			out.writeByte((byte) (0x80 | 0x04));
			out.writeByte((byte) (l >> 24));
			out.writeByte((byte) (l >> 16));
			out.writeByte((byte) (l >> 8));
			out.writeByte((byte) l);
			alreadyWritten = 5;
		}
		return alreadyWritten;
	}
	
	/**
	 * Returns the encoded byte size of the length field of a DER encoded tag.
	 */
	private int lengthFieldSize(int l) {
		int ll = 1;

		if (l < 128) {
			ll = 1;  // same as single byte
		} else if (l < (1<<8)) {
			ll = 2;
		} else if (l < (1<<16)) {
			ll = 3;
		} else if (l < (1<<24)) {
			ll = 4;
		} else {
			ll = 5;
		}

		return ll;
	}
}
