/*
 * Implements FROM_DAYS: a non-null argument is read as an int day number and turned into a date
 * counted forward from 1582-10-15, while a null argument gives null.
 */
package WelveVex;

public class FromDaysFunction extends Function {

       private static int gregorianCutoverDays = 578101;

       public FromDaysFunction() {
              super("FROM_DAYS", 91, 1, 1);
       }

       @Override
       public  Object invoke(FunctionCallContext context, Object[] entries) throws Exception {
                  this.checkArgumentCount(entries);
                      if (this.isNullValue(entries[0]))
                          return null;
             
                   int daysnumber = FromDaysFunction.registry.toInt(entries[0], 0);
                   DateTimeValue dateValue = new DateTimeValue(1582, 10, 15, 0, 0, 0);
                      // 578101 is 1582-10-15 itself, so 578111 adds ten days and gives 1582-10-25;
                      // anything smaller raises the error.
                      if (daysnumber >= gregorianCutoverDays) {
                          dateValue.addDays(daysnumber - gregorianCutoverDays);
                          dateValue.setWeekOffset(1);
                          return dateValue;
                      }
                      else 
                          throw ErrorFactory4.newError("Function", "The date should not be earlier than 1582-10-15, since the FROM_DAYS function is not reliable for date earlier than 1582-10-15.", new Object[0]);
             
       }
}
