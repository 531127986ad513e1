package WelveVex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that arrive in chunks into characters and hands them to a CharSink. The bytes of
 * a character split between two chunks are kept until the next chunk completes it. Bytes that
 * are not valid in the encoding become the replacement character.
 */
class ChunkedTextDecoder {
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	private final CharsetDecoder decoder;
	private final CharSink sink;
	private final CharBuffer chars;
	private byte[] pending = new byte[0];

	/**
	 * A decoder for the given Java encoding; null means UTF-8.
	 */
	public ChunkedTextDecoder(String encoding, CharSink sink) {
		this(encoding == null ? Charset.forName("UTF-8") : Charset.forName(encoding), DEFAULT_BUFFER_SIZE, sink);
	}

	/**
	 * A UTF-8 decoder that hands the characters on in pieces of at most bufferSize.
	 */
	public ChunkedTextDecoder(int bufferSize, CharSink sink) {
		this(Charset.forName("UTF-8"), bufferSize, sink);
	}

	private ChunkedTextDecoder(Charset charset, int bufferSize, CharSink sink) {
		this.decoder = charset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.sink = sink;
		this.chars = CharBuffer.allocate(Math.max(bufferSize, 16));
	}

	public void decode(byte[] buffer, int offset, int length) throws Exception {
		ByteBuffer in;
		if (this.pending.length > 0) {
			byte[] joined = new byte[this.pending.length + length];
			System.arraycopy(this.pending, 0, joined, 0, this.pending.length);
			System.arraycopy(buffer, offset, joined, this.pending.length, length);
			in = ByteBuffer.wrap(joined);
		} else {
			in = ByteBuffer.wrap(buffer, offset, length);
		}
		while (true) {
			this.decoder.decode(in, this.chars, false);
			if (this.chars.position() > 0) {
				this.chars.flip();
				this.sink.write(this.chars.array(), this.chars.arrayOffset() + this.chars.position(), this.chars.remaining());
				this.chars.clear();
			} else {
				break;
			}
		}
		// What is left is the start of a character that the next chunk completes.
		this.pending = new byte[in.remaining()];
		in.get(this.pending);
	}
}
