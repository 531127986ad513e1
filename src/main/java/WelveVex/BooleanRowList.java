/*
 * Object list read back as booleans; items must be non-null Booleans.
 */
package WelveVex;

class BooleanRowList
  extends ObjectList
{
  public boolean getBoolean(int offset)
  {
    return ((Boolean)items.get(offset)).booleanValue();
  }
}
