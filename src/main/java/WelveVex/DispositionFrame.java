package WelveVex;

/**
 * The AMQP disposition frame (descriptor 21).
 */
class DispositionFrame extends XValue
{
	/**
	 * @return Element 1 as a long, 0 if not set.
	 */
	public long encodeHeader()
	{
		// Element 1 is read as unsigned; absence gives 0.
		long val = getULongOr(getElement(1),0L);

		return val;
	}

	/**
	 * @return Element 2 as a long, 0 if not set.
	 */
	public long encodeBody()
	{
		long val = getULongOr(getElement(2),0L);

		return val;
	}

	/**
	 * @return Element 3 as a boolean, false if not set.
	 */
	public boolean encodeScalar()
	{
		boolean val = getBooleanOr(getElement(3),false);

		return val;
	}

	/**
	 * @return A delivery state loaded from element 4.
	 */
	public DeliveryState encodeList()
	{
		DeliveryState dState = new DeliveryState();
		
		dState.load(getElement(4));

		return dState;
	}

	/**
	 * @return Whether element 2 is present.
	 */
	public boolean encodeArray()
	{
		// Reports presence of element 2 separately, since encodeBody returns 0 for both absent and
		// zero.
		return hasElement(2);
	}

	/**
	 * Sets element 0.
	 */
	public void typeName(boolean val)
	{
		setElement(ofBoolean(val),0);
	}

	/**
	 * Sets element 1.
	 */
	public void setTime(long time)
	{
		setElement(ofUInt(time),1);
	}

	/**
	 * Sets element 3.
	 */
	public void setLimited(boolean val)
	{
		setElement(ofBoolean(val),3);
	}

	/**
	 * Sets element 4.
	 */
	public void setMeta(DeliveryState listDescr)
	{
		setElement(listDescr,4);
	}

	/**
	 * Sets element 5.
	 */
	public void setActive(boolean val)
	{
		setElement(ofBoolean(val),5);
	}

	public DispositionFrame()
	{
		// A new element has parent 21, type 192 and element 5 set to true.
		setParent(ofULong(21L));
		setType(192);
		setActive(true);
	}
}
