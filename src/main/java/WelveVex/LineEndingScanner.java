package WelveVex;

/**
 * Targets are pairs of a character to find followed by the character it maps to. CR_LF_CHARS maps
 * '\r' to 'r' and '\n' to 'n'; LF_CR_CHARS maps the other way.
 */
class LineEndingScanner
{
  public static char[] CR_LF_CHARS = new char[]
                                       {'\r', 'r', '\n', 'n'};
  public static char[] LF_CR_CHARS = new char[]
                                       {'r', '\r', 'n', '\n'};

  private String text = "";
  private int position = 0;
  private char matched = 0;
  private char[] targets = new char[0];

  public LineEndingScanner(String text, char[] targets)
  {
    this.text = text;
    this.position = 0;
    this.targets = targets;
  }

  /** Find the next character of the target pairs, starting at a position.
   *
   * @param position    the position to start searching
   * @param escapeAware only match characters preceded by a backslash
   * @return            the index found, or -1
   */
  public int indexOfEnding(int position, boolean escapeAware)
  {
    this.position = position;
    // scroll the string
    while (this.position < text.length())
    {
      // if this entity is escaped
      boolean escaped = !escapeAware ||
        (this.position > 0 && text.charAt(this.position - 1) == '\\');
      // grab the next char
      char c = text.charAt(this.position);
      // scroll the matches
      for (int matchIndex = 0; matchIndex < targets.length - 1; matchIndex += 2)
      {
        // if we found a terminating char
        if (escaped && c == targets[matchIndex])
        {
          // we matched
          this.matched = targets[matchIndex + 1];
          // out
          if (escapeAware)
            return this.position - 1;
          return this.position;
        }
      }
      // next char
      this.position++;
    }
    // nop
    return -1;
  }
  public char getMatched()
  {
    return matched;
  }
}
