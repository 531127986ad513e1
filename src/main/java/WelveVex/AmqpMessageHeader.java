/*
 * Wraps an AMQP message header as a list-typed value whose five positional elements hold durable,
 * priority, TTL, first-acquirer and delivery count. Getters fall back to defaults when an element
 * is absent, and setters check ranges, removing an element when given a negative value.
 */
package WelveVex;

class AmqpMessageHeader extends AmqpValue
{
	public AmqpMessageHeader()
	{
		AmqpValue parent = ofULong(112L);
		setParent(parent);
		setType(192);
	}
	public boolean isDurable() { return getBooleanOr(getElement(0), false); }
	public int getPriority() { return (getElement(1) == null) ? 4 : getUByteOr(getElement(1)); } 
	public long getTtl() { return getULongOr(getElement(2), -1L); }
	public boolean isFirstAcquirer() { return getBooleanOr(getElement(3), false); }
	public long getDeliveryCount() { return getULongOr(getElement(4), -1L); }
		
	public void setDurable(boolean on) { setElement(ofBoolean(on), 0); }
	public void setPriority(int value)
	{
		if (value > 0xff) throw new SqlException(202, "The maximum valid priority is 255.");
		// A negative priority removes the element, so getPriority then reports the default:
		// setPriority(-1) followed by getPriority() gives 4.
		if (value < 0) setElement(null, 1);
		else setElement(ofUByte(value), 1);
	}
	public void setTtl(long value)
	{
		if (value > 0xffffffffL) throw new SqlException(202, "The maximum valid TTL is 4294967295.");		
		if (value < 0) setElement(null, 2);
		else setElement(ofUInt(value), 2);
	}
	public void setFirstAcquirer(boolean on) { setElement(ofBoolean(on), 3); }
	public void setDeliveryCount(long value) { setElement(ofUInt(value), 4); }
}
