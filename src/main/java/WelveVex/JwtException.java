package WelveVex;

/**
 * Error information with a message, detail, code and optional cause.
 */
public class JwtException
{

    private String detail;
    private int code;
    private String message;
    private Throwable cause;



    /**
     * Creates a new JwtException with the specified message, detail, and code.
     *
     * @param message the error message
     * @param detail additional error detail information
     * @param code the error code
     */
    public JwtException(String message, String detail, int code) {
        this.message = message;
        this.detail = detail;
        this.code = code;
    }

    /**
     * Creates a new JwtException with the specified message and detail.
     *
     * @param message the error message
     * @param detail additional error detail information
     */
    public JwtException(String message, String detail) {
        this(message, detail, 0);
    }

    /**
     * Creates a new JwtException with the specified message.
     *
     * @param message the error message
     */
    public JwtException(String message) {
        // detail is null and code is 0 unless given.
        this(message, null, 0);
    }

    /**
     * Creates a new JwtException with no message.
     */
    public JwtException() {
        // Uses the four-argument form so cause is set explicitly to null.
        this(null, null, 0, null);
    }

    /**
     * Creates a new JwtException with the specified cause.
     *
     * @param cause the underlying cause
     */
    public JwtException(Throwable cause) {
        this(null, null, 0, cause);
        // message is replaced by cause.toString() after the delegate call; it is null only when
        // cause is null.
        this.message = (cause == null ? null : cause.toString());
    }

    /**
     * Creates a new JwtException with the specified message and cause.
     *
     * @param message the error message
     * @param cause the underlying cause
     */
    public JwtException(String message, Throwable cause) {
        // Unlike the cause-only constructor, an explicitly passed null message stays null.
        this(message, null, 0, cause);
    }

    /**
     * Creates a new JwtException with the specified message, detail, code, and cause.
     *
     * @param message the error message
     * @param detail additional error detail information
     * @param code the error code
     * @param cause the underlying cause
     */
    public JwtException(String message, String detail, int code, Throwable cause) {
        this.message = message;
        this.detail = detail;
        this.code = code;
        // Only this constructor and those that delegate to it set cause; the three-argument form
        // leaves it null.
        this.cause = cause;
    }

    /**
     * Returns the error message.
     *
     * @return the error message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Returns the underlying cause.
     *
     * @return the cause throwable
     */
    public Throwable getCause() {
        return this.cause;
    }

    /**
     * Returns the additional error detail information.
     *
     * @return the detail string, or null if not set
     */
    public String getDetail() {
        return this.detail;
    }

    /**
     * Returns the error code.
     *
     * @return the error code
     */
    public int getCode() {
        return this.code;
    }
}
