/*
 * Centers a value in a field of a given width, padding both sides with a fill char, and describes
 * its arguments in getHelp markup.
 */
package WelveVex;

public class StringCenterFormatter extends AttributeFormatter2 implements Function2  {

  public String getHelp() {
    return "<rsb:info title='[rss:attr | center(integer_width[, character])]' desc='Returns the attribute value centered in a string of width specified by the first parameter. Padding is done using the fillchar specified by the second parameter.'>" +
      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
      "<input name='width'     desc='The total width of the output string.' required='true'/>" +
      "<input name='character' desc='The optional character used for padding. If not specified this defaults to a space.' default=' ' />" +
      "<output desc='The centered string.'/></rsb:info>";
  }

  public String formatSingle(String value, String[] args) throws DatabaseException {
    if (args.length < 1) throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter.");
    char padChar = ' ';
    // Only the first char of the second argument is used as the fill.
    if (args.length > 1) padChar = args[1].charAt(0);
    long width = StringUtil2.toLong(args[0], 0);

    if (value.length() < width) {
      String padding = "";
      long padTotal = width - value.length();
      // Half the padding goes on each side, and an odd leftover char goes on the left: "abc" in
      // width 8 gets 5 pad chars, 3 on the left and 2 on the right. A value at least as wide as
      // width is returned unchanged, not cut.
      for (int i = 0; i < padTotal / 2; i++) padding += padChar;
      value = padding
              + (padTotal - padTotal / 2 == padTotal / 2 ? "" : ("" + padChar))
              + value + padding;
    }
    return value;
  }
}
