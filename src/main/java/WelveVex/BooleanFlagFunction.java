/*
 * Function descriptor whose invoke always returns null and whose isDirect always returns true;
 * isAggregate returns a flag fixed at construction.
 */
package WelveVex;

class BooleanFlagFunction extends AbstractFunction
{
    private boolean enabled;

    public BooleanFlagFunction(String _name, int _resultType, int _minArgs, int _maxArgs)
    {
        // Without the flag, the function is not aggregate.
        this(_name, _resultType, _minArgs, _maxArgs, false);
    }

    public BooleanFlagFunction(String _name, int _resultType, int _minArgs, int _maxArgs, boolean _enabled)
    {
        // The base constructor takes the minimum argument count before the result type.
        super(_name, _minArgs, _resultType, _maxArgs);

        enabled = _enabled;
    }

    @Override
    public Object invoke(FunctionCallContext _value, Object[] _args) throws Exception
    {
        return null;
    }

    @Override
    public boolean isDirect()
    {
        return true;
    }

    @Override
    public boolean isAggregate()
    {
        return enabled;
    }


}
