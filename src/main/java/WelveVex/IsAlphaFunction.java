package WelveVex;

/**
 * Returns true if all the characters in a value are alphabetic.  If ifalpha is present, the
 * return value will be ifalpha if the attribute value is alphabetic, or "false" (or ifnotalpha) otherwise.
 */
public class IsAlphaFunction extends AttributeFormatter2 implements ConfigResolver {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "([ifalpha][, ifnotalpha])]' " +
                "desc='Returns true (or ifalpha) if all characters in the attribute value " +
                "are alphabetic and there is at least one character, false (or ifnotalpha) otherwise.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<input name='ifalpha' desc='The optional value returned if the attribute value is alphabetic.' default= 'true' />" +
                "<input name='ifnotalpha' desc='The optional value returned if the attribute value is not alphabetic.' default= 'false' />" +
                "<output desc='The string true/false or ifalpha/ifnotalpha as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String formatSingle(String val, String[] args) throws DatabaseException {
        // Missing arguments fall back to "true" and "false".
        String ifalpha = args != null && args.length > 0 ? args[0] : "true";
        String ifnotalpha = args != null && args.length > 1 ? args[1] : "false";

        // A null or empty value never counts as alphabetic.
        if (StringUtils2.isNullOrEmpty(val)) return ifnotalpha;
        for(int i = 0; i < val.length(); i++) {
        	// Character.isLetter accepts letters of any script, not only ASCII, so "é" passes.
        	if (!Character.isLetter(val.charAt(i))) return ifnotalpha;
        }
        
        return ifalpha;
    }
}
