/*
 * Reformats a date cell: it parses the cell with the optional input format, relative to the
 * current time, and formats the result with the optional output format, passing true as the second
 * argument of format. Any failure is rethrown as a DatabaseException carrying this function's name
 * and the error message.
 */
package WelveVex;

public class ToUtcFunction extends FunctionBase3 implements Function2
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | toutc([outputformat][, inputformat])]' desc='Returns the date specified by the attribute value converted to UTC and formatted as specified by the outputformat parameter if one was provided.'><ns prefix='Date'           name=http://www.rssbus.com/formatters/date /><input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), and file (Windows file time), MM/dd/yy, etc.' default=' ' /><output desc='The date converted to UTC and formatted as specified.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String cell, String[] parms) throws DatabaseException
	{
		try
		{
			String outputFormat = null;
			String inputFormat = null;

			if (parms != null)
			{
				if (parms.length > 0)
				{
					outputFormat = parms[0];
				}

				if (parms.length > 1)
				{
					inputFormat = parms[1];
				}

				// An empty output format falls back to the input format; with no parameters, both
				// formats stay null.
				if (StringUtil2.isEmpty(outputFormat))
				{
					outputFormat = inputFormat;
				}
			}

			return StringUtil2.parseDate(cell, DateTimeValue.now(), inputFormat).format(outputFormat, true);
		}
		catch (Exception e)
		{
			throw new DatabaseException(StringUtil2.nameOf(this), StringUtil2.errorMessage(e));
		}

	}
}
