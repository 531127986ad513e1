package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A ByteSink4 over an output stream that also hands every byte written to a component, for
 * example to report it to the component's listener. Either side may be null. A stream cannot go
 * back, so marks are not kept and entries are followed by data descriptors.
 */
class CallbackOutputStream implements ByteSink4 {
	private OutputStream stream;

	private ArchiveInterface operations;

	// Set through setBuffering. When true, reset() closes the stream.
	private boolean closeOnReset = false;

	private boolean closed = false;

	public CallbackOutputStream(OutputStream stream, ArchiveInterface operations) {
		this.stream = stream;
		this.operations = operations;
	}

	@Override
	public void setBuffering(boolean enabled) {
		closeOnReset = enabled;
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (length <= 0) {
			return;
		}
		if (stream != null) {
			stream.write(buffer, offset, length);
		}
		if (operations != null) {
			operations.write(buffer, offset, length);
		}
	}

	@Override
	public void writeByte(int value) throws IOException {
		write(new byte[] { (byte)value }, 0, 1);
	}

	@Override
	public void finish() throws IOException {
		if (stream != null) {
			stream.flush();
		}
	}

	/**
	 * Flushes the stream, and closes it when setBuffering(true) was called.
	 */
	@Override
	public void reset() throws IOException {
		if (stream != null && !closed) {
			stream.flush();
			if (closeOnReset) {
				stream.close();
				closed = true;
			}
		}
	}

	/**
	 * A stream keeps no marks.
	 */
	@Override
	public void writeString(String value) throws IOException {
	}

	/**
	 * A stream cannot go back to a mark, so this is always false.
	 */
	@Override
	public boolean isValid(String value) throws IOException {
		return false;
	}

	@Override
	public void flush() throws IOException {
		if (stream != null) {
			stream.flush();
		}
	}

	/**
	 * True: written bytes cannot be changed afterwards, so the writer puts the CRC and sizes in a
	 * data descriptor after the data.
	 */
	@Override
	public boolean isClosed() {
		return true;
	}
}
