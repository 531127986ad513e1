/*
 * Maps between JDBC type codes, type names and MySQL protocol column type codes, and moves single
 * values between Java objects, text and the MySQL binary row format. The int constants are the
 * codes that every switch here branches on. toMysqlType and typeCodeOf produce these codes,
 * writeBinaryParam and readBinaryValue encode and decode binary values by them, and toWireString
 * and convertValue prepare or parse text values by them. The parse*Or helpers return the given
 * default when parsing fails.
 */
package WelveVex;

import java.nio.charset.Charset;
import java.util.Date;

class MysqlTypes {

    /**
     * These are MySQL protocol column type codes, matched by value in the switches below and in
     * the literals that toMysqlType returns.
     */
    public final static int typeDecimal = 0;
    public final static int typeTiny = 1;
    public final static int typeShort = 2;
    public final static int typeLong = 3;
    public final static int typeFloat = 4;
    public final static int typeDouble = 5;
    public final static int typeNull = 6;
    public final static int typeTimestamp = 7;
    public final static int typeLongLong = 8;
    public final static int typeInt24 = 9;
    public final static int typeDate = 10;
    public final static int typeTime = 11;
    public final static int typeDateTime = 12;
    public final static int typeYear = 13;
    public final static int typeNewDate = 14;
    public final static int typeVarchar = 15;
    public final static int typeBit = 16;
    public final static int typeNewDecimal = 246;
    public final static int typeEnum = 247;
    public final static int typeSet = 248;
    public final static int typeTinyBlob = 249;
    public final static int typeMediumBlob = 250;
    public final static int typeLongBlob = 251;
    public final static int typeBlob = 252;
    public final static int typeVarString = 253;
    public final static int typeString = 254;
    public final static int typeGeometry = 255;

    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Fallback date that the parse helpers return when text cannot be parsed; every caller
     * receives this same shared instance.
     */
    public final static SqlDate EPOCH = new SqlDate(1970, 1, 1, 0, 0, 0);

    /**
     * Builds a MySQL column definition for a JDBC type. A VARCHAR longer than 512 becomes TEXT
     * only when shouldLimit is true, so length 600 gives TEXT with true and varchar(600) with
     * false. Numeric types get a fixed precision, and any type not listed falls back to TEXT.
     */
    public static String toColumnDefinition(int sqlType, int length, Boolean shouldLimit) {
        if (sqlType == java.sql.Types.VARCHAR) {
            if (shouldLimit && length > 512) {
                return "TEXT";
            }
            return String.format("varchar(%d)", length);
        }
        if (sqlType == java.sql.Types.DOUBLE) {
            return "double(10, 5)";
        }
        if (sqlType == java.sql.Types.DECIMAL) {
            return "decimal(10,5)";
        }
        if ((sqlType == java.sql.Types.INTEGER) || (sqlType == java.sql.Types.BIGINT)
                || (sqlType == java.sql.Types.SMALLINT)) {
            return "int(11)";
        }
        if (sqlType == java.sql.Types.DATE) {
            return "date";
        }
        if (sqlType == java.sql.Types.TIMESTAMP) {
            return "datetime";
        }
        if (sqlType == java.sql.Types.BOOLEAN) {
            return "TINYINT(1)";
        }
        if (sqlType == java.sql.Types.BINARY) {
            return "binary(" + length + ")";
        }
        if ((sqlType == java.sql.Types.VARBINARY) || (sqlType == java.sql.Types.LONGVARBINARY)) {
            return "varbinary(" + length + ")";
        }
        return "TEXT";
    }

