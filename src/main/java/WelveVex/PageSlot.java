/*
 * Reads and writes one slot in an OffsetCharBuffer at a fixed offset. The count is in the first
 * char and the flags in the next. A child page address is stored as an unsigned 32-bit value at
 * offset + 2, where 0 means no child.
 */
package WelveVex;

class PageSlot {
	private OffsetCharBuffer buffer;
	int offset;
	
	public PageSlot(OffsetCharBuffer buffer, int offset) {
		this.buffer = buffer;
		this.offset = offset;
	}
	
	/**
	 * The copy points at the same buffer, so writes through either slot are seen by both.
	 */
	public PageSlot copy() {
		return new PageSlot(buffer, offset);
	}
	
	public short getCount() {
		return (short)buffer.readChar(offset);
	}

	public void setCount(short value) {
		buffer.writeChar(offset, (char)value);
	}
	
	public short getFlags() {
		return (short)buffer.readChar(offset + 1);
	}

	public void setFlags(short value) {
		buffer.writeChar(offset + 1, (char)value);
	}

	/**
	 * Adds arithmetically instead of combining bits, and the sum wraps to a short.
	 */
	public void addToFlags(short flags) {
		setFlags((short)(getFlags() + flags));
	}
	
	public MemoryRef getChildPage() {
		int address = (int)buffer.readUInt32(offset + 2);
		if(address == 0) return null;
		return new MemoryRef(buffer, address);
	}

	public void setChildPage(MemoryRef ref) {
		buffer.writeUInt32(offset + 2, ref == null ? 0L : ref.getOffset());
	}
	
	public RecordView asRecord() {
		return new RecordView(buffer, offset);
	}
}
