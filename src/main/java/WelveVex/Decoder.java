/*
 * Interface for decoders: canDecode checks a toc and opt pair, and decode handles a byte range of
 * a Chunk.
 */
package WelveVex;

import java.nio.charset.Charset;

public interface Decoder {
	public static class Chunk {
		public Charset charset;
		public byte[] buffer;
		public int offset;
		public int length;
	}

	boolean canDecode(int toc, int opt);

	boolean decode(int opt, Chunk chunk) throws Exception;
}
