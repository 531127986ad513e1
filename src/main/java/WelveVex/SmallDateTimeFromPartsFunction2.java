package WelveVex;

//-----------------------------------------------------------------------------------
// SmallDateTimeFromPartsFunction
//-----------------------------------------------------------------------------------
/**
 *<p/>
 * This class implements the SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute) function, which returns the datetime value for the specified date and time.<br/>
 * <p/>
 * This function uses the following syntax:<br/>
 * {@code SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)}<br/>
 * <ul>
 * <li><code>integer_year</code> is an integer expression specifying the <code>year</code>.</li>
 * <li><code>integer_month</code> is an integer expression specifying the <code>month</code>.</li>
 * <li><code>integer_day</code> is an integer expression specifying the <code>day</code>.</li>
 * <li><code>integer_hour</code> is an integer expression specifying the <code>hour</code>.</li>
 * <li><code>integer_minute</code> is an integer expression specifying the <code>minute</code>.</li>
 * </ul>
 */
public class SmallDateTimeFromPartsFunction2 extends FormatterBase implements
      Function2 {

	@Override
	public String getDescription() {
		return "<rsb:info title='SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)' desc='Returns the datetime value for the specified date and time.'>"
				+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"				

				+ "<input name='year' desc='The integer expression specifying the year.' req='true'/>"
				+ "<input name='month' desc='The integer expression specifying the month.' req='true'/>"
				+ "<input name='day' desc='The integer expression specifying the day.' req='true'/>"
				+ "<input name='hour' desc='The integer expression specifying the hour.' req='true'/>"
				+ "<input name='minute' desc='The integer expression specifying the minute.' req='true'/>"

				+ "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>"
				+ "</rsb:info>";
	}

	@Override
	public String format3(String[] params) throws DatabaseException {
		// Exactly five arguments are required; seconds are always 0.
		if (params.length != 5) {
			throw ErrorFactory.formatError(StringUtils2.getClassName(this),
					"You must set five parameters.");
		}

		int year;
		try {
			// Each part must be a decimal integer; text such as "2.5" or "" fails with its own
			// message.
			year = Integer.parseInt(params[0]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.getClassName(this),
					"Year is not a valid value.");
		}

		int month;
		try {
			month = Integer.parseInt(params[1]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.getClassName(this),
					"Month is not a valid value.");
		}

		int day;
		try {
			day = Integer.parseInt(params[2]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.getClassName(this),
					"Day is not a valid value.");
		}

		int hour;
		try {
			hour = Integer.parseInt(params[3]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.getClassName(this),
					"Hour is not a valid value.");
		}

		int minute;
		try {
			minute = Integer.parseInt(params[4]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.getClassName(this),
					"Minutes is not a valid value.");
		}

		// Only integer parsing is checked here; no range check is made on month, day, hour or
		// minute.
		DateTimeValue dtv = new DateTimeValue(year, month, day, hour, minute,
				0);

		// The result always ends in ":00"; for 2020, 1, 2, 3, 4 it is "2020-01-02 03:04:00".
		return dtv.format("yyyy-MM-dd HH:mm:ss");
	}
}
