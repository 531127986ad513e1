/*
 * Pads an attribute value to a fixed width with a fill character; the sign of the width picks the
 * side the padding goes on.
 */
package WelveVex;

public class LeftPadFunction extends AttributeFormatter2 implements ConfigResolver
{
	@Override
    public String getDescription()
    {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this)).append("(integer_width[, character])]' desc='Returns the attribute value left-justified in a string of length specified by the first parameter. ")
                .append("Padding is done using the fillchar specified by the second parameter.'><ns prefix=String         name=http://www.vendor.example/formatters/string />")
                .append("<input name='width'     desc='The total width of the output string.' required='true'/><input name='character' desc='The optional character used for padding. The default is a space.' default=' ' />")
                .append("<output desc='The string left justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/></rsb:info>").toString();
    }

    @Override
    public String format(String value, String[] options) throws DatabaseException
    {
        // The width is required, while the fill character is optional and defaults to a space.
        if (options.length < 1)
            throw new DatabaseException(StringUtils2.nameOf(this), "You must set at least one parameter.");
        char ch = ' ';
        if (options.length > 1)
            ch = options[1].charAt(0);
        int width = StringUtils2.toInt(options[0], 0);
        int w = Math.abs(width);
        if (value.length() < w)
        {
            int diff = w - value.length();
            String padding = "";
            for (int i = 0; i < diff; i++)
                padding += ch;
            // A non-negative width pads on the right and a negative one on the left: value "ab"
            // with width 5 and '*' gives "ab***", and with width -5 gives "***ab"; a value already
            // at least as long as the width comes back as it is.
            return (width >= 0) ? value + padding : padding + value;
        }
        else
        {
            return value;
        }
    }
}
