package WelveVex;

import java.io.OutputStream;

/**
 * Per-channel output contract, keyed by channel number: open a stream, write chunks, set chunk
 * size, check whether a chunk is open.
 */
interface StreamChannel extends PasswordProvider {
	OutputStream openOutput(int channelNo, boolean loose);

	void writeChunk(int channelNo, byte[] data, int offset, int length);

	void setChunkSize(int channelNo, int chunkSize);

	boolean isChunkOpen(int channelNo);

}
