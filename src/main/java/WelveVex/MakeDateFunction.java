package WelveVex;

/**
 * MAKEDATE(year,dayofyear)
 * 
 * Create date value from year and day of year.
 * 
 * Arguments: year - INTEGER 0..9999, dayofyear - INTEGER > 0
 * 
 *         The DAYOFYEAR argument starts with 1 as the value for January 1st.
 *         Years below 70 map to 20xx, years 70 to 99 to 19xx.
 * 
 *         Return value: a date value, or null for a null or out of range
 *         argument or a result past 9999-12-31.
 * 
 *         Example: >SELECT MAKEDATE(2023,1); -> '2023-01-01' >SELECT
 *         MAKEDATE(2023,32); -> '2023-02-01' >SELECT MAKEDATE(2023,365); ->
 *         '2023-12-31'
 * 
 */

public class MakeDateFunction extends BaseFunction
{
  public MakeDateFunction()
  {
    super("MAKEDATE", java.sql.Types.DATE, 2, 2);
  }

  @Override
  public Object invoke(FunctionCallContext ctx, Object[] args)
    throws Exception
  {
    checkArgumentCount(args);
    if(isNullValue(args[0]) ||
       (isNullValue(args[1])))
    {
      return null;
    }
    int year = 
      StringUtils2.parseIntOrDefault(args[0] + "",-1);
    int dayOfYear = 
      StringUtils2.parseIntOrDefault(args[1] + "",-1);
    if ((dayOfYear < 1) || (year < 0) || (year > 9999)) 
    {
      return null;
    }
    // Two-digit years: 0..69 become 2000..2069, and 70..99 become 1970..1999, so MAKEDATE(5,1)
    // gives 2005-01-01.
    if( year < 70 ){
      year += 2000;
    }
    if( (year >= 70) && (year <= 99) ){
      year += 1900;
    }
    // Check bounds
    DateTimeValue maxDate = new DateTimeValue(9999, 12, 31);
    DateTimeValue dt = new DateTimeValue(year, 1, 1);
    int diff = dayOfYear - 1;
    // The day offset must not pass 9999-12-31; for example 9999 with day 366 returns null.
    if (diff > maxDate.differenceIn(dt, 0))
    {
      return null;
    }
    dt.addDays(diff);
    return dt;
  }
}
