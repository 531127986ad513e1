/*
 * Returns the length of its one argument converted to a string: null stays null, text that
 * StringUtil2.isBlank accepts gives 0, and any other text gives its character count.
 */
package WelveVex;

/**
 * LEN - Returns the length of a string.
 *
 *
 */

public class LengthFunction extends Function {
    public LengthFunction() {
        super("LEN", 4, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext ec, Object[] params)
        throws Exception {
        checkArgumentCount(params);

        Object val = params[0];

        if (isNullValue(val)) {
            return null;
        }

        String s = BaseObject.asString(val, (String) null);

        if (StringUtil2.isBlank(s)) {
            return 0;
        }

        return s.length();
    }
}
