/*
 * Wraps each whole-word, case-insensitive match of a keyword in a span with a yellow background,
 * and describes its one required input through getInfo.
 */
package WelveVex;

public class HighlightFormatter extends AttributeFormatter2 implements ConfigResolver {

   @Override
   public String getInfo() {
      StringBuilder sb = new StringBuilder();
      sb.append("<rsb:info title='[rss:attr | ").append(StringUtil2.nameOf(this));
      sb.append("(keyword)]' desc='Highlights occurrences of the specified keyword for easier viewing.'>");
      sb.append("<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />");
      sb.append("<input name='keyword' desc='The keyword to highlight.' required='true'/>");
      sb.append("<output desc='The highlighted HTML string.' /></rsb:info>");
      return sb.toString();
   }

   @Override
   public String formatSingle(String in, String[] param) throws DatabaseException {
      // Having no parameter at all is an error, while a null or empty keyword returns the text
      // unchanged.
      if(param.length < 1) {
         throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter.");
      } else if(StringUtil2.isNullOrEmpty(param[0])) {
         return in;
      } else {
      	String keyword = "<span style='background-color:#FFFF00'>" + param[0] + "</span>";
      	// The keyword is regex-escaped and bounded by \b, so "cat" matches in "Cat nap" but not in
      	// "category"; each match is replaced by the keyword as given, turning "Cat" into a span
      	// around "cat".
      	String regex = "\\b(?i)" + StringUtil2.escapeRegex(param[0]) + "\\b";
      	// quoteReplacement stops a $ or \ in the keyword from being read as a group reference.
      	return in.replaceAll(regex, java.util.regex.Matcher.quoteReplacement(keyword));
      }
	}
}
