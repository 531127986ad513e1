package WelveVex;

/**
 * Provides wildcard pattern matching for filenames.
 */
public class WildcardMatcher3
{
	static char NEGATE_CHAR     = '^';
	static char CLASS_START     = '<';
	static char CLASS_END       = '>';
	/**
	 *  Case insensitive wildcard match.  Input and pattern are lowered
	 *  before we do the match.
	 *
	 *  @param input The input to match.
	 *  @param pattern The wildcard pattern to use.
	 *  @return true for a match, false for no match.
	 */
	public static boolean matchIgnoreCase( String input, String pattern )
	{
		// Lowercases with the default locale.
		return matchPattern(input.toLowerCase(), pattern.toLowerCase());
	}

	/**
	 *  Simple glob pattern matcher. It supports two wildcards, * and ?
	 *  as well as character sets and ranges (e.g. <a-d>).
	 */
	public static boolean matchPattern(String input, String pattern)
	{
		int patternPos = 0;
		int inputPos = 0;

		while (pattern.length() != patternPos)
		{
			// Once the input is used up, only a '*' can still match the empty rest of the input.
			if (input.length() == inputPos && pattern.charAt(patternPos) != '*')
				return false;

			if (pattern.charAt(patternPos) == '*')
			{
				patternPos++;
				if (pattern.length() == patternPos)
				{   // Star at end of pattern equals rest of string
					return true;
				}

				while (true)
				{   // Shift input pos until end or match remainder of pattern
					if (matchPattern( input.substring(inputPos), pattern.substring(patternPos) ))
					{
						return true;
					}
					if (input.length() == inputPos)
						return false;
					inputPos++;
				}
			}
			else if (pattern.charAt(patternPos) == '?')
			{
				patternPos++;
				inputPos++;
			}
			else if (pattern.charAt(patternPos) == CLASS_START)
			{
				patternPos++;
				boolean patternMatch;

				patternMatch = false;
				// A class with no closing '>' returns false.
				while (pattern.length() == patternPos || pattern.charAt(patternPos) != CLASS_END)
				{
					if (pattern.length() == patternPos)
					{   // No class end element
						return false;
					}

					if (pattern.charAt(patternPos) == input.charAt(inputPos))
					{   // Match next instruction
						patternMatch = true;
						while (pattern.length() == patternPos || pattern.charAt(patternPos) != CLASS_END)
						{   // Shift all class instruction
							if (pattern.length() == patternPos)
							{   // No class end element
								return false;
							}
							patternPos++;
						}
						break;
					}

					// A '-' after a class member marks a range.
					if (pattern.length() > patternPos+1 && pattern.charAt(patternPos+1) == '-') //Range
					{
						if (pattern.length() <= patternPos+2)
						{   // Invalid class pattern
							return false;
						}

						// Inclusive range so we check both values
						char high = pattern.charAt(patternPos+2);
						if ( (pattern.charAt(patternPos) <= input.charAt(inputPos))
									&& (high >= input.charAt(inputPos)) )
						{
							patternMatch = true;
							while (pattern.length() == patternPos || pattern.charAt(patternPos) != CLASS_END)
							{   // Shift all class instruction
								if (pattern.length() == patternPos)
								{   // No class end element
									return false;
								}
								patternPos++;
							}
							break;
						}
						else if ( (pattern.charAt(patternPos) >= input.charAt(inputPos))
									&& (high <= input.charAt(inputPos)) )
						{
							patternMatch = true;
							while (pattern.length() == patternPos || pattern.charAt(patternPos) != CLASS_END)
							{   // Shift all class instruction
								if (pattern.length() == patternPos)
								{   // No class end element
									return false;
								}
								patternPos++;
							}
							break;
						}
						else
						{   // Shift 2 positions to the next action
							// Together with the ++ below, this skips over all three characters of
							// "x-y".
							patternPos += 2;
							patternMatch = false;
						}

					}
					else
					{   // Just check next pattern element
						patternMatch = false;
					}

					if (patternMatch == false)
					{   // Shift position to next pattern element
						patternPos++;
					}
				}

				if (patternMatch == false)
				{   // Nothing inside the range matches.
					return false;
				}

				// If we made it here, the class pattern matched the existing char
				patternPos++;
				inputPos++;
			}
			else
			{   // RegularChar
				if (pattern.charAt(patternPos) != input.charAt(inputPos))
					return false;

				patternPos++;
				inputPos++;
			}
		}
		// Succeeds only if both the pattern and the input are fully consumed.
		return (input.length() == inputPos);
	}
}
