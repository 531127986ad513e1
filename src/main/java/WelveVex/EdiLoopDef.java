/*
 * Defines a loop item that takes its tag from its first child, preferring a loop child, and builds
 * an XML "loop" group that records name, minOccurs and maxOccurs before the child validators are
 * added to it.
 */
package WelveVex;

import java.util.Vector;

public class EdiLoopDef extends EdiLoopItem
{
	public EdiLoopDef()
	{
		reset( 2 );
	}

	@Override
	public String getTagName()
	{
		// A loop child's tag wins over the tag of a plain first child.
		if( isLoopChild( 0 ) )
		{
			return getLoopChild( 0 ).getTagName();
		}

		if( getChildCount() > 0 )
		{
			return getChild( 0 ).getTagName();
		}

		return "";
	}

	@Override
	public String toString()
	{
		return "{ " + getTagName() + "[" + getMinOccurs() + "," + getMaxOccurs() + "] }";
	}

	@Override
	public XmlElement createValidator()
	{
		Vector validators = new Vector();

		validators.add( SegmentFactory.newTextElement( "name", getName() ) );
		validators.add( SegmentFactory.newNumberElement( "minOccurs", getMinOccurs() ) );
		validators.add( SegmentFactory.newNumberElement( "maxOccurs", getMaxOccurs() ) );

		XmlElement loop = SegmentFactory.newGroup( "loop", validators,
			"" );

		validateChildren( loop );
		return loop;
	}
}
