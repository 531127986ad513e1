/*
 * Implements SPACE(n) by returning a string of n spaces, built from a single string argument.
 */
package WelveVex;

public class SpaceFunction extends FunctionBase implements Function2 {
    public String describe() {
        return "<rsb:info title='SPACE(repeatcount)' desc='Returns the string that consists of repeated spaces.'>" +
                "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                "<input name='repeatcount' desc='The number of spaces.' required='true' />" +
                "<output desc='The string of spaces.'/>" +
                "</rsb:info>";
    }

    public String format3(String[] arguments) throws DatabaseException {
        if (arguments.length!=1) throw ErrorFactory.formatError(StringUtil2.getClassName(this), "You must set one parameter.");

        // A null count yields an empty string rather than an error.
        if (arguments[0]==null) return "";

        int rep=0;
        try {
            // Unparsable text keeps rep at 0, so "abc", like "0" or "-2", returns "". For example,
            // "3" returns three spaces.
            rep=Integer.parseInt(arguments[0]);
        } catch (Exception ex) {
        }

        String output="";

        for (;rep>0;rep--) output+=' ';

        return output;
    }
}
