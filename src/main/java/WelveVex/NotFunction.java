package WelveVex;

final class NotFunction extends DefaultHandler7
{
	private final StreamHandler operand;

	public NotFunction(StreamHandler expression)
	{
		operand = expression;
	}

	@Override
	public Object evaluate(EvaluationContext info, ResultSet2 item) throws Exception
	{
		// A null operand yields false, not true, so NOT of null is false.
		Object result = operand.evaluate(info, item);
		if(result==null)
			return Boolean.FALSE;

		return !info.getConverter().toBoolean(result, false);
	}

	@Override
	public ConversionInfo getResultType(EvaluationContext info) throws Exception {
		return ConversionInfo.BOOLEAN;
	}
}
