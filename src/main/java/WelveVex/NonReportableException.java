package WelveVex;

/**
 * An error of a metadata lookup that the connection's settings cause, such as a TABLE or VIEW
 * property without the catalog or schema it needs.
 */
public class NonReportableException extends DatabaseException {

    public NonReportableException(String sqlState, String message, Throwable cause) {
        super(sqlState, message, cause);
    }
}
