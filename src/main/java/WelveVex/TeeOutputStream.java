/*
 * Sends every write both to an optional delegate stream and, under a fixed label, to an optional
 * trace sink; either may be null and is then skipped. Flush and close reach only the delegate.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

class TeeOutputStream extends OutputStream {
	private OutputStream delegate = null;
	private TraceSink sink = null;
	/**
	 * This one-byte array is reused, so single-byte writes reach the sink in array form without a
	 * new allocation each time.
	 */
	private byte[] singleByteBuf = new byte[1];
	private String label = null;

	public TeeOutputStream(OutputStream delegate, TraceSink sink, String label) {
		this.sink = sink;
		this.label = label;
		this.delegate = delegate;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		if (this.delegate != null) {
			this.delegate.write(b);
		}
		if (this.sink != null) {
			// Only the low eight bits of b are kept, matching the OutputStream contract.
			this.singleByteBuf[0] = (byte) (b & 0xFF);
			this.sink.appendLog(this.label, this.singleByteBuf, 0, 1);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (this.delegate != null) {
			// The delegate is written before the sink, so if the delegate throws, those bytes are
			// not logged.
			this.delegate.write(b, off, len);
		}
		if (this.sink != null) {
			this.sink.appendLog(this.label, b, off, len);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		if (this.delegate != null) {
			this.delegate.flush();
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		if (this.delegate != null) {
			this.delegate.close();
		}
	}
}
