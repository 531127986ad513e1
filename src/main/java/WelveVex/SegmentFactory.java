/*
 * Static builders for document nodes. Text and number elements become QualifiedAttribute instances
 * with empty second and third arguments, the number written in decimal. A group becomes an
 * XmlElement that uses name in two positions, takes the given children and a new empty Vector, and
 * has its text set to bodyPart.
 */
package WelveVex;

import java.util.Vector;

public class SegmentFactory
{
    public static QualifiedAttribute newTextElement( String undoText, String cellText )
    {
        return new QualifiedAttribute( undoText, "", "", cellText );
    }

    public static QualifiedAttribute newNumberElement( String undoText, int notchCount )
    {
        // String concatenation writes the int in decimal, so 7 becomes "7" and -3 becomes "-3".
        return new QualifiedAttribute( undoText, "", "", "" + notchCount );
    }

    public static XmlElement newGroup( String name, Vector children, String bodyPart )
    {
        XmlElement result = new XmlElement( null, "", name, "", name, children, new Vector(), 0, 0 );
        result.text = bodyPart;

        return result;
    }
}
