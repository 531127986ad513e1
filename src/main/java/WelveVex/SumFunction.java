package WelveVex;

/**
 * SUM function.
 */
class SumFunction extends AggregateFunction2
{
    public static final String NAME = "SUM";

    public SumFunction(boolean distinct)
    {
        // The arguments after the name are passed to AggregateFunction2 unchanged.
        super(NAME, -99, distinct);
    }

    @Override
    public Object invoke(FunctionCallContext state, Object[] row) throws Exception
    {
        if (row != null && row.length > 0)
        {
            return row[0];
        }
        else
        {
            return null;
        }
    }
}
