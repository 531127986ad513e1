/*
 * Fills a column description from a PacketBuffer in fixed order: a 4-byte payload length, an item
 * count, a label, that many string values, an option count unless version is 1, encoding,
 * decimals, type, a length-prefixed metadata block and an optional checksum.
 */
package WelveVex;

class ColumnDefinition {
	public TextBuffer  label;
	public StringList  values;
	public ByteBuffer2 entries;
	public int payloadLength;
	public int itemCount;
	public int optionCount;
	public int encoding;
	public int decimals;
	public int checksum;
	public int columnType;
 
	public ColumnDefinition() {
		this.label = new TextBuffer();

		this.values = new StringList();

		this.entries = new ByteBuffer2();

		this.payloadLength = 0;
		this.itemCount = 0;
		this.optionCount = 0;

		this.encoding = 0;
		this.decimals = 0;
		this.checksum = 0;

		this.columnType = 0;
	}

	public void readFrom(int version, PacketBuffer buf) {
		this.payloadLength = buf.readInt4();

		// start is taken after the length field; with payloadLength 40 and 36 bytes read since
		// start, 4 remain and the checksum is read.
		int start = buf.getPosition();
		this.itemCount = buf.readShort();

		byte[] temp = buf.readBytes(buf.readShort());
		this.label.setBytes(temp);

		// Values are appended, so reading twice into one object adds to the earlier list.
		for (int n = 0; n < this.itemCount; n++) {
			temp = buf.readBytes(buf.readShort());

			this.values.add(TextCodec.bytesToString(temp));
		}

		if (version != 1) {
			this.optionCount = buf.readInt4();
		}

		this.encoding = buf.readInt4();
		this.decimals = buf.readByte();
		this.columnType = buf.readShort();

		short len = buf.readShort();
		byte[] metadata = buf.readBytes(len);
		this.entries.setData(metadata, len);

		// Older payloads end before the trailing checksum.
		if (this.payloadLength - buf.getPosition() + start >= 4)
			this.checksum = buf.readInt4();
	}
}
