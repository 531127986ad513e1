package WelveVex;

import java.util.Vector;

/**
 * Expands a code range written "first-last" or "first:last" into every code between the two,
 * both included. The two ends must have the same length; codes count in digits, or in digits and
 * upper-case letters when either end holds a letter. "01-03" gives 01, 02, 03 and "A8-B1" gives
 * A8, A9, AA, ..., AZ, B0, B1.
 */
class ItemExpander
{
	private static final String DIGITS = "0123456789";
	private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static int separatorIndex(String item)
	{
		if (item == null)
			return -1;
		int sep = item.indexOf('-');
		if (sep <= 0)
			sep = item.indexOf(':');
		return sep;
	}

	/**
	 * Whether the item is a range that expand can enumerate.
	 */
	public static boolean isExpandable(String item)
	{
		int sep = separatorIndex(item);
		if (sep <= 0 || sep >= item.length() - 1)
			return false;

		String first = item.substring(0, sep);
		String last = item.substring(sep + 1);
		if (first.length() != last.length())
			return false;

		String symbols = symbolsOf(first, last);
		if (symbols == null)
			return false;
		return toNumber(first, symbols) <= toNumber(last, symbols);
	}

	/**
	 * Adds the codes of the range to output; an item that is no range is added as it is.
	 */
	public static void expand(String item, Vector output)
	{
		if (!isExpandable(item))
		{
			output.add(item);
			return;
		}

		int sep = separatorIndex(item);
		String first = item.substring(0, sep);
		String last = item.substring(sep + 1);
		String symbols = symbolsOf(first, last);

		long to = toNumber(last, symbols);
		for (long n = toNumber(first, symbols); n <= to; n++)
		{
			output.add(toCode(n, symbols, first.length()));
		}
	}

	private static String symbolsOf(String first, String last)
	{
		if (onlyOf(first, DIGITS) && onlyOf(last, DIGITS))
			return DIGITS;
		if (onlyOf(first, ALNUM) && onlyOf(last, ALNUM))
			return ALNUM;
		return null;
	}

	private static boolean onlyOf(String s, String symbols)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (symbols.indexOf(s.charAt(i)) < 0)
				return false;
		}
		return true;
	}

	private static long toNumber(String s, String symbols)
	{
		long n = 0;
		for (int i = 0; i < s.length(); i++)
		{
			n = n * symbols.length() + symbols.indexOf(s.charAt(i));
		}
		return n;
	}

	private static String toCode(long n, String symbols, int length)
	{
		char[] code = new char[length];
		for (int i = length - 1; i >= 0; i--)
		{
			code[i] = symbols.charAt((int) (n % symbols.length()));
			n /= symbols.length();
		}
		return new String(code);
	}
}
