/*
 * Huffman tree node: a leaf holds a symbol and its frequency, and an internal node sums its
 * children's frequencies. assignLengths walks the tree and stores each leaf's depth as that
 * symbol's code length.
 */
package WelveVex;

class HuffNode
{

	public int frequency;

	public int symbol;

	public HuffNode left;

	public HuffNode right;

	public HuffNode(int frequency, int symbol)
	{
		this.frequency = frequency;
		this.symbol = symbol;
		left = null;
		right = null;
	}

	public HuffNode(HuffNode left, HuffNode right)
	{
		this.left = left;
		this.right = right;
		frequency = left.frequency + right.frequency;
		symbol = -1;
	}

	public void assignLengths(byte[] destination, int length)
	{

		if (left == null)
		{
			destination[symbol] = (byte) length;
		}
		else
		{
			left.assignLengths(destination, length + 1);
			right.assignLengths(destination, length + 1);
		}
	}
}
