/*
 * Callback contract: onStatus gets an int and text, onProgress a long and an int.
 */
package WelveVex;

public interface StatusListener2 {
   void onStatus(int i, String s);

   void onProgress(long l, int i);
}
