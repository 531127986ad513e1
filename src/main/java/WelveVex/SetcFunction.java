package WelveVex;

/** 
 * Variable setter
 *
 */
public class SetcFunction extends SetTagHandler
{
	static final SchemeResolver SETC_DESCRIPTOR = 
		new SchemeResolver("setc", "rsb:setc", "api:setc", "arc:setc");
		
	// keyword as specified
	private String keyword = null;

	/**
	 * Creates a new setc list item
	 * 
	 * @param parentNode TreeNode 
	 * @throws CodeLocationException 
	 */
	public SetcFunction(
			 TreeNode parentNode) 
	throws CodeLocationException 
	{
		super(parentNode);
		keyword = SETC_DESCRIPTOR.buildName(parentNode);
	}

	/**
	 * Creates a new setc list item
	 * 
	 * @param node the keyword
	 * @param elemVar the element attribute
	 * @param val the constant parameter
	 * @param idea the idea string parameter
	 * @param uri the uri
	 * @param parent parent script
	 * @throws CodeLocationException 
	 */
	public SetcFunction(
			String node, String elemVar,  
			String val, String idea, String uri, String parent
			 ) throws CodeLocationException 
	{
		super(
				node, elemVar, val, idea, uri, parent);
		keyword = node;
	}

	@Override
	public String getContent()
	{
		return keyword;
	}

	/*
	 * @see SetTagHandler#evaluateValue(ScriptExecutionContext)
	 */
	@Override
	protected String evaluateValue(
			ScriptExecutionContext ctx) throws DatabaseException 
	{
		String val = ""; //$NON-NLS-1$
		// A template value takes precedence over the element text; with neither, the result is the
		// empty string.
		if (templateValue == null && element != null)
		{
			val = element.getText();
		}
		else if (templateValue != null)
		{
			val = templateValue; 
		}
			
		return val;
	}

	@Override
	public void writeItem(CodeWriter w)
		throws DatabaseException
	{
		// Only a CodeBuilder can emit this item; any other writer is told the keyword is
		// unsupported.
		if (w instanceof CodeBuilder)
			writeCode((CodeBuilder)w, "RSBSetcKeyWord"); 
		else
			w.unsupported(getContent());
	}
}
