package WelveVex;

import java.math.BigDecimal;

/**
 * Base of the engine's scalar and aggregate SQL functions: the name, the result type and the
 * argument bounds given to the constructor, the argument check, and the result description.
 * Subclasses implement invoke.
 */
public abstract class BaseFunction extends AbstractFunction {
    /**
     * Reads function arguments as typed values; each conversion gives its default for null and
     * for a value that does not convert.
     */
    public static class Conversions {
        public int toInt(Object value, int defaultValue) {
            return StringUtils2.toInt(value, defaultValue);
        }

        public int asInt(Object value, int defaultValue) {
            return toInt(value, defaultValue);
        }

        public int toIntOr(Object value, int defaultValue) {
            return toInt(value, defaultValue);
        }

        public int getInt(Object value, int defaultValue) {
            return toInt(value, defaultValue);
        }

        public long toLong(Object value, long defaultValue) {
            return StringUtils2.toLong(value, defaultValue);
        }

        public long getLong(Object value, long defaultValue) {
            return toLong(value, defaultValue);
        }

        public float toFloat(Object value, float defaultValue) {
            return StringUtils2.toFloat(value, defaultValue);
        }

        public double toDouble(Object value, double defaultValue) {
            return StringUtils2.toDouble(value, defaultValue);
        }

        public double toDoubleOr(Object value, double defaultValue) {
            return toDouble(value, defaultValue);
        }

        public double getDouble(Object value, double defaultValue) {
            return toDouble(value, defaultValue);
        }

        public double convertToDouble(Object value, double defaultValue) {
            return toDouble(value, defaultValue);
        }

        public String asString(Object value, String defaultValue) {
            return StringUtils2.asString(value, defaultValue);
        }

        public String getString(Object value, String defaultValue) {
            return asString(value, defaultValue);
        }

        public String toStringValue(Object value, String defaultValue) {
            return asString(value, defaultValue);
        }

        public String toStringOr(Object value, String defaultValue) {
            return asString(value, defaultValue);
        }

        public String convertToString(Object value, String defaultValue) {
            return asString(value, defaultValue);
        }

        public BigDecimal toDecimal(Object value, BigDecimal defaultValue) {
            if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
            if (value instanceof Number) {
                return new BigDecimal(value.toString());
            }
            if (value != null) {
                try {
                    return new BigDecimal(value.toString().trim());
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }

        /**
         * A date and time from a DateTimeValue, a java.util.Date or a text the date parser reads.
         */
        public DateTimeValue toDateTime(Object value, DateTimeValue defaultValue) {
            if (value instanceof DateTimeValue) {
                return (DateTimeValue) value;
            }
            if (value instanceof java.util.Date) {
                return new DateTimeValue((java.util.Date) value);
            }
            if (value != null) {
                try {
                    return DateTimeValue.parse(value.toString());
                } catch (Exception e) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }

        public DateTimeValue getDateTime(Object value, DateTimeValue defaultValue) {
            return toDateTime(value, defaultValue);
        }

        public DateTimeValue asDateTime(Object value, DateTimeValue defaultValue) {
            return toDateTime(value, defaultValue);
        }

        public DateTimeValue getDate(Object value, DateTimeValue defaultValue) {
            return toDateTime(value, defaultValue);
        }

        public DateTimeValue toDate(Object value, DateTimeValue defaultValue) {
            return toDateTime(value, defaultValue);
        }

        public String convert(Object value, String defaultValue) {
            return asString(value, defaultValue);
        }

        public byte convert(Object value, byte defaultValue) {
            return (byte) toInt(value, defaultValue);
        }

        public int convert(Object value, int defaultValue) {
            return toInt(value, defaultValue);
        }

        public long convert(Object value, long defaultValue) {
            return toLong(value, defaultValue);
        }

        public float convert(Object value, float defaultValue) {
            return toFloat(value, defaultValue);
        }

        public double convert(Object value, double defaultValue) {
            return toDouble(value, defaultValue);
        }

        public BigDecimal convert(Object value, BigDecimal defaultValue) {
            return toDecimal(value, defaultValue);
        }

        public DateTimeValue convert(Object value, DateTimeValue defaultValue) {
            return toDateTime(value, defaultValue);
        }

        /**
         * A computed number as the result type: 4 (INTEGER) as an Integer, -5 (BIGINT) as a Long,
         * any other type as a Double.
         */
        public Object wrap(double value, int type) {
            if (type == 4) {
                return Integer.valueOf((int) value);
            }
            if (type == -5) {
                return Long.valueOf((long) value);
            }
            return Double.valueOf(value);
        }
    }

    /** The conversions the functions read their arguments with. */
    protected static final Conversions registry = new Conversions();

    /** Same as registry. */
    protected static final Conversions converter = registry;

    /**
     * @param name the upper-case function name
     * @param resultType the java.sql.Types code of the result; -99 when it follows the arguments
     * @param minArgs the least number of arguments
     * @param maxArgs the most arguments; -1 for no bound
     */
    public BaseFunction(String name, int resultType, int minArgs, int maxArgs) {
        super(name, minArgs, resultType, maxArgs);
    }

    @Override
    public boolean isNonDeterministic() {
        return !isCacheable();
    }

    /**
     * Whether a result may be cached and reused; only a function that always gives the same
     * result for the same arguments is cacheable.
     */
    public boolean isCacheable() {
        return true;
    }

    /**
     * The argument types the function accepts, as java.sql.Types codes; null when any type is
     * accepted.
     */
    public int[] getParameterTypes() {
        return null;
    }

    /**
     * Same as resolveResult.
     */
    public FunctionOperand evaluate(FunctionOperand[] sources) throws Exception {
        return resolveResult(sources);
    }

    /**
     * Describes the result column: its type is the result type, or, when that is -99, the type of
     * the first argument.
     */
    @Override
    public FunctionOperand resolveResult(FunctionOperand[] sources) throws Exception {
        int dataType = getResultType();
        if (dataType == -99 && sources != null && sources.length > 0 && sources[0] != null) {
            if (sources[0].getValue() != null) {
                dataType = sources[0].getValue().getDataType();
            } else if (sources[0].getColumn() != null) {
                dataType = sources[0].getColumn().getDataType();
            }
        }
        return new ColumnValuePair(new UpperCaseColumnInfo(-1, "", "", "", "", getName(), getName(), dataType, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
    }

    /**
     * Throws when the number of arguments is outside the function's bounds.
     */
    protected void checkArgumentCount(Object[] args) throws Exception {
        int count = (args == null) ? 0 : args.length;
        if (count < getMinArgs() || (getMaxArgs() >= 0 && count > getMaxArgs())) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("Wrong number of parameters in the function {0}", new Object[]{getName()}), new Object[0]);
        }
    }

    /**
     * A boolean connector option of the connection; the default when there is no connection.
     */
    protected static boolean evaluateBooleanArg(ConnectionProperties config, ConnectorProperty option, boolean defaultValue) {
        return (config == null) ? defaultValue : config.getBooleanOption(option, defaultValue);
    }

    protected static String asString(Object value, String defaultValue) {
        return registry.asString(value, defaultValue);
    }

    protected static double asDouble(Object value, double defaultValue) {
        return registry.toDouble(value, defaultValue);
    }

    /**
     * True for null and for a value that holds SQL NULL.
     */
    protected static boolean isNullValue(Object value) {
        return value == null;
    }

    /**
     * The value itself, or null for NaN and the infinities, which SQL has no value for.
     */
    protected static Object finiteOrNull(double value) {
        return (Double.isNaN(value) || Double.isInfinite(value)) ? null : Double.valueOf(value);
    }
}
