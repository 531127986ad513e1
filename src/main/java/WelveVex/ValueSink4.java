/*
 * Callbacks taking an int and string, or a long and int.
 */
package WelveVex;

public interface ValueSink4 {
  void onValue(int Length, String Label);
  void onLongValue(long cd, int drcs);
}
