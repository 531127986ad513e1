/*
 * Converts between dollar-rooted JSON paths in dot and bracket notation and slash-separated paths.
 * It does this with two character-by-character state machines that share the STATE_ constants.
 * toJsonPathOptions first runs toXPathOptions in JSON mode. It then rewrites that result, roots it
 * under /json and turns each * into %. The class also holds parser settings and a stored
 * parseError that throwIfError raises, plus static helpers that look at neighbouring names in a
 * JsonDocument.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonPaths {

	protected String encoding = "utf-8"; 
	/**
	 * toJsonPathOptions writes a literal % for *, rather than reading this field.
	 */
	public static String wildcard = "%"; 
	protected boolean lowerValues = true; 
	protected String markupType = null; 
	protected String namespacePrefix = ""; 
	public static int formatModeDefault = 0; 
	public static int formatModeAlt = 1; 
	public static final String FORMAT_DOCUMENT = "DOCUMENT"; 
	public static final String FORMAT_FLATTENED = "FLATTENEDDOCUMENTS"; 
	public static final String FORMAT_RELATIONAL = "RELATIONAL"; 
	public static final int TYPE_NONE = 0; 
	public static final int TYPE_OBJECT = 1; 
	public static final int TYPE_ARRAY = 2; 
	public static final int TYPE_VALUE = 3; 
	public Exception parseError; 
	private static final int STATE_ROOT = 1; 
	private static final int STATE_NAME = 2; 
	private static final int STATE_INDEX = 3; 
	private static final int STATE_BRACKET = 4; 
	private static final int STATE_QUOTED = 5; 
	private static final int STATE_CLOSED = 6; 
	/**
	 * convertKeysWithOptions uses the first entry greater than twice the input size as the
	 * Hashtable capacity. Above 200 entries none qualifies, and twice the size is kept.
	 */
	static int PRIME_SIZES[] = {
		11, 23, 31, 43, 61, 83, 101, 127, 149, 163, 
		181, 211, 233, 251, 271, 293, 313, 347, 373, 401}; 

	public void setEncoding(String enc)
	{ 
		encoding = enc; 
	} 

	public void setMarkupType(String markup)
	{ 
		markupType = markup; 
	} 

	public void setNamespacePrefix(String prefix)
	{ 
		namespacePrefix = prefix; 
	} 

	/**
	 * A stored DatabaseException is rethrown as is. Any other exception is wrapped with its
	 * message.
	 */
	public void throwIfError() throws DatabaseException
	{ 
		if (parseError != null) 
		{ 
			if (parseError instanceof DatabaseException) 
			{ 
				throw (DatabaseException)parseError; 
			} 

			throw new DatabaseException(
				"JSON parsing error.", 
				StringUtil2.getMessage(parseError)); 
		} 
	} 

	/**
	 * True when the name just before index is "[". An index below 1 has no predecessor and gives
	 * false.
	 */
	public static boolean isArrayStart(JsonDocument jdoc, int index)
	{ 
		if (index < 1) 
			return false; 

		if ((jdoc.getNameAt(index-1).equals("["))) 
		{ 
			return true; 
		} 

		return false; 
	} 

	public static boolean isArrayStartTwoBack(JsonDocument jdoc, int index)
	{ 
		if (index < 2) 
			return false; 

		if ((jdoc.getNameAt(index-2).equals("["))) 
		{ 
			return true; 
		} 

		return false; 
	} 

	public static String toJsonPath(String xpath)
	{ 
		return toJsonPathOptions(xpath, false); 
	} 

