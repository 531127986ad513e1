package WelveVex;

class WildcardMatcher
{
	public static boolean matches(String source, String pattern)
	{
		// Pattern syntax: * matches any run, ? matches one character, [a-z] is a set or range, and
		// a backslash makes the next character literal.
		return matchesAt(source.toCharArray(), 0, pattern.toCharArray(), 0);
	}

	public static boolean matchesOptionalCase(String s, String pattern, boolean ignoreCase)
	{
		return matchesFrom(s.toCharArray(), 0, pattern.toCharArray(), 0, ignoreCase);
	}

	public static boolean matches(char[] source, char[] pattern)
	{
		return matchesAt(source, 0, pattern, 0);
	}

	public static boolean matchesAt(char[] source, int sIndex, char[] pattern, int pIndex)
	{
		return matchesFrom(source, sIndex, pattern, pIndex, false);
	}

	public static boolean matchesFrom(char[] source, int sIndex, char[] pattern, int pIndex, boolean ignoreCase)
	{
		outer: while (pattern.length != pIndex)
		{
			// once the source is used up only '*' can still match
			if (source.length == sIndex)
			{
				if (pattern[pIndex] != '*')
					return false;
			}
			if (pattern[pIndex] == '*')
			{
				// matching anything, so advance.
				pIndex++;
				if (pattern.length == pIndex) return true;
				//advance in source string until it matches
				while (!matchesFrom(source, sIndex, pattern, pIndex, ignoreCase))
				{
					if (source.length == sIndex)
						return false;
					else
						sIndex++;
				}
				// found a match for the rest of the pattern
				return true;
			}
			else if (pattern[pIndex] == '?')
			{
				// '?' does not check the source length, so it can step past the end of the source.
				pIndex++;
				sIndex++;
				continue;
			}
			else if (pattern[pIndex] == '[')
			{
				// match possibilities
				pIndex++;
				while (pattern[pIndex] != ']' && pattern.length != pIndex)
				{
					if (pattern[pIndex] != source[sIndex])
					{
						if (pattern[pIndex + 1] != '-')
						{
							pIndex++;
							continue;
						}

						if (pattern.length <= pIndex + 2)
							return false;

						char start = pattern[pIndex];
						char end = pattern[pIndex + 2];
						// The range matches in either order, so both a-z and z-a are accepted.
						if ((start > source[sIndex] || end < source[sIndex])
							&& (start < source[sIndex] || end > source[sIndex]))
						{
							// outside the range, so skip it
							pIndex += 3;
							continue;
						}
					}
					//match so go on to the next part
					while (pattern[pIndex] != ']')
					{
						if (pattern.length == pIndex)
						{
							pIndex--;
							break;
						}
						pIndex++;
					}
					pIndex++;
					sIndex++;
					continue outer;
				}
				// never hit a matching pattern
				return false;
			}
			else if (pattern[pIndex] == '\\')
			{
				// take the next character literally
				pIndex++;
				if (pattern.length == pIndex)
					return false;
			}
			char pi = pattern[pIndex];
			char si = source[sIndex];
			//if not case sensitive,upper case them
			if (ignoreCase)
			{
				pi = Character.toUpperCase(pi);
				si = Character.toUpperCase(si);
			}
			if (pi != si)
			{
				return false;
			}
			pIndex++;
			sIndex++;
		}
		// a match only if the whole source was used
		return source.length == sIndex;
	}
}
