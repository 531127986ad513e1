/*
 * Converts values of arbitrary classes to a requested target, with one overload per target type.
 * Each overload that takes a default returns it only for a null value. Strings are parsed by a
 * ValueConverter2, either the one supplied or the shared template, using a numeric type code.
 * Numbers, booleans, DateTimeValue ticks and java.util.Date millisecond times are cast or widened
 * directly, and any other class gets an error from ErrorFactory4. The four-argument convert maps a
 * type code to the matching overload and otherwise round-trips the value through formatValue and
 * convertValue.
 */
package WelveVex;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;
import java.util.UUID;

public class ValueConverter3 implements ValueConverter
{

    /**
     * This is null when the no-argument constructor is used, and getConverter then substitutes
     * ValueConverter2.template. Nothing reassigns the field after construction.
     */
    private ValueConverter2 converter;

    public ValueConverter3()
    {
        // Passing null makes every string conversion fall back to ValueConverter2.template.
        this(null);
    }

    /**
     * construct one instance with specified value converter
     * @param converter the value converter
     */
    public ValueConverter3(ValueConverter2 converter)
    {
        this.converter = converter;
    }

    @Override
    public BigDecimal convert(Object value, BigDecimal defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code 3, and the cast assumes the converter returns a BigDecimal.
        // Code 3 has no case in the four-argument switch, so a request for it takes that method's
        // format-then-parse path rather than this overload.
        if(value instanceof String)
            return (BigDecimal)getConverter().convertValue(value.toString(), 3, 0);
        
        // A DateTimeValue is used only through its tick count, so dates become plain numbers here.
        if(value instanceof DateTimeValue)
            return BigDecimal.valueOf(((DateTimeValue)value).getTicks());
        
        if(value instanceof BigDecimal)
            return (BigDecimal)value;

        // valueOf(double) goes through Double.toString, so Double 2.5 gives 2.5 with scale 1.
        if(value instanceof Double)
            return BigDecimal.valueOf(((Double)value).doubleValue());

        // The float widens to double first, so 0.1f yields 0.10000000149011612 rather than 0.1.
        if(value instanceof Float)
            return BigDecimal.valueOf(((Float)value).floatValue());

        if(value instanceof Integer)
            return BigDecimal.valueOf(((Integer)value).intValue());
        
        if(value instanceof Long)
            return BigDecimal.valueOf(((Long)value).longValue());

        if(value instanceof Short)
            return BigDecimal.valueOf(((Short)value).shortValue());
        
        // Widening to double changes the scale: Byte 5 yields 5.0, while Short 5 above yields 5.
        if(value instanceof Byte)
            return BigDecimal.valueOf((double)((Byte)value).byteValue());
        
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        
        // Time and Date both contribute epoch milliseconds through valueOf(double), so 1000 ms
        // becomes 1000.0 with scale 1.
        if(value instanceof Time)
            return BigDecimal.valueOf((double)((Time)value).getTime());
        
        // Any java.util.Date subclass, such as java.sql.Timestamp or java.sql.Date, is handled
        // here.
        if(value instanceof Date)
            return BigDecimal.valueOf((double)((Date)value).getTime());

        // Every class not matched above reaches this error, and the message names the runtime
        // class and the target type.
        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Decimal"}),
                new Object[0]);
    }

    @Override
    public double convert(Object value, double defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code 8, and the cast and unboxing require the converter to
        // return a non-null Double.
        if(value instanceof String)
            return (Double)getConverter().convertValue(value.toString(), 8, 0);
        
        // Ticks widen from long to double, which is exact only up to a magnitude of 2^53.
        if(value instanceof DateTimeValue)
            return ((DateTimeValue)value).getTicks();

        if(value instanceof BigDecimal)
            return ((BigDecimal)value).doubleValue();

        if(value instanceof Double)
            return ((Double)value).doubleValue();

        if(value instanceof Float)
            return ((Float)value).floatValue();

        if(value instanceof Integer)
            return ((Integer)value).intValue();

        if(value instanceof Long)
            return ((Long)value).longValue();

        if(value instanceof Short)
            return ((Short)value).shortValue();
        
        if(value instanceof Byte)
            return ((Byte)value).byteValue();
        
        // Booleans map to 1 or 0, the same rule every numeric overload uses.
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? 1 : 0;
        
        if(value instanceof Time)
            return ((Time)value).getTime();
        
        if(value instanceof Date)
            return ((Date)value).getTime();

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Double"}),
                new Object[0]);
    }

    @Override
    public float convert(Object value, float defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code 6, and the converter must return a non-null Float.
        if(value instanceof String)
            return (Float)getConverter().convertValue(value.toString(), 6, 0);
        
        if(value instanceof DateTimeValue)
            return ((DateTimeValue)value).getTicks();

        if(value instanceof BigDecimal)
            return ((BigDecimal)value).floatValue();

        if(value instanceof Float)
            return ((Float)value).floatValue();

        if(value instanceof Double)
            return (float)((Double)value).doubleValue();

        if(value instanceof Short)
            return ((Short)value).shortValue();

        // int to float rounds to 24 significant bits, so 16777217 becomes 16777216.0f; Long and
        // epoch milliseconds below lose precision the same way.
        if(value instanceof Integer)
            return ((Integer)value).intValue();

        if(value instanceof Long)
            return ((Long)value).longValue();
        
        if(value instanceof Byte)
            return ((Byte)value).byteValue();
        
        if(value instanceof Time)
            return ((Time)value).getTime();
        
        if(value instanceof Date)
            return ((Date)value).getTime();
        
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? 1 : 0;

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Float"}),
                new Object[0]);
    }

    @Override
    public int convert(Object value, int defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code 4, and the converter must return a non-null Integer.
        if(value instanceof String)
            return (Integer)getConverter().convertValue(value.toString(), 4, 0);
        
        // The cast keeps only the low 32 bits of the tick count.
        if(value instanceof DateTimeValue)
            return (int)((DateTimeValue)value).getTicks();

        // BigDecimal.intValue drops the fraction and any high-order bits, so 12.9 gives 12.
        if(value instanceof BigDecimal)
            return ((BigDecimal)value).intValue();

        if(value instanceof Integer)
            return ((Integer)value).intValue();

        // Casting a double truncates toward zero and clamps at the int range: 1e20 gives
        // Integer.MAX_VALUE and NaN gives 0.
        if(value instanceof Double)
            return (int)((Double)value).doubleValue();

        if(value instanceof Float)
            return (int)((Float)value).floatValue();

        // Casting a long wraps rather than clamps: 4294967297L gives 1.
        if(value instanceof Long)
            return (int)((Long)value).longValue();

        if(value instanceof Short)
            return ((Short)value).shortValue();

        if(value instanceof Byte)
            return ((Byte)value).byteValue();
        
        // Epoch milliseconds usually exceed the int range, so these casts keep only the low 32
        // bits.
        if(value instanceof Time)
            return (int)((Time)value).getTime();
        
        if(value instanceof Date)
            return (int)((Date)value).getTime();
        
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? 1 : 0;

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Integer"}),
                new Object[0]);
    }

    @Override
    public long convert(Object value, long defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code -5, and the converter must return a non-null Long.
        if(value instanceof String)
            return (Long)getConverter().convertValue(value.toString(), -5, 0);
        
        if(value instanceof DateTimeValue)
            return ((DateTimeValue)value).getTicks();

        if(value instanceof BigDecimal)
            return ((BigDecimal)value).longValue();

        if(value instanceof Long)
            return ((Long)value).longValue();

        // Casting a double to long truncates toward zero and clamps at Long.MIN_VALUE and
        // Long.MAX_VALUE.
        if(value instanceof Double)
            return (long)((Double)value).doubleValue();

        if(value instanceof Float)
            return (long)((Float)value).floatValue();

        if(value instanceof Integer)
            return ((Integer)value).intValue();

        if(value instanceof Short)
            return ((Short)value).shortValue();

        if(value instanceof Byte)
            return ((Byte)value).byteValue();
        
        if(value instanceof Time)
            return ((Time)value).getTime();
        
        if(value instanceof Date)
            return ((Date)value).getTime();

        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? 1 : 0;
        
        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "LONG"}),
                new Object[0]);
    }

    @Override
    public short convert(Object value, short defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code 5, and the converter must return a non-null Short.
        if(value instanceof String)
            return (Short)getConverter().convertValue((String)value, 5, 0);
        
        if(value instanceof DateTimeValue)
            return (short)((DateTimeValue)value).getTicks();

        if(value instanceof BigDecimal)
            return ((BigDecimal)value).shortValue();

        if(value instanceof Short)
            return ((Short)value).shortValue();

        // A double is narrowed to int before short, so 70000.0 becomes 70000 and then wraps to
        // 4464, while 1e20 first clamps to Integer.MAX_VALUE, whose low 16 bits give -1.
        if(value instanceof Double)
            return (short)((Double)value).doubleValue();

        if(value instanceof Float)
            return (short)((Float)value).floatValue();

        // Only the low 16 bits survive, so 70000 gives 4464.
        if(value instanceof Integer)
            return (short)((Integer)value).intValue();

        if(value instanceof Long)
            return (short)((Long)value).longValue();

        if(value instanceof Byte)
            return (short)((Byte)value).byteValue();

        if(value instanceof Time)
            return (short)((Time)value).getTime();

        if(value instanceof Date)
            return (short)((Date)value).getTime();

        if(value instanceof Boolean)
            return (short)(((Boolean)value).booleanValue() ? 1 : 0);

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "SHORT"}),
                new Object[0]);
    }

    @Override
    public byte convert(Object value, byte defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code -6, and the converter must return a non-null Byte.
        if(value instanceof String)
            return (Byte)getConverter().convertValue(value.toString(), -6, 0);
        
        if(value instanceof DateTimeValue)
            return (byte)((DateTimeValue)value).getTicks();

        // BigDecimal.byteValue also drops the fraction and wraps on overflow.
        if(value instanceof BigDecimal)
            return ((BigDecimal)value).byteValue();

        // Only the low eight bits survive, so 200 gives -56 and 300 gives 44.
        if(value instanceof Integer)
            return (byte)((Integer)value).intValue();

        if(value instanceof Double)
            return (byte)((Double)value).doubleValue();

        if(value instanceof Float)
            return (byte)((Float)value).floatValue();

        if(value instanceof Long)
            return (byte)((Long)value).longValue();

        if(value instanceof Short)
            return (byte)((Short)value).shortValue();

        if(value instanceof Byte)
            return ((Byte)value).byteValue();
        
        if(value instanceof Time)
            return (byte)((Time)value).getTime();
        
        if(value instanceof Date)
            return (byte)((Date)value).getTime();
        
        if(value instanceof Boolean)
            return (byte)(((Boolean)value).booleanValue() ? 1 : 0);

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "BYTE"}),
                new Object[0]);
    }

    /**
     * Arrays are returned as the same instance, and a single Byte becomes a one-element array. The
     * four-argument convert sends codes -3, -2 and 2004 here.
     */
    public byte[] toBytes(Object value, byte[] defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        if(value instanceof byte[])
            return (byte[])value;

        // String parsing always uses code -2, whichever of the three codes led here.
        if(value instanceof String)
            return (byte[])getConverter().convertValue(value.toString(), -2, 0);
        
        if(value instanceof Byte)
            return new byte[]{((Byte)value).byteValue()};
        
        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "BINARY"}),
                new Object[0]);
    }

    @Override
    public boolean convert(Object value, boolean defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;

        // Strings are parsed with code 16, and the converter must return a non-null Boolean.
        if(value instanceof String)
            return (Boolean)getConverter().convertValue(value.toString(), 16/*BOOLEAN*/, 0);

        if(value instanceof DateTimeValue)
            return ((DateTimeValue)value).getTicks() != 0;

        // BigDecimal is compared after doubleValue, so a tiny value such as 1e-400 rounds to 0.0
        // and gives false.
        if(value instanceof BigDecimal)
            return Double.compare(((BigDecimal)value).doubleValue(), 0) != 0;

        // Double.compare treats NaN and -0.0 as different from 0, so both give true; the Float
        // check below behaves the same way.
        if(value instanceof Double)
            return Double.compare(((Double)value).doubleValue(), 0) != 0;

        if(value instanceof Float)
            return Float.compare(((Float)value).floatValue(), 0) != 0;

        if(value instanceof Integer)
            return 0 != ((Integer)value).intValue();

        if(value instanceof Short)
            return 0 != ((Short)value).shortValue();

        if(value instanceof Byte)
            return 0 != ((Byte)value).byteValue();

        if(value instanceof Long)
            return 0 != ((Long)value).longValue();

        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue();

        if(value instanceof Time)
            return 0 != ((Time)value).getTime();

        if(value instanceof Date)
            return 0 != ((Date)value).getTime();

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Boolean"}),
                new Object[0]);
    }

    @Override
    public DateTimeValue convert(Object value, DateTimeValue defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;
        
        // Strings are parsed with code 93, and the cast expects a DateTimeValue.
        if(value instanceof String)
            return (DateTimeValue)getConverter().convertValue((String)value, 93, 0);

        if(value instanceof DateTimeValue)
            return (DateTimeValue)value;

        // A time-only value is built with 1, 1, 1 as its first three constructor arguments and the
        // week offset set to 0.
        if(value instanceof TimeValue4)
        {
            TimeValue4 timeValue = (TimeValue4)value;
            DateTimeValue result = new DateTimeValue(1, 1, 1, timeValue.getHour(), 
                timeValue.getMinute(), timeValue.getSecond(), timeValue.getDecimal());
            result.setWeekOffset(0);
            return result;

        }

        // BigDecimal and Boolean are not in this list, so they fall through to the error even
        // though the numeric overloads accept them.
        if(    value instanceof Float
            || value instanceof Double
            || value instanceof Integer
            || value instanceof Short
            || value instanceof Byte
            || value instanceof Long
        )
        {
            // convert(value, 0L) truncates fractions, so Double 1.9 becomes 1 tick; the 0L default
            // is never used because value is non-null.
            long ticks = convert(value, 0L);
            return new DateTimeValue(ticks);
        }

        // Time must be tested before Date because java.sql.Time extends java.util.Date. Time goes
        // through the long constructor and other Dates through the Date constructor.
        if(value instanceof Time)
        {
            return new DateTimeValue(((Time)value).getTime());
        }

        if(value instanceof Date)
        {
            return new DateTimeValue((Date)value);
        }

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Date"}),
                new Object[0]);
    }

    /**
     * Returns Object because a TimeValue4 passes through unchanged, unlike convert(value,
     * DateTimeValue), which expands it. Strings are parsed with code 92.
     */
    public Object toTimestampValue(Object value, DateTimeValue defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;

        if(value instanceof String)
            return getConverter().convertValue((String)value,  92, 0);

        if(value instanceof DateTimeValue || value instanceof TimeValue4)
            return value;

        if(    value instanceof Float
            || value instanceof Double
            || value instanceof Integer
            || value instanceof Short
            || value instanceof Byte
            || value instanceof Long
        )
        {
            long ticks = convert(value, 0L);
            return new DateTimeValue(ticks);
        }
        
        if(value instanceof Time)
        {
            return new DateTimeValue(((Time)value).getTime());
        }

        if(value instanceof Date)
        {
            return new DateTimeValue((Date)value);
        }

        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "Date"}),
                new Object[0]);
    }

    /**
     * Only 16-byte arrays and strings are accepted; an array of any other length falls through to
     * the error.
     */
    public UUID toUuid(Object value) throws Exception
    {
        if(value instanceof byte[])
        {
            byte[] bytes = (byte[])value;
            if(bytes.length == 16)
            {
                long mostSigBits = 0L;
                long leastSigBits = 0L;

                // Bytes 0 to 7 build the high long in big-endian order. Each cast to long
                // sign-extends, so the mask keeps only the shifted byte: byte 0x80 at index 7
                // widens to 0xFFFFFFFFFFFFFF80 and the mask cuts it back to 0x80.
                mostSigBits |= ((long)bytes[ 0] << 56) & 0xFF00000000000000L;
                mostSigBits |= ((long)bytes[ 1] << 48) & 0x00FF000000000000L;
                mostSigBits |= ((long)bytes[ 2] << 40) & 0x0000FF0000000000L;
                mostSigBits |= ((long)bytes[ 3] << 32) & 0x000000FF00000000L;
                mostSigBits |= ((long)bytes[ 4] << 24) & 0x00000000FF000000L;
                mostSigBits |= ((long)bytes[ 5] << 16) & 0x0000000000FF0000L;
                mostSigBits |= ((long)bytes[ 6] <<  8) & 0x000000000000FF00L;
                mostSigBits |= ((long)bytes[ 7] <<  0) & 0x00000000000000FFL;
                
                // Bytes 8 to 15 build the low long the same way, so the array's order matches the
                // UUID's hex text.
                leastSigBits |= ((long)bytes[ 8] << 56) & 0xFF00000000000000L;
                leastSigBits |= ((long)bytes[ 9] << 48) & 0x00FF000000000000L;
                leastSigBits |= ((long)bytes[10] << 40) & 0x0000FF0000000000L;
                leastSigBits |= ((long)bytes[11] << 32) & 0x000000FF00000000L;
                leastSigBits |= ((long)bytes[12] << 24) & 0x00000000FF000000L;
                leastSigBits |= ((long)bytes[13] << 16) & 0x0000000000FF0000L;
                leastSigBits |= ((long)bytes[14] <<  8) & 0x000000000000FF00L;
                leastSigBits |= ((long)bytes[15] <<  0) & 0x00000000000000FFL;

                return new UUID(mostSigBits, leastSigBits);
            }
        }
        else if(value instanceof String)
        {
            // UUID.fromString parses the hyphenated form and throws IllegalArgumentException for
            // text it cannot parse.
            return UUID.fromString((String)value);
        }
        
        throw ErrorFactory4.newError("Function",
            ErrorFactory4.format("It doesn't support to convert the '{0}' to '{1}'.",
                new Object[]{value.getClass().toString(), "UUID"}),
                new Object[0]);
    }

    @Override
    public String convert(Object value, String defaultValue) throws Exception
    {
        if(value == null)
            return defaultValue;

        // Every non-null value, strings included, is formatted by the converter, and no class is
        // rejected here.
        return getConverter().formatValue(value);
    }

    @Override
    public Object convert(Object value, int intType, int scale, Object defaultValue) throws Exception
    {
        // A null value returns the default before dispatch, so the defaults passed in the cases
        // below are never returned.
        if(value == null)
            return defaultValue;

        switch(intType)
        {
            // Each case casts its default argument to select the overload, since a bare 0 would
            // pick the int overload instead of byte or short.
            case -6:
                return convert(value, (byte)0);

            case -5:
                return convert(value, 0L);

            case -3:
            case -2:
            case 2004:
                return toBytes(value, (byte[])null);

            case 4:
                return convert(value, 0);

            case 5:
                return convert(value, (short)0);

            case 6:
                return convert(value, 0f);

            case 8:
                return convert(value, 0d);

            case 12:
                return convert(value, (String)null);

            case 16:
                return convert(value, false);

            case 92:
                return toTimestampValue(value, (DateTimeValue)null);

            case 93:
                return convert(value, (DateTimeValue)null);

            default:
                break;
        }
        // Any other code, 3 included, formats the value to text and parses it back. This is the
        // only place the scale argument is used.
        ValueConverter2 converter = getConverter();
        return converter.convertValue(converter.formatValue(value), intType, scale);
    }

    private ValueConverter2 getConverter()
    {
        // Falling back to the shared template keeps the no-argument constructor usable.
        return converter != null ? converter : ValueConverter2.template;
    }
}
