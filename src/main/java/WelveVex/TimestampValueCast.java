/*
 * Formats Timestamp or DateTimeValue column values as text, using the settings' date format when
 * one is set and a default pattern otherwise, and applying the settings' utc flag.
 */
package WelveVex;

import java.sql.Timestamp;

class TimestampValueCast implements ValueCast {
    @Override
    public Object convert(Object input, TableTransferSettings metadata) throws Exception {
        // A null input stays null, with no formatting.
        if (input == null) {
            return null;
        }
        String format = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
        if (!StringUtil2.isNullOrEmpty(metadata.dateFormat)) {
            format = metadata.dateFormat;
        }

        if (input instanceof Timestamp) {
            Timestamp ts = (Timestamp) input;
            // A Timestamp is converted through its epoch milliseconds.
            return new DateTimeValue(ts.getTime()).format(format, metadata.utc);
        }
        else if (input instanceof DateTimeValue) {
            return ((DateTimeValue) input).format(format, metadata.utc);
        }

        // Any other input type is an error rather than being passed through.
        throw new DatabaseException("TimeStampValueCast",
                "The column type() is not the same as the object type(" + input.getClass().getName() + ")");
    }
}
