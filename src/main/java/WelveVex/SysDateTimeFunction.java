/*
 * SQL function SYSDATETIME: checks its argument count, then returns whatever
 * CurrentTimestampFunction returns for the same context and arguments.
 */
package WelveVex;

public class SysDateTimeFunction extends BaseFunction
{
    public SysDateTimeFunction()
    {
        super("SYSDATETIME", 93, 0, 0);
    }

    @Override
    public Object invoke(FunctionCallContext ec, Object[] args) throws Exception
    {
        checkArgumentCount(args);
        return new CurrentTimestampFunction().invoke(ec, args);
    }
}
