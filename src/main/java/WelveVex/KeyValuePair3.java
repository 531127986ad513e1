/*
 * Mutable name/value holder with public fields and no behaviour; both fields start as null.
 */
package WelveVex;

final class KeyValuePair3
{
  public String name;
  public Object value;
}
