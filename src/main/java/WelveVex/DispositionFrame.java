package WelveVex;

/**
 * The AMQP disposition frame (descriptor 21).
 */
class DispositionFrame extends AmqpValue
{
	/**
	 * @return Element 1 as a long, 0 if not set.
	 */
	public long getFirst()
	{
		// Element 1 is read as unsigned; absence gives 0.
		long val = getULongOr(getElement(1),0L);

		return val;
	}

	/**
	 * @return Element 2 as a long, 0 if not set.
	 */
	public long getLast()
	{
		long val = getULongOr(getElement(2),0L);

		return val;
	}

	/**
	 * @return Element 3 as a boolean, false if not set.
	 */
	public boolean isSettled()
	{
		boolean val = getBooleanOr(getElement(3),false);

		return val;
	}

	/**
	 * @return A delivery state loaded from element 4.
	 */
	public DeliveryState getState()
	{
		DeliveryState dState = new DeliveryState();
		
		dState.load(getElement(4));

		return dState;
	}

	/**
	 * @return Whether element 2 is present.
	 */
	public boolean hasLast()
	{
		// Reports presence of element 2 separately, since getLast returns 0 for both absent and
		// zero.
		return hasElement(2);
	}

	/**
	 * Sets element 0.
	 */
	public void setRole(boolean val)
	{
		setElement(ofBoolean(val),0);
	}

	/**
	 * Sets element 1.
	 */
	public void setFirst(long first)
	{
		setElement(ofUInt(first),1);
	}

	/**
	 * Sets element 3.
	 */
	public void setSettled(boolean val)
	{
		setElement(ofBoolean(val),3);
	}

	/**
	 * Sets element 4.
	 */
	public void setState(DeliveryState state)
	{
		setElement(state,4);
	}

	/**
	 * Sets element 5.
	 */
	public void setBatchable(boolean val)
	{
		setElement(ofBoolean(val),5);
	}

	public DispositionFrame()
	{
		// A new element has parent 21, type 192 and element 5 set to true.
		setParent(ofULong(21L));
		setType(192);
		setBatchable(true);
	}
}
