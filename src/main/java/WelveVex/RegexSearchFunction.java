/*
 * Implements a regex search formatter over an attribute value. The arguments are the pattern, an
 * optional match index, option names that become java.util.regex flags, and a group selector. It
 * returns the chosen match or group as text, or "" when nothing matches.
 */
package WelveVex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexSearchFunction extends AttributeFormatter2 implements Function2
{
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "(pattern[, index][, option])]' desc='Searches the string represented by the attribute value for an occurrence of the regular expression supplied in the pattern parameter.'>" + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" + "<input name='pattern' desc='The regular expression pattern to match.' required='true' />" + "<input name='index'   desc='The optional numbered index of the match to return. The default is 0.' default='0'/>" + "<input name='option'  desc='The optional comma-separated list of regular expression options. Some of the commonly used options are IgnoreCase, Multiline, Singleline, and IgnorePatternWhitespace.' default='' />" + "<input name='group'   desc='The named group of the match to return.  Only valid if a name is provided in the regex.  Setting this value to \\'all\\' will return a comma-seperated list of all group matches in the specified index.' />" + "<output                     desc='The result of the regular expression match.'/>" + "</rsb:info>";
    }

    @Override
    public String formatSingle(final String value, final String[] args) throws DatabaseException {
        if (args.length < 1) {
            throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
        }
        // A null or empty input is returned unchanged rather than searched.
        if (StringUtil2.isNullOrEmpty(value)) {
            return value;
        }
        if (StringUtil2.isNullOrEmpty(args[0])) {
            return "";
        }
        // -1 means no index was given, so the first match is returned. An index argument that does
        // not parse as an integer falls back to 0, which is also the first match.
        int matchIndex = -1;
        if (args.length > 1) {
            matchIndex = StringUtil2.toInt(args[1], 0);
        }
        int flags = 0;
        if (args.length > 2) {
            // Options are found by substring in the lowercased text. "IgnoreCase,Multiline" sets
            // 0x2 (CASE_INSENSITIVE) and 0x8 (MULTILINE), giving 0xA; 0x4 is COMMENTS.
            final String lowerCase = args[2].toLowerCase();
            // singleline sets 0x20, which is Pattern.DOTALL
            if (lowerCase.indexOf("singleline") >= 0) {
                flags |= 0x20;
            }
            if (lowerCase.indexOf("multiline") >= 0) {
                flags |= 0x8;
            }
            if (lowerCase.indexOf("ignorecase") >= 0) {
                flags |= 0x2;
            }
            if (lowerCase.indexOf("ignorepatternwhitespace") >= 0) {
                flags |= 0x4;
            }
        }
        String group = null;
        if (args.length > 3) {
            group = args[3];
        }
        // An invalid pattern raises PatternSyntaxException from Pattern.compile, which is not
        // caught here.
        final Matcher matcher = ((flags == 0) ? Pattern.compile(args[0]) : Pattern.compile(args[0], flags)).matcher(value);
        if (matchIndex < 0) {
            if (matcher.find()) {
                return this.extractGroup(matcher, group);
            }
            return "";
        }
        else {
            // Counts successive matches until the requested one. Pattern \d with index 2 on
            // "a1b2c3" returns "3"; an index past the last match returns "".
            int count = 0;
            while (matcher.find()) {
                if (count == matchIndex) {
                    return this.extractGroup(matcher, group);
                }
                ++count;
            }
            return "";
        }
    }

    /**
     * An empty selector returns the whole match. "all" joins groups 0 through groupCount with
     * commas, so (\w)(\d) on "a1" gives "a1,a,1". A number picks that group, and an out-of-range
     * number makes Matcher throw. Any other name throws DatabaseException.
     */
    private String extractGroup(final Matcher matcher, final String group) throws DatabaseException {
        if (StringUtil2.isNullOrEmpty(group)) {
            return matcher.group();
        }
        if (StringUtil2.textMatches(group, "all")) {
            final int n = matcher.groupCount() + 1;
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; ++i) {
                sb.append(matcher.group(i));
                if (i < n - 1) {
                    sb.append(',');
                }
            }
            return sb.toString();
        }
        if (StringUtil2.isInteger(group)) {
            return matcher.group(StringUtil2.toInt(group, 0));
        }
        throw new DatabaseException(StringUtil2.nameOf(this), "Do not support named group on this platform.");
    }
}
