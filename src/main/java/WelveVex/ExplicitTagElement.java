package WelveVex;

/**
 * There are a few places where the data is wrapped with an extra layer
 * of structure.  This class exists to handle the common case where there
 * is single data element which must be wrapped.
 *
 */
class ExplicitTagElement extends BerDecoder
{
	BerDecoder child = null;

	/**
	 * Allow for simple creation of an inner element with a default tag.
	 */
	public ExplicitTagElement()
	{
		tag = 0xA0;
	}

	/**
	 * Allow for creation of an inner element with an explicitly defined tag.
	 */
	public ExplicitTagElement( int tagVal )
	{
		tag = tagVal;
	}

	/**
	 * WriteTo
	 * Generate the message for this class.
	 */
	public void writeTo( AsnOutput wc1 )
		throws SqlException
	{
		AsnOutput wc2 = new AsnOutput();
		// child must have been set before writing, either by parse or by decodeWithChild.
		child.writeTo( wc2 );

		wc2.writeTag( tag );
		wc1.write( wc2.getBytes() );
	}

	/**
	 * Parse the byte array.
	 *
	 */
	public int parse( byte[] buffer, int ix ) throws SqlException
	{
		// A repeated call after completion returns the same position and parses nothing.
		if ( done )
			return ix;
		ix = super.parse( buffer, ix );

		if ( child == null )
			child = new BerDecoder();

		ix = child.parse( buffer, ix );
		// If the child is incomplete, the end is not skipped, so a later call can resume.
		if ( !child.done )
			return ix;
		return skipEnd(buffer, ix);
	}

	/**
	 * Unlike parse, this does not check done, and a child that already exists takes precedence
	 * over asnElement.
	 */
	public int decodeWithChild(byte[] buffer, int ix, BerDecoder asnElement) throws SqlException
	{
		ix = super.parse( buffer, ix );

		if (child == null )
			child = asnElement;

		ix = child.parse( buffer, ix );
		if ( !child.done )
			return ix;
		return skipEnd(buffer, ix);
	}

	protected int parseContent( byte[] buffer, int ix )
	{
		return ix;
	}
}
