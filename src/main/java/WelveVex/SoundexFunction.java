package WelveVex;

/**
 * The SOUNDEX function returns a character string of length 4 representing a phonetic conversion of data (SQLstring).
 */
public class SoundexFunction extends FormatterBase implements ConfigResolver {
    @Override
    public String getDescription() {
        return "<rsb:info title='SOUNDEX(character_expression)' desc='Returns the four-character Soundex code, based on how the string sounds when spoken.'>"
                + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The alphanumeric expression of character data.' req=true /><output desc='The four-character Soundex code.'/></rsb:info>";
    }

    @Override
    public String format3(String[] args) throws DatabaseException {
        // Exactly one argument is required. A null or empty input yields "0000" rather than an
        // error.
        if (args.length != 1)
            throw ErrorFactory.formatError(StringUtil2.getFormatterName(this), "You must set one parameter.");
        if (args[0] == null)
            return "0000";
        if (args[0] instanceof String && args[0].length() == 0)
            return "0000";

        String theSoundex;

        // Convert string to UpperCase
        args[0] = args[0].toUpperCase();

        // Intialize soundex value with first letter
        theSoundex = "" + args[0].charAt(0);

        // For every letter in text argument, replace the ASCII value to the codesoundex
        for (int x = 1; x < args[0].length() && theSoundex.length() < 4; x++) {
            switch (args[0].charAt(x)) {
                case 'B':
                case 'P':
                case 'F':
                case 'V':
                    theSoundex += '1';
                    break;
                case 'C':
                case 'S':
                case 'K':
                case 'G':
                case 'J':
                case 'Q':
                case 'X':
                case 'Z':
                    theSoundex += '2';
                    break;
                case 'D':
                case 'T':
                    // Adding an int to a String appends its decimal text, so this gives the same
                    // result as adding the character '3'.
                    theSoundex += 3;
                    break;
                case 'L':
                    theSoundex += 4;
                    break;
                case 'M':
                case 'N':
                    theSoundex += 5;
                    break;
                case 'R':
                    theSoundex += 6;
                    break;
            }
        }

        // Pad with zeros in the right, if the string is shorter than 4.
        while (theSoundex.length() < 4) {
            theSoundex += '0';
        }

        return theSoundex;

    }
}
