/*
 * Formats a date string as an English weekday name, using an optional input format and the current
 * time as the parse reference.
 */
package WelveVex;

public class DayOfWeekFunction2 extends FunctionBase3 implements Function2
  {
    public String getDescription()
      {
        return "<rsb:info title='"+"[rss:attr | "+StringUtil2.getFunctionName(this)+"([inputformat])]"+"' desc='Returns the day of week for the date represented by the attribute value.'>"+
               "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"+
               "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>"+
                "<output desc='The day of the week.' /></rsb:info>";
      }

    public String formatSingle(String value,String[] parameters) throws DatabaseException
      {
        try
          {
            String inputFormat=null;
            if(parameters!=null && parameters.length>0)  inputFormat=parameters[0];
            // Shifts getDayOfWeek down by one, so 1 maps to Monday and 7 to Sunday; 0 becomes -1
            // and is folded to 6, which is also Sunday.
            int dayOfWeek = StringUtil2.parseDate(value, DateTimeValue.now(), inputFormat).getDayOfWeek()-1;
            if(dayOfWeek<0)  dayOfWeek=6;
            switch(dayOfWeek)
              {
                case 0:  return "Monday";
                case 1:  return "Tuesday";
                case 2:  return "Wednesday";
                case 3:  return "Thursday";
                case 4:  return "Friday";
                case 5:  return "Saturday";
                case 6:  return "Sunday";
              }
            // A value above 7 reaches this throw; the catch below rewraps it, like any parse
            // failure, with the function name and message.
            throw new DatabaseException(StringUtil2.getFunctionName(this),"Unknown day of week.");
          }
        catch(Exception ex)
          {
            throw new DatabaseException(StringUtil2.getFunctionName(this), StringUtil2.getErrorMessage(ex));
          }
      }
  }
