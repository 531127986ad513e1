/*
 * Backslash-escapes quotes, backslash, forward slash and the named control characters for use
 * inside a JSON string. escape builds a new string, while escapeTo appends to a buffer the caller
 * supplies.
 */
package WelveVex;

class JsonEscaper
{
  public static String escape(String value)
  {
    // Null input comes back as null rather than as an empty string.
    if (value == null) {
      return value;
    }
    StringBuffer buffer = new StringBuffer(value.length());
    escapeTo(value, buffer);
    return buffer.toString();
  }

  public static void escapeTo(String value, StringBuffer buffer) {
    if ((null == value) || (null == buffer)) {
      return;
    }
    // Every character not listed below is copied unchanged.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);

      if (c == '"')
        buffer.append("\\\"");
      else if (c == '\n')
        buffer.append("\\n");
      else if (c == '\r')
        buffer.append("\\r");
      else if (c == '\t')
        buffer.append("\\t");
      else if (c == '\b')
        buffer.append("\\b");
      else if (c == '\f')
        buffer.append("\\f");
      else if (c == '/')
        buffer.append("\\/");
      else if (c == '\\')
        buffer.append("\\\\");
      else
        buffer.append(c);
    }
  }
}
