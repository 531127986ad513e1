/*
 * Adapts a Segment as an XPathNode. The name comes from its display name and the value from its
 * segment name. The type is fixed at 1, and the segment itself is returned as namespace and
 * attributes.
 */
package WelveVex;

class SegmentXPathNode
	extends XPathNode
{ 
	private Segment owner; 

	public SegmentXPathNode(Segment owner)
	{ 
		this.owner = owner;		
	} 

	@Override
	public String getName() 
	{ 
		return owner.getDisplayName();		
	} 

	@Override
	public String getValue() 
	{ 
		return owner.getSegmentName();		
	} 

	@Override
	public int getType() 
	{ 
		return 1;	
	} 

	@Override
	public Segment getNamespace() 
	{ 
		return owner;	
	} 

	@Override
	public Segment getAttributes() 
	{ 
		return owner;		
	} 
}
