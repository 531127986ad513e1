/*
 * Base for command handlers that keeps the ConnectionProperties given to setContext in a protected
 * field and leaves node parsing, creation, writing and the accepts test to subclasses.
 */
package WelveVex;

public abstract class AbstractCommandHandler implements Evaluator, FunctionResolver {
	@Override
	public void setContext(ConnectionProperties info) {
		context = info;
	}
	
	@Override
	public ConnectionProperties getContext() {
		return context;
	}

	@Override
	public abstract Invocable parseNode(FunctionExpression node) throws Exception;
	
	@Override
	public abstract Invocable createNode(String type, int id, String code);
	
	@Override
	public abstract void writeNode(Invocable exec) throws Exception;
	
	@Override
	public abstract boolean accepts(TableReference table, FunctionExpression operation);

	protected ConnectionProperties context;
}
