/*
 * A buffered byte stream for packet bodies that can both read and write. On the read side,
 * readValue and readBytes serve bytes from a shared 128K buffer, and subclasses refill it through
 * fillBuffer. For that, readDownstream caps each read at the current length limit and reads the
 * next chunk header whenever a chunk runs out. On the write side, writeBytes fills the same buffer
 * and flush hands it to the subclass's flushBuffer; writeChunk writes the packet header once, then
 * the body. setEnabled ends a write: it sends any held-back bytes with a final length.
 */
package WelveVex;

abstract class ChunkedBufferedStream extends PgpPacket implements ByteSource, ByteSink8 {
	
	/**
	 * Shared by both directions. When reading, bufferPos..bufferLen is the unread data. When
	 * writing, bufferLen counts the bytes waiting for flushBuffer.
	 */
	protected byte[] buffer = new byte[ 128 * 1024];	// 128K buffer length.
	protected int bufferPos = 0;	// Position in buffer.
	protected int bufferLen = 0;	// Length of data in buffer.
	
	/**
	 * A negative value means no cap. Zero while chunked means the next chunk header must be read
	 * before any more body bytes.
	 */
	private int limit = 0;					// The length limit.
	private boolean chunked = false;		// Whether the stream is chunked.
	private ByteSource downstream = null;	// The downstream data.
	private boolean headerPending = true;	// Whether the packet header still has to be written.
	private ByteSink8 outputStream = null;		// The output stream.
	/**
	 * In new-format mode (isReady()), output is held here and goes out only in length-prefixed
	 * chunks.
	 */
	private TextBuffer pendingData = new TextBuffer();
	
	@Override
	public boolean isIndeterminate() {
	
		return true;
	}
	
	public ChunkedBufferedStream() {
		super();
		bufferPos = 0;
		bufferLen = 0;
		pendingData.clear();
	}
	
	abstract public int getStreamType();

