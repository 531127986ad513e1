/*
 * Encodes streamed bytes through a BlockEncoder driven by the state value in decode. State 0
 * creates the encoder and falls into state 3, which feeds every available byte to it. State 1
 * finishes the encoder and moves to state 2, which does nothing. Any failure becomes SqlException
 * 104.
 */
package WelveVex;

class StreamEncoder extends DecodingInputStream implements ParentLinkable {
	private int lineLength = 16;

	private BlockEncoder encoder = null;

	private ArchiveInterface sink = null;

	public StreamEncoder(int llength) {
		lineLength = llength;
		state = 0;
		codec = new BitWriter();
		reset();
	}

	@Override
	public int decode(byte[] input, int offset, int length) throws SqlException {
		int data;
		try {
			switch (state) {
			case 0:
				state = 3;
				// A positive length sets the last encoder argument, and otherwise 4096 is used.
				encoder = new BlockEncoder(null, lineLength, this, length > 0 ? length : 4096);
			case 3:
				if (isInputExhausted())
					break;
				while ((data = readByte()) != -1)
					encoder.write(data);
				break;
			case 1:
				// An encoder is created here only when finishing starts before any data was
				// encoded.
				if (encoder == null)
					encoder = new BlockEncoder(null, lineLength, this, length);
				encoder.finish();
				state = 2;
			case 2:
			}
		} catch (Exception e) {
			throw new SqlException(104, "Error encoding data.");
		}
		return 0;
	}

	@Override
	public void setParent(ArchiveInterface sink) {
		this.sink = sink;
	}

	@Override
	public void write(byte[] output, int offset, int length) {
		// Errors from the sink are passed on to the caller; otherwise totalRead counts the bytes,
		// with or without a sink.
		if (sink != null)
			try {
				// Encoder output goes on to the sink given by setParent.
				sink.write(output, offset, length);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		totalRead += length;
	}
}
