/*
 * Growable list of strings on a Vector whose index reads do not throw: getString gives "" for a
 * missing index or a null entry, and getInt gives 0 for anything unparsable. The add and set
 * methods return 0.
 */
package WelveVex;

import java.util.Vector;

public class StringList2 {
   private Vector items = new Vector();

   public String getString(int index) {
      if (index >= 0 && index < this.items.size()) {
         return this.items.elementAt(index) == null ? "" : this.items.elementAt(index).toString();
      } else {
         return "";
      }
   }

   public int addInt(int n) {
      this.items.addElement(n + "");
      return 0;
   }

   public int addString(String s) {
      this.items.addElement(s);
      return 0;
   }

   /**
    * n is capped at the source length, so ("abc", 5) adds "abc"; a negative n throws from
    * substring.
    */
   public int addPrefix(String source, int n) {
      if (n > source.length()) {
         n = source.length();
      }

      this.items.addElement(source.substring(0, n));
      return 0;
   }

   public int appendToLast(String s) {
      // Needs a non-empty list; a null last entry becomes "null" followed by s.
      int index = this.items.size() - 1;
      String newString = (String)this.items.elementAt(index) + s;
      this.items.setElementAt(newString, index);
      return 0;
   }

   public int truncate(int n) {
      // Growing with setSize pads with nulls, which getString reads as "".
      this.items.setSize(n);
      return 0;
   }

   public int setString(int index, String s) {
      this.items.setElementAt(s, index);
      return 0;
   }

   public int setBuilder(int index, TextBuffer sb) {
      return this.setString(index, sb.getText());
   }

   public int setInt(int index, int n) {
      this.items.setElementAt(n + "", index);
      return 0;
   }

   public int size() {
      return this.items.size();
   }

   public void clear() {
      this.items.setSize(0);
   }

   public int getInt(int index) {
      // For example "42" gives 42, while "4x" or an index past the end gives 0.
      try {
         return Integer.parseInt(this.getString(index));
      } catch (Exception e) {
         return 0;
      }
   }

   public int getLength(int index) {
      return this.getString(index).length();
   }

   // Drops the last element.
   public int lastIndex() {
      // Returns 0 whether or not an element was removed, and leaves an empty list unchanged.
      int n = 0;
      if (this.size() > 0) {
         n = this.truncate(this.size() - 1);
      }

      return n;
   }

   public int indexOf(String s) {
      return this.items.indexOf(s);
   }

   public int indexOf(String s, int index) {
      return this.items.indexOf(s, index);
   }

   public String[] toArray() {
      return (String[])this.items.toArray(new String[0]);
   }
}
