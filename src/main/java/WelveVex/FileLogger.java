package WelveVex;

/**
 * A connection or service log written to a log target through the shared LogChannel of that
 * target: a file path, or STDOUT://, JAVALOG://, SINKEVENT:// or CUSTOM://. Each line goes out
 * at its level and is dropped when the level is above the verbosity; a line that names a module
 * is also dropped when the channel's module filter leaves that module out. The logger holds one
 * reference to the channel, which close gives back.
 */
public class FileLogger extends ConnectionLog implements Logger2 {

	private final LogChannel channel;
	private final boolean timestamps;
	private boolean closed;

	public FileLogger(String target, int verbosity) {
		this(target, verbosity, 0);
	}

	/**
	 * @param format 0 puts the time and the level before each line; any other format writes the
	 *            bare text.
	 */
	public FileLogger(String target, int verbosity, int format) {
		this.channel = LogChannel.acquire(target, verbosity, null);
		this.timestamps = format == 0;
	}

	@Override
	public void logArgs(int level, String prefix, String message, String[] args) {
		if (channel != null && !closed && message != null) {
			channel.write(level, prefix == null ? message : prefix + message, args, timestamps);
		}
	}

	@Override
	public void log(int level, String prefix, String message, String module, String submodule) {
		log(level, prefix, message, null, module, submodule);
	}

	@Override
	public void log(int level, String prefix, String message, String[] args, String module, String submodule) {
		if (channel != null && !closed && message != null) {
			channel.write(level, prefix == null ? message : prefix + message, args, module, submodule, timestamps);
		}
	}

	/**
	 * Logs the relevant bytes of data (selectedLength of them, at most maxLength when that is not
	 * negative) as hexadecimal text under the title message.
	 */
	@Override
	public void logData(int level, String message, String module, String submodule, byte[] data, int selectedLength, int maxLength) {
		int length = maxLength >= 0 ? Math.min(selectedLength, maxLength) : selectedLength;
		length = data == null ? 0 : Math.max(0, Math.min(length, data.length));
		logBytes(level, message == null ? "" : message + " ", data, 0, length, module, submodule);
	}

	/**
	 * Hands each line that passes the level to the sink as well (its logMessage, with the level);
	 * a null sink stops that.
	 */
	public void setSink(final LogSink sink) {
		if (channel == null) {
			return;
		}
		if (sink == null) {
			channel.setListener(null);
			return;
		}
		channel.setListener(new RowCallback() {
			@Override
			public void accept(String line, int level) {
				sink.logMessage(level, line);
			}
		});
	}

	/**
	 * Gives back the reference to the channel; the last one closes its target. Later lines are
	 * dropped.
	 */
	public void close() {
		if (channel != null && !closed) {
			closed = true;
			LogChannel.release(channel.getName());
		}
	}
}
