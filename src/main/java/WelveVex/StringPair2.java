/*
 * Holds a key and a value string, both final and set once at construction.
 */
package WelveVex;

class StringPair2 {
   public final String key;
   public final String value;

   public StringPair2(String k, String v) {
      this.key = k;
      this.value = v;
   }
}
