/*
 * Builds a DateTimeValue from eight arguments in order: year, month, day, hour, minute, second, a
 * fractional-second value and its precision in digits. Each argument is converted to an int in its
 * own try block, so a bad one raises an error naming that part. The fraction is then turned into
 * whole milliseconds and added to the time assembled from the first six parts.
 */
package WelveVex;

public class Datetime2FromParts extends BaseFunction {

    public Datetime2FromParts() {
        super("DATETIME2FROMPARTS", 93, 8, 8);
    }

    @Override
    public Object invoke(FunctionCallContext vtc, Object[] input) throws Exception {
        checkArgumentCount(input);
        int year = 0;
        try {
            // toInt gets 0 as its second argument for every part, and any exception it throws is
            // replaced by a localized message for that part.
            year = registry.toInt(input[0], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Year is not a valid value."));
        }

        int month = 0;
        try {
            month = registry.toInt(input[1], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Month is not a valid value."));
        }

        int day = 0;
        try {
            day = registry.toInt(input[2], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Day is not a valid value."));
        }

        int hour = 0;

        try {
            hour = registry.toInt(input[3], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Hour is not a valid value."));
        }

        int minute = 0;

        try {
            minute = registry.toInt(input[4], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Minutes is not a valid value."));
        }

        int second = 0;

        try {
            second = registry.toInt(input[5], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Seconds is not a valid value."));
        }

        int fraction = 0;

        try {
            fraction = registry.toInt(input[6], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Fraction is not valid."));
        }

        int precision = 0;
        try {
            precision = registry.toInt(input[7], 0);
        } catch (Exception ex) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("Precision parameter is not valid."));
        }

        DateTimeValue ts = new DateTimeValue(year, month, day, hour, minute, second);
        // The fraction is padded with trailing zeros or truncated to precision digits, then read
        // as that many decimal digits of a second. Example: fraction 5 and precision 3 gives "500",
        // which adds 500 ms. Fraction 12345 and precision 2 gives "12", which adds 120 ms.
        // A precision of 0 or less adds nothing.
        String milliseconds = fraction + "";
        if (precision > milliseconds.length()) {
            for (int i = precision - milliseconds.length(); i > 0; i--) {
                milliseconds += "0";
            }
        } else if (precision <= 0) {
            milliseconds = "";
        } else {
            milliseconds = milliseconds.substring(0, precision);
        }

        // If the digit string cannot be converted, the exception is swallowed and mil stays 0, so
        // nothing is added.
        long mil = 0;

        try {
            mil = registry.toInt(milliseconds, 0);
        } catch (Exception e) {
        }

        // Digits beyond the third give sub-millisecond amounts that the cast truncates: fraction
        // 1234567 with precision 7 gives 1234567 * 1000 / 10^7 = 123.4567, so 123 ms are added.
        // mil is a long, so mil * 1000 cannot overflow for a value that fits in an int.
        ts.addMilliseconds((long) (mil * 1000 / Math.pow(10, precision)));

        return ts;
    }
}
