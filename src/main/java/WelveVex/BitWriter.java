/*
 * Packs variable-width bit fields into a growable byte array, low bits first, and lets a caller
 * drain the bytes in chunks. writeBits emits whole 16-bit pairs from an int accumulator, flushBits
 * pushes out the leftover bits, and readBytes copies out the bytes between readPos and writePos.
 */
package WelveVex;

public class BitWriter
{
  /**
   * Capacity stays 20 bytes above limit, and grow keeps that gap when it doubles the array.
   */
  protected byte[] buffer = new byte[33068];

  int readPos;

  int writePos;

  int bitAccumulator;

  int bitCount;
  int limit = 33048;

  public void reset()
  {
    // The accumulator is cleared along with the counters.
    this.readPos = (this.writePos = this.bitCount = this.bitAccumulator = 0);
  }

  public void grow()
  {
    byte[] arrayByte = new byte[this.buffer.length * 2];
    System.arraycopy(this.buffer, 0, arrayByte, 0, this.buffer.length);
    this.buffer = arrayByte;
    this.limit = (this.buffer.length - 20);
  }

  public void flushBits()
  {
    if (this.writePos == this.buffer.length)
    {
      grow();
    }
    if (this.bitCount > 0) {
      this.buffer[(this.writePos++)] = ((byte)this.bitAccumulator);
    }
    if (this.bitCount > 8) {
      this.buffer[(this.writePos++)] = ((byte)(this.bitAccumulator >> 8));
    }
    this.bitAccumulator = (this.bitCount = 0);
  }

  public void writeBits(int paramInt1, int paramInt2) {
    // Each value must fit in its bit count. For example, writing 0x12 and then 0x34 with 8 bits
    // each gives accumulator 0x3412 and bitCount 16, which are emitted as bytes 0x12 and 0x34.
    this.bitAccumulator |= paramInt1 << this.bitCount;
    this.bitCount += paramInt2;
    // emit two bytes once 16 bits have accumulated
    if (this.bitCount >= 16) {
      if (this.writePos > this.limit)
      {
        grow();
      }
      this.buffer[(this.writePos++)] = ((byte)this.bitAccumulator);
      this.buffer[(this.writePos++)] = ((byte)(this.bitAccumulator >> 8));
      this.bitAccumulator >>>= 16;
      this.bitCount -= 16;
    }
  }

  public boolean isEmpty() {
    return this.writePos == 0;
  }

  public int readBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    if (this.bitCount >= 8) {
      this.buffer[(this.writePos++)] = ((byte)this.bitAccumulator);
      this.bitAccumulator >>>= 8;
      this.bitCount -= 8;
    }
    int i = Math.min(paramInt2, this.writePos - this.readPos);
    System.arraycopy(this.buffer, this.readPos, paramArrayOfByte, paramInt1, i);
    this.readPos += i;
    if (this.readPos == this.writePos) {
      // Once everything has been drained, both positions rewind to 0 so the array is reused.
      this.writePos = (this.readPos = 0);
    }
    return i;
  }
}
