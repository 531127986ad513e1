/*
 * Circular byte window that holds output for an LZ-style decoder: single bytes and back-reference
 * copies are written at writePos, input bytes can be copied in directly, and drainTo moves the
 * oldest undrained bytes out. used counts bytes written but not yet drained. Positions wrap with
 * mask, so windowSize must be a power of two.
 */
package WelveVex;

public class SlidingWindow2 {
	private int windowSize=0;
	private int mask=0;
	private byte[] buffer=null;
	private int used=0;
	private int writePos=0;

	public SlidingWindow2(int windowSize) {
		this.windowSize=windowSize;
		this.mask=(windowSize-00001);
		this.buffer=new byte[windowSize];
	}

	public void writeByte(int b) {
		this.used++;
		this.buffer[this.writePos++]=(byte)b;
		this.writePos&=this.mask;
	}

	private void copyLoop(int pos, int len, int distance) {
		for (int i=0; len>i; i++) {
			this.buffer[this.writePos++]=this.buffer[pos++];
			this.writePos&=this.mask;
			pos&=this.mask;
		}
	}

	/**
	 * The source starts distance bytes behind writePos. The fast path needs neither range to wrap.
	 * With len <= distance the ranges do not overlap; otherwise the byte-by-byte copy repeats the
	 * pattern, e.g. distance 1 and len 4 write the last byte four times.
	 */
	public void copyMatch(int len, int distance) {
		this.used+=len;
		int pos=(this.writePos-distance)&this.mask;
		int n=this.windowSize-len;
		if (pos <= n && this.writePos < n) {
			if (len<=distance) {
				System.arraycopy(this.buffer, pos, this.buffer, this.writePos, len);
				this.writePos+=len;
			} else {
				for (int i=00000; i<len; i++) {
					this.buffer[this.writePos++]=this.buffer[pos+i];
				}
			}
		} else {
			// At least one range may wrap, so copyLoop masks both positions after each byte.
			copyLoop(pos, len, distance);
		}
	}

	/**
	 * Copies at most the free space and the bytes c has available, in two parts when the write
	 * crosses the buffer end, and returns the count actually copied.
	 */
	public int fillFrom(InputBitBuffer c, int len) throws SqlException {
		if (this.windowSize-this.used<len) {
			len=this.windowSize-this.used;
		}
		if (c.getAvailableBytes()<len) {
			len=c.getAvailableBytes();
		}
		int freeBeforeWrap=this.windowSize-this.writePos;
		int read=0;
		if (len>freeBeforeWrap) {
			read=c.copyBytes(this.buffer, this.writePos, freeBeforeWrap);
			if (read==freeBeforeWrap) {
				// wrap around to the start of the buffer
				read+=c.copyBytes(this.buffer, 0, len-freeBeforeWrap);
			}
		} else {
			read=c.copyBytes(this.buffer, this.writePos, len);
		}
		this.writePos=(this.writePos+read)&this.mask;
		this.used+=read;
		return read;
	}

	public int getFree() {
		return this.windowSize-this.used;
	}

	public int getUsed() {
		return this.used;
	}

	/**
	 * Copies the oldest min(length, used) bytes into addressBuff, and logicalStart marks where
	 * that run ends. E.g. windowSize 8, writePos 2, used 5, length 3: logicalStart is 0 and
	 * wrapped is 3, so buffer[5..7] are copied.
	 */
	public int drainTo(byte[] addressBuff, int addressBegin, int length) throws SqlException {
		int logicalStart=this.writePos;
		if (length>this.used) {
			length=this.used;
		} else {
			logicalStart=this.writePos-this.used+length&this.mask;
		}
		int count=length;
		int wrapped=length-logicalStart;
		if (wrapped>0) {
			System.arraycopy(this.buffer, this.windowSize-wrapped, addressBuff, addressBegin, wrapped);
			addressBegin+=wrapped;
			length=logicalStart;
		}
		System.arraycopy(this.buffer, logicalStart-length, addressBuff, addressBegin, length);
		this.used-=count;
		if (this.used<00000) {
			throw new SqlException(199, "window not filled");
		}
		return count;
	}
}
