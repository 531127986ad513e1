/*
 * Formatter that applies a regular expression replacement to the attribute value, optionally
 * leaving a leading part of it unchanged; an unparseable start index counts as 0.
 */
package WelveVex;

public class RegexReplaceFormatter extends FunctionBase3 implements Function2
{
 @Override
 public String getInfo()
 {
  return "<rsb:info title='[rss:attr | regexreplace(search, replacewith[, integer_startat])]' desc='Replaces all occurrences of the regular expression pattern found in the attribute value with replacewith.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='search'        desc='The regular expression to search with.'   required=true /><input name='replacewith'   desc='The text to replace the match with.'      required=true /><input name='startat'       desc='The optional character index at which to start replacement. Default is 0.' default='0' /><output                     desc='The regex replaced string.'/></rsb:info>";
 }
 @Override
 public String formatSingle(String input, String[] args) throws DatabaseException
 {
  if (args.length < 2)
   throw new DatabaseException(StringUtils2.nameOf(this), "You must provide both the search string and the replacement text to regexreplace.");
  int startIndex = 0;
  if (StringUtils2.isNullOrEmpty(input))
   return input;
  if (args.length > 2)
   startIndex = StringUtils2.parseIntOrDefault(args[2], 0);
  // An empty pattern returns the replacement text itself instead of the input.
  if (StringUtils2.isNullOrEmpty(args[0]))
   return args[1];
  // Text before startIndex is kept and String.replaceAll runs on the rest, so $ and backslash in
  // the replacement are special. Example: abcabc with b, X, 3 gives abcaXc. A start beyond the
  // input length makes substring throw.
  String left = input.substring(0, startIndex);
  String right = input.substring(startIndex);
  right = right.replaceAll(args[0], args[1]);
  return left + right;
 }
}
