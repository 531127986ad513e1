/*
 * Implements the DATEDIFF script function. The second and third arguments become DateTimeValue
 * objects, the first argument is lowercased and looked up in a table of date-part aliases, and the
 * result is the end date's differenceIn the start date for the unit code tied to that part. A null
 * start or end date makes the result null, and a null, unknown or unsupported part raises a
 * Function error.
 */
package WelveVex;

import java.util.Hashtable;

public class DateDiffFunction2 extends BaseFunction {
	/**
	 * These part codes serve only as keys of the switch in invoke. They are separate from the unit
	 * numbers passed to differenceIn.
	 */
	private static final int	YEAR_PART			= 0;
	private static final int	QUARTER_PART		= 1;
	private static final int	MONTH_PART			= 2;
	private static final int	DAY_OF_YEAR_PART	= 3;
	private static final int	DAY_PART			= 4;
	private static final int	WEEK_PART			= 5;
	private static final int	WEEKDAY_PART		= 6;
	private static final int	HOUR_PART			= 7;
	private static final int	MINUTE_PART			= 8;
	private static final int	SECOND_PART			= 9;
	private static final int	MILLISECOND_PART	= 10;
	private static final int	MICROSECOND_PART	= 11;
	private static final int	NANOSECOND_PART		= 12;

	/**
	 * Maps each lowercase alias to its part code, and several aliases share a code: "yy", "yyyy"
	 * and "year" all map to YEAR_PART. The static block fills it once, and afterwards it is only
	 * read.
	 */
	private static Hashtable	DATE_PART_CODES	= new Hashtable();
	
	static {
		DATE_PART_CODES.put("year",		YEAR_PART);
		DATE_PART_CODES.put("yy",			YEAR_PART);
		DATE_PART_CODES.put("yyyy",		YEAR_PART);
		DATE_PART_CODES.put("quarter",	QUARTER_PART);
		DATE_PART_CODES.put("qq",			QUARTER_PART);
		DATE_PART_CODES.put("q",			QUARTER_PART);
		DATE_PART_CODES.put("month",		MONTH_PART);
		DATE_PART_CODES.put("mm",			MONTH_PART);
		DATE_PART_CODES.put("m",			MONTH_PART);
		DATE_PART_CODES.put("dayofyear",	DAY_OF_YEAR_PART);
		DATE_PART_CODES.put("dy",			DAY_OF_YEAR_PART);
		// The single letter "y" selects day of year, not year. Likewise, "m" selects month and "n"
		// selects minute.
		DATE_PART_CODES.put("y",			DAY_OF_YEAR_PART);
		DATE_PART_CODES.put("day",		DAY_PART);
		DATE_PART_CODES.put("dd",			DAY_PART);
		DATE_PART_CODES.put("d",			DAY_PART);
		DATE_PART_CODES.put("week",		WEEK_PART);
		DATE_PART_CODES.put("wk",			WEEK_PART);
		DATE_PART_CODES.put("ww",			WEEK_PART);
		DATE_PART_CODES.put("weekday",	WEEKDAY_PART);
		DATE_PART_CODES.put("dw",			WEEKDAY_PART);
		DATE_PART_CODES.put("hour",		HOUR_PART);
		DATE_PART_CODES.put("hh",			HOUR_PART);
		DATE_PART_CODES.put("minute",		MINUTE_PART);
		DATE_PART_CODES.put("mi",			MINUTE_PART);
		DATE_PART_CODES.put("n",			MINUTE_PART);
		DATE_PART_CODES.put("second",		SECOND_PART);
		DATE_PART_CODES.put("ss",			SECOND_PART);
		DATE_PART_CODES.put("s",			SECOND_PART);
		DATE_PART_CODES.put("millisecond",MILLISECOND_PART);
		DATE_PART_CODES.put("ms",			MILLISECOND_PART);
		DATE_PART_CODES.put("microsecond",MICROSECOND_PART);
		DATE_PART_CODES.put("mcs",		MICROSECOND_PART);
		DATE_PART_CODES.put("nanosecond", NANOSECOND_PART);
		DATE_PART_CODES.put("ns",			NANOSECOND_PART);
	}
	
	
	
    public DateDiffFunction2()
    {
        // Registers the function under the name DATEDIFF.
        super("DATEDIFF", -5, 3, 3);
    }
	

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception
    {
        checkArgumentCount(args);

        // A null start or end date skips all work and falls through to return null. A null first
        // argument is therefore reported only when both dates are present.
        if(!isNullValue(args[1]) && !isNullValue(args[2]))
        {
            // The DateTimeValue built from 0L is passed as the fallback argument of the
            // conversion.
            DateTimeValue startDate = BaseObject.toDateTimeOr(args[1], new DateTimeValue(0L));
            DateTimeValue endDate = BaseObject.toDateTimeOr(args[2], new DateTimeValue(0L));
            String datePart;

            if(isNullValue(args[0]))
            {
                throw ErrorFactory4.newError(
					"Function", 
					ErrorFactory4.format("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted."), new Object[]{getName()});
            }

            // Lowercasing makes the aliases case-insensitive: "YYYY" becomes "yyyy" and resolves
            // to YEAR_PART.
            datePart = BaseObject.toStringOr(args[0], "").toLowerCase();
            // Stays -1 when the alias is not in the table, which sends control to the default
            // case.
            int partCode = -1;
			
            if(DATE_PART_CODES.containsKey(datePart))
            {
                partCode = ((Integer)DATE_PART_CODES.get(datePart)).intValue();
            }

            // the second argument of differenceIn selects the unit of the difference
            switch(partCode)
            {
                case YEAR_PART:
                    return endDate.differenceIn(startDate, 8);
                case QUARTER_PART:
                    return endDate.differenceIn(startDate, 7);
                case MONTH_PART:
                    return endDate.differenceIn(startDate, 6);
                // Day of year, day and weekday all use unit 0, so all three return the same value.
                case DAY_OF_YEAR_PART:
                    return endDate.differenceIn(startDate, 0);
                case DAY_PART:
                    return endDate.differenceIn(startDate, 0);
                case WEEK_PART:
                    return endDate.differenceIn(startDate, 5);
                case WEEKDAY_PART:
                    return endDate.differenceIn(startDate, 0);
                case HOUR_PART:
                    return endDate.differenceIn(startDate, 1);
                case MINUTE_PART:
                    return endDate.differenceIn(startDate, 2);
                case SECOND_PART:
                    return endDate.differenceIn(startDate, 3);
                case MILLISECOND_PART:
                    return endDate.differenceIn(startDate, 4);
                case MICROSECOND_PART:
					throw ErrorFactory4.newError(
							"Function", 
							ErrorFactory4.format("Microsecond is not yet supported."), new Object[0]);
                case NANOSECOND_PART:
                	throw ErrorFactory4.newError(
							"Function", 
							ErrorFactory4.format("Nanosecond is not yet supported."), new Object[0]);
                // Reached for any alias not in the table. The message carries the lowercased text,
                // so "Fortnight" is reported as "fortnight".
                default:
                	throw ErrorFactory4.newError(
							"Function", 
							ErrorFactory4.format("Invalid date part string [{0}],", new Object[]{datePart}), new Object[0]);
            }
        }

        return null;
    }
}
