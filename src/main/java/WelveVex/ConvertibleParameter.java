/*
 * Expression node for either a literal or a positional parameter reference such as "@p2", resolved
 * at evaluation time against the params array into a Double or a String.
 */
package WelveVex;

class ConvertibleParameter extends Expression
{
  private String value;
  int index;

  public ConvertibleParameter(int index, String value, int position)
  {
    super(position);
    this.index = index;
    this.value = value;
  }

  @Override
  protected Object computeValue(String[] params) throws CodedException {
    try {
      // "@p2" selects params[1]. A suffix that toInt cannot read gives -1 and then -2, which fails
      // the range check, so the code falls through to literal handling.
      if (this.value.startsWith("@p")) {
        String number = this.value.substring(2);
        int paramIndex = StringUtil2.toInt(number, -1) - 1;

        if ((params != null) && (params.length > paramIndex) && (paramIndex > -1)) {
          String param = params[paramIndex];
          try
          {
            // Numbers are tried only outside string mode and only for unquoted text; "'12'" stays
            // text and becomes "12" after unquote.
            if ((!StringUtil2.isEmpty(param)) && (!isStringMode()) && (!isQuoted(param))) {
              return StringUtil2.parseDouble(param, 0.0D);
            }
          } catch (Throwable ignored) {
            // not numeric: handled as text below
          }
          return unquote(param);
        }

      }

      if (isStringMode()) return this.value;

      return StringUtil2.toDouble(this.value, 0.0D);
    }
    catch (Throwable e) {
      // Any failure in the conversion, including one from the helpers, is reported with this
      // node's index.
      throw new CodedException(this.index, "Unable to convert the value [" + this.value + "] to a double.", e);
    }
  }

  @Override
  public int getIndex()
  {
    return this.index;
  }

  private static boolean isQuoted(String text) {
    // Both ends must carry the same kind of quote, and the length check rejects a lone quote
    // character such as "'".
    return (!StringUtil2.isEmpty(text)) && (((text.startsWith("'")) && (text.endsWith("'")) && (text.length() >= 2)) || ((text.startsWith("\"")) && (text.endsWith("\"")) && (text.length() >= 2)));
  }

  private static String unquote(String text)
  {
    if (isQuoted(text)) {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }
}
