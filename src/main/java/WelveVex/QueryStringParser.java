package WelveVex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * Reads the query string of a URL, "name=value&name=value", into a table of settings. Names and
 * values are URL-decoded, names are trimmed and lower-cased, and a pair without '=' gets an empty
 * value; ';' separates pairs as '&' does.
 */
class QueryStringParser
{
  public static Hashtable parse(String query)
  {
    Hashtable<String, String> result = new Hashtable<String, String>();
    if (query == null)
      return result;

    for (String pair : query.split("[&;]"))
    {
      if (pair.length() == 0)
        continue;
      int equals = pair.indexOf('=');
      String name = decode(equals < 0 ? pair : pair.substring(0, equals)).trim().toLowerCase();
      String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
      if (name.length() > 0)
        result.put(name, value);
    }
    return result;
  }

  private static String decode(String text)
  {
    try
    {
      return URLDecoder.decode(text, "UTF-8");
    }
    catch (UnsupportedEncodingException | IllegalArgumentException e)
    {
      // A malformed escape is kept as it was written.
      return text;
    }
  }
}
