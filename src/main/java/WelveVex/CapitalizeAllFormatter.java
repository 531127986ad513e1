/*
 * Upper-cases the first letter of each word in an attribute value and describes itself with an
 * info markup string. A word begins after a space, period, double quote, carriage return or line
 * feed.
 */
package WelveVex;

public class CapitalizeAllFormatter extends AttributeFormatter2 implements Function2 {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | capitalizeall()]' desc='Returns the original attribute value with the first character of all words capitalized.'>" + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" + "<output desc='The attribute value with the first letter of all words capitalized.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] args) throws DatabaseException {
        if (StringUtils2.isNullOrEmpty(value)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        boolean capitalize = true;
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Non-letters leave the flag set, so the next letter is the one capitalized: "3rd day"
            // becomes "3Rd Day".
            if (capitalize && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalize = false;
            } else {
                sb.append(c);
            }
            // This check runs after appending, so a delimiter turns on capitalization for the
            // character that follows it.
            if (c == ' ' || c == '.' || c == '\"' || c == 13 || c == 10) {
                capitalize = true;
            }
        }
        return sb.toString();
    }
}
