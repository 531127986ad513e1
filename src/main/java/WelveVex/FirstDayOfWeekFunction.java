/*
 * FDWEEK returns the start-of-week date for the given date, or for now. It can be shifted by whole
 * weeks, and it keeps only year, month and day.
 */
package WelveVex;

public class FirstDayOfWeekFunction extends BaseFunction
   {

     public FirstDayOfWeekFunction()
       {
         super("FDWEEK", 93, 1, 2);
       }

     @Override
     public Object invoke(FunctionCallContext accessor, Object[] parms) throws Exception
       {
         checkArgumentCount(parms);
         DateTimeValue dt = BaseObject.toDateTime(parms[0], DateTimeValue.now());
         // Subtracts getDayOfWeek days, so the weekday reached depends on that method's numbering.
         dt.addDays(-dt.getDayOfWeek());
         // Optional offset in weeks.
         if(parms.length >= 2) dt.addDays(7 * BaseObject.toInt(parms[1], 0));
         return new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay());
       }

  }
