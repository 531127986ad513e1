package WelveVex;

/**
 * Base of the nodes of the XML and JSON trees (TreeNode, JsonPathNode2) and of the namespace
 * declarations (Namespace2): a node can be copied with clone, which copies its fields shallowly.
 */
public abstract class Attribute implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
