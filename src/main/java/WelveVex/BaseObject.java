package WelveVex;

/**
 * The argument conversions of the SQL functions (BaseFunction's registry), called statically;
 * each gives its default for null and for a value that does not convert.
 */
final class BaseObject {
    private BaseObject() {
    }

    public static String asString(Object value, String defaultValue) {
        return BaseFunction.registry.asString(value, defaultValue);
    }

    public static String castTo(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static String toStringOr(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static String asStringOr(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static String toStringValue(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static String convertToString(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static int asInt(Object value, int defaultValue) {
        return BaseFunction.registry.toInt(value, defaultValue);
    }

    public static int toInt(Object value, int defaultValue) {
        return asInt(value, defaultValue);
    }

    public static int toIntValue(Object value, int defaultValue) {
        return asInt(value, defaultValue);
    }

    public static double asDouble(Object value, double defaultValue) {
        return BaseFunction.registry.toDouble(value, defaultValue);
    }

    public static double toDouble(Object value, double defaultValue) {
        return asDouble(value, defaultValue);
    }

    public static DateTimeValue asDateTime(Object value, DateTimeValue defaultValue) {
        return BaseFunction.registry.toDateTime(value, defaultValue);
    }

    public static DateTimeValue toDateTimeOr(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }

    public static DateTimeValue toDateTime(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }

    public static DateTimeValue toDateValue(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }

    public static DateTimeValue asDateOr(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }

    public static DateTimeValue coerce(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }

    public static DateTimeValue convertTo(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }

    public static DateTimeValue convert(Object value, DateTimeValue defaultValue) {
        return asDateTime(value, defaultValue);
    }
}
