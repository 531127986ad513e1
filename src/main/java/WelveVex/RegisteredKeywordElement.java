package WelveVex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A keyword that is not built in but registered with the provider registry
 * (ProviderSession.getRegistry()): the registry maps the keyword to the ContentWriter class that
 * handles it, built like the built-in handlers from the keyword's node. The element runs and writes
 * through that handler.
 */
public class RegisteredKeywordElement implements ContentWriter
{
	private TreeNode node;
	private ContentWriter handler;

	public RegisteredKeywordElement(TreeNode node) throws CodeLocationException
	{
		this.node = node;
		Object registered = ProviderSession.getRegistry().get(node.getUri());
		if (registered instanceof ContentWriter)
		{
			this.handler = (ContentWriter) registered;
		}
		else if (registered instanceof Class && ContentWriter.class.isAssignableFrom((Class) registered))
		{
			try
			{
				Constructor ctor = ((Class) registered).getConstructor(TreeNode.class);
				this.handler = (ContentWriter) ctor.newInstance(node);
			}
			catch (InvocationTargetException ex)
			{
				if (ex.getCause() instanceof CodeLocationException)
					throw (CodeLocationException) ex.getCause();
				throw new CodeLocationException("rsb:parse", "Could not load the keyword '" + node.getUri() + "': " + ex.getCause(), node);
			}
			catch (ReflectiveOperationException ex)
			{
				throw new CodeLocationException("rsb:parse", "Could not load the keyword '" + node.getUri() + "': " + ex, node);
			}
		}
		else
		{
			throw new CodeLocationException("rsb:parse", "Could not recognize the keyword '" + node.getUri() + "'. Please verify the keyword name.", node);
		}
	}

	@Override
	public void write5(ScriptExecutionContext context) throws DatabaseException
	{
		this.handler.write5(context);
	}

	@Override
	public void writeItem(CodeWriter writer) throws DatabaseException
	{
		this.handler.writeItem(writer);
	}

	@Override
	public String getContent()
	{
		return this.handler.getContent();
	}
}
