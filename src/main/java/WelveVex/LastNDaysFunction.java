package WelveVex;

class LastNDaysFunction  extends FunctionBase4
{

	/** Creates a new instance of LastNDaysFunction */
	public LastNDaysFunction(Connection2 owner)
	{
		super(owner);
	}

	/**
	 * Returns the name of the function.
	 *
	 * @return the name of the function.
	 */
	@Override
	public String getName()
	{
		return "LAST_N_DAYS"; //$NON-NLS-1$
	}

	/**
	 * Returns the relevant value expression for the function.
	 *
	 * @return the value expression for the function.
	 */
	@Override
	public ValueExpression getValueType()
	{
		DateTimeValue test = new DateTimeValue();
		// Goes back index days from now and truncates to midnight. With index 3 on the 10th, this
		// gives the 7th at 00:00:00.
		test.addDays(-1 * index);
		DateTimeValue sameDate = new DateTimeValue(test.getYear(), test.getMonth(),
			test.getDay(), 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME,
			this.owner.getWriter().formatDateTime( sameDate));
	}

	@Override
	public ValueExpression getDefaultType()
	{
		// The default is today at midnight, with no offset.
		DateTimeValue test = new DateTimeValue();
		DateTimeValue sameDate = new DateTimeValue(test.getYear(), test.getMonth(),
			test.getDay(), 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME,
			this.owner.getWriter().formatDateTime( sameDate));
	}
}
