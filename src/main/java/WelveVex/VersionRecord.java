/*
 * Holds public fields for one record plus an eight-byte digit buffer, which is filled at
 * construction from a fixed three-byte prefix and adjusted by normalizeDigits.
 */
package WelveVex;

class VersionRecord
{
  public String name;
  public long offset;
  public long size;
  public long position;
  public long count;
  public byte[] digits;
  public String catalog;
  public String schema;
  public boolean caseSensitive;
  public boolean ignoreFlag;

  public VersionRecord()
  {
    this.catalog = "";
    this.schema = "";
    this.caseSensitive = false;
    this.ignoreFlag = false;

    this.digits = new byte[8];
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = 54;
    arrayOfByte[1] = 52;
    arrayOfByte[2] = 52;
    setDigits(arrayOfByte);
  }

  void setDigits(byte[] paramArrayOfByte) {
    // Copies at most eight bytes, and positions past the input keep their earlier value, which is
    // zero after construction.
    System.arraycopy(paramArrayOfByte, 0, this.digits, 0, Math.min(paramArrayOfByte.length, this.digits.length));
  }

  // makes each non-zero ASCII digit at positions 4 to 6 odd
  void normalizeDigits() {
    // A byte of 52 at position 4 becomes 48 + (4 | 1) = 53, while a zero byte gives -48 and stays
    // unchanged.
    if (this.digits[4] - 48 > 0)
      this.digits[4] = ((byte)(48 + ((this.digits[4] - 48) | 0x1)));
    if (this.digits[5] - 48 > 0)
      this.digits[5] = ((byte)(48 + ((this.digits[5] - 48) | 0x1)));
    if (this.digits[6] - 48 > 0)
      this.digits[6] = ((byte)(48 + ((this.digits[6] - 48) | 0x1)));
  }
}
