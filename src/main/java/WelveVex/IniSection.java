/*
 * Holds one INI section as an ordered list of entries (key lines type 0, comments type 1, blank
 * lines type 2) plus a map from lower-cased key to its list position. Lookups ignore case while
 * order and text are kept for writing back. parseLine builds the list, getValue, setValue and
 * hasKey go through the map, and toText reproduces the section. Every change to the list must keep
 * each mapped index pointing at its own entry.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class IniSection
{
	private String name = null;
	private HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();
	private Vector<IniEntry> entries = new Vector<IniEntry>();

	public IniSection(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Vector<String> findMatching(String filter)
	{
		Vector<String> matching = new Vector<String>();
		for (int i = 0; i < entries.size(); i++)
		{
			IniEntry entry = entries.get(i);
			// A blank filter or "*" lists every key; otherwise the wildcard match ignores case,
			// and comments and blank lines are never listed.
			if (entry.type == 0 &&
				(StringUtil2.isBlank(filter) || filter.equals("*") || WildcardMatcher3.matchPattern(entry.name.toLowerCase(), filter.toLowerCase())))
			{
				matching.add(entry.name);
			}
		}
		return matching;
	}

	public boolean hasKey(String key)
	{
		if (key == null) key = "";
		return keyIndex.containsKey(key.toLowerCase());
	}

	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		if (!StringUtil2.isBlank(name))
		{
			buffer.append("[").append(name).append("]");
			buffer.append(StringUtil2.lineSeparator);
		}
		IniEntry entry = null;
		for (int i = 0; i < entries.size(); i++)
		{
			entry = entries.get(i);
			switch (entry.type)
			{
				case 0:
					buffer.append(IniFile.escape(entry.name));
					// A key read without a separator has a null value and is written alone; an
					// empty value gives "key =" with nothing after.
					if (entry.value != null)
					{
						buffer.append(" ").append('=');
						if (entry.value.length() > 0)
						{
							buffer.append(" ").append(IniFile.escape(entry.value));
						}
					}
					break;
				default:
					buffer.append(entry.value);
					break;
			}
			buffer.append(StringUtil2.lineSeparator);
		}
		// Ends the section with an empty line unless the last entry is already blank, keeping
		// sections apart on output.
		if (entry != null && entry.type != 2)
		{
			buffer.append(StringUtil2.lineSeparator);
		}
		return buffer.toString();
	}

	public String getValue(String name)
	{
		if (name == null) name = "";
		String canon = name.toLowerCase();
		if (!keyIndex.containsKey(canon)) return null;
		return entries.get(keyIndex.get(canon).intValue()).value;
	}

	public void setValue(String name, String value)
	{
		if (name == null) name = "";
		String canon = name.toLowerCase();
		IniEntry entry = null;
		if (!keyIndex.containsKey(canon))
		{
			if (value != null)
			{
				entry = new IniEntry();
				entry.type = 0;
				entry.name = name;
				entry.value = value;
				// New keys go before trailing blank lines; only blank entries, which have no
				// index, follow the insertion point, so no mapped index moves.
				int index = entries.size() - 1;
				while (index >= 0 && entries.get(index).type == 2)
				{
					index--;
				}
				keyIndex.put(canon, Integer.valueOf(index + 1));
				entries.insertElementAt(entry, index + 1);
			}
		}
		else
		{
			int index = keyIndex.get(canon).intValue();
			if (value == null)
			{
				entries.removeElementAt(index);
				keyIndex.remove(canon);
				// Removal shifts every later entry down one, so their indexes are decremented to
				// match.
				Enumeration searchEnum = StringUtil2.keys(keyIndex);
				while (searchEnum.hasMoreElements())
				{
					String key = (String)searchEnum.nextElement();
					Integer obj = keyIndex.get(key);
					int currentIndex = obj.intValue();
					if (currentIndex > index)
					{
						keyIndex.put(key, Integer.valueOf(currentIndex - 1));
					}
				}
			}
			else
			{
				entry = entries.get(index);
			}
		}
		if (value != null)
		{
			entry.value = value;
		}
	}

	public void addComment(String comment)
	{
		if (comment == null) return;
		String text = "; " + comment;
		IniEntry entry = new IniEntry();
		entry.type = 1;
		entry.value = text;
		entries.add(entry);
	}

	public void parseLine(String line)
	{
		String text = StringUtil2.trim(line);
		IniEntry entry = new IniEntry();
		// parse line
		if (StringUtil2.isBlank(text))
		{
			entry.type = 2;
			entry.value = text;
		} // blank line
		else if (text.startsWith(";") || text.startsWith("#"))
		{
			entry.type = 1;
			entry.value = text;
		} // comment
		else
		{
			entry.type = 0;
			// find value separator
			boolean quoted = text.startsWith("\"") || text.startsWith("'");
			char quoteChar = text.charAt(0);
			int index = quoted ? 1 : 0;
			for (; index < text.length(); index++)
			{
				char current = text.charAt(index);
				// A backslash skips the next character and separators inside quotes are ignored;
				// e.g. in 'a=b'=c the split happens at the second '='.
				if (current == '\\' && index < text.length() - 1)
				{
					index++; // escape character; skip next
				}
				else if (quoted && current == quoteChar)
				{ // close quoted section if get a match
					quoted = false;
				}
				else if (!quoted && (current == '=' || current == ':'))
				{ // match
					break;
				}
			}
			entry.name = IniFile.unescape(StringUtil2.trim(text.substring(0, index)));
			if (index < text.length())
			{
				entry.value = IniFile.unescape(StringUtil2.trim(text.substring(index + 1)));
			}
			// A duplicate key points the map at the later line; the earlier one stays in the list
			// and output but getValue no longer reaches it.
			keyIndex.put(entry.name.toLowerCase(), Integer.valueOf(entries.size()));
		} // value
		// save entry
		entries.add(entry);
	}
}
