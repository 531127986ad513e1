/*
 * Implements DEGREES: after the argument count check, a null first argument gives null; otherwise
 * the value is multiplied by 180/π, so π becomes 180.
 */
package WelveVex;

public class DegreesFunction extends BaseFunction {

	public DegreesFunction() {
		super("DEGREES", 8, 1, 1);
	}

	@Override
    public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
        this.checkArgumentCount(args);
        if(this.isNullValue(args[0])) {
            return null;
        } else {
            double radians = asDouble(args[0], 0.0D);
            // radians to degrees
            return radians * 57.29577951308232D;
        }
    }
}
