/*
 * Splits a LIKE pattern into one token per character and can rebuild the pattern with escape
 * backslashes removed. tokenize must run first: unescape reads the token list it fills, returns
 * null while that list is empty, and caches its first result.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class LikePatternParser {
  private String pattern;
  
  private int position;
  
  private int length;
  
  private String unescaped;
  
  private List<QuoteSettings> tokens;
  
  public LikePatternParser(String pattern) {
    this.pattern = pattern;
    this.position = 0;
    this.length = pattern.length();
    this.tokens = new ArrayList<>();
  }
  
  public QuoteSettings[] tokenize() {
    // Holds whether the previous character was a backslash; it becomes the third token argument,
    // so in "\%" the percent token gets true.
    boolean escaped = false;
    while (this.position < this.length) {
      boolean wildcard = false;
      boolean backslash = false;
      char current = this.pattern.charAt(this.position);
      if (current == '\\') {
        backslash = true;
      } else if (current == '%') {
        wildcard = true;
      } 
      this.tokens.add(new QuoteSettings(current, wildcard, escaped));
      escaped = backslash;
      this.position++;
    } 
    return this.tokens.<QuoteSettings>toArray(new QuoteSettings[this.tokens.size()]);
  }
  
  public String unescape() {
    if (this.unescaped == null) {
      if (this.tokens == null || this.tokens.size() == 0)
        return null; 
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < this.tokens.size(); i++) {
        QuoteSettings token = this.tokens.get(i);
        char current = token.getQuoteChar();
        // A backslash whose getAllowEscape is false is dropped when the next token is %, _, ^, [,
        // ] or another backslash; a trailing backslash is kept.
        if (token.getQuoteChar() == '\\' && 
          !token.getAllowEscape() && i + 1 < this.tokens.size()) {
          char next = this.tokens.get(i + 1).getQuoteChar();
          if (next == '%' || next == '_' || next == '^' || next == '[' || next == ']' || next == '\\')
            continue; 
        } 
        stringBuilder.append(current);
      } 
      this.unescaped = stringBuilder.toString();
    } 
    return this.unescaped;
  }
}
