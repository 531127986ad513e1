package WelveVex;

import java.sql.Types;

/**
 * Reads a time value from either text or a binary layout, chosen by extended.
 */
class TimeValueReader implements ValueReader {

    private final ValueConverter2 converter;

    private final ColumnInfo2 column;

    private final String encoding;

    /**
     * Defaults to false, meaning the buffer is decoded as text in the given encoding.
     */
    private boolean extended;

    private byte[] buffer;

    private int offset;

    private int length;

    private boolean isNull;

    public TimeValueReader(String encoding, ColumnInfo2 column,
            ValueConverter2 converter) {
        this.encoding = encoding;
        this.column = column;
        this.converter = converter;
    }

    @Override
    public Object getValue(int type) throws Exception {
        Object ret = null;

        // The null flag set by setBuffer makes this return null for every requested type.
        if (!this.isNull) {
            // get the value
            String value = this.decodeText(this.buffer, this.offset,
                    this.length, this.encoding);

            // check the type
            if ((type == Types.DATE) || (type == Types.TIMESTAMP)
                    || (type == Types.TIME)
                    || (type == Types.JAVA_OBJECT)
                    || (type == -99)) {
                ret = this.parseTime(value);
            } else {
                // conversion
                ret = this.converter.convertValue(value, type, this.column.getTypeInfo());
            }
        }

        return ret;
    }

    /**
     * Set the buffer.
     * 
     * @param source
     *            the source.
     * @param offset
     *            the offset.
     * @param length
     *            the length.
     */
    @Override
    public void setBytes(byte[] source, int offset, int length) {
        // A negative length marks the value as null. The previous buffer is kept but never read.
        if (length < 0) {
            this.isNull = true;
        } else {
            this.buffer = source;
            this.offset = offset;
            this.length = length;
        }
    }

    @Override
    public void reset() {
        // Clears the null flag, which otherwise persists across setBuffer calls.
        this.buffer = null;
        this.isNull = false;
    }

    /**
     * Create a time object.
     * 
     * @param s
     *            the value.
     * @return the time object.
     * @throws Exception
     *             if the operation is failed.
     */
    private Object parseTime(String s) throws Exception {
        Object o = null;

        int sign = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        int fraction_type = -1;
        int milli_sec = 0;

        int nano_sec = 0;

        if (s == null) {
            return null;
        }

        try {
            // check the length
            int len2 = s.length();
            // Input is [-]H+:MM:SS[.F], e.g. 838:59:59.5 gives hour 838, min 59, sec 59, fraction
            // 500 ms. The hour takes everything before the last colon, so it may exceed 24.
            int oldFractureConstant = s.lastIndexOf('.');

            // check the part
            if ((oldFractureConstant > 0)
                    & (oldFractureConstant < (len2 - 1))) {
                milli_sec = Integer.parseInt(s.substring(oldFractureConstant
                        + 1).concat("00").substring(0, 3));

                // Get the time
                sec = Integer.parseInt(s.substring(oldFractureConstant - 2,
                        oldFractureConstant));
                min = Integer.parseInt(s.substring(oldFractureConstant - 5,
                        oldFractureConstant - 3));
                hour = Integer.parseInt(s.substring(0,
                        oldFractureConstant - 6));
            } else {
                sec = Integer.parseInt(s.substring(len2 - 2));
                min = Integer.parseInt(s.substring(len2 - 5, len2 - 3));
                hour = Integer.parseInt(s.substring(0, len2 - 6));
            }

            // check the sign
            if (s.startsWith("-")) {
                // A leading "-" carries the sign to the other parts, e.g. -01:30:00 gives -1,
                // -30, 0, and -00:30:00 gives 0, -30, 0.
                min = -min;
                sec = -sec;
                milli_sec = -milli_sec;
            }

            // build
            if (oldFractureConstant > 0) {
                o = TimeValue4.of(hour, min, sec, milli_sec);
            } else {
                o = TimeValue4.of(hour, min, sec, 0);
            }
        } catch (Exception e) {
            throw MessageCatalog
                    .formatException(
                            "Parse", "The data format of the value '{0}' is invalid for type '{1}'.", new Object[] { s, "Time" }); // $NON-NLS-1$
        }

        return o;
    }

    /**
     * Decode the text.
     * 
     * @param source
     *            the source.
     * @param offset
     *            the offset.
     * @param length
     *            the length.
     * @param fmt
     *            the format.
     * @return the decoded string.
     * @throws Exception
     *             if the operation is failed.
     */
    private String decodeText(byte[] source, int offset, int length,
            String fmt) throws Exception {
        StringBuilder ret = new StringBuilder();

        if (this.extended) {
            boolean hasDate = false;
            boolean hasTime = false;
            boolean hasSecFrac = false;
            int day = 0;
            int pos = offset;

            // check the length && date
            if (length == 0) {
                return "00:00:00"; // $NON-NLS-1$
            } else if (length == 8) {
                hasDate = true;

                hasTime = true;
            } else if (length == 12) {
                hasDate = true;

                hasTime = true;
                hasSecFrac = true;
            }

            // get the negative ?
            if (BinaryReader.unsignedByteAt(source, pos++) > 0) {
                ret.append("-"); // $NON-NLS-1$
            }

            // date
            if (hasDate) {
                day = BinaryReader.intLittleEndianAt(source, pos);
                pos += 4;
            }

            // time
            if (hasTime) {
                // Days fold into hours, e.g. day 2 with hour 3 gives 51.
                ret.append(this.zeroPad((day * 24)
                        + BinaryReader.unsignedByteAt(source, pos++), 2)).append(":"); // $NON-NLS-1$
                ret.append(this.zeroPad(BinaryReader.unsignedByteAt(source,
                        pos++), 2)).append(":"); // $NON-NLS-1$
                ret.append(this.zeroPad(BinaryReader.unsignedByteAt(source,
                        pos++), 2));
            }

            // second fraction
            if (hasSecFrac) {
                ret.append("."); // $NON-NLS-1$
                // The fraction is microseconds, padded to six digits, e.g. 5000 gives .005000.
                ret.append(this.zeroPad(BinaryReader.intLittleEndianAt(source, pos), 6));
            }
        } else {
            ret.append(new String(source, offset, length, fmt));
        }

        return ret.toString();
    }

    /**
     * Sets the extended.
     * 
     * @param extended
     *            the extended to set
     */
    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    private String zeroPad(int value, int requestedSize) {
        // Pads with zeros to at least requestedSize digits, e.g. 7 gives 07. Wider values are not
        // cut.
        return String.format("%0" + requestedSize + "d", Integer.valueOf(value)); // $NON-NLS-1$
    }
}
