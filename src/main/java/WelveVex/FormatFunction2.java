package WelveVex;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Implementation of a FORMAT function. This function is equivalent to the
 * SQL Server FORMAT function.
 *
 */

public class FormatFunction2 extends Function {
    /**
     * Creates new instance of the FORMAT function.
     */
    public FormatFunction2() {
        super("FORMAT", 12, 2, 3);
    }

    /**
     * Invokes the FORMAT function.
     *
     * @param c An execution context.
     * @param parameters The parameters with which to invoke the function.
     * @throws Exception If something in the invocation goes wrong.
     * @return The formatted value.
     */
    @Override
    public Object invoke(FunctionCallContext c, Object[] parameters)
        throws Exception {
        checkArgumentCount(parameters);

        Object value = parameters[0];

        if (isNullValue(value)) {
            return null;
        } else {
            Object date = null;
            String parserPattern = null;
            String pattern;

            // Three arguments mean the second is the date parse pattern and the third the output
            // pattern.
            if (parameters.length > 2) {
                parserPattern = BaseObject.asString(parameters[1], (String) null);
                pattern = BaseObject.asString(parameters[2], (String) null);
            } else {
                pattern = BaseObject.asString(parameters[1], (String) null);
            }

            if (value instanceof String) {
                try {
                    DateTimeValue dt;

                    if (parserPattern != null) {
                        dt = DateTimeValue.parseWithPattern((String) value,
                                parserPattern);
                    } else {
                        dt = DateTimeValue.parse((String) value);
                    }

                    return dt.format(pattern);
                } catch (Exception ex) {
                }
            }
            else if (value instanceof DateTimeValue) {
                return ((DateTimeValue) value).format(pattern);
            }

            // Values not formatted as dates, including unparseable strings, are tried as numbers
            // with the pattern as a decimal format.
            String s = value.toString();

            try {
                Number num = NumberFormat.getNumberInstance().parse(
                        s);
                return new DecimalFormat(pattern).format(num);
            } catch (Exception ex) {
                // A value that is neither number nor date is returned unchanged, not as an error.
                return value;
            }
        }
    }
}