    /**
     * Returns the MySQL type name and writes precision and scale into length[0] and length[1], so
     * the array needs at least two slots; -1 means no value. BINARY, VARBINARY and the TEXT
     * fallback leave the array untouched, so its prior contents stay.
     */
    public static String toTypeName(int sqlType, int[] length) {
        if (sqlType == java.sql.Types.VARCHAR) {
            length[0] = -1;
            length[1] = -1;
            return "varchar";
        }
        if (sqlType == java.sql.Types.DOUBLE) {
            length[0] = 10;
            length[1] = 5;
            return "double";
        }
        if (sqlType == java.sql.Types.DECIMAL) {
            length[0] = 10;
            length[1] = 5;
            return "decimal";
        }
        if ((sqlType == java.sql.Types.INTEGER) || (sqlType == java.sql.Types.SMALLINT)
                || (sqlType == java.sql.Types.BIGINT)) {
            length[0] = 10;
            length[1] = 0;
            return "int";
        }

        if (sqlType == java.sql.Types.DATE) {
            length[0] = -1;
            length[1] = -1;
            return "date";
        }
        if (sqlType == java.sql.Types.TIMESTAMP) {
            length[0] = -1;
            length[1] = -1;
            return "datetime";
        }
        if (sqlType == java.sql.Types.TIME) {
            length[0] = -1;
            length[1] = -1;
            return "time";
        }
        if (sqlType == java.sql.Types.BOOLEAN) {
            length[0] = 1;
            length[1] = -1;
            return "TINYINT";
        }
        if (sqlType == java.sql.Types.BINARY) {
            return "binary";
        }
        if ((sqlType == java.sql.Types.VARBINARY) || (sqlType == java.sql.Types.LONGVARBINARY)) {
            return "varbinary";
        }
        return "TEXT";
    }

