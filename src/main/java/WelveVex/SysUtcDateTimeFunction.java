/*
 * Implements the SYSUTCDATETIME script function: after checkArgumentCount checks the arguments
 * against the limits given to BaseFunction, it returns the current date-time converted to UTC.
 */
package WelveVex;

public class SysUtcDateTimeFunction extends BaseFunction
{
    public SysUtcDateTimeFunction()
    {
        super ("SYSUTCDATETIME", 93, 0, 0);
    }

    @Override
    public Object invoke(FunctionCallContext ctx, Object[] args) throws Exception
    {
        this.checkArgumentCount (args);

        return DateTimeValue.now().toUtc();
    }
}
