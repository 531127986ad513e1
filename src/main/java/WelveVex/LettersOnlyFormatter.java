/*
 * Formatter that keeps only the ASCII letters of an attribute value.
 */
package WelveVex;

public class LettersOnlyFormatter extends AttributeFormatter2 implements
        ConfigResolver {
    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | " + StringUtils2.getName(this)
                + "()]' " + "desc='Returns only the letters in a string.'>"
                + "<ns prefix=String         name=http://www.formatters.example/formatters/string />"
                + "<output desc='A string of letters.'/></rsb:info>";
    }
    
    @Override
    public String formatSingle(String attribute, String[] params)
            throws DatabaseException {
        String ret = "";
        
        char[] letters = attribute.toCharArray();
        for (int i = 0; i < letters.length; i++) {
            char letter = letters[i];
            // Digits, punctuation, spaces and non-ASCII letters are dropped, so Ab-1é c becomes
            // Abc; a value with no letters gives an empty string.
            if ((letter >= 'a' && letter <= 'z')
                    || (letter >= 'A' && letter <= 'Z'))
                ret += letter;
        }
        return ret;
    }
}