/**
 Converts JSON paths to XPaths rooted at /json. When escapeValues is set,
 backslashes, slashes and opening brackets inside bracketed names are
 escaped with a backslash.
*/

	public static String toJsonPathOptions(String xpath, boolean escapeValues)
	{ 
		if (xpath == null) 
			return ""; 

		String path2 = xpath; 

		// Converts only input starting with $; other input comes back unchanged. If the conversion
		// throws, the original text is kept.
		try
		{
			path2 = toXPathOptions(xpath, true); 
		} 
		catch (Exception ex) 
		{ 
			;
		} 

		// Worked example: "$.store.book[0]" first becomes "/store/book[0]". This walk keeps it as
		// "/store/book[0]", and the /json prefix later makes it "/json/store/book[0]".
		StringBuilder sb = new StringBuilder("/"); 
		int state = STATE_ROOT; 
		int bracketPos = -1; 

		for (int i = 0; i < path2.length(); i++) 
		{ 
			boolean two = (i + 1 < path2.length()); 
			char ch1 = path2.charAt(i); 
			char ch2 = (two ? path2.charAt(i + 1) : '?'); 

			switch (state) 
			{ 
				case STATE_ROOT: 
				{ 
					// A ['name'] segment opens quoted mode, and the index also skips the quote
					// character.
					if ((two) && (ch1 == '[') && (ch2 == '\'')) 
					{ 
						state = STATE_QUOTED; 
						i++; 
					} 
					else if (ch1 == '[') 
					{ 
						state = STATE_BRACKET; 
					} 
					else if ((ch1 == '/') || (ch1 == '.')) 
					{ 
						// Separators at the start of a segment are skipped, so "//a" yields "/a"
						// with no empty step.
						; // Do nothing.
						} 
					else 
					{ 
						state = STATE_NAME; 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_NAME: 
				{ 
					if (ch1 == '[') 
					{ 
						// Steps back one character so that the closed state rereads the '[' and
						// opens an index.
						state = STATE_CLOSED; 
						i--; 

					} 
					else if ((ch1 == '/') || (ch1 == '.')) 
					{ 
						state = STATE_ROOT; 
						sb.append('/'); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_INDEX: 
				{ 
					if (ch1 == ']') 
					{ 
						state = STATE_CLOSED; 
						sb.append(ch1); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				// A bracketed name is copied without its brackets. With escapeValues set, \ / and
				// [ inside it get a backslash.
				case STATE_BRACKET: 
				{ 
					if (ch1 == ']') 
					{ 
						state = STATE_CLOSED; 
					} 
					else if ((escapeValues) && ((ch1 == '\\') || 
						(ch1 == '/') || (ch1 == '['))) 
					{ 
						sb.append("\\").append(ch1); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_QUOTED: 
				{ 
					if ((two) && (ch1 == '\'') && (ch2 == ']')) 
					{ 
						state = STATE_CLOSED; 
						i++; 
					} 
					else if ((escapeValues) && ((ch1 == '\\') || 
						(ch1 == '/') || (ch1 == '['))) 
					{ 
						sb.append("\\").append(ch1); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_CLOSED: 
				{ 
					if (ch1 == '[') 
					{ 
						state = STATE_INDEX; 
						// Records where this '[' was written. If a name character follows the
						// closing ']', a backslash is inserted there with escapeValues set, so
						// "a[1]b" becomes "/a\[1]b".
						bracketPos = sb.length(); 
						sb.append('['); 

					} 
					else if ((ch1 == '/') || (ch1 == '.') || (ch1 == '\\')) 
					{ 
						state = STATE_ROOT; 
						sb.append("/"); 
					} 
					else 
					{ 
						if (escapeValues && (bracketPos != -1)) 
						{ 
							sb.insert(bracketPos, "\\"); 
							bracketPos = -1; 
							state = STATE_NAME; 
							sb.append(ch1); 
							break; 
						} 

						state = STATE_NAME; 
						sb.append(ch1); 
					} 

					break; 
				} 
			} 
		} 

		// An index that was never closed gets its ']' here.
		if (state == STATE_INDEX) 
		{ 
			sb.append("]"); 
		} 

		String path = sb.toString(); 

		String lowerPath = path.toLowerCase(); 

		// The check ignores case, so a path already rooted at /json or /JSON is not prefixed
		// again.
		if (!lowerPath.equals("/json") && !lowerPath.startsWith("/json/") && 
			!lowerPath.startsWith("/json[")) 
			path = "/json" + path; 

		if (path.endsWith("/")) 
			path = path.substring(0, path.length() - 1); 

		// The regex \* matches a literal asterisk.
		return (path.replaceAll("\\*", "%")); 
	} 

	public Hashtable convertKeys(Hashtable input)
	{ 
		return convertKeysWithOptions(input, lowerValues, false); 
	} 

	public Hashtable convertKeys(Hashtable input, boolean lowerValues)
	{ 
		return convertKeysWithOptions(input, lowerValues, false); 
	} 

	public Hashtable convertKeysWithOptions(Hashtable input, 
		boolean lowerValues, boolean escapeValues)
	{ 
		if (input == null) 
			return new Hashtable(1); 

		// Example: 10 entries give 20, and the first prime above that is 23.
		int size = input.size() * 2; 

		for (int i = 0; i < PRIME_SIZES.length; i++) 
		{ 
			if (PRIME_SIZES[i] > size) 
			{ 
				size = PRIME_SIZES[i]; 
				break; 
			} 
		} 

		Hashtable result = new Hashtable(size); 
		Enumeration names = input.keys(); 

		while (names.hasMoreElements()) 
		{ 
			String key = (String)names.nextElement(); 
			String value = (String)input.get(key); 
			// Each key is rewritten with toJsonPathOptions. Values are cast to String and
			// lowercased when lowerValues is set.
			result.put(toJsonPathOptions(key, escapeValues), 
				(lowerValues ? value.toLowerCase() : value)); 

		} 

		return result; 
	} 

	public static String toXPath(String jpath) throws DatabaseException
	{ 
		return toXPathOptions(jpath, false); 
	} 

	public static String toXPathOptions(String jpath, boolean jsonMode)
		throws DatabaseException
	{ 
		// Only a $ at position 0 starts conversion; "a$b" or "a.b" is returned untouched.
		if (jpath.indexOf('$') == 0) 
		{ 
			jpath = jpath.substring(1); 
		} 
		else 
		{ 
			return jpath; 
		} 

		StringBuilder sb = new StringBuilder("/"); 
		int state = STATE_ROOT; 

		for (int i = 0; i < jpath.length(); i++) 
		{ 
			boolean two = (i + 1 < jpath.length()); 
			char ch1 = jpath.charAt(i); 
			char ch2 = (two ? jpath.charAt(i + 1) : '?'); 

			switch (state) 
			{ 
				case STATE_ROOT: 
				{ 
					// Only in JSON mode is a leading bracket kept as ['..'] or [..]. Otherwise '['
					// at a segment start is copied as part of a name.
					if (jsonMode && (two) && (ch1 == '[') && (ch2 == '\'')) 
					{ 
						state = STATE_QUOTED; 
						sb.append("['"); 
						i++; 
					} 
					else if (jsonMode && (ch1 == '[')) 
					{ 
						state = STATE_BRACKET; 
						sb.append("["); 

					} 
					else if (ch1 == '.') 
					{ 
						; // Do nothing
					} 
					else 
					{ 
						state = STATE_NAME; 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_NAME: 
				{ 
					if (ch1 == '[') 
					{ 
						state = STATE_CLOSED; 
						i--; 

					} 
					else if (ch1 == '.') 
					{ 
						state = STATE_ROOT; 
						sb.append('/'); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_INDEX: 
				// Unlike toJsonPathOptions, this walk keeps the brackets in the output.
				case STATE_BRACKET: 
				{ 
					if (ch1 == ']') 
					{ 
						state = STATE_CLOSED; 
						sb.append(ch1); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_QUOTED: 
				{ 
					if ((two) && (ch1 == '\'') && (ch2 == ']')) 
					{ 
						state = STATE_CLOSED; 
						i++; 
						sb.append("']"); 
					} 
					else 
					{ 
						sb.append(ch1); 
					} 

					break; 
				} 
				case STATE_CLOSED: 
				{ 
					if (ch1 == '[') 
					{ 
						state = STATE_INDEX; 
						sb.append('['); 

					} 
					else if (ch1 == '.') 
					{ 
						state = STATE_ROOT; 
						sb.append("/"); 
					} 
					else 
					{ 
						state = STATE_NAME; 
						sb.append(ch1); 
					} 

					break; 
				} 
			} 
		} 

		// Unterminated index, bracket or quoted segments are closed so the output stays balanced.
		switch (state) 
		{ 
			case STATE_INDEX: 
			case STATE_BRACKET: 
			{ 
				sb.append("]"); 
				break; 
			} 
			case STATE_QUOTED: 
			{ 
				sb.append("']"); 
				break; 
			} 
		} 

		return sb.toString(); 
	} 

/**
 * @param jdoc JSON document.
 * @param currentIndex Current index in the JSON document.
 * @param value Original value.
 * @return Same or corrected value.
 */

	public static String resolveNullValue(JsonDocument jdoc, int currentIndex, 
		String value)
	{ 
		// Index 0 has no previous name to check, so the value is returned unchanged.
		if (currentIndex == 0) 
			return value; 

		if (value == null) 
			value = jdoc.getNameAt(currentIndex); 

		// An empty or null value right after "{" becomes EMPTY_MARKER, so an empty object stays
		// distinct from a missing value.
		if (("{".equals(jdoc.getNameAt(currentIndex - 1))) && 
			(StringUtil2.isNullOrEmpty(value))) 
		{ 
			value = JsonNode2.EMPTY_MARKER; 
		} 

		return value; 
	} 

	/**
	 * Requires the markup type to contain the prefixed name "json". The type is cleared only when
	 * the check passes, so a mismatch is raised again on the next call.
	 */
	protected void checkMarkup() throws DatabaseException
	{ 
		if (markupType != null) 
		{ 
			String schema = StringUtil2.prefixName(namespacePrefix, "json"); 

			if (!markupType.contains(schema)) 
			{ 
				throw LocalizedMessages2.formatError("500", 
					"Invalid JSON markup. Expected json, but instead " + 
					"found [{0}].", new Object[]{ 
						markupType}); 

			} 
		} 

		if (markupType != null) 
			markupType = null; 
	} 
}
