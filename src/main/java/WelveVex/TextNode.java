package WelveVex;

class TextNode extends NodeChain{
	
	public String text = "";
	
	public TextNode(String t){
		text = t;
	}
	
	@Override
	public String getName(){
		return text;	
	}
	
	@Override
	public String getValue(){ return ""; }
	
	/**
	 * Reports node type 2 for every text node.
	 */
	@Override
	public int getType(){ return 2; }
	
	@Override
	public Segment getAttributes()
	{ 
	  
	  // The first child is assumed to be a SegmentXPathNode; any other type throws ClassCastException,
	  // and having no children returns null.
	  SegmentXPathNode child = (SegmentXPathNode)getFirstChild(); 

    if (child != null)
      return child.getNamespace();     

    return null;
  }

}
