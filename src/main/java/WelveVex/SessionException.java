/*
 * An SqlException subtype with matching constructors: an error code and text, optionally with a
 * cause.
 */
package WelveVex;

class SessionException extends SqlException
{

    SessionException(int errorCode, String text)
    {
        super(errorCode, text);
    }

    SessionException(Throwable ex, int errorCode, String text)
    {
        super(ex, errorCode, text);
    }
}
