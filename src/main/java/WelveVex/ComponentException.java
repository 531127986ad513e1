package WelveVex;

/**
 * The exception the component engines raise: an ApiException (with its error code) under the
 * name the component facades catch, so a facade can rethrow it unchecked as a
 * ComponentRuntimeException.
 */
public class ComponentException extends ApiException {
	private static final long serialVersionUID = 1L;

	public ComponentException(String message) {
		super(message);
	}
}
