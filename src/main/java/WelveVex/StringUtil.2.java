package WelveVex;

import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * This utility class only stores useful static methods to handle strings in an easier way.
 */
public class StringUtil
{
  // define the xml entities hashtable
  private static Hashtable xmlEntities = null;
  
  public static final String UTF8                   = "utf-8";

  /**
   * Returns whether a String is null or zero length.
   
   * @param str  String to check
   * @return     true if null or zero length; false otherwise
   */
  public static boolean isEmpty(String str)
  {
    return ((str == null) || (str.length() <= 0));
  }

  /**
   * Utility wrapper to convert a {@link java.lang.String} into a byte array
   * using a <em>specific</em> destination character set.  This differs from
   * {@link java.lang.String#getBytes()}, which uses the platform's default
   * character set.
   * 
   * @param str     this string to converted
   * @param encoding  character set encoding of the destination byte array
   * @return String as bytes
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   */
  public static byte[] getBytes(String str, String encoding)
          throws DatabaseException
  {
    byte result[] = null;

    if ( str == null )
    {
      return null;
    }

    try
    {
      // A null encoding or an unsupported one is wrapped in a DatabaseException.
      result = str.getBytes(encoding);
    }
    catch ( Exception e )
    {
      throw new DatabaseException("getBytes",
              ExceptionUtil.messageOf(e));
    }

    return result;
  }

  /**
   * Utility wrapper to convert a byte array into a <code>String</code>
   * object using a <em>specific</em> source character set.
   * 
   * @param data      bytes to be converted into a string
   * @param encoding  character set encoding of the source byte array  
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   */
  public static String toString(byte[] data, String encoding)
          throws DatabaseException
  {

    if ( data == null )
    {
      return null;
    }

    return decodeString(data, 0, data.length, encoding);
  }

  /**
   * Utility wrapper to convert a byte array-region into a String object
   * using a specific character set encoding.
   * 
   * @param data      bytes to be converted into a string
   * @param start where in the data buffer to start
   * @param byteCount the number of bytes to decode
   * @param encoding  character set encoding of the source byte array
   * @return the decoded String
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   */
  public static String decodeString(byte[] data, int start, int byteCount, String encoding)
          throws DatabaseException
  {
    String text = null;

    if ( data == null )
    {
      return null;
    }

    try
    {
      text = new String(data, start, byteCount, encoding);
    }
    catch ( Exception e )
    {
      throw new DatabaseException("getString",
              ExceptionUtil.messageOf(e));
    }

    return text;
  }

  /**
   * Helper to convert a {@link java.lang.String} into a byte array
   * using the 'utf-8' encoding, and then returning a
   * Base64 encoded String of those bytes.
   * 
   * @param src       string to be encoded
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   * @return encoded string
   */
  public static String normalizeUtf8(String src)
          throws DatabaseException
  {
    // Null input returns "" and empty input also returns "". The output is Base64 text, not
    // normalized text.
    return base64Encode(getBytes(src, UTF8));
  }

  /**
   * Helper to encode a byte array using Base64 encoding.
   *
   * <b>Implementation</b>
   * <ul>
   * <li>if the specified array is <code>null</code> or empty, an empty String will be
   * returned</li>
   * <li>otherwise the Base64 encoding of the data is returned</li>
   * </ul>
   * @param data byte data to be converted
   * @return Base64 encoded equivalent
   * @exception  DatabaseException  if the encoding fails
   * 
   */
  public static String base64Encode(byte[] data) throws DatabaseException
  {
    String base64String = "";
    if (data != null)
    {
      if (data.length > 0)
      {
        try
        {
          base64String = StringUtil2.encodeBase64String(data);
        }
        catch (Exception e)
        {
          // for safety, but this should never occur
          throw new DatabaseException("Base64Encode", e.getMessage() );
        }
      }
      else
      {
        base64String = "";
      }
    }
    else
    {
      base64String = "";
    }
    
    return base64String;
  }

