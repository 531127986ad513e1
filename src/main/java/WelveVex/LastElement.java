package WelveVex;

import java.util.Enumeration;

public class LastElement implements ContentWriter
{
	/** Tag names of the element. */
	final static SchemeResolver TAG_DEFINITION = new SchemeResolver("last", "rsb:last", "api:last", "arc:last");

	/** Resolved name of the element. */
	private String name = null;

	/** The element. */
	private TreeNode element = null;

	/**
	 *
	 * @param element The TreeNode.
	 * @exception CodeLocationException
	 */
	public LastElement(TreeNode element) throws CodeLocationException {
	
		this.element = element;
		
		// Validate the name.
		this.name = TAG_DEFINITION.buildName(element);

		// Check that the we're inside a call.
		KeywordElementFactory.validate(this.element.getParent());

		// The last tag is only valid directly inside a call or enum statement.
		if(!(this.element.getParent().data instanceof CallStatement2) &&
			!(this.element.getParent().data instanceof KeywordTag))
		{
			
			throw new CodeLocationException(this.getContent(), this.getContent() +
					" can only be within " + SchemeResolver.prefix(this.getContent(), "call") +
					" or " + SchemeResolver.prefix(this.getContent(),"enum") + ".", this.element);
		}

		// There should be no attributes in the last tag.
		if(element.filters != null &&
			element.filters.size() != 0)
		{
			
			throw new CodeLocationException(this.getContent(), this.getContent() +
				" should not have any attributes.", this.element);
		}
	}

	/**
	 * Implementation executed at runtime.
	 *
	 * @param ctx The ScriptExecutionContext.
	 * @exception DatabaseException There is a problem running the RSB.
	 */
	@Override
	public void write5(ScriptExecutionContext ctx)
		throws DatabaseException
	{
		
		ctx.enter(this.element.kind);

		ctx.addListener(this);

		try
		{						
			Enumeration e = this.element.getChildren().elements();

			// Children run in document order; null entries are skipped.
			while (e.hasMoreElements())
			{
				ContentWriter kid = (ContentWriter)((TreeNode)e.nextElement()).data;							

				if(kid != null) {					
						kid.write5(ctx);
				}
			}
		}
		catch(DatabaseException ex)
		{
			// The error is passed to the context and then rethrown; the listener is removed in
			// every case.
			ctx.handleError(this, ex);

			throw ex;
		}
		finally
		{
			ctx.removeListener(this);
		}
	}

	@Override
	public String getContent()
	{
		return this.name;
	}

	/**
	 * Translate to .NET / api.
	 * @param writer The CodeWriter
	 */
	@Override
	public void writeItem(CodeWriter writer)
		throws DatabaseException
	{
		if(writer instanceof CodeBuilder)
		{
			generateCode((CodeBuilder)writer);
		}
		else
			writer.unsupported(this.getContent());
	}

	private void generateCode(CodeBuilder b)
		throws DatabaseException
	{
		// Generated code emits the tag name, then the code of each non-null child in order.
		b.newInstance(this.getContent()).newLine();
		
		Enumeration e = this.element.getChildren().elements();

		while (e.hasMoreElements())
		{
			ContentWriter kid = (ContentWriter)((TreeNode)e.nextElement()).data;

			if(kid != null)
				kid.writeItem(b);
		}
	}	
}
