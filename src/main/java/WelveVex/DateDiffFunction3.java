/*
 * Reports how far the date parsed from the attribute value lies from a second date, in days,
 * hours, minutes, seconds or milliseconds. The interval, comparison date and input format come
 * from optional parameters, and each takes a default when absent. Both dates fall back to now, and
 * StringUtils2 turns the resulting number into text.
 */
package WelveVex;

public class DateDiffFunction3 extends FunctionBase3 implements Function2
{
	@Override
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | " + StringUtils2.getFunctionName(this) +
			   "([interval][, value][, inputformat])]' desc='Returns the difference (in units specified by the first parameter) between now and the date specified by the second parameter.'>" +
			   "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
			   "<input name='interval' desc='The optional interval you want the result in. Specify day, hour, minute, second, or millisecond.' default='Minute' values='Day,Hour,Minute,Second,Millisecond'/>" +
			   "<input name='value' desc='The optional string representation of the date to compare with attribute value. Default is now.'/>" + 
			   "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" + 
			   "<output desc='The difference between the two dates.'/>" + 
			   "</rsb:info>";
		}

		@Override
		public String formatSingle(String attrName, String[] parameters) throws DatabaseException
		{
			try
			{
				String interval = "Minute";
				String inputformat = null;
				DateTimeValue val = DateTimeValue.now();

				if (parameters != null)
				{
					// An empty first parameter keeps the Minute default rather than clearing it.
					if (parameters.length > 0)
						interval = StringUtils2.defaultIfEmpty(parameters[0], interval);

					// The format is read before the date at index 1 is parsed, so the same format
					// applies to both dates.
					if (parameters.length > 2)
						inputformat = parameters[2];

					if (parameters.length > 1)
						val = DateTimeValue.parseWithPattern(parameters[1], inputformat);
				}

				// Lower-casing makes the match case-insensitive, so both the default Minute and
				// MINUTE give 2; an unrecognized name leaves -1 for differenceIn.
				interval = interval.toLowerCase();

				// 0 = day, 1 = hour, 2 = minute, 3 = second, 4 = millisecond
				int nInterval = -1;
				if (interval.equals("day"))
					nInterval = 0;
				else if (interval.equals("hour"))
					nInterval = 1;
				else if (interval.equals("minute"))
					nInterval = 2;
				else if (interval.equals("second"))
					nInterval = 3;
				else if (interval.equals("millisecond"))
					nInterval = 4;

				DateTimeValue dt = StringUtils2.parseDateOrDefault(attrName, DateTimeValue.now(), inputformat);
				return StringUtils2.valueToString(dt.differenceIn(val, nInterval));
			}
			catch (Exception ex)
			{
				// Any failure, parsing included, is reported as a DatabaseException carrying the
				// function's name.
				throw new DatabaseException(StringUtils2.getFunctionName(this), StringUtils2.getErrorMessage(ex));
			}
	}
}
