package WelveVex;

//
// Purpose:
//   Run-length encodes the code lengths with the repeat symbols 16, 17
//   and 18, storing the extra bits value and its bit count for each.
//
class RunLengthEncoder extends CompressorBase
{

  byte[] symbols;
  int[] distances;
  int[] lengths;
  int count;

	public RunLengthEncoder(
		int comprLevel, 
		int algConfig) 
	{ 
		super(
			comprLevel, 
			algConfig);

		count = 0;
	}

	/*
  ** matchLength(int, int, int)
  ** counts how many entries from startIdx on equal value, up to maxLen
  */
	private int matchLength(int value, int startIdx, int maxLen)
	{
		int pos = startIdx;
		int matchLen = 0;
		while (pos < codeLengths.length && matchLen < maxLen && codeLengths[pos++] == value)
		{
			matchLen++;
		}
		return matchLen;
	}

	/*
  ** encode()
  ** run-length encoding of the code lengths.
  */
	public void encode()
	{
		int pos = 0;
		symbols = new byte[codeLengths.length];
		distances = new int[codeLengths.length];
		lengths = new int[codeLengths.length];
		while (pos < codeLengths.length)
		{
			int len;
			// A run of zeros that reaches the end is dropped, but at least one symbol is kept.
			// Runs of 11 to 138 use 18 with 7 bits, e.g. 20 zeros give extra 9. Runs of 3 to 10
			// use 17 with 3 bits.
			if (codeLengths[pos] == 0)
			{
				len = 1 + matchLength(0, pos + 1, 137);
				if (pos + len == codeLengths.length)
				{
					if (count == 0)
					{
						symbols[count++] = 0;
					}
					return;
				}
				if (len >= 11)
				{
					lengths[count] = 7;
					distances[count] = len - 11;
					symbols[count++] = 18;
					pos += len;
					continue;
				}
				if (len >= 3)
				{
					lengths[count] = 3;
					distances[count] = len - 3;
					symbols[count++] = 17;
					pos += len;
					continue;
				}
				symbols[count++] = 0;
				pos++;
				continue;
			}
			// The value is written once; 3 to 6 more repeats add 16 with 2 bits, e.g. 5 equal
			// lengths give the value, then 16 with extra 0.
			len = 1 + matchLength(codeLengths[pos], pos + 1, 6);
			symbols[count++] = codeLengths[pos];
			pos++;
			if (len >= 4)
			{
				distances[count] = (byte) (len - 4);
				lengths[count] = 2;
				symbols[count++] = 16;
				pos += len - 1;
			}
		}
	}

	public void writeTo(BitWriter bitWriter, CompressorBase printer) 
	{
		int i;
		printer.start(bitWriter);
		i = 0;
		while (i < count)
		{
			printer.writeSymbol(symbols[i]);
			// Only the repeat symbols 16 to 18 carry extra bits.
			if (symbols[i] > 15)
			{
				bitWriter.writeBits(distances[i], lengths[i]);
			}
			i++;
		}
	}

	public void countFrequencies(CompressorBase printer) 
	{
		int i;
		i = 0;
		while (i < count)
		{
			printer.frequencies[symbols[i]]++;
			i++;
		}
	}
}
