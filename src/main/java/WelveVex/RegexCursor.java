package WelveVex;

import java.util.regex.Matcher;

// Encapsulates a state in matching a regexp in order to move cursor based operations
// such as iterating through each of the matches. Plays the same role as
// an SQL cursor, except it is for matched patterns instead of fetched rows.
class RegexCursor {
    private Matcher matcher = null;
    private int start = 0;
    private int end = 0;
    private int previousEnd = 0;

    private boolean hasMatch = false;
    private String input = "";

    /**
     * Initializes a new instance of RegexCursor.
     * @param text Text to cast the regular expression pattern on.
     * @param m Matcher used to find the matches.
     */
    public RegexCursor(String text, Matcher m) {
        this.input = text;
        this.matcher = m;
        // Sets hasMatch from the first match as soon as the cursor is made.
        reset();
    }

    /**
     * Returns true if a match was found by the last call to reset().
     * @return True if a match was found by the last call to reset().
     */
    public boolean hasMatch() {
        return hasMatch;
    }

    /**
     * Finds the next matched group.<p>
     * The following is a typical collaboration pattern of find and isGroupEmpty:<p>
     * for(;cursor.find();){<br>
     *   if(!cursor.isGroupEmpty(1)){<p>
     * ...<p>
     *   }<br>
     * }
     * @return True if next match found, false otherwise.
     */
    public boolean find() {
        boolean result = false;
        if (this.matcher != null) {
            result = this.matcher.find();
            if (result) {
                // Bounds are only updated on a hit, so after the last match they still describe
                // that match.
                this.previousEnd = this.end;
                this.start = this.matcher.start();
                this.end = this.matcher.end();
            }
        }
        return result;
    }

    /**
     * Determines whether the specified group is empty.
     * @param groupNumber Group number.
     * @return True if the group is empty, false otherwise.
     */
    public boolean isGroupEmpty(int groupNumber) {
        String match = this.group(groupNumber);
        return (match == null) || (match.length() == 0);
    }

    /**
     * Depending on the group param, either returns particular matched group or a whole pattern.
     * @param group Group.
     * @return The matched group or the whole pattern.
     */
    public String group(int group) {
        // Throws if the matcher is null or there is no current match.
        return this.matcher.group(group);
    }

    /**
     * Resets the cursor and moves it to the very first match.
     */
    public void reset() {
        if (this.matcher != null) {
            this.matcher.reset();
        }
        this.start = 0;
        this.end = 0;
        this.previousEnd = 0;
        this.hasMatch = this.find();
    }

    /**
     * Appends the text up to the current match and the replacement
     * text for the current match to the given StringBuffer.
     * @param stringBuffer Buffer containing text.
     * @param replacementText Replacement string.
     */
    public void appendReplacement(StringBuffer stringBuffer, String replacementText) {
        this.matcher.appendReplacement(stringBuffer, replacementText);
    }

    /**
     * Returns remaining unmatched string.
     * @return Remaining unmatched string.
     */
    public String remainder() {
        // Starts after the last match; with no match end stays 0 and the whole input is returned.
        return input.substring(end);
    }

    /**
     * The equivalent of .Net Regex.Replace().
     * @param stringBuffer Buffer containing text.
     * @param replacementText Replacement string.
     */
    public void replaceAllInto(StringBuffer stringBuffer, String replacementText) {
        // Get ready to match the first occurrence
        reset();
        // Example: "a1b2" with pattern \d and "#" gives "a#b#".
        if (hasMatch) {
            do {
                // Copy up to current position, then replacement text for just matched pattern
                appendReplacement(stringBuffer, replacementText);
            } while (find());
        }

        // Copy the remainder of input after the last match
        stringBuffer.append(remainder());

        // Reset the cursor to its initial state, so it can be reused
        reset();
    }

    /**
     * Replaces every match in the input with the replacement text.
     * @param replacementText Replacement string.
     * @return The input with all matches replaced.
     */
    public String replaceAll(String replacementText) {
        StringBuffer sb = new StringBuffer();
        replaceAllInto(sb, replacementText);
        return sb.toString();
    }
}
