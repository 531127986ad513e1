/*
 * Callbacks for typed column text, name-text pairs and error codes.
 */
package WelveVex;

public interface TextHandler2 {
  public void onColumn(String name, String text, int field_type);
  public void onPair(String name, String text);
  public void onCode(int err_code, String err_msg);
}
