/*
 * Reads and writes an 8-byte wrap-token header of four 2-byte fields. The first constructor parses
 * an incoming header and sets the LimitState enabled flag from the flags field. The second fills
 * the bytes for an outgoing packet from the message id and the cipher.
 */
package WelveVex;

class GssWrapTokenHeader 
{
	private final static int OFFSET_ID = 0;
	private final static int OFFSET_TYPE = 2;
	private final static int OFFSET_FLAGS = 4;
	
	public int messageId;
	
	public int type;

	public int flags;
	
	public int length;
	
	/**
	 * The raw header bytes.
	 */
	public byte[] bytes = new byte[8];
	
	// reads the header of an incoming packet
	public GssWrapTokenHeader (ByteArrayRowReader2 reader, LimitState state)
		throws Exception
	{
		bytes = reader.readBytes(bytes.length);
		messageId = ByteArrayRowReader2.getShort(bytes, OFFSET_ID);
		type = ByteArrayRowReader2.getShort(bytes, OFFSET_TYPE
				);
		flags = ByteArrayRowReader2.getShort(bytes, OFFSET_FLAGS);
		// The fourth field is read but its value is discarded.
		ByteArrayRowReader2.getShort(bytes, OFFSET_FLAGS + 2);
		// Only flags 0x0000, 0x0200 and 0x1000 enable the state; any other value disables it.
		switch (flags)
		{
			case 0x0000:
			case 0x0200:
			case 0x1000:
				state.setEnabled(true);
				break;
			default:
				state.setEnabled(false); 
				break;
		}
		// Each parsed header restarts the state's count at 0.
		state.setCount(0);
	}
	
	// builds the header of an outgoing packet
	public GssWrapTokenHeader (int messageId, 
		LimitState state, KerberosCipher current)
		throws Exception 
	{
		this.messageId = messageId; 
		type = current.getChecksumType();
		flags = current.getSealSize(state.isEnabled());

		// Fields are stored high byte first; message id 0x1234 becomes 0x12 then 0x34.
		bytes[OFFSET_ID] = (byte)(messageId >>> 8);
		bytes[OFFSET_ID + 1] = (byte)messageId;
		bytes[OFFSET_TYPE] = (byte)(type >>> 8);
		bytes[OFFSET_TYPE + 1] = (byte)type;
		bytes[OFFSET_FLAGS] = (byte)(flags >>> 8);
		bytes[OFFSET_FLAGS + 1] = (byte)flags;
		// The last two bytes are filled with 0xffff.
		ByteArrayBuffer.putShort(bytes, OFFSET_FLAGS + 2, 0xffff);
	}
	
	public void writeTo(ByteArrayBuffer buffer)
		throws Exception
	{
		buffer.write(bytes);
	}
}
