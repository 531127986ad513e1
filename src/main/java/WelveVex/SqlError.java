package WelveVex;

import java.sql.SQLException;

/**
 * An error that the JDBC layer hands to its caller as a java.sql.SQLException of its own kind:
 * it carries its kind, its SQL state, a detail (the error's code, its source or the failed
 * operation) and its message. Each subclass says which SQLException it becomes; ErrorFactory2
 * unwraps it from a chain of causes through getSqlException.
 */
public abstract class SqlError extends DatabaseException {
	private static final long serialVersionUID = 1L;

	private final int kind;

	private final String detail;

	protected SqlError(int kind, String sqlState, String detail, String message, Throwable cause) {
		super(sqlState, message, cause);
		this.kind = kind;
		this.detail = detail;
	}

	public int getKind() {
		return kind;
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * A plain SQLException with the message, the SQL state and the cause; the subclasses give
	 * their own kind under this name or under toSQLException.
	 */
	public SQLException toSqlException() {
		return new SQLException(getMessage(), getSqlState(), getCause());
	}

	public SQLException toSQLException() {
		return toSqlException();
	}

	/**
	 * The SQLException this error becomes.
	 */
	public SQLException getSqlException() {
		return toSQLException();
	}
}
