package WelveVex;

/**
 * Finds the backslash escapes of a text for StringEscapes. With ESCAPABLE it finds the characters
 * that need an escape (a control character, a backslash or a quote) and replacement() gives the
 * letter written after the backslash; with ESCAPED it finds a backslash followed by such a letter
 * and replacement() gives the character it stands for. The escapes are those IniFile writes: \0,
 * \r, \n, \b, \f, \t, \\, \" and \'.
 */
class EscapeScanner {
  public static final int ESCAPABLE = 0;
  public static final int ESCAPED = 1;

  private static final String CHARACTERS = "\0\r\n\b\f\t\\\"'";
  private static final String LETTERS = "0rnbft\\\"'";

  private final String text;
  private final int mode;
  private char replacement;

  public EscapeScanner(String text, int mode) {
    this.text = text;
    this.mode = mode;
  }

  /**
   * The position of the next match at or after pos, or -1. With pair set a match is the two
   * characters of an escape, starting at the backslash; otherwise it is one character.
   */
  public int find(int pos, boolean pair) {
    String searched = mode == ESCAPED ? LETTERS : CHARACTERS;
    String replacements = mode == ESCAPED ? CHARACTERS : LETTERS;
    for (int i = pos; i < text.length(); i++) {
      int found;
      if (pair) {
        if (text.charAt(i) != '\\' || i + 1 >= text.length()) continue;
        found = searched.indexOf(text.charAt(i + 1));
      } else {
        found = searched.indexOf(text.charAt(i));
      }
      if (found >= 0) {
        replacement = replacements.charAt(found);
        return i;
      }
    }
    return -1;
  }

  /**
   * The replacement for the last match found.
   */
  public char replacement() {
    return replacement;
  }
}
