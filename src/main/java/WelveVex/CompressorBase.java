package WelveVex;

/**
 * A Huffman code for the deflate encoder: symbol frequencies are counted, reset() builds code
 * lengths of at most maxLength bits and the canonical codes from them, and writeSymbol writes a
 * symbol's code to the bit writer given to start(). Codes are kept bit-reversed, because deflate
 * writes them least significant bit first.
 */
class CompressorBase
{
  int[] frequencies;

  byte[] codeLengths;

  short[] codes;

  int maxLength;

  private BitWriter writer;

  public CompressorBase(int symbolCount, int maxLength)
  {
    this.maxLength = maxLength;
    frequencies = new int[symbolCount];
    codeLengths = new byte[symbolCount];
    codes = new short[symbolCount];
  }

  /**
   * Reverses the 16 bits of value, for example 0x8000 gives 0x0001.
   */
  static int reverseBits(int value)
  {
    int reversed = 0;
    for (int i = 0; i < 16; i++)
    {
      reversed = (reversed << 1) | ((value >>> i) & 1);
    }
    return reversed;
  }

  /**
   * Builds the code lengths and codes from the frequencies counted so far.
   */
  public void reset()
  {
    int[] weights = new int[frequencies.length];
    int used = 0;
    for (int i = 0; i < frequencies.length; i++)
    {
      weights[i] = frequencies[i];
      if (weights[i] > 0) used++;
    }
    for (int i = 0; i < codeLengths.length; i++) codeLengths[i] = 0;

    if (used < 2)
    {
      // A code needs two symbols: the used one (or symbol 0) and one more, each with one bit.
      int first = -1;
      for (int i = 0; i < frequencies.length; i++)
      {
        if (frequencies[i] > 0) { first = i; break; }
      }
      if (first < 0) first = 0;
      codeLengths[first] = 1;
      codeLengths[first == 0 ? 1 : 0] = 1;
    }
    else
    {
      // Halving the weights flattens the tree until no code is longer than maxLength.
      while (!buildLengths(weights))
      {
        for (int i = 0; i < weights.length; i++)
        {
          if (weights[i] > 0) weights[i] = (weights[i] >> 1) | 1;
        }
      }
    }
    buildCodes();
  }

  // Huffman code lengths of the symbols with non-zero weight; false if one exceeds maxLength
  private boolean buildLengths(int[] weights)
  {
    int n = weights.length;
    // nodes 0..n-1 are the symbols, later nodes are the inner nodes
    long[] heap = new long[n];
    int heapSize = 0;
    int[] parent = new int[2 * n];
    long[] nodeWeight = new long[2 * n];
    for (int i = 0; i < n; i++)
    {
      if (weights[i] > 0)
      {
        nodeWeight[i] = weights[i];
        heap[heapSize++] = (nodeWeight[i] << 20) | i;
      }
    }
    java.util.PriorityQueue queue = new java.util.PriorityQueue();
    for (int i = 0; i < heapSize; i++) queue.add(Long.valueOf(heap[i]));
    int next = n;
    while (queue.size() > 1)
    {
      long a = ((Long) queue.poll()).longValue();
      long b = ((Long) queue.poll()).longValue();
      int na = (int) (a & 0xFFFFF);
      int nb = (int) (b & 0xFFFFF);
      nodeWeight[next] = nodeWeight[na] + nodeWeight[nb];
      parent[na] = next;
      parent[nb] = next;
      queue.add(Long.valueOf((nodeWeight[next] << 20) | next));
      next++;
    }
    int root = next - 1;
    boolean fits = true;
    for (int i = 0; i < n; i++)
    {
      if (weights[i] <= 0) continue;
      int depth = 0;
      for (int node = i; node != root; node = parent[node]) depth++;
      if (depth > maxLength) fits = false;
      codeLengths[i] = (byte) depth;
    }
    return fits;
  }

  // canonical codes from the code lengths, as in RFC 1951 3.2.2
  private void buildCodes()
  {
    int[] count = new int[maxLength + 1];
    for (int i = 0; i < codeLengths.length; i++)
    {
      if (codeLengths[i] > 0) count[codeLengths[i]]++;
    }
    int[] nextCode = new int[maxLength + 1];
    int code = 0;
    for (int bits = 1; bits <= maxLength; bits++)
    {
      code = (code + count[bits - 1]) << 1;
      nextCode[bits] = code;
    }
    for (int i = 0; i < codeLengths.length; i++)
    {
      int len = codeLengths[i];
      if (len > 0)
      {
        codes[i] = (short) reverseBits(nextCode[len] << (16 - len));
        nextCode[len]++;
      }
    }
  }

  /**
   * Number of symbols up to the last one with a code, at least one.
   */
  public int usedCount()
  {
    int count = codeLengths.length;
    while (count > 1 && codeLengths[count - 1] == 0) count--;
    return count;
  }

  public void start(BitWriter writer)
  {
    this.writer = writer;
  }

  public void writeSymbol(int symbol)
  {
    writer.writeBits(codes[symbol] & 0xFFFF, codeLengths[symbol]);
  }
}
