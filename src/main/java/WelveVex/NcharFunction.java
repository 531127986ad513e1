/*
 * Returns the character whose code is the single argument. A null argument gives an empty string,
 * and a code outside 0 to 0xFFFF gives null, including the -1 that toInt falls back to; for
 * example, 65 gives "A".
 */
package WelveVex;

/**
 * Class NcharFunction implements the NCHAR built-in function.
 */


public class NcharFunction extends Function
{
    public NcharFunction()
    {
        super("NCHAR", 12, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext ec,
        Object[] params)
        throws Exception
    {
        checkArgumentCount(params);

        if (isNullValue(params[0]))
            return "";

        int code = converter.toInt(params[0], -1);

        if ((code < 0) || (code > 0xFFFF))
            return null;

        return "" + (char)code;
    }
}
