package WelveVex;

/**
 * acos(val): Returns NULL when val is not between -1 and 1
 * acos(0.25): [1.318116]
 * Returns the angle in radians whose cosine is 0.25
 */
public class AcosFunction extends BaseFunction
{ 
    public AcosFunction()
    {
        // --- declare ACOS function properties
        super("ACOS", 8, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext x, Object[] args) throws Exception
    {
        checkArgumentCount(args);
        if (isNullValue(args[0]))
        {
            return null;
        }
        // A value that cannot be converted becomes -2, which the range check then turns into null.
        float f = AcosFunction.converter.toFloat(args[0], -2.0F);
        if (-1 > f || f > 1)
        {
            return null;
        }
        return finiteOrNull(Math.acos(f));
    }
}
