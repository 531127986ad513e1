/*
 * Negates the boolean value of the wrapped StreamHandler's result. A null result gives false
 * rather than true, and prepare reports BOOLEAN without looking at the operand.
 */
package WelveVex;

final class NotFunction extends StreamHandlerAdapter
{
	private final StreamHandler operand;

	public NotFunction(StreamHandler expression)
	{
		operand = expression;
	}

	@Override
	public Object execute(EvaluationContext info, ResultSet2 item) throws Exception
	{
		Object result = operand.execute(info, item);
		if(result==null)
			return Boolean.FALSE;

		return !info.getConverter().convert(result, false);
	}

	@Override
	public ConversionInfo prepare(EvaluationContext info) throws Exception {
		return ConversionInfo.BOOLEAN;
	}
}
