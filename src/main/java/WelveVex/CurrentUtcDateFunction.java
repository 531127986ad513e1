/*
 * Formatter that returns the current date and time as text. format takes an optional format
 * specifier from the first argument, gets DateTimeValue.now() and hands both to
 * DateTimeValue.format. describe returns the info block that lists the accepted specifiers under
 * the lower-cased function name.
 */
package WelveVex;

public class CurrentUtcDateFunction extends AttributeFormatter implements
																																				ConfigResolver
{
	@Override
	public String describe()
	{
		return  new StringBuilder()
									.append("<rsb:info title='[rss:attr | ")
									.append( StringUtil2.functionName(this).toLowerCase() )
									.append("([outputformat])]' desc='Returns the current system UTC date and time.'>")
									.append("<ns prefix='Date'           name=http://www.formatter-ns.example/formatters/date />")
									.append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern),  g(general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />")
									.append("<output desc='Current date and time expressed as (UTCCoordinated Universal Time ).'/>")
									.append("</rsb:info>")
									.toString();
	}

	@Override
	public String format( String name, String[] args )
			throws DatabaseException
	{
		// A null or empty args array gives a null specifier, which leaves the choice of format to
		// DateTimeValue; arguments after the first are ignored.
		String formatSpecifier = ((null != args) && (0 < args.length) ? args[0] : null);
    DateTimeValue dtv = DateTimeValue.now();
		return dtv.format( formatSpecifier, true );
	}

}
