package WelveVex;

/**
 * Reads the header of a dynamic Huffman block (RFC 1951, 3.2.7): the code counts, the code length
 * code, and the run-length coded lengths of the literal/length and distance codes. decode can be
 * called again with more input whenever it returns false; it resumes where it stopped.
 */
class DynamicTreeReader
{
	private static final int LNUM = 0;
	private static final int DNUM = 1;
	private static final int BLNUM = 2;
	private static final int BLLENS = 3;
	private static final int LENS = 4;
	private static final int REPS = 5;

	// Repeat codes 16, 17 and 18: the smallest count and the extra bits that add to it.
	private static final int[] REP_MIN = { 3, 3, 11 };
	private static final int[] REP_BITS = { 2, 3, 7 };

	// The order in which the code length code lengths are stored.
	private static final int[] BL_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	private int mode = LNUM;
	private int lnum;
	private int dnum;
	private int blnum;
	private int num;
	private int ptr;
	private int repSymbol;
	private byte lastLen;
	private byte[] blLens;
	private byte[] litdistLens;
	private HuffmanTree blTree;

	/**
	 * Returns true once the whole header is read, false when more input is needed.
	 */
	public boolean decode(InputBitBuffer input) throws SqlException
	{
		for (;;)
		{
			switch (mode)
			{
				case LNUM:
					lnum = input.getBits(5);
					if (lnum < 0)
						return false;
					lnum += 257;
					mode = DNUM;
					// fall through
				case DNUM:
					dnum = input.getBits(5);
					if (dnum < 0)
						return false;
					dnum++;
					num = lnum + dnum;
					litdistLens = new byte[num];
					mode = BLNUM;
					// fall through
				case BLNUM:
					blnum = input.getBits(4);
					if (blnum < 0)
						return false;
					blnum += 4;
					blLens = new byte[19];
					ptr = 0;
					mode = BLLENS;
					// fall through
				case BLLENS:
					while (ptr < blnum)
					{
						int len = input.getBits(3);
						if (len < 0)
							return false;
						blLens[BL_ORDER[ptr]] = (byte) len;
						ptr++;
					}
					blTree = new HuffmanTree(blLens);
					blLens = null;
					ptr = 0;
					mode = LENS;
					// fall through
				case LENS:
				{
					int symbol;
					// Symbols 0 to 15 are lengths; 16 to 18 repeat a length, and -1 asks for input.
					while (((symbol = blTree.decodeSymbol(input)) & ~15) == 0)
					{
						litdistLens[ptr++] = lastLen = (byte) symbol;
						if (ptr == num)
							return true;
					}
					if (symbol < 0)
						return false;
					if (symbol >= 17)
						lastLen = 0;
					else if (ptr == 0)
						throw new SqlException(101, "Repeat of a code length with no previous length.");
					repSymbol = symbol - 16;
					mode = REPS;
				}
					// fall through
				case REPS:
				{
					int count = input.getBits(REP_BITS[repSymbol]);
					if (count < 0)
						return false;
					count += REP_MIN[repSymbol];
					if (ptr + count > num)
						throw new SqlException(101, "Code length repeat runs past the end.");
					while (count-- > 0)
						litdistLens[ptr++] = lastLen;
					if (ptr == num)
						return true;
					mode = LENS;
					break;
				}
				default:
					throw new SqlException(101, "Bad dynamic block header state.");
			}
		}
	}

	public HuffmanTree buildLiteralTree() throws SqlException
	{
		byte[] lengths = new byte[lnum];
		System.arraycopy(litdistLens, 0, lengths, 0, lnum);
		return new HuffmanTree(lengths);
	}

	public HuffmanTree buildDistanceTree() throws SqlException
	{
		byte[] lengths = new byte[dnum];
		System.arraycopy(litdistLens, lnum, lengths, 0, dnum);
		return new HuffmanTree(lengths);
	}
}
