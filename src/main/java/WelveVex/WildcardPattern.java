/*
 * Turns a LIKE-style pattern into a kind code and the literal text a matcher needs. The pattern is
 * tokenized into parts, where a part counts as a wildcard when getCaseSensitive is true and
 * getAllowEscape is false. The positions of the wildcard parts decide the kind, and the unescaped
 * pattern is trimmed to match it.
 */
package WelveVex;

public class WildcardPattern
{
	// 0 none, 1 exact, 2 trailing wildcard, 3 leading wildcard, 4 wildcards on both ends, 5 inner wildcard
	public final int kind;
	/**
	 * The literal text to match: the unescaped pattern, minus one end character for kinds 2 and 3
	 * and both for kind 4; null for kind 0.
	 */
	public final String text;
	public final String original;
	/**
	 * Holds the expression argument passed to parse.
	 */
	public final String escapeText;

	public WildcardPattern(int kind, String text, String original, String escapeText)
	{
		this.kind = kind;
		this.text = text;
		this.original = original;
		this.escapeText = escapeText;
	}

	public static WildcardPattern parse(String pattern, String expression)
	{
		return parse(pattern, expression, true);
	}

	public static WildcardPattern parse(String pattern, String expression, boolean useWildcards)
	{
		if (pattern == null)
		{
			// A null pattern yields kind 0 with no text, whatever useWildcards says.
			return new WildcardPattern(0, null, null, expression);
		}
		if (useWildcards)
		{
			LikePatternParser parser = new LikePatternParser(pattern);
			QuoteSettings[] parts = parser.tokenize();
			String parsedPattern = parser.unescape();
			int count = parts.length;
			if (parts == null || parts.length == 0)
			{
				return new WildcardPattern(0, null, null, expression);
			}
			int kind;
			String text;
			if (parts.length == 1)
			{
				// A single part that is flagged case-sensitive yields kind 0; any other single
				// part is an exact match on the unescaped text.
				if (parts[0].getCaseSensitive())
				{
					text = null;
					kind = 0;
				}
				else
				{
					kind = 1;
					text = parsedPattern;
				}
			}
			else
			{
				int parsedLength = parsedPattern.length();
				boolean startsWithWildcard = (parts[0].getCaseSensitive() && !parts[0].getAllowEscape());
				boolean endsWithWildcard = (parts[count - 1].getCaseSensitive() && !parts[count - 1].getAllowEscape());
				boolean containsWildcard = false;
				for (int i = 1; i < count - 1; i++)
				{
					QuoteSettings part = parts[i];
					if (part.getCaseSensitive() && !part.getAllowEscape())
					{
						containsWildcard = true;
					}
				}
				// Any wildcard between the first and last parts wins over the end checks, and the
				// whole unescaped pattern is kept.
				if (containsWildcard)
				{
					kind = 5;
					text = parsedPattern;
				}
				else if (startsWithWildcard && endsWithWildcard)
				{
					kind = 4;
					// Drops exactly one character from each end; for example, "%abc%" gives "abc".
					text = parsedPattern.substring(1, parsedLength - 1);
				}
				else if (startsWithWildcard)
				{
					kind = 3;
					text = parsedPattern.substring(1, parsedLength);
				}
				else if (endsWithWildcard)
				{
					kind = 2;
					text = parsedPattern.substring(0, parsedLength - 1);
				}
				else
				{
					kind = 1;
					text = parsedPattern;
				}
			}
			return new WildcardPattern(kind, text, parsedPattern, expression);
		}
		else
		{
			// Without wildcards the raw pattern is an exact match and is not unescaped.
			return new WildcardPattern(1, pattern, pattern, expression);
		}
	}
}
