/*
 * Callback interface receiving status codes, block progress with flags, named flags and text.
 */
package WelveVex;

public interface Reporter {
   void reportStatus(int code, String message);

   void reportBlock(long offset, int length, int total, boolean[] flags);

   void reportFlag(String name, boolean value);

   void reportText(String text);
}
