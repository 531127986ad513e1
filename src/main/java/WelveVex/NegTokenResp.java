package WelveVex;

/**
 * The SPNEGO NegTokenResp token.
 */
public class NegTokenResp extends SpnegoTokenBase
{
	/**  Accept completed. Access Granted. */
	public static final int ACCEPT_COMPLETED = 0;
	/**  Accept incomplete. Requires exchange of another NegotiationToken. */
	public static final int ACCEPT_INCOMPLETE = 1;
	/**  Access Denied. */
	public static final int REJECT = 2;
	/**  Accept completed. Message integrity check requested, but not provided. */
	public static final int REQUEST_MIC = 3;

	private int state;
	private byte[] responseToken;

	/**
	 * Creates an empty NegTokenResp.
	 */
	public NegTokenResp()
	{
	}

	/**
	 * Construct a new NegTokenResp.
	 *
	 * @param state   The state from parsing the NegTokenResp.
	 * @param responseToken The responseToken from parsing the NegTokenResp.
	 */
	public NegTokenResp(int state, byte[] responseToken)
	{
		this.state = state;
		this.responseToken = responseToken;
	}

	@Override
	public byte[] getToken() throws Exception
	{
		byte[] stateToken = encodeState();
		byte[] responseToken = encodeResponseToken();
		int length = stateToken.length + responseToken.length;

		OutputStream2 out = new ByteArrayBuffer();
		// Tag 48 (0x30) opens the SEQUENCE that holds the state and the response token. The length
		// counts only those two encoded parts.
		out.writeByte(48);
		writeLength(out, length);
		out.write(stateToken);
		out.write(responseToken);
		
		OutputStream2 wrapper = new ByteArrayBuffer();
		byte[] token = out.toByteArray();
		// Tag 161 (0xa1) wraps the sequence as a context-specific [1] element. The length is the
		// size of the whole inner sequence, tag included.
		wrapper.writeByte(161);
		writeLength(wrapper, token.length);
		wrapper.write(token);

		return wrapper.toByteArray();
	}

	@Override
	public void setToken(byte[] token) throws Exception
	{
		// The input must hold the [1] wrapper and then the SEQUENCE header. Both tags and lengths
		// are read and dropped without any check.
		BinaryReader buffer = new ByteArrayRowReader2(token);
		buffer.readUnsignedByte(); // Payload tag
		readLength(buffer); // Payload length
		buffer.readUnsignedByte(); // NegTokenResp Header Tag
		readLength(buffer); // NegTokenResp Length

		// Fields are read for as long as readBoolean reports more input. Any tag other than 160 or
		// 162 is skipped by its declared length.
		while (buffer.readBoolean())
		{
			int tag = buffer.readUnsignedByte();
			int length = readLength(buffer);
			if (tag == 160)
			{
				// Tag 160 holds a two-byte ENUMERATED header (0x0a 0x01) and then one state byte.
				// This matches encodeState.
				buffer.skipBytes(2);
				state = buffer.readUnsignedByte();
			}
			else if (tag == 162)
			{
				// Tag 162 wraps an inner OCTET STRING. Its own tag is skipped, and its inner
				// length, not the outer one, sets how many token bytes are read.
				buffer.readUnsignedByte();
				length = readLength(buffer);
				responseToken = buffer.readBytes(length);
			}
			else
			{
				buffer.skipBytes(length);
			}
		}
	}

	/**
	 * Get the final determined state for the SPNEGO session. This value may not be returned by all servers.
	 *
	 * @return Int describing final negotiation state.
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * Get the returned token in the NegTokenResp.
	 *
	 * @return ResponseToken in the NegTokenResp
	 */
	public byte[] getResponseToken()
	{
		return responseToken;
	}

	private byte[] encodeState() throws Exception
	{
		// This is [0] with length 3, holding ENUMERATED length 1 and the state. Only the low byte
		// of state is kept, so values above 255 are cut off.
		return new byte[] { (byte) 0xa0, 0x03, 0x0a, 0x01, (byte) state };
	}

	private byte[] encodeResponseToken() throws Exception
	{
		OutputStream2 out = new ByteArrayBuffer();

		byte[] token = encodeOctetString(responseToken);

		out.writeByte(162);
		writeLength(out, token.length);
		out.write(token);
		return out.toByteArray();
	}
}
