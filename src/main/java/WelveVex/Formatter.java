/*
 * Formatter that substitutes a fallback for an empty input value and publishes its usage
 * description as an info markup string.
 */
package WelveVex;

public class Formatter extends AttributeFormatter2
    implements ConfigResolver {

  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | empty(value)]' desc='Returns the specified value if the attribute value is empty, otherwise the original attribute value.'>" +
        "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
        "<input name='value'      desc='The value that will be used if the attribute is empty.' required='true' />" +
        "<output desc='The result of the empty comparison.'/>" +
        "</rsb:info>";
  }

  @Override
  public String formatSingle(String value, String[] arguments) throws DatabaseException {
    if (arguments.length < 1) {
      throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter.");
    }

    // An empty value yields the first argument, for example value "" with arguments {"n/a"}
    // returns "n/a".
    if (value.length() <= 0) {
      return arguments[0];
    }

    // A non-empty value stays as is unless a second argument exists; value "x" with {"a","b"}
    // returns "b".
    if (arguments.length < 2) {
      return value;
    }

    return arguments[1];
  }

}
