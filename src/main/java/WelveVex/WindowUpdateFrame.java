package WelveVex;

class WindowUpdateFrame extends Http2Frame {
	private int flags = 0;

	/**
	 * @param flags the flags.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * @return Returns the flags.
	 */
	public int getFlags() {
		return flags;
	}

	/** 
	 * @see WelveVex.Http2Frame#encode()
	 */
	@Override
	public byte[] encode() {
		PacketBuffer buffer = new PacketBuffer();

		// The payload is one int, read back by decode as 4 bytes.
		buffer.writeInt(flags);

		// The first flag is set to 8 on every encode, before the payload is handed to the header.
		setFirstFlag(8);
		setPayload(buffer.toByteArray());

		return super.encode();
	}

	/** 
	 * @see WelveVex.Http2Frame#decode(byte[])
	 */
	@Override
	public void decode(byte[] data) {
		super.decode(data);

		PacketBuffer buffer = new PacketBuffer(getPayload());
		flags = buffer.readInt4();
	}
}
