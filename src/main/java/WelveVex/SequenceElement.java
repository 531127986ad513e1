package WelveVex;

/**
 * A sequence element can contain one or more ContentInfo children.
 *
 */
class SequenceElement extends ChainedParser
{
	/**
	 * Constructor
	 */
	public SequenceElement()
	{
		tag = 0x30;  // Sequence type.
	}

	/**
	 * Write the content data into the output
	 */
	public void writeTo( AsnOutput wc1 )
		throws SqlException
	{
		AsnOutput wc2 = new AsnOutput();

		for ( int ix = 0; ix < children.size(); ix++ )
		{
			// Every child must be a CmsParser. Any other type stops the write with error 222.
			if ( !( children.get( ix ) instanceof CmsParser ) )
				throw new SqlException(222, "Type validation error in ContentInfos." );
			((CmsParser)children.get(ix)).writeTo( wc2 );
		}
		wc2.writeTag( tag );
		wc1.write( wc2.getBytes() );
	}

	/**
	 * Create a CmsParser.
	 */
	protected BerDecoder createChild()
	{
		return new CmsParser();
	}
}
