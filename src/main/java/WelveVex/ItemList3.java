/*
 * Object list whose items are read back as SeekableInput.
 */
package WelveVex;

class ItemList3 extends ObjectList
{
	public SeekableInput get(int index){return (SeekableInput)items.get(index);}
}