    /**
     * Maps a JDBC type to a protocol code, using literals that match the constants above: INTEGER
     * gives 3 (typeLong) and BIGINT gives 8 (typeLongLong). Binary and BLOB types map to 252
     * (typeBlob), and unlisted types fall to 253 (typeVarString).
     */
    public static int toMysqlType(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.VARCHAR:
            case java.sql.Types.JAVA_OBJECT:
            case 66647:
                return 253;

            case java.sql.Types.INTEGER:
                return 3;

            case java.sql.Types.TINYINT:
            case java.sql.Types.BOOLEAN:
                return 1;

            case java.sql.Types.SMALLINT:
                return 2;

            case java.sql.Types.DECIMAL:
                return 0;

            case java.sql.Types.BIGINT:
                return 8;

            case java.sql.Types.FLOAT:
                return 4;

            case java.sql.Types.DOUBLE:
                return 5;

            case java.sql.Types.DATE:
                return 10;

            case java.sql.Types.TIME:
                return 11;

            case java.sql.Types.TIMESTAMP:
                return 7;

            case java.sql.Types.VARBINARY:
            case java.sql.Types.BLOB:
            case java.sql.Types.BINARY:
                return 252;

            default:
                return 253;
        }
    }

    /**
     * Maps a type name to a protocol code, ignoring case, after removing a leading SYSTEM. prefix;
     * System.Int32 becomes INT32 and maps to typeLong. Names not listed map to typeVarString.
     */
    public static int typeCodeOf(String typeName) {
        String typeNameU = typeName.toUpperCase();
        if (typeNameU.startsWith("SYSTEM.")) {
            typeNameU = typeNameU.substring("SYSTEM.".length());
        }
        if (typeNameU.equals("STRING")) {
            return MysqlTypes.typeVarString;
        }
        else if (typeNameU.equals("DOUBLE")) {
            return MysqlTypes.typeDouble;
        }
        else if (typeNameU.equals("INT") || typeNameU.equals("INT32") || typeNameU.equals("INTEGER")) {
            return MysqlTypes.typeLong;
        }
        else if (typeNameU.equals("LONG")) {
            return MysqlTypes.typeLongLong;
        }
        else if (typeNameU.equals("DATE")) {
            return MysqlTypes.typeDate;
        }
        else if (typeNameU.equals("DATETIME")) {
            return MysqlTypes.typeDateTime;
        }
        else if (typeNameU.equals("TIMESTAMP")) {
            return MysqlTypes.typeTimestamp;
        }
        else if (typeNameU.equals("BOOLEAN") || typeNameU.equals("BIT")) {
            return MysqlTypes.typeTiny;
        }
        else if (typeNameU.equals("FLOAT")) {
            return MysqlTypes.typeFloat;
        }
        else if (typeNameU.equals("SHORT") || typeNameU.equals("INT16")) {
            return MysqlTypes.typeShort;
        }
        else if (typeNameU.equals("TIME")) {
            return MysqlTypes.typeTime;
        }
        else if (typeNameU.equals("DECIMAL")) {
            return MysqlTypes.typeDecimal;
        }
        else {
            return MysqlTypes.typeVarString;
        }
    }

    /**
     * Writes the value at ordinal in the current row in MySQL binary encoding. A null value writes
     * nothing at all. Each branch casts to one Java type, so a value of another class fails with
     * ClassCastException.
     */
    public static void writeBinaryParam(int mysqlType, OutputStream2 stream, Charset encoding, int ordinal, RowSet rs) throws Exception {
        Object oValue = rs.getObject(ordinal);
        if (oValue == null) {
            return;
        }
        switch (mysqlType) {
            case MysqlTypes.typeNull: // do nothing
            {
                // do nothing
                break;
            }
            case MysqlTypes.typeString: // string
            case MysqlTypes.typeVarString: // varchar
            case MysqlTypes.typeVarchar: // varchar
            {
                MysqlPacketCodec.writeLengthEncodedString(stream, (String) oValue, encoding);
                break;
            }
            case MysqlTypes.typeDecimal: {
                // Decimals are sent as length-encoded text taken from the row set's string form,
                // not as the raw object.
                MysqlPacketCodec.writeLengthEncodedString(stream, rs.getString(-1, ordinal), encoding);
                break;
            }

            case MysqlTypes.typeTiny: // tinyint
            {
                // A Boolean becomes 1 or 0; any other value must be a Byte.
                if (oValue instanceof Boolean) {
                    if ((Boolean) oValue) {
                        stream.writeByte(1);
                    }
                    else {
                        stream.writeByte(0);
                    }
                }
                else {
                    stream.writeByte(((Byte) oValue).byteValue());
                }
                break;
            }
            case MysqlTypes.typeShort: // smallint
            {
                stream.writeShort((Integer) oValue);
                break;
            }
            case MysqlTypes.typeLong: // int
            {
                stream.writeInt((Integer) oValue);
                break;
            }
            case MysqlTypes.typeFloat: // float
            {
                stream.writeFloat((Float) oValue);
                break;
            }
            case MysqlTypes.typeDouble: // double
            {
                stream.writeDouble((Double) oValue);
                break;
            }
            case MysqlTypes.typeLongLong: // bigint
            {
                stream.writeLong((Long) oValue);
                break;
            }
            case MysqlTypes.typeTimestamp: // timestamp
            case MysqlTypes.typeDate: // date
            case MysqlTypes.typeTime: // time
            case MysqlTypes.typeDateTime: // datetime
            {
                // Accepts either a DateTimeValue or a java.util.Date; any other class leaves
                // tsValue null, and nothing is written.
                DateTimeValue tsValue = null;

                if (oValue instanceof DateTimeValue) {
                    tsValue = (DateTimeValue) oValue;
                }
                else if (oValue instanceof Date) {
                    tsValue = new DateTimeValue((Date) oValue);
                }

                if (tsValue == null) {
                    break;
                }
                // The leading byte counts the bytes that follow: date is 2+1+1 = 4, time is
                // 5+1+1+1+4 = 12, and datetime or timestamp is 2+1+1+1+1+1+4 = 11.
                if (mysqlType == MysqlTypes.typeDate) {
                    // date size, ushort year, byte month, byte day
                    stream.writeByte(4);

                    stream.writeShort(tsValue.getYear());
                    stream.writeByte(tsValue.getMonth());
                    stream.writeByte(tsValue.getDay());
                }
                else if (mysqlType == MysqlTypes.typeTime) {
                    stream.writeByte(12);

                    // readBinaryValue skips these five bytes before it reads the hour, minute and
                    // second.
                    stream.writeBytes(new byte[5]); // date

                    stream.writeByte(tsValue.getHour());
                    stream.writeByte(tsValue.getMinute());
                    stream.writeByte(tsValue.getSecond());
                    stream.writeInt(tsValue.getMillisecond());

                }
                else {
                    // full date size, ushort year, byte month, byte day
                    stream.writeByte(11);

                    stream.writeShort(tsValue.getYear());
                    stream.writeByte(tsValue.getMonth());
                    stream.writeByte(tsValue.getDay());

                    stream.writeByte(tsValue.getHour());
                    stream.writeByte(tsValue.getMinute());
                    stream.writeByte(tsValue.getSecond());
                    stream.writeInt(tsValue.getMillisecond());

                }
                // write datetime in binary format
                break;
            }

            // Types with no binary encoding here, such as blobs, new decimal, enum, set and
            // geometry, throw instead of writing nothing.
            default: {
                throw new ParameterException("MySql data type " + mysqlType + " is not supported in binary protocol.");
            }
        }
    }

    /**
     * Reads one value of the given protocol type from rdr. Any exception while reading, and any
     * type without a case, yields null instead of throwing, so a null result can also mean a
     * failed read.
     */
    public static Object readBinaryValue(int mysqlType, ByteArrayRowReader2 rdr, Charset encoding) {
        try {
            switch (mysqlType) {
                case MysqlTypes.typeNull: // do nothing
                {
                    // do nothing
                    return null;
                }

                case MysqlTypes.typeTiny: // tinyint
                {
                    return rdr.readUnsignedByte();
                }

                case MysqlTypes.typeShort: // smallint
                {
                    // Boxed as Integer, not Short, because the value passes through an int.
                    int i = rdr.readShort();
                    return i;
                }

                case MysqlTypes.typeLong: // int
                {
                    return rdr.readInt();
                }

                case MysqlTypes.typeFloat: // float
                {
                    byte[] bytes = rdr.readBytes(4);
                    return ByteArrayRowReader2.toFloat(bytes);
                }

                case MysqlTypes.typeDouble: // double
                {
                    byte[] bytes = rdr.readBytes(8);
                    return ByteArrayRowReader2.toDouble(bytes);
                }
                case MysqlTypes.typeLongLong: // bigint
                {
                    return rdr.readLong();
                }

                case MysqlTypes.typeVarString:
                case MysqlTypes.typeString:
                case MysqlTypes.typeVarchar:
                case MysqlTypes.typeBlob: // varchar
                case MysqlTypes.typeTinyBlob:
                case MysqlTypes.typeMediumBlob:
                case MysqlTypes.typeLongBlob:
                // Decimal, blob and string types are all read as length-encoded text decoded with
                // encoding, so blobs and decimals come back as strings.
                case MysqlTypes.typeDecimal:
                case MysqlTypes.typeNewDecimal:
                {
                    return MysqlPacketCodec.readLengthEncodedString(rdr, encoding);
                }

                case MysqlTypes.typeDate: // date
                {
                    // The size byte says how many bytes follow; size 0 yields SqlDate(0, 0, 0)
                    // without reading further.
                    int size = rdr.readUnsignedByte();
                    int year = 0;
                    int month = 0;
                    int day = 0;
                    if (size >= 4) {
                        year = rdr.readShort();
                        month = rdr.readUnsignedByte();
                        day = rdr.readUnsignedByte();
                    }
                    return new SqlDate(year, month, day);
                }

                case MysqlTypes.typeTime: // time
                {
                    int size = rdr.readUnsignedByte();
                    int hour = 0;
                    int minute = 0;
                    int sec = 0;
                    // Size 8 covers the five skipped bytes plus hour, minute and second; size 12
                    // adds a four-byte fraction that is read and discarded. The time is returned
                    // on the EPOCH day.
                    if (size >= 8) {
                        rdr.readBytes(5); // date part, skipped
                        hour = rdr.readUnsignedByte();
                        minute = rdr.readUnsignedByte();
                        sec = rdr.readUnsignedByte();
                    }
                    if (size >= 12) {
                        rdr.readInt(); // milliseconds, not used
                    }
                    return new SqlDate(1970, 1, 1, hour, minute, sec);
                }

                case MysqlTypes.typeTimestamp: // timestamp
                case MysqlTypes.typeDateTime: // datetime
                {
                    int size = rdr.readUnsignedByte();
                    int year = 0;
                    int month = 0;
                    int day = 0;
                    int hour = 0;
                    int minute = 0;
                    int sec = 0;
                    // Fields arrive in blocks keyed by size: 4 gives the date, 7 adds hour, minute
                    // and second, and 11 adds a four-byte fraction that is read and dropped. So
                    // size 7 reads 2+1+1+1+1+1 bytes.
                    if (size >= 4) {
                        year = rdr.readShort();
                        month = rdr.readUnsignedByte();
                        day = rdr.readUnsignedByte();
                    }
                    if (size >= 7) {
                        hour = rdr.readUnsignedByte();
                        minute = rdr.readUnsignedByte();
                        sec = rdr.readUnsignedByte();
                    }
                    if (size >= 11) {
                        rdr.readInt(); // milliseconds, not used
                    }
                    return new SqlDate(year, month, day, hour, minute, sec);
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Prepares a value for the text form. Null stays null, and an empty string becomes null for
     * every type except the three string types, where it stays empty.
     */
    public static String toWireString(int mysqlType, String s) throws DatabaseException {
        if (s == null) {
            return null;
        }
        if ((s.length() <= 0) && (mysqlType != typeString) && (mysqlType != typeVarString)
                && (mysqlType != typeVarchar)) {
            return null;
        }
        switch (mysqlType) {
            case MysqlTypes.typeTiny: {
                // see if the value is "true or false"
                if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                    s = s.equalsIgnoreCase("true") ? "1" : "0";
                }
                break;
            }
            case MysqlTypes.typeBit: {
                // Any text other than true or 1 becomes 0, including yes or 2.
                s = (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1")) ? "1" : "0";
                break;
            }

            case MysqlTypes.typeDate: {
                // Unparseable text falls back to EPOCH, so abc becomes the EPOCH date string
                // instead of raising an error.
                SqlDate dt = parseDateOr(s, null, EPOCH);
                s = dt.toDateString();
                break;
            }

            case MysqlTypes.typeDateTime: {
                SqlDate dt = parseDateOr(s, null, EPOCH);
                s = dt.toDateTimeString();
                break;
            }
        }
        // Timestamp, time, numeric and string types return the text unchanged.
        return s;
    }

    /**
     * Parses text into a boxed Java value for the protocol type. Numeric text that fails to parse
     * becomes zero of that type, and dates fall back to EPOCH. Decimal, bit, blob and any other
     * unlisted types yield null.
     */
    public static Object convertValue(int type, String s) {
        switch (type) {
            case MysqlTypes.typeNull:
                return null;
            case MysqlTypes.typeLong:
                return parseIntOr(s, 0);

            case MysqlTypes.typeShort:
                return parseShortOr(s, (short) 0);

            case MysqlTypes.typeLongLong:
                return parseLongOr(s, 0L);

            case MysqlTypes.typeFloat:
                return parseFloatOr(s, 0F);

            case MysqlTypes.typeDouble:
                return parseDoubleOr(s, 0D);

            case MysqlTypes.typeTiny:
                // Tiny accepts true and false as 1 and 0 through parseByteOr.
                return parseByteOr(s, (byte) 0x00);
            case MysqlTypes.typeVarchar:
            case MysqlTypes.typeVarString:
            case MysqlTypes.typeString:
                return s;
            case MysqlTypes.typeDate:
            case MysqlTypes.typeTime:
            case MysqlTypes.typeDateTime:
            case MysqlTypes.typeTimestamp:
                return parseDateOr(s, null, EPOCH);
            default:
                return null;
        }
    }

    /**
     * The byte range is -128 to 127, so 200 fails to parse and, since it is neither true nor
     * false, returns dflt.
     */
    public static byte parseByteOr(String s, byte dflt) {
        try {
            return Byte.parseByte(s);
        } catch (Exception ex) {
            if (s.equalsIgnoreCase("true")) {
                return 1;
            }
            else if (s.equalsIgnoreCase("false")) {
                return 0;
            }
            return dflt;
        }
    }

    /**
     * Malformed input returns dflt, as does any value outside the short range, such as 40000.
     */
    public static short parseShortOr(String s, short dflt) {
        try {
            return Short.parseShort(s);
        } catch (Exception ex) {
            return dflt;
        }
    }

    public static double parseDoubleOr(String s, double dflt) {
        try {
            return Double.parseDouble(s);
        } catch (Exception ex) {
            return dflt;
        }
    }

    public static float parseFloatOr(String s, float dflt) {
        try {
            return Float.parseFloat(s);
        } catch (Exception ex) {
            return dflt;
        }
    }

    /**
     * Returns dflt for malformed text or for values past the int range, such as 3000000000.
     */
    public static int parseIntOr(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return dflt;
        }
    }

    public static long parseLongOr(String s, long dflt) {
        try {
            return Long.parseLong(s);
        } catch (Exception ex) {
            return dflt;
        }
    }

    /**
     * A null or empty format uses SqlDate.parse; otherwise the text must match format. Any
     * exception from parsing returns dflt.
     */
    public static SqlDate parseDateOr(String s, String format, SqlDate dflt) {
        try {
            SqlDate dv;
            if ((format == null) || (format.length() <= 0)) {
                dv = SqlDate.parse(s);
            }
            else {
                dv = SqlDate.parseWithFormat(s, format);
            }
            return dv;
        } catch (Exception ex) {
            return dflt;
        }
    }

}
