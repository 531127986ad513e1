package WelveVex;

/**
 * Makes the nodes of the document tree that the parser builds: the root (type 6), a loop (type 2,
 * named by the loop), a segment (type 1), and the interchange, group and transaction (types 3, 4
 * and 5) that wrap their header segment and hold the nodes inside them.
 */
class TreeNodeFactory {

    public XPathNode createRootNode(int type) {
        return new RootNode();
    }

    public XPathNode createLoopNode(int type, String name) {
        return new TextNode(name);
    }

    public XPathNode createNode(int type, Segment segment) {
        switch (type) {
            case 3:
                return new InterchangeNode(segment);
            case 4:
                return new EnvelopeNode(segment, "FG", 4);
            case 5:
                return new EnvelopeNode(segment, "TX", 5);
            default:
                return new SegmentXPathNode(segment);
        }
    }

    /**
     * A functional group or transaction: named "FG" or "TX" like the interchange's "IX", with the
     * header segment's tag as value and the header as attributes.
     */
    private static class EnvelopeNode extends NodeChain {
        private final Segment segment;
        private final String name;
        private final int type;

        EnvelopeNode(Segment segment, String name, int type) {
            this.segment = segment;
            this.name = name;
            this.type = type;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return segment.getSegmentName();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public Segment getNamespace() {
            return segment;
        }

        @Override
        public Segment getAttributes() {
            return segment;
        }
    }
}
