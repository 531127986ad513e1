package WelveVex;

/**
 * What a component facade throws for a ComponentException of its engine: it keeps the wrapped
 * exception's message, cause and error code, as ConnectionClosedException does.
 */
public class ComponentRuntimeException extends ConnectionClosedException {
	private static final long serialVersionUID = 1L;

	public ComponentRuntimeException(ComponentException e) {
		super(e);
	}
}
