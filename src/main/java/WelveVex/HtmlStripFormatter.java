/*
 * Removes HTML markup from an attribute value by cutting each "<...>" span in turn. For example
 * "a<b>c<i>d" becomes "ac" then "acd". An empty input is returned as is.
 */
package WelveVex;

public class HtmlStripFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDocumentation() {
		return new StringBuilder().append(
				"<rsb:info title='[rss:attr | ").append(StringUtil2.formatterName(this)).append("()]' desc='Returns the string with any HTML markup removed.'>").append(
				"<ns prefix=String         name=http://formatters.example/formatters/string />").append(
				"<output desc='Returns the original string with any HTML markup removed.'/></rsb:info>").toString();
	}

	@Override
	public String formatSingle(String str, String[] params) throws DatabaseException {
		int firststart = 0;
		int firstend = 0;

		String temp = str;
		// Removes the first "<...>" span over and over; it stops once no '>' follows the first '<',
		// so "a > b <c" is returned unchanged.
		if (str.length() > 0) {
			firststart = temp.indexOf('<');
			// When no '<' is left, firststart is -1; indexOf then searches from the start, and the
			// firststart >= 0 test ends the loop.
			firstend = temp.indexOf('>', firststart);
			while ((firststart >= 0) && (firstend > 0) && (firstend > firststart)) {
				temp = temp.substring(0, firststart) + temp.substring(firstend + 1);
				firststart = temp.indexOf('<');
				firstend = temp.indexOf('>', firststart);
			}
		} 
		return temp;
	}
}
