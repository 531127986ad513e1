/*
 * Declares a list node that carries a parent link and can be reset.
 */
package WelveVex;

public interface ChainableNode extends ItemList6 {
    void reset();

    @Override
    int hashCode();

    ItemList6 getParent();

    void setParent(ItemList6 parent);

    @Override
    int size();
}