  /**
   * Get an int from the specified string. If the string is empty the specified default value
   * will be returned.
   *
   * @return a valid int value from the string or the specified default value if
   *         the string is empty.
   * @throws DatabaseException If an error occurs while parsing the int from the String
   */
  public static int parseInt(String input, int defaultValue) throws DatabaseException
  {
    if (isEmpty(input))
    {
      return defaultValue;
    }
    else
    {
      try
      {
        // get a NumberFormat instance for the current locale
        NumberFormat nf = NumberFormat.getInstance();

        // parse the String
        return nf.parse(input).intValue();
      }
      catch (Exception e)
      {
        throw new DatabaseException("getValueAsInt", "Error parsing int value [" + input + "].");
      }
    }
  }

  /**
   * Parses a boolean value, ignoring case and surrounding whitespace.
   *
   * @param input is the value to be parsed
   * @param defaultValue in case {@link #isEmpty input} is empty
   * @return a <code>booolean</code> value determined from the following:
   *         <ol>
   *         <li><code>true</code> is returned if the value equals "y", "yes", "1", or "true".</li>
   *         <li><code>false</code> is returned if the value equals "n", "no", "0", or "false".</li>
   *         <li>A {@link DatabaseException } will be thrown for any other value.</li>
   *         </ol>
   * @throws DatabaseException if the value cannot be interpreted as either a boolean value
   */
  public static boolean parseBoolean(String input, boolean defaultValue) throws DatabaseException
  {
    if (isEmpty(input))
    {
      return defaultValue;
    }

    // Whitespace-only input is not empty here, so it trims to "" and throws instead of returning
    // the default.
    String value = input.trim().toLowerCase();
    if (value.equals("1") || value.equals("y") || value.equals("yes") || value.equals("true"))
    {
      return true;
    }
    else if (value.equals("0") || value.equals("n") || value.equals("no") || value.equals("false"))
    {
      return false;
    }
    throw new DatabaseException("getValueAsBool",
            "Error parsing boolean value [" + value + "].");
  }

  /**
   * if input is null or empty then defaultValue, else the input
   * @param input
   * @param defaultValue 
   * @return input, or defaultValue if input is null or empty
   */
  public static String defaultIfEmpty(String input, String defaultValue) {
      return isEmpty(input) ? defaultValue : input;
  }

  /**
   * Replace special character by their corresponding convenient xml entities
   * @param input source to convert Entities
   * @return converted to Entities
   */
  public static String escapeXml(String input)
  {
    // The map is filled lazily on first use. The field is unsynchronized, so concurrent first
    // calls may each build one.
    if (xmlEntities == null)
    {
      xmlEntities = new Hashtable();
      xmlEntities.put("39", "&apos;");
      xmlEntities.put("34", "&quot;");
      xmlEntities.put("38", "&amp;");
      xmlEntities.put("60", "&lt;");
      xmlEntities.put("62", "&gt;");
    }
    
    StringBuffer retVal = new StringBuffer();
    for (int i = 0; i < input.length(); i++)
    {
      char c = input.charAt(i);
      // Keys are decimal character codes as strings. For example, '<' is 60, so it is looked up
      // under "60".
      if (xmlEntities.containsKey("" + (int)c))
      {
        retVal.append(xmlEntities.get("" + (int)c));
      }
      else
      {
        retVal.append(c);
      }
    }
    return retVal.toString();
  }
  
  /**
   * Xor the content of an array with another array.
   * 
   * @param from  the array with the data to be xor'ed
   * @param with  the array with the data used to xor
   * @return the result of the xor operation (same length as 'from')
   * */
  public static byte[] xorBytes(byte[] from, byte[] with)
  {
    // first handle the easy cases
    if ((from == null) || (from.length == 0))
    {
      return new byte[0];
    }
    
    // An empty key gives an empty result rather than an unchanged copy.
    if ((with == null) || (with.length == 0))
    {
      return new byte[0];
    }
    
    byte[] xorResult = new byte[from.length];
    
    // now apply the xor
    int index = 0;
    int maxLenFrom = from.length;
    
    for (int i = 0; i < maxLenFrom; i++)
    {
      // The key repeats cyclically. For example, with a 2-byte key, indexes 0, 1, 2, 3 of from use
      // key bytes 0, 1, 0, 1.
      xorResult[i] = (byte) (from[i] ^ with[index++ % with.length]);
    }
    
    return xorResult;
  }
}
