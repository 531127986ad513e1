/*
 * SqlException subtype carrying a numeric code and message, optionally with a cause, passed
 * unchanged to SqlException.
 */
package WelveVex;

class ProtocolException2 extends SqlException
{
    ProtocolException2(int code, String message)
    {
        super(code, message);
    }

    ProtocolException2(Throwable cause, int code, String message)
    {
        super(cause, code, message);
    }
}
