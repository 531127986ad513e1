package WelveVex;

/**	An output channel that forwards data to a target unless the filter blocks the key.
	*/
final class FilteredSink extends ByteSink {
	private final OutputBuffer target;
	private final String key;
	private final AbstractServer filter;

	public FilteredSink(String key, AbstractServer filter, OutputBuffer conn) {
		this.key = key;
		this.filter = filter;
		this.target = conn;
	}

	@Override
	public void write(byte[] data, int pos, int length) throws RuntimeException {
		// Writes are dropped silently only when a session exists for the key and the filter denies
		// access; a key with no session always passes through.
		if (filter.getSession(key) != null && !filter.isAccessible(key)) return;

		target.writeBytes(data, pos, length);
	}
}
