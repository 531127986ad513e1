/*
 * Implements the SQL UNICODE function: describe returns an XML description of its single argument
 * and int result, and format3 turns that argument into the decimal code of its first character,
 * returned as a string.
 */
package WelveVex;

/**
* <b>Purpose:</b> UNICODE(ncharacter_expression)
*
* <br>
*
*/
public class UnicodeFunction2
extends FormatterBase
implements Function2 {

  /**
  * See {@link Function2#describe()}.
  */
  @Override
  public String describe() {
    return
        "<rsb:info title='UNICODE(ncharacter_expression)' "
          + "desc='Returns the integer value defined by the Unicode standard "
          + "of the first character of the input expression.'>"
        + "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"
        + "<input name='ncharacter_expression' desc='The Unicode character expression.' req=true/>"
        + "<output desc='The integer code as defined by the Unicode "
        + "standard of the first character.' xs:type='int'/>"
        + "</rsb:info>";
  }

  /**
  * See {@link FormatterBase#format3(String[])}.
  */
  @Override
  public String format3(String[] args) throws DatabaseException {
    String param;
    // Any other argument count, including none, raises a DatabaseException labelled with this
    // class's name.
    if (args.length != 1) {
      throw new DatabaseException(
          StringUtils2.getClassName(this),
          ErrorFactory.format("You must set one parameter.",
          new Object[0]));
    }
    param = args[0];
    String out;
    // A null argument yields "0" instead of an error.
    if (param == null) {
      out = "0";
    } else {
      // Only the first char counts; widening it to int and concatenating gives "65" for both "A"
      // and "Abc".
      out = "" + (int) param.charAt(0);
    }
    return out;
  }
}
