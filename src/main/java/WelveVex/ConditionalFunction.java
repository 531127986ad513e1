/*
 * Formats an attribute value as one of two strings, picked by whether the text converts to boolean
 * true.
 */
package WelveVex;

public class ConditionalFunction extends AttributeFormatter implements ConfigResolver {

  @Override
  public String describe() {
    // Returns markup that describes the formatter's signature, its inputs and their defaults.
    return "<rsb:info title='[rss:attr | " +
    StringUtil2.nameOf(this) +
    "([iftrue][, iffalse])]' desc='Checks the attribute value " +
    "and returns true (or iftrue) if true and false (or iffalse) if false.'>" +
    "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
    "<input name='iftrue' desc='The optional value returned if the " +
    "attribute value is true.' default= 'true' /><input name='iffalse" +
    "' desc='The optional value returned if the attribute value is false.' " +
    "default= 'false' /><output desc='The string true/false or " +
    "iftrue/iffalse as described.'/></rsb:info>";
  }

  @Override
  public String format(String text, String[] parameters) throws
    DatabaseException {
    String trueChoice = "true";
    String falseChoice = "false";

    // The parameters replace the defaults in order. With {"Y"}, a true value gives "Y" and a false
    // one still gives "false".
    if (parameters.length > 0) {
      trueChoice = parameters[0];
    }
    if (parameters.length > 1) {
      falseChoice = parameters[1];
    }

    // A value that does not convert to true gives the false choice.
    try {
      return StringUtil2.toBoolean(text, false) ? trueChoice : falseChoice;
    }
    catch(Throwable ex) {
      // If the attribute cannot become a boolean, assume false.
      return falseChoice;
    }
  }
}
