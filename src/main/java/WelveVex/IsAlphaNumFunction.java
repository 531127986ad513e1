package WelveVex;

/**
 * Returns true if all the characters in a value are letters or digits.  If ifalphanum is present,
 * the return value will be ifalphanum if the attribute value is alphanumeric, or "false" (or
 * ifnotalphanum) otherwise.
 */
public class IsAlphaNumFunction extends AttributeFormatter2 implements ConfigResolver {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "([ifalphanum][, ifnotalphanum])]' " +
                "desc='Returns true (or ifalphanum) if all characters in the attribute value " +
                "are letters or digits and there is at least one character, false (or ifnotalphanum) otherwise.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<input name='ifalphanum' desc='The optional value returned if the attribute value is alphanumeric.' default= 'true' />" +
                "<input name='ifnotalphanum' desc='The optional value returned if the attribute value is not alphanumeric.' default= 'false' />" +
                "<output desc='The string true/false or ifalphanum/ifnotalphanum as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String formatSingle(String val, String[] args) throws DatabaseException {
        // Missing arguments fall back to "true" and "false".
        String ifalphanum = args != null && args.length > 0 ? args[0] : "true";
        String ifnotalphanum = args != null && args.length > 1 ? args[1] : "false";

        // A null or empty value never counts as alphanumeric.
        if (StringUtils2.isNullOrEmpty(val)) return ifnotalphanum;
        for (int i = 0; i < val.length(); i++) {
            if (!Character.isLetterOrDigit(val.charAt(i))) return ifnotalphanum;
        }

        return ifalphanum;
    }
}
