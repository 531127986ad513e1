package WelveVex;

/**
 * Limits and packet parsing of the MySQL client protocol.
 */
class Protocol {
	/**
	 * The largest max_allowed_packet a MySQL server accepts (1 GB); the client announces at most
	 * this, and less when the server's own max_allowed_packet is smaller.
	 */
	static final long MAX_PACKET_SIZE = 1073741824L;

	/**
	 * Parses the ERR packet (header included) that the reader holds, from the reader's current
	 * position to its end.
	 */
	static ErrorPacketHandler parseError(BinaryReader reader, int serverFlags, CharsetSpec charset) throws Exception {
		byte[] packet = reader.readBytes(reader.available());
		ErrorPacketHandler result = new ErrorPacketHandler();
		PacketUtils.readErrorPacket(packet, packet.length, serverFlags, charset, result);
		return result;
	}
}
