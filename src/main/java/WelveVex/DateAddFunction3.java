/*
 * Implements a DATEADD-style function. format3 checks that it got three or four string arguments,
 * parses the second as an int and the third as a DateTimeValue, then looks up the lower-cased
 * first argument in PART_CODES to pick a unit. It shifts the date by that unit and returns it in
 * its default string form, or in the optional fourth-argument format.
 */
package WelveVex;

import java.util.Hashtable;

public class DateAddFunction3 extends FunctionBase implements Function2 {

	/**
	 * These are internal unit codes whose only use is as keys for the switch in format3. Quarter,
	 * week, day-of-year and weekday have no arithmetic of their own and are done through month or
	 * day additions.
	 */
	private static final int YEAR=0, QUARTER=1, MONTH=2, DAY_OF_YEAR=3, DAY=4, WEEK=5,
		WEEKDAY=6, HOUR=7, MINUTE=8, SECOND=9, MILLISECOND=10, MICROSECOND=11, NANOSECOND=12;
	/**
	 * Maps each lower-case alias to a boxed unit code. Lookups use the lower-cased first argument,
	 * so "YY" and "yy" both resolve to YEAR.
	 */
	private static Hashtable PART_CODES = new Hashtable();
	
	static {
		PART_CODES.put("year", YEAR);
		PART_CODES.put("yy", YEAR);
		PART_CODES.put("yyyy", YEAR);
		PART_CODES.put("quarter", QUARTER);
		PART_CODES.put("qq", QUARTER);
		PART_CODES.put("q", QUARTER);
		PART_CODES.put("month", MONTH);
		PART_CODES.put("mm", MONTH);
		PART_CODES.put("m", MONTH);
		PART_CODES.put("dayofyear", DAY_OF_YEAR);
		PART_CODES.put("dy", DAY_OF_YEAR);
		// The single letter y selects DAY_OF_YEAR rather than YEAR, and m selects MONTH while mi
		// and n select MINUTE.
		PART_CODES.put("y", DAY_OF_YEAR);
		PART_CODES.put("day", DAY);
		PART_CODES.put("dd", DAY);
		PART_CODES.put("d", DAY);
		PART_CODES.put("week", WEEK);
		PART_CODES.put("wk", WEEK);
		PART_CODES.put("ww", WEEK);
		PART_CODES.put("weekday", WEEKDAY);
		PART_CODES.put("dw", WEEKDAY);
		PART_CODES.put("hour", HOUR);
		PART_CODES.put("hh", HOUR);
		PART_CODES.put("minute", MINUTE);
		PART_CODES.put("mi", MINUTE);
		PART_CODES.put("n", MINUTE);
		PART_CODES.put("second", SECOND);
		PART_CODES.put("ss", SECOND);
		PART_CODES.put("s", SECOND);
		PART_CODES.put("millisecond", MILLISECOND);
		PART_CODES.put("ms", MILLISECOND);
		PART_CODES.put("microsecond", MICROSECOND);
		PART_CODES.put("mcs", MICROSECOND);
		PART_CODES.put("nanosecond", NANOSECOND);
		PART_CODES.put("ns", NANOSECOND);
	}	
	
	@Override
	public String getDescription() {
		return "<rsb:info title='DATEADD (datepart , integer_number , date [, dateformat])' desc='Returns the datetime value that results from adding the specified number (a signed integer) to the specified date part of the date.'>" +
				"<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
				"<input name='datepart' desc='The part of the date to add the specified number to. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), and millisecond (ms).' req=true/>" +
				"<input name='number' desc='The number to be added.' req=true/>" +
				"<input name='date' desc='The expression of the datetime data type.' />" +
				"<input name='dateformat' desc='The optional output date format.' />" +
				"<output desc='The new date.' xs:type='date'/>" +
				"</rsb:info>";
	}

	@Override
	public String format3(String[] args) throws DatabaseException {
		// Three arguments are required and a fourth (the output format) is optional. Any other
		// count is rejected before any parsing.
		if (args.length < 3) {
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You must set one parameter.", new Object[0]);
		} else if (args.length > 4) {
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You must set one parameter.", new Object[0]);
		}
		int diff = 0;
		String newFormat = null;
		
		// The count is parsed before the date and before the date part, so a bad number is
		// reported even when the date part is also invalid.
		try {
			diff = Integer.parseInt(args[1]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You must provide an integer. Provided [{0}].", new Object[] { args[1] });
		}
		DateTimeValue dtVal;
		try {
			dtVal = DateTimeValue.parse(args[2]);
		} catch (Exception ex) {
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "The value is not a valid datetime. Provided [{0}].", new Object[] { args[2] });
		}
		
		if (args.length > 3) newFormat = args[3];

		// A null date part becomes an empty string, which matches no entry, so it reaches the
		// default error branch like any unknown alias.
		String param0 = (args[0] == null?"":args[0].toLowerCase()), fn = "dateadd";
		int part = -1;
		
		if (PART_CODES.containsKey(param0)) {
			part = ((Integer)PART_CODES.get(param0)).intValue();
		}
		
		switch (part) {				
			case YEAR:
				dtVal.addYears(diff);
				break;
			case QUARTER:
				// A quarter is three months, so a count of 2 with q adds 6 months.
				dtVal.addMonths(diff*3);
				break;
			case MONTH:
				dtVal.addMonths(diff);
				break;
			case DAY_OF_YEAR:
				dtVal.addDays(diff);
				break;
			case DAY:
				dtVal.addDays(diff);
				break;
			case WEEK:
				// A week is seven days, so a count of -3 with wk moves the date back 21 days.
				dtVal.addDays(7*diff);
				break;
			case WEEKDAY:
				dtVal.addDays(diff);
				break;
			case HOUR:
				dtVal.addHours(diff);
				break;
			case MINUTE:
				dtVal.addMinutes(diff);
				break;
			case SECOND:
				dtVal.addSeconds(diff);
				break;
			case MILLISECOND:
				dtVal.addMilliseconds(diff);
				break;
			case MICROSECOND:
				// Microsecond and nanosecond aliases are recognised but always rejected, and only
				// after the date has parsed.
				throw ErrorFactory.formatError(fn, "Microsecond is not yet supported.", new Object[0]);
			case NANOSECOND:
				throw ErrorFactory.formatError(fn, "Nanosecond is not yet supported.", new Object[0]);
			default:
				throw ErrorFactory.formatError(fn, "Invalid date part string [{0}].", new Object[] { param0 });
		}
		
		if (newFormat == null) return dtVal.toString();
		return dtVal.format(newFormat);
	}
}
