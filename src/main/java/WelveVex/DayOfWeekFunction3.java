/*
 * Implements DAYOFWEEK, returning null for a null argument, otherwise the converted date's day of
 * week plus one.
 */
package WelveVex;

public class DayOfWeekFunction3
  extends Function { 

  public DayOfWeekFunction3 ()
  {
    super("DAYOFWEEK", 4, 1, 1);
  }

  public Object invoke(FunctionCallContext ctx, Object[] args) throws Exception
  {
    checkArgumentCount( args );

    if ( isNullValue( args[0] ) )
      return null; 
    
    return converter.toDate(args[0],(new DateTimeValue())).getDayOfWeek()+1;     
  } 

}
