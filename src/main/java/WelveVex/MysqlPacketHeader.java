/*
 * Holds a MySQL protocol packet header, with its sequence id and payload length, and parses one
 * from the first four bytes of a buffer.
 */
package WelveVex;

final class MysqlPacketHeader
{
	public static final byte DEFAULT_SEQUENCE = (byte)0;
	public final byte sequenceId;
	public final int payloadLength;
	public final byte[] payload;

	public MysqlPacketHeader(byte sequenceId, byte[] payload)
	{
		this.sequenceId = sequenceId;
		this.payload = payload;
		this.payloadLength = payload.length;
	}
	
	private MysqlPacketHeader(byte sequenceId, int payloadLength)
	{
		this.sequenceId = sequenceId;
		this.payloadLength = payloadLength;
		this.payload = new byte[0];
	}

	public static MysqlPacketHeader readHeader(byte[] buffer, long maxFrameSize) throws Exception
	{
		int payloadLength = BinaryReader.unsignedMediumLittleEndianAt(buffer, 0);
		if (payloadLength < 0 || payloadLength > maxFrameSize)
		{
			throw new DatabaseException("Protocol", MessageCatalog.format("Invalid packet size.")); 
		}
		int packetSequence = BinaryReader.unsignedByteAt(buffer, 3);
		// The stored length counts the four header bytes too. Bytes 05 00 00 02 give length 5,
		// sequence 2 and payloadLength 9, with an empty payload array.
		return new MysqlPacketHeader((byte)packetSequence, payloadLength + 4);
	}

	public static byte increment(byte b)
	{
		// Wraps on byte overflow, so (byte)255, which is -1, becomes 0.
		return (byte)(b + (byte)1);
	}
}
