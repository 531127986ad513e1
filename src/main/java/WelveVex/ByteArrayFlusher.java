package WelveVex;

/**
 * Writes its byte array to the sink in one call when executed; a null or empty array writes
 * nothing, and the row count is always -1.
 */
final class ByteArrayFlusher extends ResponseTask {

	private byte[] data;
	private ByteSink oc;
	public ByteArrayFlusher(byte[] data, ByteSink oc) {
		super(null);
		this.data = data;
		this.oc = oc;
	}
	@Override
	public long getRowCount() {
		return -1;
	}
	@Override
	public void execute() throws RuntimeException {
		if (data == null || data.length == 0) {
			return;
		}
		
		oc.write(data, 0, data.length);
	}

}
