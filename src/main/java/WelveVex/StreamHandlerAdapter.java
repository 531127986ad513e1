package WelveVex;

/**
 * Convenience class to implement part of an {@link StreamHandler} handler.
 *
 */
public abstract class StreamHandlerAdapter implements StreamHandler {

	/**
	 * Create a new instance of a DefaultHandler.
	 */
	protected StreamHandlerAdapter() {
	}

	/**
	 * Does nothing.
	 */
	@Override
	public Object execute(EvaluationContext item, ResultSet2 resultSet) throws Exception {
		// Subclasses override only the calls they need; the others keep these default results.
		return null;
	}

	/**
	 * Returns <tt>null</tt>.
	 */
	@Override
	public ConversionInfo prepare(EvaluationContext item) throws Exception {
		return null;
	}

	/**
	 * Returns <tt>null</tt>.
	 */
	@Override
	public Invocable getInvocable(EvaluationContext item) throws Exception {
		return null;
	}

	/**
	 * Returns <tt>false</tt>.
	 */
	@Override
	public boolean isDeterministic() throws Exception  {
		// The default handler always reports that it is not ready.
		return false;
	}

}
