/*
 * Holds one object value that callers can read and replace.
 */
package WelveVex;

public interface ValueHolder {
  Object getValue();

  void setValue(Object obj);
}
