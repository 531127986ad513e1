/*
 * Computes one check digit for a value. An empty value gives an empty string. An optional first
 * argument must be GS1-128, in any case, or a DatabaseException is thrown. Otherwise the digits
 * are summed with weights of 3 and 1, alternating from the rightmost character.
 */
package WelveVex;

/**
 * Returns the checksum of a specified value. Valid checksum types are: GS1-128 (the default).
 */

public class ChecksumFunction extends FunctionBase3 implements Function2 {
  /**
   * Type 0 selects the GS1-128 calculation, which is the only one formatSingle implements.
   */
  private static final int DEFAULT_TYPE = 0;

  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | checksum([type])]' desc='Returns the checksum of the attribute value and the type specified by the parameter.'>" +
      "<ns prefix=Math " +
      "            name=http://www.vendor.example/formatters/math />" +
      "<input name='type' desc='The optional checksum type to calculate the specified attribute value. Default is GS1-128.' default='GS1-128'/>" +
      "<output desc='Result of checksum the specified parameter type to the attribute value.'/>" +
      "</rsb:info>";
  }

  @Override
  public String formatSingle(String value, String[] arguments) throws DatabaseException {
    if (StringUtil2.isNullOrEmpty(value)) {
      return "";
    }
    int type = DEFAULT_TYPE;
    // Only the first argument is read; any further arguments are ignored.
    if (arguments != null && arguments.length > 0) {
      if (StringUtil2.equalsIgnoreCase("GS1-128", arguments[0])) {
        type = 0;
      }
      else {
        throw new DatabaseException("checksum", "Unknown checksum type: " + arguments[0] + ".");
      }
    }
    int checksum = 0;
    if (type == 0) {
      // Characters at positions 1, 3, 5 and so on, counted from the right, get weight 3 through
      // the multiplication that follows.
      for (int i = value.length() - 1; i >= 0; i -= 2) {
        checksum += StringUtil2.parseInt(value.substring(i, i + 1), 0);
      }
      checksum *= 3;
      for (int i = value.length() - 2; i >= 0; i -= 2) {
        checksum += StringUtil2.parseInt(value.substring(i, i + 1), 0);
      }
      // Tracing "123": (3+1)*3 + 2 = 14, and 10 - 14 % 10 gives 6.
      checksum = 10 - checksum % 10;
    }
    // The final modulo turns a result of 10 into 0, which happens when the weighted sum ends in 0.
    return StringUtil2.intToString(checksum % 10);
  }

}
