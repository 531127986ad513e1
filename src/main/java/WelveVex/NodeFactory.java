/*
 * Builds XPathNode objects from an integer type code. The three shorter overloads supply a null
 * context and/or empty element text and then call the four-argument create.
 */
package WelveVex;

class NodeFactory extends AbstractOptions {

    public XPathNode create(int type) {
        return create(type, null, "");
    }

    public XPathNode create(int type, String element) {
        return create(type, null, element);
    }

    public XPathNode create(int type, Segment context) {
        return create(type, context, "");
    }

    public XPathNode create(int type, Segment context, String element) {
        XPathNode node;

        // Code 0 gives NodeChain, 1 gives a segment node, 2 gives a text node built from element,
        // 3 gives an interchange node, 4 and 5 come from TreeNodeFactory, and 6 gives a root node.
        // Only codes 1, 3, 4 and 5 use context. Any other code throws SqlException 1099.
        if (type == 0) {
            node = new NodeChain();
        } else if (type == 1) {
            node = new SegmentXPathNode(context);
        } else if (type == 6) {
            node = new RootNode();
        } else if (type == 3) {
            node = new InterchangeNode(context);
        } else if (type == 4) {
            node = new TreeNodeFactory().createNode(4, context);
        } else if (type == 5) {
            node = new TreeNodeFactory().createNode(5, context);
        } else if (type == 2) {
            node = new TextNode(element);
        } else {
            throw new SqlException(1099, "Invalid EDINode type.");
        }

        return node;
    }
}
