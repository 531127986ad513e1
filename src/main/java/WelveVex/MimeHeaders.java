/*
 * Parses CRLF-separated header text into a Vector of MessageHeader entries, and offers static
 * helpers to look headers up, write them back and unfold folded lines. A line that starts with a
 * space or tab continues the previous line. Each joined line is split at its first colon outside
 * double quotes into a trimmed name and value. An instance keeps the raw text and its own parsed
 * list, so parse must follow setText before count, getName or getValue see the new text.
 */
package WelveVex;

import java.util.Vector;

class MimeHeaders
{
	private static boolean isSpaceOrTab(char c)
	{
		return c == ' ' || c == '\t';
	}

	private String text = "";

	private Vector headers = new Vector();

	MimeHeaders()
	{
	}

	MimeHeaders(String s)
	{
		setText(s);
		parse();
	}

	public void setText(String s)
	{
		text = s;
	}

	public int count()
	{
		return headers.size();
	}

	public String getName(int i)
	{
		return ((MessageHeader) headers.elementAt(i)).getName();
	}

	public String getValue(int i)
	{
		return ((MessageHeader) headers.elementAt(i)).getText();
	}

	public void parse()
	{
		parseHeaderLines(headers, text);
	}

	static String headerName(String s)
	{
		// A null, empty or space-led line has no name. Without a colon the whole string is the
		// name.
		if ((s == null) || (s.length() == 0) || isSpaceOrTab(s.charAt(0)))
		{
			return "";
		}
		int i = s.indexOf(':');

		i = i == -1 ? s.length() : i;

		return s.substring(0, i);
	}

	static String headerValue(String s)
	{
		if ((s == null) || (s.length() == 0) || isSpaceOrTab(s.charAt(0)))
		{
			// An empty or space-led line is returned whole as its value.
			return s.substring(0);
		}
		// Where the first ":" is followed by a space, that one space is dropped from the value; a
		// bare ":" keeps everything after it.
		int i = s.indexOf(": ");
		int j;

		// For example, "a: b" gives "b", but "a:b: c" gives "b: c", because there the first ": "
		// is not the first colon.
		if ((i != -1) && (i == s.indexOf(':')))
		{
			return s.substring(i + 2);
		}
		j = s.indexOf(':');
		return j == -1 ? "" : s.substring(j + 1);
	}

	public static void parseHeaderLines(Vector list, String source)
	{
		parseHeaderLines(list, source, null);
	}

	public static void parseHeaderLines(Vector list, String source, String[] error)
	{

		// The list is cleared first, so a null or empty source leaves it empty rather than keeping
		// old entries.
		list.clear();

		if ((source == null) || (source.length() == 0))
		{
			return;
		}

		int j = 0;

		while (j < source.length())
		{
			int i = 0;
			String str = "";

			// join folded continuation lines into one logical header line
			while (j < source.length())
			{
				// Only CRLF ends a line; a lone LF stays inside the line text.
				i = source.indexOf("\r\n", j);
				if (i == -1)
				{
					str = str + source.substring(j);
					j = source.length();
					break;
				}
				str = str + source.substring(j, i);
				j = i + 2;

				// A following space or tab folds the next line into this one, keeping the CRLF. So
				// "Subject: a\r\n b\r\nTo: x" gives "Subject: a\r\n b" and then "To: x".
				if ((j == source.length()) || (!isSpaceOrTab(source.charAt(j))))
				{
					break;
				}
				str = str + "\r\n";
			}

			// Blank lines produce an empty string and are skipped.
			if (str.length() != 0)
			{
				i = 0;

				boolean inQuotes = false;

				// find the first colon outside of quotes
				while (i < str.length())
				{
					char c = str.charAt(i);

					if (c == '"')
					{
						// Quotes toggle a flag so that a colon inside them does not split. For
						// "\"a:b\": c" the name is "\"a:b\"".
						inQuotes = !inQuotes;
					}

					if ((c == ':') && (!inQuotes))
					{
						break;
					}
					i++;
				}

				if (i >= str.length())
				{
					// A line with no colon outside quotes is dropped. Its message is recorded only
					// when an error array is given, and a later bad line overwrites an earlier
					// message.
					if (error != null)
					{
						error[0] = ("Invalid header line '" + str + "'.");
					}
				}
				else
				{
					// The post-increment moves i past the colon before the leading whitespace of
					// the value is skipped.
					String name = str.substring(0, i++).trim();

					while ((i < str.length()) && (isSpaceOrTab(str.charAt(i))))
					{
						i++;
					}

					String value = str.substring(i).trim();

					// A line whose name part is empty, such as ": more", adds its value to the
					// previous header. With no previous header it is kept under an empty name.
					if ((name.length() == 0) && (!list.isEmpty()))
					{
						((MessageHeader) list.lastElement()).appendText(value);
					}
					else
					{
						list.addElement(new MessageHeader(name, value));
					}
				}
			}
		}
	}

	public static String format(Vector list)
	{
		String str = "";

		for (int i = 0; i < list.size(); i++)
		{
			MessageHeader header = (MessageHeader) list.elementAt(i);
			// A header with an empty name is written as " value", the continuation form the parser
			// joins to the previous line. Name "To" with text "x" gives "To: x\r\n".
			if (header.getName().length() > 0)
			{
				str = str + header.getName() + ":";
			}
			str = str + " " + header.getText() + "\r\n";
		}

		return str;
	}

	public static boolean hasHeader(Vector list, String name)
	{

		for (int i = 0; i < list.size(); i++)
		{
			if (((MessageHeader) list.elementAt(i)).matchesName(name))
			{
				return true;
			}
		}
		return false;
	}

	public static MessageHeader findHeader(Vector list, String name)
	{
		if (list == null)
		{
			return null;
		}

		for (int i = 0; i < list.size(); i++)
		{
			MessageHeader header = (MessageHeader) list.elementAt(i);
			// Returns the first header that matches, so later duplicates are never returned.
			if (header.matchesName(name))
			{
				return header;
			}
		}
		return null;
	}

	public static String getHeaderValue(Vector list, String name)
	{
		MessageHeader header = findHeader(list, name);
		if (header != null)
		{
			return header.getText();
		}
		// A missing header gives an empty string, the same as a header whose value is empty.
		return "";
	}

	public static String unfoldLines(String source)
	{
		String str = "";
		int i;
		int j = 0;

		while (j < source.length())
		{
			i = source.indexOf("\r\n", j);
			if (i < 0)
			{
				str = str + source.substring(j);
				j = source.length();
			}
			else
			{
				str = str + source.substring(j, i);
				j = i + 2;
				// A CRLF is dropped when a space or tab follows and kept otherwise. A CRLF at the
				// very end is also dropped, so "a\r\n b\r\nc" becomes "a b\r\nc".
				if ((j < source.length()) && (!isSpaceOrTab(source.charAt(j))))
				{
					str = str + "\r\n";
				}
			}
		}
		return str;
	}
}
