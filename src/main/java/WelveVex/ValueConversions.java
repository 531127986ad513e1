/*
 * Static conversions from loosely typed values to JDBC date and time types, UUID, byte arrays and
 * text. Each returns null for null input. Most pick a branch by the runtime type, and several give
 * a fixed value rather than an error for unsupported types.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.UUID;

class ValueConversions {

    public static Timestamp toTimestamp(Object value) throws DatabaseException {
        Timestamp result = null;
        if (value == null) {
            // Do nothing
        } else if (value instanceof DateTimeValue) {
            DateTimeValue dt = (DateTimeValue)value;
            result = new Timestamp(dt.getJavaDate().getTime());
            // Ticks are 100 ns each, so ticks % 10,000,000 is the sub-second part in ticks and
            // times 100 gives nanoseconds. For example, a remainder of 1,234,567 gives 123,456,700
            // ns, which replaces the fraction from the millisecond time.
            result.setNanos((int)(dt.getTicks() % 10000000) * 100);
        } else if (value instanceof java.sql.Timestamp) {
            result = (java.sql.Timestamp)value;
        } else if (value instanceof java.util.Date) {
            result = new java.sql.Timestamp(((java.util.Date)value).getTime());
        } else {
            // Any other type gets this fixed timestamp rather than an exception.
            result = new java.sql.Timestamp(0x00000001, 1, 1, 0, 0, 0, 0);
        }
        return result;
    }

    public static java.sql.Date toSqlDate(Object value) throws DatabaseException {
        java.sql.Date result = null;
        if (value == null) {
            // Do nothing.
        } else if (value instanceof DateTimeValue) {
            DateTimeValue dt = (DateTimeValue)value;
            result = new java.sql.Date(dt.getJavaDate().getTime());
        } else if (value instanceof java.sql.Date) {
            result = (java.sql.Date)value;
        } else if (value instanceof java.util.Date) {
            result = new java.sql.Date(((java.util.Date)value).getTime());
        } else {
            // Unsupported types give the date at 0 milliseconds rather than an exception.
            result = new java.sql.Date(0);
        }
        return result;
    }

    public static Time toSqlTime(Object value) throws DatabaseException {
        Time result = null;
        if (value == null) {
            // Do nothing.
        } else if (value instanceof DateTimeValue) {
            DateTimeValue dt = ((DateTimeValue)value);
            // Subtracts a fixed tick offset and divides by 10,000 ticks per millisecond, giving
            // the millisecond value that java.sql.Time takes. Integer division drops any
            // sub-millisecond part.
            long ms = (dt.getTicks() - 621355968000000000L) / 10000L;
            result = new java.sql.Time(ms);
        } else if (value instanceof TimeValue4) {
            result = ((TimeValue4)value).getTime();
        } else if (value instanceof java.sql.Time) {
            result = (java.sql.Time)value;
        } else if (value instanceof java.util.Date) {
            result = new java.sql.Time(((java.util.Date)value).getTime());
        } else {
            result = new java.sql.Time(0);
        }
        return result;
    }

    public static UUID toUuid(Object value) throws DatabaseException {
        UUID result = null;
        if (value == null) {
            // Do nothing.
        } else if ((value instanceof byte[]) && ((byte[])value).length == 16) {
            byte[] b = (byte[])value;
            result = new UUID(
                (((long)b[0] << 56) & 0xFF00000000000000L) |
                    (((long)b[1] << 48) & 0x00FF000000000000L) |
                    (((long)b[2] << 40) & 0x0000FF0000000000L) |
                    (((long)b[3] << 32) & 0x000000FF00000000L) |
                    (((long)b[4] << 24) & 0x00000000FF000000L) |
                    (((long)b[5] << 16) & 0x0000000000FF0000L) |
                    (((long)b[6] << 8) & 0x000000000000FF00L) |
                    (((long)b[7]) & 0x00000000000000FFL),
                (((long)b[8] << 56) & 0xFF00000000000000L) |
                    (((long)b[9] << 48) & 0x00FF000000000000L) |
                    (((long)b[10] << 40) & 0x0000FF0000000000L) |
                    (((long)b[11] << 32) & 0x000000FF00000000L) |
                    (((long)b[12] << 24) & 0x00000000FF000000L) |
                    (((long)b[13] << 16) & 0x0000000000FF0000L) |
                    (((long)b[14] << 8) & 0x000000000000FF00L) |
                    (((long)b[15]) & 0x00000000000000FFL));
        } else if (value instanceof String) {
            // UUID.fromString throws IllegalArgumentException on malformed text. Values of any
            // other type give null.
            result = UUID.fromString((String)value);
        }
        return result;
    }

    public static byte[] toBytes(Object value) throws SQLException {
        byte[] result = null;
        // An empty string is treated like null. Other non-byte values are turned into text with
        // toString and encoded through latin1ToBytes.
        if (value == null || value.equals("")) {
            // Do nothing.
        } else if (value instanceof byte[]) {
            result = (byte[])value;
        } else
            result = CodecUtil.latin1ToBytes(value.toString());
        return result;
    }

    public static String toText(Object value) throws DatabaseException {

        String result = null;
        // Non-string values use String.valueOf, which calls their toString.
        if (value == null)
            result = null;
        else if (value instanceof String)
            result = (String)value;
        else
            result = String.valueOf(value);
        return result;
    }

}
