/*
 * Codes a numBits-wide symbol bit by bit through a binary tree of adaptive probabilities, via
 * RangeEncoder2, and prices the same paths without changing them; the static methods walk a tree
 * stored at an offset in a shared array.
 */
package WelveVex;

import java.io.IOException;

public class BitTreeEncoder
{
	short[] probs;
	int numBits;

	public BitTreeEncoder(int numBits)
	{
		this.numBits = numBits;
		// Node m's children are 2m and 2m+1 from root 1, so indices 1 to 2^numBits-1 are used and
		// index 0 never is.
		probs = new short[1 << numBits];
	}

	public void reset()
	{
		RangeEncoder2.initProbs(probs);
	}

	public void encode(RangeEncoder2 rangeEncoder, int symbol) throws IOException
	{
		int m = 1;
		for (int i = numBits; i != 0;)
		{
			i--;
			int bit = (symbol >>> i) & 1;
			// Bits go most significant first: with numBits 3, symbol 6 (110) uses nodes 1, 3 and
			// 7.
			rangeEncoder.encodeBit(probs, m, bit);
			m = (m << 1) | bit;
		}
	}

	public void reverseEncode(RangeEncoder2 rangeEncoder, int symbol) throws IOException
	{
		int m = 1;
		for (int i = 0; i < numBits; i++)
		{
			int bit = symbol & 1;
			// Least significant bit first: symbol 6 gives bits 0, 1, 1 and uses nodes 1, 2 and 5.
			rangeEncoder.encodeBit(probs, m, bit);
			m = (m << 1) | bit;
			symbol >>= 1;
		}
	}

	public int getPrice(int symbol)
	{
		int price = 0;
		int m = 1;

		for (int i = numBits; i != 0; )
		{
			i--;
			int bit = (symbol >>> i) & 1;
			price += RangeEncoder2.getPriceMatched(probs[m], bit);
			m = (m << 1) + bit;
		}

		return price;
	}

	public int getReversePrice(int symbol)
	{
		int price = 0;
		int m = 1;

		for (int i = numBits; i != 0; i--)
		{
			int bit = symbol & 1;
			symbol >>>= 1;
			price += RangeEncoder2.getPriceMatched(probs[m], bit);
			m = (m << 1) | bit;
		}

		return price;
	}

	public static int treePrice(short[] probs, int offset, int numBits, int symbol)
	{
		int price = 0;
		int m = 1;

		for (int i = numBits; i != 0; i--)
		{
			int bit = symbol & 1;
			symbol >>>= 1;
			price += RangeEncoder2.getPriceMatched(probs[offset+m], bit);
			m = (m << 1) | bit;
		}

		return price;
	}

	public static void treeReverseEncode(short[] probs, int offset, RangeEncoder2 rangeEncoder, int numBits, int symbol) throws IOException
	{
		int m = 1;
		for (int i = 0; i < numBits; i++)
		{
			int bit = symbol & 1;
			rangeEncoder.encodeBit(probs, offset+m, bit);
			m = (m << 1) | bit;
			symbol >>= 1;
		}
	}
}
