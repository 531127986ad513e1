/*
 * Sums the numbers that a limited JSONPath expression selects from a JSON document. selectValues
 * turns the path into an XPath under /json and handles an optional bracket indexer, which can be
 * one position, a from..to range or x for all. It then reads each accepted child of the matched
 * node through the parsed JsonDocument. format3 adds the selected values together and formats the
 * total.
 */
package WelveVex;

import java.util.Vector;

public class JsonSumFunction2 extends FormatterBase implements ConfigResolver {
  @Override
  public String getInfo() {
    return "<rsb:info title='JSON_SUM(json, jsonpath)' desc='Compute the summary value in json according to the JSONPath expression. Return value is numeric or null.'>"
        + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
        + "<input name='json' desc='The JSON document to compute.' required='true'/>"
        + "<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>"
        + "<output desc='Compute the summary value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>"
        + "</rsb:info>";
  }

  @Override
  public String format3(String[] args) throws DatabaseException {
    // The JSON text is the one required argument, and the path is optional.
    if (args.length < 1)
      throw ErrorFactory.formatError("JSON_SUM",
          "You must set at least one parameter.", new Object[0]);

    // A null document gives a null result rather than 0.
    if (args[0] == null)
      return null;

    // If nothing is selected, the total stays 0.0.
    Vector<Object> result = selectValues(args);
    double total = 0.0;

    for (Object obj : result) {
      String s = (String) obj;
      try {
        total += StringUtil2.parseDouble(s, 0.0);
      } catch (Exception ex) {
        throw new EngineException2("The value " + obj + " is not a numeric.");
      }
    }

    return StringUtil2.formatNumber(total);
  }

  /**
   * Example: items[2..].price gives the base /json/items/, the suffix /price, from=2 and to=-1.
   * Any failure is rethrown as an EngineException2 that carries its message.
   */
  public static Vector selectValues(String[] args) throws DatabaseException{
    try {
      String json = args[0];
      String jsonPath = "";
      boolean bAsRoot = false;

      if (args.length >= 2)
        jsonPath = args[1];

      // A path that does not start with / has its indexer positions counted from 0; a path that
      // starts with / counts them from 1.
      if (!jsonPath.startsWith("/"))
        bAsRoot = true;

      if (jsonPath.startsWith("$"))
        jsonPath = jsonPath.substring(1);

      StringBuffer xmlPath1 = new StringBuffer();
      StringBuffer xmlPath2 = new StringBuffer();
      String indexerStr = "";

      xmlPath1.append("/json/");
      int start = jsonPath.indexOf("[");
      int end = jsonPath.indexOf("]");

      // Only the first bracket pair is used: the text before it becomes the base path, and the
      // text after it is added to each child path.
      if (start != -1 && end != -1) {
        String path = jsonPath.substring(0, start).replace('.', '/');
        xmlPath1.append(path);
        if (!path.endsWith("/") && path.length() > 0)
          xmlPath1.append("/");

        String suffixPath = jsonPath.substring(end + 1).replace('.', '/');
        if (!suffixPath.startsWith("/") && suffixPath.length() > 0)
          xmlPath2.append("/");

        xmlPath2.append(suffixPath);

        indexerStr = jsonPath.substring(start + 1, end);
      }

      boolean loadAll = false;
      boolean multipleItems = false;
      int from = -1;
      int to = -1;

      try {
        // Without an indexer, every child is accepted.
        if (indexerStr.length() > 0) {
          int p = indexerStr.indexOf("..");
          if (p > -1) {
            multipleItems = true;
            from = StringUtil2.parseInt(indexerStr.substring(0, p), -1);
            // A bound of -1 for to leaves the range open-ended.
            to = StringUtil2.parseInt(indexerStr.substring(p + 2), -1);
          } else if (indexerStr.equalsIgnoreCase("x"))
            loadAll = true;
          else
            from = StringUtil2.parseInt(indexerStr, -1);
        } else
          loadAll = true;
      } catch (DatabaseException xx) {
        throw new EngineException2("Invalid path : " + jsonPath + ", "
            + ErrorCodeException.messageOf(xx));
      }

      JsonDocument doc = new JsonDocument(null, new Object());
      doc.setBuildDom(true);
      // The JSON is parsed into a DOM so that hasPath can move through it as XML.
      doc.parse(json);

      Vector<Object> result = new Vector<Object>();
      // The XPath counts children from 1; nodeIndex is the position the indexer is read in.
      if (doc.hasPath(xmlPath1.toString())) {
        // The child count is read after hasPath has positioned the document on the base node.
        int childCount = doc.getChildCount();
        for (int i = 0; i < childCount; i++) {
          int nodeIndex = bAsRoot ? i : i + 1;
          boolean accepted = false;

          if (multipleItems)
            accepted = nodeIndex >= from && (nodeIndex <= to || to == -1);
          else if (loadAll)
            accepted = true;
          else
            accepted = nodeIndex == from;

          if (accepted) {
            String val = null;
            // A child that does not match the path, or that holds JSON null, still adds a null
            // entry, so the result has one entry per accepted child.
            if (doc.hasPath(xmlPath1.toString() + "["
                + (i + 1) + "]" + xmlPath2.toString()) && doc.getType() != JsonDocument.TYPE_NULL)
              val = doc.getStringValue();

            result.add(val);
          }
        }
      }
      return result;
    } catch (Exception xx) {
      throw new EngineException2(ErrorCodeException.messageOf(xx));
    }
  }
}
