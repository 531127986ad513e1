/*
 * Implements SYSUTCDATETIME(). It rejects any argument and returns the current time as UTC text,
 * and getDocumentation supplies the info markup that describes it.
 */
package WelveVex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SysUtcDateTimeFunction2 extends FunctionBase implements Function2 {
    @Override
    public String getDocumentation() {
        return "<rsb:info title='SYSUTCDATETIME()' desc='Returns the current system date and time as a UTC datetime value. It is equal to GETUTCDATE.'>" + "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />" + "<output desc='The current system date formatted as specified.' xs:type='datetime'/>" + "</rsb:info>";
    }

    @Override
    public String format3(String[] parms) throws DatabaseException {
        // Any argument at all, even an empty one, is an error.
        if ((parms.length != 0)) throw ErrorFactory.formatError(StringUtil2.typeName(this), "No parameters are accepted.");
        // The instant does not depend on the calendar's zone. Only the formatter's zone, set
        // below, decides the printed fields.
        Date date = Calendar.getInstance().getTime();
        // The date pattern is formatted in UTC and the Z field appends its
        // offset, i.e. "+0000".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return (format.format(date));
    }

}
