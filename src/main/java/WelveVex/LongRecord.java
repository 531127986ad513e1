package WelveVex;

/**
 * The bytes sent and received of one transfer a ClientConfig records, under a name.
 */
class LongRecord {
	final String name;
	private final long sent;
	private final long received;

	LongRecord(String name, long sent, long received) {
		this.name = name == null ? "" : name;
		this.sent = sent;
		this.received = received;
	}

	public long getSent() {
		return sent;
	}

	public long getReceived() {
		return received;
	}
}
