/*
 * Accepts no arguments and returns what a shared CharsetCodecAdapter produces from formatSingle
 * with an empty value and no parameters. getDescription documents it as CURRENT_TIMESTAMP()
 * returning a datetime.
 */
package WelveVex;

public class CurrentTimestampFunction2 extends FormatterBase implements ConfigResolver {

    /**
     * One static adapter serves every instance of this class.
     */
    private static final CharsetCodecAdapter formatter = new CharsetCodecAdapter();

    @Override
    public String format3(String[] args) throws DatabaseException {
        // Any argument at all makes the call fail.
        if (args.length > 0) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "No parameters are accepted.", new Object[0]);
        }

        return formatter.formatSingle("", new String[0]);
    }

    @Override
    public String getDescription() {
        return "<rsb:info title='CURRENT_TIMESTAMP()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to GETDATE and SYSDATETIME.'>"
                + "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><output desc='Returns the current system time stamp as a datetime value.' xs:type='datetime'/></rsb:info>";
    }
}
