/*
 * Holds parsing state for a token: spec index, code, delimiter, position, length, nesting level
 * and a done flag, set and read through accessors.
 */
package WelveVex;

class TokenState extends ValueBuffer
{
	private int specIndex;
	private int code;
	private int position;
	private int length;
	private char delimiter;
	/**
	 * Level starts at 1 while position and length start at 0.
	 */
	private int level = 1;
	private boolean done;

	public TokenState()
	{
		position = 0;
		length = 0;
		done = false;
	}

	/**
	 * The 1-based index of the segment's mask ("*n"); 0 when none is given.
	 */
	public int getSpecIndex()
	{
		return specIndex;
	}

	public void setSpecIndex(int p)
	{
		specIndex = p;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(char p)
	{
		// The char is stored as its numeric code, which getCode returns as an int.
		code = p;
	}

	public char getDelimiter()
	{
		return delimiter;
	}

	public void setDelimiter(char p)
	{
		delimiter = p;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int p)
	{
		position = p;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int p)
	{
		length = p;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int p)
	{
		level = p;
	}

	public void setDone(boolean p)
	{
		done = p;
	}
}
