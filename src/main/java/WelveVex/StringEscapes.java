/*
 * Adds or removes backslash escapes for the characters an EscapeScanner recognizes, and returns
 * the input itself when nothing matches.
 */
package WelveVex;

class StringEscapes {
  // Prefixes every character found by the scanner with a backslash.
  public static String escape(String text) {
    if (text == null || text.length() == 0) return text;

    // Created only on the first match, so text with no matches comes back as the same String
    // without copying.
    StringBuilder buffer = null;
    int pos = 0, match;
    EscapeScanner scanner = new EscapeScanner(text, EscapeScanner.ESCAPABLE);
    while ((match = scanner.find(pos, false)) > -1) {
      if (buffer == null)
        buffer = new StringBuilder(text.length() * 2);
      buffer.append(text, pos, match).append('\\').append(scanner.replacement());
      // Moves past the single matched character. unescape moves two, because each escape spans two
      // characters.
      pos = match + 1;
    }

    if (buffer != null) {
      buffer.append(text, pos, text.length());
      return buffer.toString();
    }
    return text;
  }

  // Replaces every two-character escape found by the scanner with its replacement.
  public static String unescape(String text) {
    if (text == null || text.length() == 0) return text;

    StringBuilder buffer = null;
    int pos = 0, match;
    EscapeScanner scanner = new EscapeScanner(text, EscapeScanner.ESCAPED);
    while ((match = scanner.find(pos, true)) > -1) {
      if (buffer == null)
        buffer = new StringBuilder(text.length() * 2);
      buffer.append(text, pos, match).append(scanner.replacement());
      pos = match + 2;
    }

    if (buffer != null) {
      buffer.append(text, pos, text.length());
      return buffer.toString();
    }
    return text;
  }
}
