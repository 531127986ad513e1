/*
 * Holds an optional transform function for one column index and applies it to a tagged value. The
 * constructor resolves the function through the connection's row decoder by building a
 * one-argument call. apply then does one of three things: it folds UPPER and LOWER into a constant
 * string, wraps any other SQL function around the expression, or invokes a non-SQL function on the
 * value's string. hasTransform must be true before apply is called.
 */
package WelveVex;

class ColumnTransform 
{

	private int m_iIndex;
	private FunctionInfo m_oTransform;
	private FunctionCallContext m_oContext;
	private Object[] m_oArgs;
	private StringBuilder m_sb;

	public ColumnTransform(int index, String transformName, ConfigSource config) throws Exception
	{
		m_oArgs = new Object[1];
		m_iIndex = index;
		// An empty name leaves m_oTransform null and skips the context setup below.
		m_oTransform = StringUtil.isEmpty(transformName)? null: compileTransform(config, transformName);
		if (m_oTransform != null)
		{
			m_oContext = new FunctionNode.WrappedContext(((Connection2) config).getRowDecoder());
			m_oArgs = new Object[1];
			m_sb = new StringBuilder();
		}
	}

	private FunctionInfo compileTransform(ConfigSource config, String funcName) throws Exception
	{
		CloneableArrayList args;
		FunctionExpression funCall;
		args = new CloneableArrayList<AbstractTaggedValue>();
		// The single string argument makes the lookup see a one-argument call of the function.
		args.add(new ValueExpression(ValueType.STRING, "any"));
		funCall = new FunctionExpression(funcName, args);
		// The row decoder looks the function up: any kind of function where it keeps a function
		// lookup, SQL functions only otherwise.
		EvaluationContext decoder = ((Connection2) config).getRowDecoder();
		return decoder instanceof BaseContext ? ((BaseContext) decoder).createQuery(funCall) : decoder.resolveSource(funCall);
	}

	public int getIndex()
	{
		return m_iIndex;
	}

	public AbstractTaggedValue apply(AbstractTaggedValue expr) throws Exception
	{
		Value value;
		String newValue;
		value = expr.getTagValue();
		newValue = value.getString("");
		Object returningObject;
		if (m_oTransform.isSqlFunction())
		{
			if (StringUtil.equalsIgnoreCase(m_oTransform.getName(), "UPPER"))
			{
				returningObject = newValue == null ? null: newValue.toUpperCase();
			}
			else if (StringUtil.equalsIgnoreCase(m_oTransform.getName(), "LOWER"))
			{
				returningObject = newValue == null ? null: newValue.toLowerCase();
			}
			else
			{
				CloneableArrayList callArgs = new CloneableArrayList<AbstractTaggedValue>();
				callArgs.add(expr);
				return new FunctionExpression(m_oTransform.getName(), callArgs);
			}
		}
		else
		{
			// The single shared argument slot is overwritten on each call.
			m_oArgs[0] = newValue;
			returningObject = m_oTransform.invoke(m_oContext, m_oArgs);
		}
		// A non-string result, such as null, returns the original expression unchanged.
		return (returningObject instanceof String) ?
				new ValueExpression(new Value(ValueType.STRING, (String) returningObject)):
				expr;
	}

	public boolean hasTransform()
	{
		return m_oTransform == null ? false: true;
	}

	public String getTransformName()
	{
		return 
			(m_oTransform == null)? "":
			m_oTransform.getName();
	}
}
