/*
 * Finds the smallest number among the JSON values that JsonSumFunction2.selectValues picks from
 * the parameters and returns it as text from StringUtils2.formatDouble. The result is null when
 * the JSON argument is null or when nothing non-empty was selected. getInfo only describes the
 * function's signature as an info markup string, and format3 does the work.
 */
package WelveVex;

import java.util.Vector;

public class JsonMinFunction2 extends FormatterBase implements ConfigResolver {

  @Override
  public String getInfo() {
    return "<rsb:info "
            + "title='JSON_MIN(json, jsonpath)' "
            + "desc='Get the minimum value in json according to the JSONPath expression. Return value is numeric or null.'>"
            + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
            + "<input name='json' desc='The JSON document to compute.' required='true'/>"
            + "<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>"
            + "<output desc='Get the minimum value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>"
            + "</rsb:info>";
  }

  @Override
  public String format3(String[] params) throws DatabaseException {
    // An empty params array is an error, while a null JSON argument quietly yields null.
    if (params.length < 1) {
      throw ErrorFactory.formatError("JSON_MIN", "You must set at least one parameter.", new Object[0]);
    }
    if (params[0] == null) {
      return null;
    }
    Vector values = JsonSumFunction2.selectValues(params);
    // Starts from Double.MAX_VALUE; when no value is selected, or every value is empty, null is
    // returned.
    double res = Double.MAX_VALUE;
    // found is set by the first value that parses, so a selection holding only empty strings still
    // returns null rather than Double.MAX_VALUE.
    boolean found = false;
    for (Object o : values) {
      String v = (String) o;
      if (!StringUtils2.isEmpty(v)) {
        // a value that fails to parse is reported as not numeric
        try {
          double d = StringUtils2.parseDouble(v, 0.0);
          found = true;
          // For example, the values "3", "-1.5" and "7" leave res at -1.5.
          if (d < res) {
            res = d;
          }
        } catch (Exception e) {
          throw new EngineException2("The value " + o + " is not a numeric.");
        }
      }
    }
    if (!found) {
      return null;
    }
    return StringUtils2.formatDouble(res);
  }
}
