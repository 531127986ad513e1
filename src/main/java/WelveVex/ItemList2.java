/*
 * Typed list whose items are cast to IntRange when read by index.
 */
package WelveVex;

class ItemList2 extends ObjectList
{
	public IntRange getItem(int i)
	{
		return (IntRange)items.get(i);
	}
}
