/*
 * Reports whether a value has been set and returns that value.
 */
package WelveVex;

interface Valued
{
  public boolean isSet();
  public Object getValue();
}
