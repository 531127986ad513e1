/*
 * LDQUARTER returns the last day of the quarter holding a date, or now. It can first be shifted by
 * whole quarters.
 */
package WelveVex;

public class LastDayOfQuarterFunction extends BaseFunction
   {

     public LastDayOfQuarterFunction()
       {
         super("LDQUARTER", 93, 1, 2);
       }

     @Override
     public Object invoke(FunctionCallContext accessor, Object[] parms) throws Exception
       {
         checkArgumentCount(parms);
         DateTimeValue dt = BaseObject.toDateTime(parms[0], DateTimeValue.now());
         // Optional offset in quarters.
         if(parms.length >= 2) dt.addMonths(BaseObject.toInt(parms[1], 0) * 3);
         // Moves to the quarter's last month. For May, (5-1)%3 is 1, so one month is added to
         // reach June.
         dt.addMonths(2 - ((dt.getMonth() - 1) % 3));
         return new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getLastDayOfMonth());
       }

  }
