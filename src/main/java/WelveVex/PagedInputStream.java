/*
 * Adapts a callback-driven byte source to an InputStream. Bytes are pulled into a pending buffer
 * by source.onInput only when it is empty, moved in pieces of at most 128 KiB into a fixed chunk
 * array, and served from there by both read methods.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream for gradually reading input from a chunk-based source.
 */
class PagedInputStream extends InputStream {

    /**
     * Bytes delivered by the source but not yet moved into chunk.
     */
    private TextBuffer pending = new TextBuffer();

    /**
     * 131072 bytes, equal to 128 * 1024, the cap used in fillChunk.
     */
    private byte[] chunk = new byte[131072];
    private int chunkPos = 0;
    private int chunkLen = 0;

    private ChunkCallback source;

    //======================================================================
    PagedInputStream(ChunkCallback source) {
        this.source = source;
    }

    //======================================================================
    @Override
    public int read() throws IOException {
        // chunkPos reaching chunkLen means the chunk is used up; a refill that leaves chunkLen at
        // 0 marks end of stream.
        if (this.chunkPos >= this.chunkLen) {
            fillChunk();
            if (this.chunkLen == 0) return -1;
        }
        return this.chunk[this.chunkPos++] & 0xFF;
    }

    //======================================================================
    @Override
    public int read(byte[] array, int offset, int length)
            throws IOException {

        // The first byte goes through read(), so this method returns -1 only when nothing at all
        // is left.
        int result = read();
        if (result == -1) return result;
        array[offset] = (byte) result;
        int ctCopied = 1;
        --length;

        while (length > 0) {
            if (this.chunkPos >= this.chunkLen) {
                fillChunk();
                // If the source runs dry partway, the bytes copied so far are returned.
                if (this.chunkLen == 0) return ctCopied;
            }

			//calculate size of block to be copied next
			result = length;
			// Copies the smaller of what is still wanted and what is left in the chunk; for
			// example, 9 wanted with 3 left copies 3 and refills before the rest.
			if (length >= this.chunkLen - this.chunkPos) {
				result = this.chunkLen - this.chunkPos;
			}

			PgpUtil.copyBytes(this.chunk, this.chunkPos, array, offset + ctCopied, result);
			length -= result;
			this.chunkPos += result;
			ctCopied += result;
		}
		return ctCopied;
	}

	//======================================================================
	@Override
	public int available() throws IOException {
		// Always reports 0, so callers cannot learn the pending size in advance.
		return 0;
	}

	//======================================================================
	void fillChunk() {
		this.chunkPos = this.chunkLen = 0;
		// The source is asked for data only when no pending bytes are left over from an earlier
		// call.
		if (this.pending.length() <= 0) source.onInput(this.pending);
		
		//transfer buffered data to the destination buffer
		if (this.pending.length() > 0) {
			this.chunkLen = this.pending.length();
			// Example: 200000 pending bytes fill the chunk with 131072, and the other 68928 stay
			// pending for the next call.
			if (this.chunkLen >= 128 * 1024) this.chunkLen = 128 * 1024;
			PgpUtil.copyBytes(this.pending.getBytes(), 0, this.chunk, 0, this.chunkLen);
			this.pending.skip(this.chunkLen);
		}
	}
	
}
