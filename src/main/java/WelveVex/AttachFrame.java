package WelveVex;

/**
 * Record whose fields sit at fixed element positions; each getter and setter must use the same
 * index.
 */
class AttachFrame extends AmqpValue
{
	public String getName()
	{
		return this.getStringOr(this.getElement(0), (String)null);
	}

	public long getHandle()
	{
		return this.getULongOr(this.getElement(1), 0L);
	}

	public boolean isReceiver()
	{
		return this.getBooleanOr(this.getElement(2), false);
	}

	/**
	 * Positions 3 and 4 hold unsigned bytes; hasSenderSettleMode and
	 * hasReceiverSettleMode test these same positions.
	 */
	public int getSenderSettleMode()
	{
		return this.getUByteOr(this.getElement(3));
	}

	public int getReceiverSettleMode()
	{
		return this.getUByteOr(this.getElement(4));
	}

	public long getInitialDeliveryCount()
	{
		return this.getULongOr(this.getElement(9), 0L);
	}

	/**
	 * This reads position 10 with getULongOrDefault, unlike the getULongOr used for position 9.
	 */
	public long getMaxMessageSize()
	{
		return this.getULongOrDefault(this.getElement(10), 0L);
	}

	public boolean hasSenderSettleMode()
	{
		return this.hasElement(3);
	}

	public boolean hasReceiverSettleMode()
	{
		return this.hasElement(4);
	}

	public boolean hasSource()
	{
		return this.hasElement(5);
	}

	public boolean hasInitialDeliveryCount()
	{
		return this.hasElement(9);
	}

	public boolean hasMaxMessageSize()
	{
		return this.hasElement(10);
	}

	/**
	 * The source (position 5) and the target (position 6) are terminus records whose first
	 * element is the address.
	 */
	public boolean hasSourceAddress()
	{
		return this.hasElement(5) && this.getElement(5).hasElement(0);
	}

	public String getSourceAddress()
	{
		return this.hasSourceAddress() ? addressOf(this.getElement(5).getElement(0)) : "";
	}

	public boolean hasTargetAddress()
	{
		return this.hasElement(6) && this.getElement(6).hasElement(0);
	}

	public String getTargetAddress()
	{
		return this.hasTargetAddress() ? addressOf(this.getElement(6).getElement(0)) : "";
	}

	/**
	 * Whether the target (position 6) is present; a peer that cannot create its terminus attaches
	 * with a null one.
	 */
	public boolean hasTerminus()
	{
		return this.hasElement(6);
	}

	/**
	 * An address is sent as a string or as a symbol.
	 */
	private static String addressOf(AmqpValue address)
	{
		return (address.getType() == 163 || address.getType() == 179) ? address.asSymbol() : address.asString();
	}

	public void setName(String name)
	{
		this.setElement(ofString(name), 0);
	}

	public void setHandle(long handle)
	{
		this.setElement(ofUInt(handle), 1);
	}

	public void setReceiver(boolean receiver)
	{
		this.setElement(ofBoolean(receiver), 2);
	}

	public void setSenderSettleMode(int mode)
	{
		this.setElement(ofUByte(mode), 3);
	}

	public void setReceiverSettleMode(int mode)
	{
		this.setElement(ofUByte(mode), 4);
	}

	public void setSource(SourceTerminus source)
	{
		this.setElement(source, 5);
	}

	public void setTarget(TargetTerminus target)
	{
		this.setElement(target, 6);
	}

	public void setInitialDeliveryCount(long count)
	{
		this.setElement(ofUInt(count), 9);
	}

	public void setMaxMessageSize(long size)
	{
		this.setElement(ofULong(size), 10);
	}

	/**
	 * Sets parent 18 and type 192 when the record is made, before any field is set.
	 */
	public AttachFrame()
	{
		this.setParent(ofULong(18L));
		this.setType(192);
	}
}
