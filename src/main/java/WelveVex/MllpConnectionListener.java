package WelveVex;

/**
 * Receives the events of an MLLP connection (an MllpClient, which hands them to its PacketWriter):
 * the commit result and the acknowledgement sent, connecting, the connection status and
 * disconnecting, the end and start of a received block and its data, errors, log lines, and the
 * server certificate and status of TLS.
 */
public interface MllpConnectionListener {
	/** Whether the peer accepted the message sent. */
	void writeBoolean(boolean value);

	/** An acknowledgement was sent; the first value tells whether it was positive. */
	void writeBooleans(boolean[] values);

	/** Connected: the status code and its text. */
	void writeTaggedString(int tag, String value);

	/** The status of the connection: the host, port and text. */
	void writeStringIntString(String value1, int value2, String value3);

	/** Disconnected: the status code and its text. */
	void writeIntString(int value1, String value2);

	/** A received block ended. */
	void flushPacket();

	/** An error: its code and text. */
	void writeCodedString(int code, String value);

	/** A log line: its level, text and type. */
	void writeTriple(int command, String value1, String value2);

	/** The server certificate TLS met: its encoding, subject, issuer, status and the accept flag. */
	void writeBinaryRecord(byte[] data, String value1, String value2, String value3, boolean[] values);

	/** A status text of TLS. */
	void writeString(String value);

	/** A received block starts. */
	void resetPacket();

	/** Data of a received block: the size and the bytes. */
	void writeLongBytes(long count, byte[] data);

	/**
	 * The MLLP connection's events handed to an MllpConnectionListener.
	 */
	final class Events implements MllpTransferListener {
		private final MllpConnectionListener sink;

		Events(MllpConnectionListener sink) {
			this.sink = sink;
		}

		public void onConnected(int errorCode, String errorDescription) {
			sink.writeTaggedString(errorCode, errorDescription);
		}

		public void onConnectionStatus(String host, int port, String errorDescription) {
			sink.writeStringIntString(host, port, errorDescription);
		}

		public void onError(int errorCode, String errorDescription) {
			sink.writeCodedString(errorCode, errorDescription);
		}

		public void onDisconnected(int errorCode, String errorDescription) {
			sink.writeIntString(errorCode, errorDescription);
		}

		public void onLog(int logLevel, String message, String messageType) {
			sink.writeTriple(logLevel, message, messageType);
		}

		public void onCommitResult(boolean accepted) {
			sink.writeBoolean(accepted);
		}

		public void onAcknowledge(boolean[] successful) {
			sink.writeBooleans(successful);
		}

		public void onBlockStart() {
			sink.resetPacket();
		}

		public void onBlockData(long dataSize, byte[] data) {
			sink.writeLongBytes(dataSize, data);
		}

		public void onBlockComplete() {
			sink.flushPacket();
		}
	}
}
