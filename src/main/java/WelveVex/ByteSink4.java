/*
 * Contract for a byte destination: raw, single-byte and string writes, a buffering switch, flush,
 * finish and reset, a string check, and a closed-state query.
 */
package WelveVex;

import java.io.IOException;

interface ByteSink4
{
	void setBuffering(final boolean enabled);

	void write(final byte[] buffer, final int offset, final int length) throws IOException;

	void writeByte(final int value) throws IOException;

	void finish() throws IOException;

	void reset() throws IOException;

	void writeString(final String value) throws IOException;

	boolean isValid(final String value) throws IOException;

	void flush() throws IOException;

	boolean isClosed();
}
