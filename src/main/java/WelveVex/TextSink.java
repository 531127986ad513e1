package WelveVex;

/**
 * A connection log that turns each message into a line of text for a receiver; the subclass
 * writes the line (logArgs). It also takes the status, record and binary callbacks of the
 * protocol components (LogSink2) and writes them as lines, with its prefix before each one.
 */
public abstract class TextSink extends ConnectionLog {

	/** The level of protocol detail at which recorded fields and byte dumps are written. */
	private static final int RECORD_LEVEL = 5;

	private final String prefix;
	private final int verbosity;

	/**
	 * @param prefix put before each line written through the callbacks.
	 * @param verbosity the highest level the callbacks write; a record or a byte dump above it is
	 *            not formatted at all.
	 */
	protected TextSink(String prefix, int verbosity) {
		this.prefix = prefix == null ? "" : prefix;
		this.verbosity = verbosity;
	}

	/** A status line of the component. */
	public void writeLine(int level, String message) {
		log(level, prefix, message);
	}

	/** A message of the component at a level, on a channel (such as "SENT" or "RECEIVE"). */
	public void writeTagged(int level, String message, String category) {
		log(level, prefix, message, category, "");
	}

	/** A recorded field: the category and event it belongs to, its name and its value. */
	public void writeFields(String category, String event, String name, String value) {
		if (RECORD_LEVEL <= verbosity) {
			log(RECORD_LEVEL, prefix, "[" + event + "] " + name + ": " + value, category, event);
		}
	}

	/** Recorded bytes: the category and event they belong to, their name and the data. */
	public void writeBinary(String category, String event, String name, byte[] data) {
		if (RECORD_LEVEL <= verbosity) {
			logBytes(RECORD_LEVEL, prefix + "[" + event + "] " + name + " ", data, 0, data == null ? 0 : data.length, category, event);
		}
	}
}
