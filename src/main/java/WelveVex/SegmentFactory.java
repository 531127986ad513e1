package WelveVex;

import java.util.Vector;

/**
 * Builds fixed-shape binding and group entries from a text or number value.
 */
public class SegmentFactory
{
    public static NamespaceBinding newTextElement( String undoText, String cellText )
    {
        return new NamespaceBinding( undoText, "", "", cellText );
    }

    public static NamespaceBinding newNumberElement( String undoText, int notchCount )
    {
        // The count is stored as decimal text; for example, 3 becomes "3".
        return new NamespaceBinding( undoText, "", "", "" + notchCount );
    }

    public static EndpointEntry newGroup( String name, Vector children, String bodyPart )
    {
        EndpointEntry result = new EndpointEntry( null, "", name, "", name, children, new Vector(), 0, 0 );
        result.text = bodyPart;

        return result;
    }
}
