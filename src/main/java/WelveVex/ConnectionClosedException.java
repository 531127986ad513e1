/*
 * Unchecked exception that wraps a SqlException, keeping its message and cause and copying its
 * error code, which both getters return.
 */
package WelveVex;

public class ConnectionClosedException extends RuntimeException {
    private int errorCode;

    public ConnectionClosedException(SqlException e) {
        super(e.getMessage(), e);
        this.errorCode = e.getErrorCode();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getCode() {
        return this.errorCode;
    }
}
