/*
 * Formatter function that trims its input and describes itself in an info markup string named
 * after the class through StringUtils2.nameOf.
 */
package WelveVex;

/**
	 * Implementation of Trim function
	 * 
	 */
public class TrimFunction extends FunctionBase3 implements Function2
{
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | "+StringUtils2.nameOf(this)+"()]' "
				+ "desc='Trims leading and trailing white space from an attribute.'>" 
				+ "<ns prefix=String         name=http://www.formatters.example/formatters/string />"
				+ "<output desc='The trimmed string.'/>"
				+ "</rsb:info>";
	}
	
	/** 
	 * {@inheritDoc}
	 * @throws DatabaseException 
	 */
	@Override
	public String formatSingle(String value, String[] pars) throws DatabaseException {
		// String.trim strips characters up to U+0020 at both ends, tabs included, so "  ab" gives
		// "ab"; pars is ignored.
		return value.trim();
	}
}