	public void setLimit(int limit) {
		// Every negative value is stored as -1, and readDownstream treats any negative limit as
		// uncapped.
		if (limit < 0) limit = -1;
		this.limit = limit;
	}
	
	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}
	
	public void setDownstream(ByteSource src) {
		this.downstream = src; 
	}
	
	public void setOutput(ByteSink8 out) {
		this.outputStream = out; 		
	}
	
	protected int getLimit() {
		return limit;
	}
	protected boolean isChunked() {
		return chunked;
	}
	
	protected boolean hasDownstream() {
		return downstream != null;		
	}
	
	protected boolean hasOutput() {
		return outputStream != null;		
	}
	
	/**
	 * @see ByteSource
	 */
	@Override
	public int readValue() throws ApiException {
		int readByte = -1;
		
		if (bufferPos >= bufferLen) {
			fillBuffer();
			if (bufferLen == 0) {
				return readByte;
			}
		}
		// The mask returns 0..255, so a byte value of 0xFF is never confused with the -1 end
		// marker.
		readByte = ((int) buffer[ bufferPos++] & 0xFF);
		
		return readByte;
	}
	/**
	 * see ByteSource 
	 */
	@Override
	public int readBytes( byte[] b, int len) throws ApiException {
		int numBytes = 0; 
		
		// The first byte goes through readValue so that an exhausted source returns -1 rather than
		// 0. Later shortfalls return the partial count instead, e.g. 3 if only 3 bytes remain.
		int readByte = readValue();
		if (readByte == -1) {
			return readByte;
		}
		b[ 0] = (byte) readByte;
		++numBytes;
		--len;
		while (len > 0) { 
			if (bufferPos >= bufferLen) {	// Buffer exhausted?
				fillBuffer();
				if (bufferLen == 0) {
					return numBytes;
				}
			}
			int bytesToRead = PgpUtil.min(len, bufferLen - bufferPos);
			PgpUtil.copyBytes(buffer, bufferPos, b, numBytes, bytesToRead);
			len -= bytesToRead;
			bufferPos += bytesToRead;
			numBytes += bytesToRead;
		}
		return numBytes;
	}
	
	/**
	 * Only the read position moves back, so the bytes already in the buffer are served again
	 * without another fillBuffer call.
	 */
	public void rewind() {
		bufferPos = 0;
	}
	
	
	@Override
	public void writeBytes(byte[] data, int len) throws ApiException {
		int srcPos = 0;
		while (len > 0) {
			int waitingBytes;
			// write out buffered bytes.
			if (bufferLen >= buffer.length) {
				flush();
			}
			waitingBytes = PgpUtil.min(len,  buffer.length - bufferLen);
			PgpUtil.copyBytes( data,  srcPos,  buffer,  bufferLen,  waitingBytes);
			bufferLen += waitingBytes;
			srcPos += waitingBytes;
			len -= waitingBytes;
		}
	}
	
	@Override
	public  void setEnabled(boolean enabled) throws ApiException {
		// The buffer is flushed first so that its bytes pass through writeChunk. Only after that
		// can the leftover pendingData be closed with a non-partial length (false).
		flush();
		prepareHeader();
		if (pendingData.length() > 0) {
			TextBuffer tmp = new TextBuffer();
			PgpPacket.writeLength(tmp, pendingData.length(), false);
			outputStream.writeBytes(tmp.getBytes(), tmp.length());
			outputStream.writeBytes(pendingData.getBytes(), pendingData.length());
			pendingData.clear();
		}
		if (enabled) {
			outputStream.setEnabled(enabled);
		}
	}
	
	@Override
	public void flush() throws ApiException {
		flushBuffer();
		outputStream.flush();
	}
	
	abstract protected void fillBuffer() throws ApiException;
	
	protected int readDownstream( byte[] data, int len) throws ApiException {
		int result = -1;
		
		if (downstream == null) { 
			throw new ApiException(105, PgpUtil.getErrorMessage(105)); 
		}
		// A chunk header can announce a zero-length chunk, so headers are read until one gives a
		// nonzero or uncapped limit.
		while (isChunked() && getLimit() == 0) {	// Read chunk header?
			readChunkHeader();
		}
		if (getLimit() >= 0) {
			// Example: with a limit of 100 and a len of 4096, at most 100 bytes are read. The
			// limit then drops to 0, and the next header is read at once.
			len = PgpUtil.min(len, getLimit());
		}
		if (len <= 0) { 
			return result; 
		}
		int bytesRead = downstream.readBytes( data, len);
		if (bytesRead < 0) {
			return bytesRead;
		}
		result = bytesRead;
		if (getLimit() >= 0) {
			setLimit(getLimit() - bytesRead);
			if (getLimit() == 0) {	// On border of next packet?
				readChunkHeader();	
			}
		}
		return result;
	}
	
	abstract protected void flushBuffer() throws ApiException;
	
	protected void prepareHeader() throws ApiException {
		
	}
	
	protected void writeChunk( byte[] data, int len) throws ApiException {
		// The header and the body from getBody go out once, on the first chunk. In new-format mode
		// the body is queued in pendingData, so it travels inside the length-prefixed chunks.
		if (headerPending) {
			// Append the 'this is an indefinite length' tag.
			TextBuffer tmp = new TextBuffer();
			writeHeader(tmp);
			outputStream.writeBytes(tmp.getBytes(), tmp.length());
			
			pendingData.clear();
			
			if (isReady()) {
				pendingData.append(getBody(), getBodyLength());
			}  else {
				outputStream.writeBytes(getBody(), getBodyLength());
			}
			headerPending = false;
		}
		if (isReady()) {
			pendingData.append(data, len);
			// Only whole 128K partial chunks are emitted. Example: 300K pending sends two chunks
			// and keeps 44K for the final length written in setEnabled.
			while (pendingData.length() > 128 * 1024) {
				final int bodyLength = 128 * 1024;
				TextBuffer tmp = new TextBuffer();
				
				PgpPacket.writeLength(tmp, bodyLength, true);
				outputStream.writeBytes(tmp.getBytes(),  tmp.length());
				outputStream.writeBytes(pendingData.getBytes(), bodyLength);
				pendingData.discard( bodyLength);
			}
		} else {
			outputStream.writeBytes(data, len);
		}

	}
	
	private void readChunkHeader() throws ApiException {
		// Only chunked new-format input has chunk headers, so in every other case the limit is
		// left unchanged.
		if (!isReady() || !isChunked() || !hasDownstream()) return;	
		byte[] data = new byte[ 5];
		int i = 0;
		int readByte = downstream.readValue();
		if (readByte < 0) { 
			throw new ApiException(105, PgpUtil.getErrorMessage(105));  
		}
		data[ 0] = (byte) readByte;
		// The first call returns how many more length bytes follow; at most 4 of them fit after
		// the first byte. The second call decodes the full length.
		int len = getLengthFromHeader( data, isReady(), true);
		for (i = 0; i < len; i++) {
			readByte = downstream.readValue();
			if (readByte < 0) {
				throw new ApiException(105, PgpUtil.getErrorMessage(105));
			}
			data[ 1 + i] = (byte) readByte;
		}
		setLimit(getLengthFromHeader( data, isReady(), false));
		setChunked(isPartialLength(data[ 0]));
	}
	
	private void writeHeader(TextBuffer buf) {
		// Bit 7 is always set. In new format, bit 6 is added with a 6-bit tag, e.g. tag 11 gives
		// 0xCB. In old format the 4-bit tag goes in bits 2–5 with length type 3 (indeterminate),
		// e.g. tag 11 gives 0xAF.
		int value = 128;
		if (isReady()) {
			value |= 1 << 6;
			value |= (getTag() & 0x3f);
			buf.appendByte( (byte) (value & 0xff));
		} else {
			value |= (getTag() & 0xf) << 2;
			value |= 3;
			buf.appendByte( (byte) (value & 0xff));
		}
	}

}
