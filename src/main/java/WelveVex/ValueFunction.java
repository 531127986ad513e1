/*
 * Function column that passes its expression into both expression slots of FunctionColumn and
 * shares one table reference built from defaultName; copy goes through the copy constructor.
 */
package WelveVex;

public class ValueFunction extends FunctionColumn
{
	private static TableReference defaultType = new TableReference(defaultName);
	
	ValueFunction(ValueExpression placeholder, TreeNode3 child, String alias)
	{
		// The alias also serves as the column name.
		this(placeholder, child, alias, alias);
	}
	
	protected ValueFunction(AbstractTaggedValue expression, TreeNode3 child, String name, String alias)
	{
		super(expression, expression, name, defaultType, alias, defaultName, child);
		
	}
	
	protected ValueFunction(ValueFunction obj) throws Exception
	{
		super(obj);
	}
	
	@Override
	protected AbstractColumn copy() throws Exception
	{
		// Creates a copy
		return new ValueFunction(this);
	}
}
