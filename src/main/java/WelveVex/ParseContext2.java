/*
 * Parse state holding a depth counter that starts at 0, a vector of entries and a text buffer for
 * scope.
 */
package WelveVex;

import java.util.Vector;

class ParseContext2 extends ResultBase
{
  public int depth;
  public Vector entries = new Vector();
  public TextBuffer scope = new TextBuffer();

  public ParseContext2() {
    this.depth = 0;
  }
}
