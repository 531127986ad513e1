package WelveVex;

/**
 * Unchecked wrapper of a SqlException, so that methods that may not declare the checked exception
 * can still pass it on. The message and error code are those of the wrapped SqlException, which is
 * the cause.
 */
public class UncheckedSqlException extends WrappedDriverException {
	private static final long serialVersionUID = 1L;

	public UncheckedSqlException(SqlException cause) {
		super(cause);
	}

	/**
	 * The wrapped SqlException.
	 */
	@Override
	public SqlException getCause() {
		return (SqlException) super.getCause();
	}
}
