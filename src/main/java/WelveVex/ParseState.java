/*
 * Mutable holder of an offset, a label, a code, an alias and a count, which reset sets to -1,
 * empty text, -1, empty text and 0. A second set of accessors exposes the same fields under other
 * names.
 */
package WelveVex;

public class ParseState implements Cloneable
{
	private long offset;
	private TextBuffer label = new TextBuffer();
	private int code;
	private TextBuffer alias = new TextBuffer();
	private long count;

	public ParseState()
	{
		reset();
	}

	public void	reset()
	{
		offset = -1;
		code = -1;
		count = 0;
		label.clear();
		alias.clear();
	}

	public long getOffset()
	{
		return offset;
	}

	public void	setOffset(long l)
	{
		offset = l;
	}

	public String getLabel()
	{
		return label.getString();
	}

	public void	setLabel(String s)
	{
		label.setString(s);
	}

	public int getCode()
	{
		return code;
	}

	public void	setCode(int i)
	{
		code = i;
	}

	public String getAlias()
	{
		return alias.getString();
	}

	public void	setAlias(String s)
	{
		alias.setString(s);
	}

	public long getCount()
	{
		return count;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The copy is shallow, so it shares the label and alias buffer objects with the original.
		return super.clone();
	}

	// The same fields as a part of a B2 large file: its length, MD5, part number, SHA1 and upload
	// time.

	public long getContentLength()
	{
		return getOffset();
	}

	public void	setLength(long l)
	{
		setOffset(l);
	}

	public String getContentMd5()
	{
		return getLabel();
	}

	public void	setContentMd5(String s)
	{
		setLabel(s);
	}

	public int getPartNumber()
	{
		return getCode();
	}

	public void	setPartNumber(int i)
	{
		setCode(i);
	}

	public String getContentSha1()
	{
		return getAlias();
	}

	public void	setContentSha1(String s)
	{
		setAlias(s);
	}

	public long getUploadTimestamp()
	{
		// Returns count, which reset sets to 0.
		return getCount();
	}
}
