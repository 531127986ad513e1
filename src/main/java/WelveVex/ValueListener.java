/*
 * Callbacks for an indexed string value, or a long with a bit count.
 */
package WelveVex;

public interface ValueListener {
  public void onValue(int index, String value);
  public void onLongValue(long length, int bits);
}
