/*
 * ObjectList whose items are read back cast to ListElement.
 */
package WelveVex;

class ElementList extends ObjectList
{
	public ListElement getElement(final int index) {
		return (ListElement)this.items.get(index);
	}
}
