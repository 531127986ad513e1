package WelveVex;

/**
 * Formatter that tells whether a value contains only digits.
 * <p>
 * Returns true (or ifnum) if all characters are digits, otherwise false (or ifnotnum).
 * Empty values behave like non-numeric values.
 * </p>
 */

public class IsNumericFunction extends FunctionBase3 implements Function2 {

    // ------------------------------------------------------------------------
    // Public methods...
    // ------------------------------------------------------------------------
    /**
     * Returns the description document of this function.
     *
     * @return a description document (in rsb:info format)
     */
    @Override
    public String describe() {
        StringBuilder strbdesc = new StringBuilder();

        strbdesc.append("<rsb:info title='[rss:attr | ");
        strbdesc.append( StringUtils2.nameOf(this) ).append("([ifnum][, ifnotnum])]' desc='Returns true (or ifnum) if all characters in ").append("the attribute value are digits and there is at least one character, false (or ifnotnum) otherwise.'>");
        strbdesc.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
        strbdesc.append("<input name='ifnum' desc='The optional value returned if the attribute value is numeric.' default= 'true' />");
        strbdesc.append("<input name='ifnotnum' desc='The optional value returned if the attribute value is not numeric.' default= 'false' />");
        strbdesc.append("<output desc='The string true/false or ifnum/ifnotnum as described.'/></rsb:info>");

        return strbdesc.toString();
    }

    /**
     * Formats given value to its numeric status as true/false
     * @param value attribute to be checked
     * @param params optional ifnum and ifnotnum values
     * @return ifnum ("true" by default) if all characters are digits, else ifnotnum ("false" by default)
     * @throws WelveVex.DatabaseException if error happened
     */
    @Override
    public String formatSingle(String value, String[] params) throws DatabaseException {

        // A missing or short params array falls back to "true" and "false" separately, so one
        // argument replaces only ifnum.
        String ifnum = (params != null && params.length > 0)?params[0]:"true";
        String ifnotnum = (params != null && params.length > 1)?params[1]:"false";
        
        // Null or empty values are not numeric.
        if(StringUtils2.isEmpty(value)){
            return ifnotnum;
        }

        for(int i=0; i< value.length(); i++) {
            // Character.isDigit accepts Unicode digits from any script, not just 0-9. Signs,
            // decimal points and spaces make the value non-numeric.
            if(!Character.isDigit(value.charAt(i))){
                return ifnotnum;
            }
        }
        return ifnum;
    }
}
