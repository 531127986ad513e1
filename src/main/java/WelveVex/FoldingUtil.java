package WelveVex;

/**
 * Folds long header lines as RFC 5322 describes: a line longer than lineLength is broken with a
 * CRLF before a space or tab, so the whitespace starts the continuation line.
 */
class FoldingUtil {

  /**
   * Returns prefix followed by value, folded at lineLength characters. Each continuation line
   * starts with continuation, then the whitespace the line was broken at. A line with no
   * whitespace to break at stays long.
   */
  static String fold(String prefix, String value, int lineLength, String continuation) {
    String text = prefix + value;
    StringBuilder out = new StringBuilder();
    int lineStart = 0;

    while (text.length() - lineStart > lineLength) {
      int limit = lineStart + lineLength;
      int breakAt = -1;
      // The break must leave something on the line, so the prefix position itself is skipped.
      for (int i = limit; i > lineStart; i--) {
        char c = text.charAt(i);
        if (c == ' ' || c == '\t') {
          breakAt = i;
          break;
        }
      }
      if (breakAt < 0) {
        for (int i = limit + 1; i < text.length(); i++) {
          char c = text.charAt(i);
          if (c == ' ' || c == '\t') {
            breakAt = i;
            break;
          }
        }
        if (breakAt < 0) {
          break;
        }
      }
      out.append(text, lineStart, breakAt).append("\r\n").append(continuation);
      lineStart = breakAt;
    }
    out.append(text.substring(lineStart));
    return out.toString();
  }
}
