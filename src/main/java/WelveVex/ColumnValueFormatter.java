package WelveVex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Turns the text a source gives for a column into a value of the column's JDBC type: numbers and
 * booleans are parsed, dates, times and timestamps are read with the date format of the settings
 * (any form the date parser knows when none is set), and any other type keeps its text. In raw
 * mode every value keeps its text. The convert mode tells how dates are read: 1 as UTC, any other
 * value in the local zone. A subclass may give the values of a type another form, as
 * TimeFormatter does for times held as text.
 */
class ColumnValueFormatter {

    /** Keeps every value as the text the source gave. */
    protected boolean rawMode = false;
    protected final Settings settings = new Settings();
    protected final Parser parser = new Parser();
    protected final Formatter formatter = new Formatter();

    /**
     * A null text stays null; a number that does not parse is an error.
     */
    public Object formatValue(String rawValue, int columnType, int convertMode) throws DatabaseException {
        if (rawValue == null || rawMode) {
            return rawValue;
        }
        String text = rawValue.trim();
        try {
            switch (columnType) {
                case Types.BIT:
                case Types.BOOLEAN:
                    return Boolean.valueOf(StringUtils2.parseBoolean(text, false));
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                    return Integer.valueOf(text);
                case Types.BIGINT:
                    return Long.valueOf(text);
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return Double.valueOf(text);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return new BigDecimal(text);
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    return parser.parse(text, settings.getDateFormat(), convertMode);
                default:
                    return rawValue;
            }
        } catch (NumberFormatException e) {
            throw new DatabaseException("ColumnValueFormatter", Messages3.format("Invalid number: '{0}'.", new Object[] { rawValue }), e);
        }
    }

    /**
     * The settings the values are read with.
     */
    static class Settings {
        private String dateFormat = null;

        /** The format dates are read with; null for any form the date parser knows. */
        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }
    }

    /**
     * Reads a date, time or timestamp: with the format when one is given, else in any form the date
     * parser knows; a text that is no date is read as a time of day or a duration.
     */
    static class Parser {
        public Object parse(String text, String dateFormat, int convertMode) throws DatabaseException {
            boolean utc = convertMode == 1;
            if (!StringUtils2.isNullOrEmpty(dateFormat)) {
                return DateTimeValue.parseWithPattern(text, dateFormat, utc);
            }
            try {
                return DateTimeValue.parseUtc(text, utc);
            } catch (DatabaseException e) {
                return TimeValue4.parse(text);
            }
        }
    }

    /**
     * Gives a date or time the text of a pattern; any other value keeps its own text.
     */
    static class Formatter {
        public Object format(Object value, String pattern) {
            if (value instanceof DateTimeValue) {
                return ((DateTimeValue) value).format(pattern);
            }
            return value == null ? null : value.toString();
        }
    }
}
