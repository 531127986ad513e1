package WelveVex;

/**
 * Dispatcher that routes every node to one QueryPlanner visitor and returns that visitor as the
 * result.
 */
public class NodeAdapter extends AbstractDispatcher
{
	private ResultSource visitor;

	NodeAdapter( EvalContext evl )
	{
		super(evl);
	}

	/**
	 * init must run before any visit; otherwise getVisitor is null and the calls below fail.
	 */
	protected void initialize(EvalContext evl)
	{
			this.visitor = new QueryPlanner(evl);
			// Sets the visitor's flag to false, its non-selector mode.
			this.applyFlag( false );
	}

	/**
	 * Gets a reference to the visitor for this evaluator.
	 */
	public ResultSource getVisitor()
	{
		return this.visitor;
	}

	private void applyFlag( boolean isSelector )
	{
		this.getVisitor().setFlag( isSelector );
	}

	protected ResultSource visit( Visitable<EvalContext> node, EvalContext e)
		throws Exception
	{
		// Nodes that are not AbstractContainer are not emitted, but the visitor is still returned.
		if ( node instanceof AbstractContainer )
		{
			AbstractContainer<EvalContext> container = (AbstractContainer)node;
			container.emit( this.getVisitor() );
		}
		return this.getVisitor();
	}

	protected ResultSource visitNode( AbstractContainer<EvalContext> container, EvalContext e )
		throws Exception
	{
		container.visit( this.getVisitor() );
		return this.getVisitor();
	}

	/**
	 * Gets the result assigned to the evaluator.
	*/
	@Override
	public Object getResult()
	{
		return getVisitor();
	}

	/**
	 * Overrides the initialize method to add the visitor.
	 */
	@Override
	protected void init( Object obj )
	{
		this.initialize( (EvalContext)obj );
	}

	/**
	 * Dispatches a container to visitNode.
	 */
	@Override
	protected Object executeContainer( AbstractContainer container, Object obj )
		throws Exception
	{
		return visitNode( container, (EvalContext)obj );
	}

	/**
	 * Dispatches a visitable node to visit.
	 */
	@Override
	protected Object executeVisitable( Visitable node, Object obj )
		throws Exception
	{
		return visit( node, (EvalContext)obj );
	}
}
