package WelveVex;

import java.io.IOException;

/**
 * A SPNEGO token (RFC 4178) in DER form: the mechanism OIDs and the length and octet-string
 * encodings its subclasses share.
 */
public abstract class SpnegoTokenBase {
	// OID 1.3.6.1.5.5.2, SPNEGO, with its tag and length.
	public final static byte[] SPNEGO_OID = { 0x06, 0x06, 0x2b, 0x06, 0x01, 0x05, 0x05, 0x02 };
	// OID 1.3.6.1.4.1.311.2.2.10, NTLM, with its tag and length.
	public final static byte[] NTLM_OID = { 0x06, 0x0a, 0x2b, 0x06, 0x01, 0x04, 0x01, (byte) 0x82, 0x37, 0x02, 0x02, 0x0a };

	public abstract byte[] getToken() throws Exception;

	public abstract void setToken(byte[] token) throws Exception;

	// A DER length: one byte below 128, else 0x80 plus the count of big-endian length bytes.
	protected static void writeLength(OutputStream2 out, int length) throws IOException {
		if (length < 128) {
			out.writeByte(length);
			return;
		}
		int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
		out.writeByte(0x80 | count);
		for (int i = count - 1; i >= 0; i--)
			out.writeByte((length >>> (8 * i)) & 0xff);
	}

	protected static int readLength(BinaryReader in) throws IOException {
		int first = in.readUnsignedByte();
		if (first < 128)
			return first;
		int length = 0;
		for (int i = first & 0x7f; i > 0; i--)
			length = (length << 8) | in.readUnsignedByte();
		return length;
	}

	// An OCTET STRING: tag 0x04, the length, the bytes.
	protected static byte[] encodeOctetString(byte[] data) throws IOException {
		OutputStream2 out = new ByteArrayBuffer();
		out.writeByte(0x04);
		writeLength(out, data.length);
		out.writeBytes(data);
		return out.toByteArray();
	}
}
