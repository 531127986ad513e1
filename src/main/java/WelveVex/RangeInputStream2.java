/*
 * Exposes the byte range [start, start + len) of a RandomAccessArchive as an InputStream. Each
 * read seeks to this stream's own position first, so it does not depend on where the archive was
 * left. position only moves forward, and end is fixed at construction.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class RangeInputStream2 extends InputStream {
	RandomAccessArchive source;
	long position;
	long end;
	
	public RangeInputStream2(RandomAccessArchive src, long start, long len) {
		this.source = src;
		this.position = start;
		this.end = start + len;
	}
	
	@Override
	public int available() {
		return (int)(end - position);
	}
	
	@Override
	public int read() throws IOException {
		// At the end of the range the method returns -1 without touching the archive.
		if (position == this.end)
			return -1;
		
		this.source.seek(position++);

        return this.source.readByte() & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// len is clipped only when the request passes the end of the range; a request made at the
		// end returns -1.
		if (len > end - position) {
			len = (int)(end - position); 
			
			if (len == 0)
				return -1;
		}
		
		this.source.seek(position);
		int ret = this.source.readInto(b, off, len);
		if (ret > 0)
			position += len;
		
		return ret;
	}
	
	@Override
	public long skip(long len) { 
		 // skip never seeks; it only moves position, clipped to the end of the range, and a
		 // negative count skips nothing.
		 if (len < 0)
	            return 0L;
		 if (len > end - position)
			 len = end - position;
		 
		 position += len;
		 
		 return len;
	}
}
