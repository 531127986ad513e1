/*
 * Wraps a compiled java.util.regex Pattern, mapping bit options onto Pattern flags. It offers
 * full-string matching and a cursor over matches.
 */
package WelveVex;

import java.util.regex.Pattern;

/**
 * Helper class that wraps regular expressions
 */
class PatternHelper {
    public PatternHelper(String regex) {
        this(regex, 0);
    }

    public PatternHelper(String regex, int options) {
        flags = 0;
        // Bit 1 and bit 2 exclude each other: options 3 yields DOTALL only, while options 7 yields
        // DOTALL plus CASE_INSENSITIVE.
        if ((options & 1) == 1) {
            flags |= Pattern.DOTALL;
        } else if ((options & 2) == 2) {
            flags |= Pattern.MULTILINE;
        }
        if ((options & 4) == 4) {
            flags |= Pattern.CASE_INSENSITIVE;
        }
        pattern = Pattern.compile(regex, flags);
    }

    public boolean matches(String value) {
        // The whole string must match, not just a part of it.
        return pattern.matcher(value).matches();
    }

    public RegexCursor matcher(String value) {
        return new RegexCursor(value, pattern.matcher(value));
    }

    public static String replaceAll(String value, String pattern, String replacement) {
        PatternHelper helper = new PatternHelper(pattern, 0);
        RegexCursor match = helper.matcher(value);
        // When nothing matches, the input is returned unchanged.
        if (!match.hasMatch()) {
            return value;
        }
        return match.replaceAll(replacement);
    }

    private int flags = 0;
    private Pattern pattern = null;
}
