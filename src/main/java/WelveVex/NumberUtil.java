package WelveVex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * Number parsing, conversions and the argument errors of the math functions.
 */
final class NumberUtil {
    /** The generator of RAND without a seed, shared by all calls. */
    private static final Random random = new Random();

    private NumberUtil() {
    }

    /**
     * Parses the text, trimmed, as a double into out[0]; false, and out unchanged, when it is null
     * or not a number.
     */
    public static boolean tryParseDouble(String value, double[] out) {
        if (value == null) {
            return false;
        }
        try {
            out[0] = Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Same as tryParseDouble. */
    public static boolean tryParse(String value, double[] out) {
        return tryParseDouble(value, out);
    }

    /**
     * Parses the text, trimmed, as a float into out[0]; false, and out unchanged, when it is null
     * or not a number.
     */
    public static boolean tryParseFloat(String value, float[] out) {
        if (value == null) {
            return false;
        }
        try {
            out[0] = Float.parseFloat(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Parses the text, trimmed, as an int into out[0]; false, and out unchanged, when it is null
     * or not an integer.
     */
    public static boolean tryParseInt(String value, int[] out) {
        if (value == null) {
            return false;
        }
        try {
            out[0] = Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text, trimmed, as an int; throws NumberFormatException when it is not one. */
    public static int toInt(String value) {
        return Integer.parseInt(value.trim());
    }

    public static long toLong(double value) {
        return (long) value;
    }

    /** The smallest integer greater than or equal to the value. */
    public static long ceiling(double value) {
        return (long) Math.ceil(value);
    }

    /**
     * The value rounded, half away from zero, to the number of decimals; a negative number rounds
     * to tens, hundreds and so on.
     */
    public static double roundTo(int decimals, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** The value cut, toward zero, to the number of decimals, as ROUND does when it truncates. */
    public static double floorTo(int decimals, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).doubleValue();
    }

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** A random number from 0 up to 1. */
    public static double currentRandom() {
        return random.nextDouble();
    }

    /** A random number from 0 up to 1, the same for the same seed. */
    public static double randomFromSeed(int seed) {
        return new Random(seed).nextDouble();
    }

    /** Throws the error of the function for a value that is not a number. */
    public static void throwCastToNumberError(String function, String value) throws DatabaseException {
        throw new DatabaseException(function, ErrorFactory.format(ErrorFactory.ERR_CAST_NUMBER, value));
    }

    /** Same as throwCastToNumberError. */
    public static void reportInvalidNumber(String function, String value) throws DatabaseException {
        throwCastToNumberError(function, value);
    }

    /** Same as throwCastToNumberError. */
    public static void invalidArgument(String function, String value) throws DatabaseException {
        throwCastToNumberError(function, value);
    }

    /** Throws the error of the function for a value that is not a float. */
    public static void throwCastToFloatError(String function, String value) throws DatabaseException {
        throw new DatabaseException(function, ErrorFactory.format(ErrorFactory.ERR_CAST_FLOAT, value));
    }

    /** Throws the error of the function for a value that is not an integer. */
    public static void throwCastToIntegerError(String function, String value) throws DatabaseException {
        throw new DatabaseException(function, ErrorFactory.format(ErrorFactory.ERR_CAST_INTEGER, value));
    }

    /** Throws the error of the function for a negative value where it needs a positive one. */
    public static void throwNonPositiveError(String function, String value) throws DatabaseException {
        throw new DatabaseException(function, ErrorFactory.format(ErrorFactory.ERR_POSITIVE_NUMBER_ARGUMENT, value));
    }
}
