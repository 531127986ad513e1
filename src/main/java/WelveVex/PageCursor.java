/*
 * Keeps a 32-bit value at offset 8 of the current record in memory, or in a local field when
 * memory is null.
 */
package WelveVex;

class PageCursor extends MemoryPointer
{
	private long value;
	public PageCursor(OffsetCharBuffer mem,int ptr)
	{
		super(mem, ptr);
	}
	
	public PageCursor()
	{
		super();
	}
	
	public long getValue2()
	{
		if(memory==null)
			return value;
		return memory.readUInt32(address+8);
	}

	public void setValue2(long v)
	{
		if(memory==null)
			value=v;
		else
			memory.writeUInt32(address+8,v);
	}

	public static MemoryRef toHandle(PageCursor element)
	{
		return new MemoryRef(element.memory, element.address);
	}

	public int advance(int count)
	{
		// Records are 12 bytes apart: advance(2) from address 100 moves to 124.
		address += count * 12;
		return address;
	}
}
