/*
 * write passes bytes to the OutputBuffer, whose attached BufferSink appends them to buffer;
 * readPacket then takes one packet from the front and keeps the rest for the next call.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes written to the output through a sink and cuts them into packets with
 * MysqlPacketHeader.
 */
final class PacketBuffer3 {
	private final OutputBuffer output;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private long maxLength = 0;

	public PacketBuffer3(OutputBuffer dest) {
		output = dest;
		output.attachSink(new BufferSink(buffer));
	}

	public void setMaxLength(long m) {
		this.maxLength = m;
	}

	public void write(byte[] gg, int i, int l) {
		output.writeBytesRaw(gg, i, l);
	}

	public MysqlPacketHeader readPacket() throws Exception {
		if (buffer.size() < 4)
			return null;

		byte[] gg = buffer.toByteArray();

		MysqlPacketHeader h = MysqlPacketHeader.readHeader(gg, maxLength);

		int l = h.payloadLength;

		// If fewer bytes are buffered than the payload length, returns null and leaves buffer
		// untouched. With 10 bytes buffered and a payload length of 6, the first 6 bytes form the
		// packet and 4 stay buffered.
		int remaining = gg.length - l;
		if (remaining < 0)
			return null;

		byte[] payload = new byte[l];
		System.arraycopy(gg, 0, payload, 0, l);
		MysqlPacketHeader p = new MysqlPacketHeader(h.sequenceId, payload);

		buffer.reset();
		buffer.write(gg, l, remaining);

		return p;
	}

	class BufferSink implements DataSink3 {

		private ByteArrayOutputStream stream;

		public BufferSink(ByteArrayOutputStream bbb) {
			stream = bbb;
		}

		@Override
		public void write(byte[] gg, int i, int l) {
			stream.write(gg, i, l);
		}
	}
}
