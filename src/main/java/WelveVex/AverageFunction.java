package WelveVex;

import java.util.Iterator;
import java.util.Vector;

/**
 * JSON_AVG function implementation.
 * <p>
 * This class averages the numeric values collected from the JSON arguments.
 *
 */
public class AverageFunction extends BaseFunction {
	/**
	 * Constructor of the class
	 */
	public AverageFunction() {
		// Takes one or two arguments.
		super("JSON_AVG", 8, 1, 2);
	}

	/**
	 * Callers must invoke this method to get function evaluation result.
	 *
	 * @param accessor the context the function is called in.
	 * @param args arguments of the function.
	 * @return computation result.
	 */
	@Override
    public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
        this.checkArgumentCount(args);
        String[] texts = new String[args.length];

        for(int index = 0; index < args.length; ++index) {
            Object arg = args[index];
            // Non-string arguments are converted to text here before JSON values are collected.
            texts[index] = asString(arg, (String)null);
        }

        Vector<String> values = JsonSumFunction.collectJsonValues(texts);
        double sum = 0.0D;
        int count = 0;
        Iterator valueIterator = values.iterator();

        while(valueIterator.hasNext()) {
            String value = (String)valueIterator.next();
            // Null values neither count nor add; for example, values "1", null and "4" average to
            // 2.5.
            if(value != null) {
                ++count;

                try {
                    sum += StringUtils2.parseDouble(value, 0.0D);
                } catch (Exception e) {
                    // A value that does not parse aborts the whole call instead of being skipped.
                    throw ErrorFactory4.newError("Function", ErrorFactory4.format("The value {0} is not a numeric.", new Object[]{value}), new Object[0]);
                }
            }
        }

        // No non-null values gives SQL null, never a division by zero.
        if(count == 0) {
            return null;
        } else {
            return sum / (double)count;
        }
    }
}
