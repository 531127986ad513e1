/*
 * Adds only documentation to SysUtcDateTimeFunction2: the value comes from that base class, and
 * getDocumentation returns the markup that describes the function as GETUTCDATE.
 */
package WelveVex;

public class GetUtcDateFunction extends SysUtcDateTimeFunction2 implements Function2 {

    @Override
    public String getDocumentation() {
        return "<rsb:info title='GETUTCDATE()' desc='Returns the current time stamp of the database system formatted as a UTC datetime value. This value is equal to SYSUTCDATETIME.'>" +
                "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
                "<output desc='The current time stamp of the database system formatted as a UTC datetime value.' xs:type='datetime'/></rsb:info>";
    }
}
