/*
 * Output window for a dictionary decompressor. Literal bytes and back-reference copies are written
 * at writePos, and copyOut returns the bytes between readPos and writePos, then wraps writePos to
 * 0 once the array is full. setLimit caps how far one step may write; a copy cut short by that
 * limit is saved and finished later by flushPending. filled marks how much of the array holds
 * valid history, which bounds the distances copyMatch accepts.
 */
package WelveVex;

import java.io.DataInputStream;
import java.io.IOException;

public final class SlidingWindow
{
	private final byte[] window;
	private int readPos = 0, writePos = 0, filled = 0, limit = 0;
	private int pendingLength = 0, pendingDistance = 0;

	public SlidingWindow(int windowSize, byte[] preset)
	{
		this.window = new byte[windowSize];
		if(preset != null)
		{
			// Keeps only the last windowSize bytes of the preset; for example, a 10-byte preset in
			// a 4-byte window copies bytes 6..9 to 0..3 and leaves writePos at 4.
			this.writePos = Math.min(preset.length, windowSize);
			this.filled = this.writePos;
			// readPos starts equal to writePos, so the preset counts as history but copyOut never
			// returns it.
			this.readPos = this.writePos;
			System.arraycopy(preset, preset.length-this.writePos, window, 0, this.writePos);
		}
	}

	public void reset()
	{
		this.readPos = this.writePos = this.filled = this.limit = 0;
		this.window[this.window.length-1] = 0x00;
	}

	public void setLimit(int limit)
	{
		// Example: with a length of 100, writePos 90 and limit 20, the 10 free bytes are at most
		// 20, so the limit becomes 100, the end of the array.
		if(this.window.length-this.writePos <= limit)
			this.limit = this.window.length;
		else
			this.limit = this.writePos+limit;
	}

	public boolean hasSpace()
	{
		return this.writePos < this.limit;
	}

	public boolean hasPending()
	{
		return this.pendingLength > 0;
	}

	public int available()
	{
		return this.writePos;
	}

	public int getByte(int distance)
	{
		// Distance 0 is the last byte written. For example, with writePos 2, distance 3 and length
		// 8, pos is 2-3-1+8 = 6.
		int pos = this.writePos-distance-1;
		if(distance >= this.writePos)
			pos += this.window.length;

		return this.window[pos] & 0xff;
	}

	public void putByte(byte b)
	{
		this.window[this.writePos++] = b;
		if(this.filled < this.writePos)
			this.filled = this.writePos;
	}

	public void copyMatch(int distance, int length) throws IOException
	{
		if(distance < 0 || distance >= this.filled)
			throw new CompressedDataException();

		// Example: with 3 bytes left before the limit and a length of 5, 3 bytes are copied now
		// and pendingLength becomes 2.
		int left = Math.min(this.limit-this.writePos, length);
		this.pendingLength = length-left;
		this.pendingDistance = distance;

		int offset = this.writePos-distance-1;
		if(distance >= this.writePos)
			offset += this.window.length;

		// Copying one byte at a time lets a source that overlaps the destination repeat recent
		// bytes, for example distance 0 with length 4 writes the same byte four times.
		do
		{
			this.window[this.writePos++] = this.window[offset++];
			if(offset == this.window.length)
				offset = 0;
		}
		while(--left > 0);

		if(this.filled < this.writePos)
			this.filled = this.writePos;
	}

	public void flushPending() throws IOException
	{
		if(this.pendingLength > 0)
			this.copyMatch(this.pendingDistance, this.pendingLength);
	}

	public void fillFrom(DataInputStream inStream, int length) throws IOException
	{
		length = Math.min(this.window.length-this.writePos, length);
		inStream.readFully(this.window, this.writePos, length);
		this.writePos += length;
		if(this.filled < this.writePos)
			this.filled = this.writePos;
	}

	public int copyOut(byte[] dest, int offset)
	{
		int count = this.writePos - this.readPos;

		// count is taken before the wrap, so a full window is returned in one piece, and the next
		// round restarts at index 0.
		if(this.writePos == this.window.length)
			this.writePos = 0;

		System.arraycopy(this.window, this.readPos, dest, offset, count);
		this.readPos = this.writePos;

		return count;
	}
}
