package WelveVex;

/**
 * What a request worker runs: the request a RetryingRequest takes from its worker's value.
 */
public class RequestDispatcher {

	/**
	 * One request: its target (an operation node, or the name of an operation), the store the
	 * operation runs against, and the resolver that finds operations by name.
	 */
	public static class Request {
		public Object target;
		public ProcedureInvoker invoker;
		public SchemaResolver operations;
	}
}
