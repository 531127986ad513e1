/*
 * Decodes bit patterns to characters with a binary tree built once, in the constructor, from every
 * pattern and symbol BitStringCodec lists; a 1 step goes right and any other byte goes left.
 */
package WelveVex;

class CodeTree {
	private TreeNode2 root = new TreeNode2(null, null, null);

	CodeTree() {
		buildTree();
	}

	private void buildTree() {
		for (int i = 0; i < BitStringCodec.getSymbolCount(); ++i)
			insertCode(BitStringCodec.getBitPattern(i), BitStringCodec
					.getSymbol(i));
	}

	private void insertCode(byte[] pattern, char symbol) {
		TreeNode2 current = root;
		for (int i = 0; i < pattern.length; ++i) 
		{
			if (pattern[i] != 1) 
			{
				if (current.left == null)
					current.left = new TreeNode2(current, null, null);
				current = current.left;
			} 
			else 
			{
				if (current.right == null)
					current.right = new TreeNode2(current, null, null);
				current = current.right;
			}
		}
		current.symbol = symbol;
	}

	public boolean decodeCode(byte[] pattern, StringBuffer output) {
		TreeNode2 current = root;
		for (int i = 0; i < pattern.length; ++i)
			if (pattern[i] == 1)
				current = current.right;
			else
				current = current.left;
		// Only a leaf counts: a pattern that stops on an inner node, such as a prefix of a longer
		// code, appends nothing and returns false. A step onto a missing child throws
		// NullPointerException.
		if (current.left == null && current.right == null) 
		{
			output.append(current.symbol);
			return true;
		} 
		else
			return false;
	}
}
