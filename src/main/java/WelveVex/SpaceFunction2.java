/*
 * Implements SPACE: returns a string of as many spaces as the argument's integer value, or null
 * for a null argument.
 */
package WelveVex;

public class SpaceFunction2 extends Function {

    public SpaceFunction2() {
        super("SPACE", 12, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
        this.checkArgumentCount(args);
        if (this.isNullValue(args[0])) {
            return null;
        }
        // Zero or negative lengths skip the loop and return the empty string; a length of 3 gives
        // three spaces.
        int length = SpaceFunction2.registry.toInt(args[0], 0);
        String s = "";
        while (length > 0) {
            s = s + " ";
            --length;
        }
        return s;
    }
}
