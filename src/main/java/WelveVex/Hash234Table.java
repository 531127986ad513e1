/*
 * Keeps three int tables addressed by hashes of the first two, three and four bytes at a position.
 * computeIndexes sets the current slots, the getters read them, putAll writes one value into all
 * three, and fillAll shifts every stored value down.
 */
package WelveVex;

final class Hash234Table
{
  private final int mask;

  private final int[] table1 = new int[1 << 10];
  private final int[] table2 = new int[1 << 16];
  private final int[] table3;

  private int index1 = 0;
  private int index2 = 0;
  private int index3 = 0;

  /**
   * Rounds down the spread bits, halves them and keeps at least 0xffff, with a cap at 1 << 24. For
   * 1000 this gives 65536, and for 1 << 20 it gives 1 << 19.
   */
  static int nextPowerOfTwo(int n) {
    --n;
    n |= n >>> 1;
    n |= n >>> 2;
    n |= n >>> 4;
    n |= n >>> 8;
    n = (n >>> 1) | 0xffff;
    if (n > (1 << 24)) n >>>= 1;
    return n + 1;
  }

  Hash234Table(int max)
  {
    table3 = new int[nextPowerOfTwo(max)];
    mask = table3.length - 1;
}

  /**
   * Reads four bytes from startIndex, so startIndex + 3 must be within varData. The getters and
   * putAll use the slots set by the last call.
   */
  void computeIndexes(byte[] varData, int startIndex)
  {
    int h = Crc32.crcTable[varData[startIndex] & 0xFF] ^ (varData[(startIndex + 1)] & 0xFF);
    index1 = (h & (1 << 10) - 1);
    h ^= (varData[(startIndex + 2)] & 0xFF) << 8;
    index2 = (h & (1 << 16) - 1);
    h ^= Crc32.crcTable[varData[(startIndex + 3)] & 0xFF] << 5;
    index3 = (h & mask);
  }

  int getFirst()
  {
    return table1[index1];
  }

  int getSecond()
  {
    return table2[index2];
  }

  int getThird()
  {
    return table3[index3];
  }

  void putAll(int value)
  {
    table1[index1] = value;
    table2[index2] = value;
    table3[index3] = value;
  }

  /**
   * Moves every stored position down by value, as the match finder does before its position
   * counter overflows.
   */
  void fillAll(int value)
  {
    MatchFinderBase.normalize(table1, value);
    MatchFinderBase.normalize(table2, value);
    MatchFinderBase.normalize(table3, value);
  }
}
