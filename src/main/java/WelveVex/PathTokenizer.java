package WelveVex;

import java.util.Vector;

/**
 * A tokenizer for json path expressions
 */
class PathTokenizer
{
	/**
	 * List of tokens in the path
	 */
	private Vector<String> items = null;

	/**
	 * Pointer to current item in the list
	 */
	private int index = 0;

	/**
	 * Clears the tokens and sets the pointer back to the start
	 */
	public void reset()
	{
		// Throws NullPointerException if called before setPath, since items starts null.
		this.items.clear();
		this.index = 0;
	}

	/**
	 * Sets the path to tokenize
	 * @param path to tokenize
	 */
	public void setPath(String path)
	{
		this.items = PathTokenizer.splitPath(path);
		this.index = 0;
	}

	/**
	 * next returns next token and advances pointer
	 * @return current token
	 */
	public String next()
	{
		if(this.items == null || !this.hasNext())
			return null;
		
		return this.items.get(this.index++);
	}

	/**
	 * returns true if there is more element to return
	 * @return true if there is more element to return
	 */
	public boolean hasNext()
	{
		return (this.items != null) && (this.index < this.items.size());
	}

	/**
	 * Receives a string as input and checks whether it is a path expression.
	 * 
	 * @param path The path expression to check for.
	 * @return True if the path is an expression, false if not 
	 */
	public static boolean isPathExpression(String path){
		
		if(ByteStrings.isNullOrEmpty(path))
			return false;
		
		// A leading '$' always marks an expression and a leading '/' never does.
		if(path.charAt(0) == '$')
			return true;
		
		if(path.charAt(0) == '/')
			return false;
		
		// Bracket-quote syntax such as a['b'] counts as an expression.
		if(path.indexOf("['") >= 0 && path.indexOf("']") > 0)
			return true;
		
		int dotAt = path.indexOf('.');	
		
		// A dot counts only if it is not the first character and is followed by a character other
		// than '.' or '/'; "a.b" is true, "a..b", ".a" and "a." are false.
		if(dotAt > 0 && path.length() > dotAt+1){
			return path.charAt(dotAt+1) != '.' && path.charAt(dotAt+1) != '/';
		}
		
		return false;
	}
	
	/**
	 * Splits up a json path into its components
	 * @param path to tokenize
	 * @return vector of tokens
	 */
	private static Vector<String> splitPath(String path)
	{
		// Example: "a.b['c'][0]" splits into "a", "b", "c", "[0]".
		Vector<String> retVal = new Vector<String>();
		int last = 0;
		int len = path.length();
		char prev = '0';

		if(len <= 0)
			return retVal;

		for(int index = 0; index < len; index++)
		{
			char trial = path.charAt(index);
			switch(trial)
			{
			case '.':
				// A dot inside brackets is part of the key, not a separator.
				if(path.charAt(last) == '[')
					break;
				// Two consecutive dots emit a ".." token standing for the double-dot step.
				if(prev == '.')
					retVal.add("..");
				else if(index - last > 0)
					retVal.add(ByteStrings.substring(path, last, index));
				last = index + 1;
				break;
			case '[':
				if(index - last > 0)
					retVal.add(ByteStrings.substring(path, last, index));
				// The bracket itself is kept at last so the ']' case can slice from it.
				last = index;
				break;
			case ']':
				if(prev == '\'')
					retVal.add(ByteStrings.substring(path, last + 2, index - 1));
				else
					retVal.add(ByteStrings.substring(path, last, index + 1));
				last = index + 1;
				break;
			default:
				break;
			}
			prev = trial;
		}

		// Trailing text after the last separator becomes the final token.
		if(last < len)
			retVal.add(ByteStrings.substring(path, last));

		return retVal;
	}
}
