/*
 * Object list whose items are read back as compression configs.
 */
package WelveVex;

class ItemList4 extends ObjectList
{
  public CompressionConfig getItem(int index)
  {
      return (CompressionConfig) items.get(index);
  }
}
