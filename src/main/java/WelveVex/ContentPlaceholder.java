package WelveVex;

/**
 * Marks where streamed content goes in an encoding. It is written as an empty constructed OCTET
 * STRING, which EncodedBuffer.openAt turns into the open element the content chunks go into.
 */
class ContentPlaceholder extends BerDecoder
{
	public ContentPlaceholder()
	{
		tag = 0x24;
	}
}
