package WelveVex;

public class PiFunction extends BaseFunction{

    /**
     * Registers the function as PI with the arguments 8, 0 and 0 passed to the base class.
     */
    public PiFunction(){

	    super("PI", 8, 0, 0);

    }

    /**
     * Checks the argument count and returns pi.
     *
     * @param context the execution context, unused argument
     * @param args Arguments to PI().
     * @return Pi (3.14...) as a Double.
     */
    @Override
    public Object invoke(FunctionCallContext context,Object[] args)throws
	    Exception{

	    // Rejects a bad argument count before returning the constant.
	    checkArgumentCount(args);
	    return Double.valueOf(Math.PI);

    }

}
