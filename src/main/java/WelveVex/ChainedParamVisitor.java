package WelveVex;

/**
 * Runs two parameter processors on each bundle, the first one before the second.
 */
class ChainedParamVisitor implements ParamVisitor
{
	private final ParamVisitor first;
	private final ParamVisitor second;

	public ChainedParamVisitor(ParamVisitor first, ParamVisitor second)
	{
		this.first = first;
		this.second = second;
	}

	public void process(StatementBundle bundle)
		throws Exception
	{
		first.process(bundle);
		second.process(bundle);
	}
}
