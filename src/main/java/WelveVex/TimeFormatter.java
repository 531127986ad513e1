/*
 * Formats VARCHAR time values, returning the raw input unchanged in raw mode. Otherwise it parses
 * the value with the configured date format and renders it as HH:mm:ss, adding .fff when the
 * millisecond or decimal part is non-zero. Other column types go to the base formatter.
 */
package WelveVex;

import java.sql.Types;

class TimeFormatter extends ColumnValueFormatter {

    @Override
    public Object formatValue(String rawValue, int columnType, int convertMode) throws DatabaseException {
        if (columnType == Types.VARCHAR) {
            if (rawMode)
                return rawValue;
            Object parsedValue = parser.parse(rawValue, settings.getDateFormat(), convertMode);
            String format = "HH:mm:ss";
            
            if (parsedValue instanceof DateTimeValue && ((DateTimeValue)parsedValue).getMillisecond() > 0 ||
                parsedValue instanceof TimeValue4 && ((TimeValue4)parsedValue).getDecimal() > 0)
                format = "HH:mm:ss.fff";
            return formatter.format(parsedValue, format);
        } else {
            return super.formatValue(rawValue, columnType, convertMode);
        }
    }
}
