/*
 * Formatter function that puts the escape character in front of every occurrence of the target
 * character in the input. Only the first character of each argument counts. getMetadata describes
 * its two required inputs.
 */
package WelveVex;

public class EscapeCharacterFunction extends FunctionBase3 implements Function2 {

    @Override
    public String getMetadata() {
        return "<rsb:info title='[rss:attr | escapecharacter(toescape, escapewith)]' desc='Escapes toescape with escapewith.'><ns prefix=HTML             name=http://markup.example/formatters/html /><input name='toescape' desc='The character to escape.' required='true' /><input name='escapewith' desc='The character to escape the character.' required='true' /><output desc='The escaped string.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String s, String[] as) throws DatabaseException {
        // At least two arguments are needed; any extra ones are ignored.
        if (as.length < 2) {
            throw new DatabaseException(StringUtil2.functionName(this), (new StringBuilder()).append("You passed an incorrect number of arguments to ").append(StringUtil2.functionName(this)).toString());
        }
        // Empty arguments are rejected because charAt(0) below needs a character.
        if (as[0].length() <= 0 || as[1].length() <= 0) {
            throw new DatabaseException(StringUtil2.functionName(this), (new StringBuilder()).append("You passed incorrect arguments to ").append(StringUtil2.functionName(this)).toString());
        }
        String s1 = "";
        char c = as[0].charAt(0);
        char c1 = as[1].charAt(0);
        // All three branches append the same two chars, so every occurrence is escaped, doubled
        // ones included. With toescape '"' and escapewith '\', the input a"b gives a\"b and ""
        // gives \"\". Other chars are copied unchanged.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                if (i + 1 < s.length()) {
                    if (s.charAt(i + 1) != c) {
                        s1 = (new StringBuilder()).append(s1).append(c1).toString();
                        s1 = (new StringBuilder()).append(s1).append(s.charAt(i)).toString();
                    } else {
                        s1 = (new StringBuilder()).append(s1).append(c1).toString();
                        s1 = (new StringBuilder()).append(s1).append(s.charAt(i)).toString();
                    }
                } else {
                    s1 = (new StringBuilder()).append(s1).append(c1).toString();
                    s1 = (new StringBuilder()).append(s1).append(s.charAt(i)).toString();
                }
            } else {
                s1 = (new StringBuilder()).append(s1).append(s.charAt(i)).toString();
            }
        }

        return s1;
    }
}
