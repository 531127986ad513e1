/*
 * Presents one Segment as a node named IX of type 3, valued by the segment's name, and returns
 * that same segment as both its namespace and its attributes.
 */
package WelveVex;

class InterchangeNode extends NodeChain
{

    public InterchangeNode(Segment segment)
    {
        this.segment = segment;
    }

    @Override
    public String getName()
    {
        return "IX";
    }

    @Override
    public String getValue()
    {
        return segment.getSegmentName();
    }

    @Override
    public int getType()
    {
        return 3;
    }

    @Override
    public Segment getNamespace()
    {
        return segment;
    }

    @Override
    public Segment getAttributes()
    {
        return segment;
    }

    private Segment segment;
}
