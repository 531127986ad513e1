package WelveVex;

class WindowUpdateFrame extends Http2Frame {
	private int windowSizeIncrement = 0;

	/**
	 * @param windowSizeIncrement the window size increment.
	 */
	public void setWindowSizeIncrement(int windowSizeIncrement) {
		this.windowSizeIncrement = windowSizeIncrement;
	}

	/**
	 * @return Returns the window size increment.
	 */
	public int getWindowSizeIncrement() {
		return windowSizeIncrement;
	}

	/** 
	 * @see WelveVex.Http2Frame#encode()
	 */
	@Override
	public byte[] encode() {
		PacketBuffer buffer = new PacketBuffer();

		// The payload is one int, read back by decode as 4 bytes.
		buffer.writeInt(windowSizeIncrement);

		// The type is set to 8 on every encode, before the payload is handed to the header.
		setType(8);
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
		windowSizeIncrement = buffer.readInt4();
	}
}
