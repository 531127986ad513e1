/*
 * Holds four Slot objects, each created eagerly and exposed as a public field.
 */
package WelveVex;

class SlotGroup
{
	public Slot first = new Slot();
	public Slot second = new Slot();
	public Slot third = new Slot();
	public Slot fourth = new Slot();
}
