/*
 * Declares ATAN2 to the Function base with the values 8, 2 and 2, and hands each invocation,
 * context and arguments unchanged, to one AtanFunction3.
 */
package WelveVex;

public class Atan2Function2 extends Function {
    private AtanFunction3 impl;

    public Atan2Function2() {
        super("ATAN2",
                8,
                2,
                2);

        impl = new AtanFunction3();
    }

    public Object invoke(FunctionCallContext context, Object[] arr) throws Exception {
        return impl.invoke(context, arr);
    }
}
