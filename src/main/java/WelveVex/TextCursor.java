package WelveVex;

/**
 * Cursor over the text area of an OffsetCharBuffer; like PageCursor it is a node at an absolute
 * address in the buffer.
 */
class TextCursor extends MemoryPointer
{
	public TextCursor(OffsetCharBuffer mem, int ptr)
	{
		super(mem, ptr);
	}
}
