/*
 * Wraps a Matcher over a given text to step through matches while remembering where the current
 * and previous matches lie. reset() rewinds the matcher and moves to the first match, storing in
 * found whether one exists. findNext() advances and updates start, end and previousEnd, which
 * textBeforeMatch and textAfterMatch slice from the text.
 */
package WelveVex;

import java.util.regex.Matcher;

class RegexMatch
{
  private Matcher matcher = null;
  private int start = 0; private int end = 0; private int previousEnd = 0;
  private boolean found = false;
  private String text = "";

  public RegexMatch(String text, Matcher matcher) {
    this.text = text;
    this.matcher = matcher;
    reset();
  }

  public boolean isFound() {
    return this.found;
  }

  public boolean findNext() {
    boolean matched = false;
    if (this.matcher != null) {
      matched = this.matcher.find();
      if (matched) {
        // The old end is saved before it is overwritten, so textBeforeMatch covers the gap between
        // two consecutive matches.
        this.previousEnd = this.end;
        this.start = this.matcher.start();
        this.end = this.matcher.end();
      }
    }
    return matched;
  }

  public boolean hasMatch() {
    return this.found;
  }

  public boolean isGroupEmpty(int group) {
    String value = group(group);
    return (value == null) || (value.length() == 0);
  }

  public String group(int group) {
    return this.matcher.group(group);
  }

  public void reset() {
    if (this.matcher != null)
      this.matcher.reset();
    this.start = (this.end = this.previousEnd = 0);
    this.found = findNext();
  }

  // Text between the previous match and the current one.
  public String textBeforeMatch() {
    return this.text.substring(this.previousEnd, this.start);
  }

  public void appendReplacement(StringBuffer buffer, String replacement) {
    this.matcher.appendReplacement(buffer, replacement);
  }

  public String replaceCurrent(String replacement) {
    StringBuffer buffer = new StringBuffer();
    appendReplacement(buffer, replacement);
    return buffer.toString();
  }

  public String textAfterMatch() {
    return this.text.substring(this.end);
  }

  /**
   * The do/while appends a replacement before testing findNext(). It runs only when reset() has
   * found a first match. The matcher is reset again at the end so the object can be reused.
   */
  public void replaceAll(StringBuffer buffer, String replacement) {
    reset();
    if (this.found)
      do
        appendReplacement(buffer, replacement);
      while (findNext());
    // A failed findNext leaves end unchanged, so this appends the text after the last match; with
    // no match, end is 0 and the whole text is appended.
    buffer.append(textAfterMatch());
    reset();
  }

  public String replaceAll(String replacement) {
    StringBuffer buffer = new StringBuffer();
    replaceAll(buffer, replacement);
    return buffer.toString();
  }
}
