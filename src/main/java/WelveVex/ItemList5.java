/*
 * Typed list whose getItem casts the stored element to Coder.
 */
package WelveVex;

class ItemList5 extends ObjectList {
    public Coder getItem(int index) {
        return (Coder) items.get(index);
    }
}
