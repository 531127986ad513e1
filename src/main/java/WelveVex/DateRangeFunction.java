package WelveVex;

/**
 * Base for the date-range literal functions built from a session. The session is the connection
 * the range bounds are written for, so it must be a Connection2; its writer formats the bounds.
 */
abstract class DateRangeFunction
    extends FunctionBase4
{
    protected DateRangeFunction( SessionContext owner )
    {
    	super( (Connection2) owner );
    }
}
