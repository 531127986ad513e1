package WelveVex;

/**
 * Parameter visitor protocol.
 */
public interface ParamVisitor
{
	/**
	 * Protocol for processing the parameters of a statement bundle.
	 */
	public void process(StatementBundle bundle)
		throws Exception;
}
