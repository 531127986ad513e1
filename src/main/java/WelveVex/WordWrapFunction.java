/*
 * Wraps a string into lines no wider than a given width and joins them with a break string. The
 * arguments are the width, the break string, a cut flag and a regex marking breakable characters.
 * In regex mode each line ends at the last match inside the width window, and the single character
 * at the match is dropped. With no usable match, the cut flag forces a hard cut, and otherwise the
 * line runs to the first match further on.
 */
package WelveVex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordWrapFunction extends AttributeFormatter2 implements ConfigResolver {
    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | wordwrap([integer_width][, break][, cut][, wrapexp])]' desc='Wraps a string to a given number of characters.'><ns prefix=String         name=http://www.formatlib.example/formatters/string /><input name='width' desc='The optional number of characters at which the string will be wrapped.' default='75'/><input name='break' desc='The optional break parameter to be used to break the line.' default='\\n' /><input name='cut' desc='The optional boolean value that specifies whether to wrap the string at or before the specified width. Default is false.' default='false' values='true,false' /><input name='wrapexp' desc='The optional regex expression to be used as a breakable characters.  Default is space.' default=' '/><output desc='Wraps a string to a given number of characters using a string break character.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] args) throws DatabaseException {
        int maxLineWidth = 75;
        String breakString = StringUtils2.LINE_BREAK;
        boolean useBestFit = false;
        String wrapRegex = " ";

        if (args != null) {
            if (args.length > 0) {
                maxLineWidth = StringUtils2.toInt(args[0], maxLineWidth);
            }

            if (args.length > 1) {
                breakString = args[1];
            }

            if (args.length > 2) {
                useBestFit = StringUtils2.toBoolean(args[2], useBestFit);
            }

            if (args.length > 3) {
                wrapRegex = args[3];
            }
        }

        // Widths below 1 are raised to 1 so that every pass of the loop consumes at least one
        // character.
        if (maxLineWidth < 1) {
            maxLineWidth = 1;
        }

        // A value that already fits, or an empty break string, is returned unchanged.
        if (maxLineWidth >= value.length()) {
            return value;
        } else if (StringUtils2.isNullOrEmpty(breakString)) {
            return value;
        } else {
            StringBuilder result = new StringBuilder();
            String remaining;
            if (!StringUtils2.isNullOrEmpty(wrapRegex)) {
                Pattern regexPattern = Pattern.compile(wrapRegex);

                remaining = value;
                while (remaining.length() > maxLineWidth) {
                    int breakPos = -1;
                    // The loop keeps the start of the last match, so the line breaks as late as
                    // the window allows.
                    Matcher fixedMatcher = regexPattern.matcher(remaining.substring(0, maxLineWidth));

                    while(fixedMatcher.find()) {
                        breakPos = fixedMatcher.start();
                    }

                    // A match at position 0 only drops the leading character and emits no line.
                    if (breakPos == 0) {
                        remaining = remaining.substring(1);
                    } else if (breakPos > 0) {
                        if (result.length() > 0) {
                            result.append(breakString);
                        }

                        result.append(remaining.substring(0, breakPos));
                        remaining = remaining.substring(breakPos + 1);
                    } else if (useBestFit) {
                        if (result.length() > 0) {
                            result.append(breakString);
                        }

                        result.append(remaining.substring(0, maxLineWidth));
                        remaining = remaining.substring(maxLineWidth);
                    } else {
                        // Without the cut flag, the line runs to the first match anywhere in the
                        // rest, so it can be wider than the width. If there is no such match, the
                        // loop stops and the rest is appended whole.
                        Matcher lenientMatcher = regexPattern.matcher(remaining);
                        int lenientBreakPos = lenientMatcher.find() ? lenientMatcher.start() : -1;
                        if (lenientBreakPos <= 0) {
                            break;
                        }

                        if (result.length() > 0) {
                            result.append(breakString);
                        }

                        result.append(remaining.substring(0, lenientBreakPos));
                        remaining = remaining.substring(lenientBreakPos + 1);
                    }
                }
            } else {
                // With an empty regex the text is cut into fixed-width chunks.
                for(remaining = value; remaining.length() > maxLineWidth; remaining = remaining.substring(maxLineWidth)) {
                    if (result.length() > 0) {
                        result.append(breakString);
                    }

                    result.append(remaining.substring(0, maxLineWidth));
                }
            }

            // Whatever is left after the loop becomes the last line, preceded by a break if any
            // line was already written.
            if (remaining.length() > 0) {
                if (result.length() > 0) {
                    result.append(breakString);
                }

                result.append(remaining);
            }

            return result.toString();
        }
    }
}
