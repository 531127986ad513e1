/*
 * A typed ObjectList whose getItem casts the element at index to TempFileStream.
 */
package WelveVex;

class EwaList extends ObjectList {

	public TempFileStream getItem(int index) {
		return (TempFileStream)items.get(index);
	}
}
