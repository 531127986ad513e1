package WelveVex;

import java.util.regex.Pattern;

/**
 * A RegEx pattern match class.
 */
public class RegexPattern {
  /**
   * No regular expression flags set.
   */
  public static final int FLAG_NONE = 0;

  /**
   * Enable dot all matching in the regular expression.
   */
  public static final int FLAG_DOTALL = 1;

  /**
   * Enable multi-line matching in the regular expression.
   */
  public static final int FLAG_MULTILINE = 2;

  /**
   * Enable Case Insensitive matching in the regular expression.
   */
  public static final int FLAG_CASE_INSENSITIVE = 4;

  /**
   * Internal compile flags.
   */
  private int flags = FLAG_NONE;

  /**
   * java.util.regex.Pattern instance to hold the compiled pattern
   */
  private Pattern pattern = null;

  /**
   * Create a RegEx pattern with regular expression default behavior.
   * 
   * @param patternString The pattern string for the instance.
   */
  public RegexPattern(String patternString) {
    this(patternString, FLAG_NONE);
  }

  /**
   * Create a RegEx pattern with the given regular expression pattern.
   * 
   * @param patternString The pattern string for the instance.
   * @param flagsDefined The flags that define the regular expression behavior.
   */
  public RegexPattern(String patternString, int flagsDefined) {
    // DOTALL takes precedence, so MULTILINE is ignored whenever FLAG_DOTALL is also set.
    this.flags = 0;
    if ((flagsDefined & FLAG_DOTALL) == FLAG_DOTALL) {
      this.flags |= Pattern.DOTALL;
    } else if ((flagsDefined & FLAG_MULTILINE) == FLAG_MULTILINE) {
      this.flags |= Pattern.MULTILINE;
    }

    if ((flagsDefined & FLAG_CASE_INSENSITIVE) == FLAG_CASE_INSENSITIVE) {
      this.flags |= Pattern.CASE_INSENSITIVE;
    }

    this.pattern = Pattern.compile(patternString, this.flags);
  }

  /**
   * Get the String that describes the regular expression pattern for this
   * {@link RegexPattern} instance.
   * 
   * @return the pattern string for this instance
   */
  public String getPatternString() {
    return this.pattern.pattern();
  }

  /**
   * Does the pattern match {@code inputString}.
   * 
   * @param inputString The input string to match
   * @return true if the pattern matches the input string, false otherwise.
   */
  public boolean matches(String inputString) {
    // Uses the compiled pattern, so the stored flags apply.
    return this.pattern.matcher(inputString).matches();
  }

  /**
   * Build a {@link RegexScanner} for the input to scan for the pattern.
   * 
   * @param inputString The input to scan
   * @return the new {@link RegexScanner} for the supplied input
   */
  public RegexScanner matcher(String inputString) {
    return new RegexScanner(inputString, this.pattern.matcher(inputString));
  }

  /**
   * Does the input string contain the supplied pattern. If so, then perform the
   * pattern replace.
   * 
   * @param inputString The input to scan.
   * @param regex The regEx to scan for.
   * @param replacement The replacement string.
   * @return The resulting string. If no replacement is made, then the original
   * string is returned.
   */
  public static String replaceIfMatches(String inputString, String regex, String replacement) {
    // The regex is compiled on every call, and a malformed regex throws PatternSyntaxException.
    RegexPattern pat = new RegexPattern(regex);
    RegexScanner scan = pat.matcher(inputString);
    if (!scan.isMatched()) {
      return inputString;
    }

    return scan.replaceAll(replacement);
  }
}
