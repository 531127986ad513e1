/*
 * Matches a source against a glob-style pattern: '*' matches any run, '?' any one character, [...]
 * a set of characters and ranges, and a backslash makes the next character literal. matchesFrom
 * and matchCharsWithCase hold the same recursive algorithm, each reached through its own
 * overloads. Each takes an optional flag that upper-cases both sides before literal comparisons. A
 * match needs both arrays fully consumed.
 */
package WelveVex;

class WildcardMatcher
{
	public static boolean matches(String source, String pattern)
	{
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

	/**
	 * Starting indexes let a caller match from the middle of either array; matching here is
	 * case-sensitive.
	 */
	public static boolean matchesAt(char[] source, int sIndex, char[] pattern, int pIndex)
	{
		return matchesFrom(source, sIndex, pattern, pIndex, false);
	}

	public static boolean matchesFrom(char[] source, int sIndex, char[] pattern, int pIndex, boolean ignoreCase)
	{
		// Example, source abc with pattern a*c: a equals a, then '*' tries the remaining c at b,
		// which fails, and at c, which succeeds, so the result is true.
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
				// A trailing '*' accepts whatever is left. Otherwise the rest of the pattern is
				// tried, recursively, at each source position, including the position just past
				// the end.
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
				// '?' consumes one character without checking it; when the source is already used
				// up, the check at the top of the loop has returned false first.
				pIndex++;
				sIndex++;
				continue;
			}
			else if (pattern[pIndex] == '[')
			{
				// match possibilities
				pIndex++;
				// Each set entry is either a literal or a range start-end, tested in either order,
				// so [z-a] accepts m. A character equal to an entry's first character matches at
				// once, and a matching entry sends pIndex to the closing bracket. A set with no
				// match, or a '-' with no end character, fails.
				while (pattern.length != pIndex && pattern[pIndex] != ']')
				{
					if (pattern[pIndex] != source[sIndex])
					{
						if (pIndex + 1 >= pattern.length || pattern[pIndex + 1] != '-')
						{
							pIndex++;
							continue;
						}

						if (pattern.length <= pIndex + 2)
							return false;

						char start = pattern[pIndex];
						char end = pattern[pIndex + 2];
						if ((start > source[sIndex] || end < source[sIndex])
							&& (start < source[sIndex] || end > source[sIndex]))
						{
							// outside the range, so skip it
							pIndex += 3;
							continue;
						}
					}
					//match so go on to the next part
					while (pattern.length == pIndex || pattern[pIndex] != ']')
					{
						// An unclosed set that matched is closed at the pattern's end: pIndex
						// steps back one, so the increment after the loop lands on the length.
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
				// A trailing backslash cannot match anything.
				if (pattern.length == pIndex)
					return false;
			}
			// Case folding applies only to these literal comparisons, not to set members.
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

    public static boolean matchesWithCase(String s, String s1, boolean flag) {
        char ac[] = s.toCharArray();
        return matchCharsWithCase(ac, 0, s1.toCharArray(), 0, flag);
    }

    public static boolean matchChars(char ac[], int i, char ac1[], int j) {
        return matchCharsWithCase(ac, i, ac1, j, false);
    }

    /**
     * Same algorithm as matchesFrom, with flag as the case-folding switch; j += 2 followed by j++
     * skips a whole range entry.
     */
    public static boolean matchCharsWithCase(char ac[], int i, char ac1[], int j, boolean flag) {
        outer:
        while (ac1.length != j) {
            if (ac.length == i && ac1[j] != '*') {
                return false;
            }
            if (ac1[j] == '*') {
                j++;
                if (ac1.length == j) {
                    return true;
                }
                for (; !matchCharsWithCase(ac, i, ac1, j, flag); i++) {
                    if (ac.length == i) {
                        return false;
                    }
                }

                return true;
            }
            if (ac1[j] == '?') {
                j++;
                i++;
                continue;
            }
            if (ac1[j] == '[') {
                j++;
                while (ac1.length != j && ac1[j] != ']') {
                    if (ac1[j] != ac[i]) {
                        if (j + 1 >= ac1.length || ac1[j + 1] != '-') {
                            j++;
                            continue;
                        }
                        if (ac1.length <= j + 2) {
                            return false;
                        }
                        char c = ac1[j + 2];
                        if ((ac1[j] > ac[i] || c < ac[i]) && (ac1[j] < ac[i] || c > ac[i])) {
                            j += 2;
                            j++;
                            continue;
                        }
                    }
                    // skip to the end of the bracket set
                    for (; ac1.length == j || ac1[j] != ']'; j++) {
                        if (ac1.length == j) {
                            j--;
                            break;
                        }
                    }

                    j++;
                    i++;
                    continue outer;
                }

                return false;
            }
            if (ac1[j] == '\\') {
                j++;
                if (ac1.length == j) {
                    return false;
                }
            }
            char c1 = ac1[j];
            char c2 = ac[i];
            if (flag) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
            }
            if (c1 != c2) {
                return false;
            }
            j++;
            i++;
        }
        return ac.length == i;
    }
}
