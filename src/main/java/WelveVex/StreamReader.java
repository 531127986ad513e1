package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A BlockInputStream whose decoder pulls its input itself: the decoder reads bits while it
 * decodes, and when they run out it calls closeQuietly, which hands it the next chunk of the
 * source.
 */
class StreamReader extends BlockInputStream {

	public StreamReader(InputStream source, DecompressingReader decoder, int bufferSize, int crc, boolean doCrc) throws IOException {
		super(source, decoder, bufferSize, crc, doCrc);
		decoder.setInputSource(this);
	}

	/**
	 * Gives the decoder the next chunk of the source; at the end of the source the decoder is
	 * told that its input ended early.
	 */
	public void closeQuietly() throws IOException {
		int read = in.read(inputBuffer, 0, inputBuffer.length);
		if (read == -1) {
			buffer.throwEarlyEnd();
			return;
		}
		position += read;
		buffer.setInput(inputBuffer, 0, read);
	}
}
