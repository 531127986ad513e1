/*
 * Compares the attribute value numerically with a required parameter and returns one of two
 * strings, true and false by default.
 */
package WelveVex;

public class GreaterThanFormatter extends FunctionBase3 implements Function2 {
  @Override
  public String getDescription() {
    String description = "<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "(value[, ifgreater][, ifnotgreater])]' desc='Returns true (or ifgreater) if the attribute value is greater than the parameter value, false (or ifnotgreater) otherwise.'><ns prefix=Math             name=http://www.vendor.example/formatters/math />" + "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' /><input name='ifgreater'    desc='The optional value returned if the attribute value is greater than the parameter value.' default='true'  /><input name='ifnotgreater' desc='The optional value returned if the attribute value is not greater than the parameter value.' default='false' /><output desc='The string true/false or ifgreater/ifnotgreater as described.'/></rsb:info>";
    return description;
  }
  
  @Override
  public String formatSingle(String value, String[] params) throws DatabaseException {
    if (params.length < 1)
      throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter."); 
    // Text that does not parse becomes 0.0. Example: value "abc" with parameter "-1" compares 0.0
    // > -1.0 and returns the ifgreater text.
    double checkval = StringUtil2.toDouble(value, 0.0D);
    double paramval = StringUtil2.toDouble(params[0], 0.0D);
    String tval = (params != null && params.length > 1) ? params[1] : "true";
    String fval = (params != null && params.length > 2) ? params[2] : "false";
    // The test is strict, so equal values return fval. Example: value "5" with parameters ["5",
    // "yes", "no"] returns "no".
    return (checkval > paramval) ? tval : fval;
  }
}
