package WelveVex;

/**
* Base of the MIME entities: the line end that closes each header line and the empty line that
* ends a header block (RFC 2045 section 3).
*/
public abstract class MimeEntity
{
	protected static final byte[] LINE_END = Constants.LINE_BREAK;

	protected static final byte[] HEADER_END = Constants.HEADER_END;
}
