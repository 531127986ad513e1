/*
 * Builds a DateTimeValue from seven arguments taken in fixed order: year, month, day, hour,
 * minutes, seconds and milliseconds. Each argument goes through registry.toInt on its own, and a
 * failed conversion becomes a Function error that names that part. No range check on the parts is
 * made in this method.
 */
package WelveVex;

public class DateTimeFromPartsFunction
  extends BaseFunction
{
  public DateTimeFromPartsFunction() {
    super("DATETIMEFROMPARTS", 93, 7, 7);
  }


  
  @Override
  public Object invoke(FunctionCallContext ctx, Object[] args) throws Exception {
    // The argument count is checked first, so the args[0] to args[6] reads below assume seven
    // entries.
    checkArgumentCount(args);
    
    int year = 0;
    
    try {
      year = this.registry.toInt(args[0], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Year is not a valid value."), new Object[0]);
    } 
    
    int month = 0;
    
    try {
      month = this.registry.toInt(args[1], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Month is not a valid value."), new Object[0]);
    } 
    
    int day = 0;
    
    try {
      day = this.registry.toInt(args[2], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Day is not a valid value."), new Object[0]);
    } 
    
    int hour = 0;
    
    try {
      hour = this.registry.toInt(args[3], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Hour is not a valid value."), new Object[0]);
    } 
    
    int minutes = 0;
    
    try {
      minutes = this.registry.toInt(args[4], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Minutes is not a valid value."), new Object[0]);
    } 
    
    int seconds = 0;
    
    try {
      seconds = this.registry.toInt(args[5], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Seconds is not a valid value."), new Object[0]);
    } 
    
    int milliseconds = 0;
    
    try {
      milliseconds = this.registry.toInt(args[6], 0);
    } catch (Exception e) {
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Milliseconds are not a valid value."), new Object[0]);
    } 
    
    // Parts reach the constructor in the same order they were read.
    return new DateTimeValue(year, month, day, hour, minutes, seconds, milliseconds);
  }
}
