package WelveVex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes field names fit the identifier pattern of a destination (its IDENTIFIER_PATTERN, a
 * regular expression): a name the pattern takes is kept; otherwise each character the pattern
 * does not allow where it stands is written as '_', or left out when '_' is not allowed either.
 */
class FieldNameFormatter {
    private Pattern pattern;

    public FieldNameFormatter(String identifierPattern) {
        this.pattern = Pattern.compile(identifierPattern);
    }

    public String format(String name) {
        if (name == null || pattern.matcher(name).matches()) {
            return name;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            if (accepts(result.toString() + name.charAt(i))) {
                result.append(name.charAt(i));
            } else if (accepts(result.toString() + '_')) {
                result.append('_');
            }
        }
        return result.toString();
    }

    /**
     * Whether the text matches the pattern or can still be made to match by adding to it.
     */
    private boolean accepts(String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.matches() || matcher.hitEnd();
    }
}
