package WelveVex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * String, type-code, error-factory and file helpers shared across the package; every member is
 * static.
 */
class StringUtil3 {

  /**
   * Locale built from an empty language tag, used for case mapping that must not vary with the
   * default locale.
   */
  private final static Locale ROOT_LOCALE = new Locale("");

  /**
   * Determines if a string is empty
   *
   * @param s string to test
   * @return <code>true</code> if s is <code>null</code> or its length is &le;0
   */
  public static boolean isEmpty(String s) { return(s == null || s.length() <= 0); }
  
  /*
   * Determines if two strings with null is equal
   * 
   * Null strings are treated equal to each other
   * 
   * @param s1 first string
   * @param s2 second string
   * @return <code>true</code> if s1 and s2 are equal case sensitively
   */
  public static boolean equalsNullSafe(String s1, String s2)
  {
    // Two nulls compare equal; a null and a non-null never do.
    if (s1 == null)
    {
      return s2 == null;
    }
    else
    {
      return s1.equals(s2);
    }
  }

  /**
   * Unconditionally determines if two strings are equal without regard to case
   *
   * @param s1 string to compare
   * @param s2 string to compare
   * @return <code>true</code> if s1 and s2 are equal case-insensitive
   * @see #equalsIgnoreCaseIn(String, String, Locale)
   */
  public static boolean equalsIgnoreCase(String s1, String s2) {
    return equalsIgnoreCaseIn(s1, s2, null);
  }

  /**
   * Unconditionally determines if two strings are equal without regard to case
   *
   * @param s1 a string
   * @param s2 a string
   * @return <code>true</code> if s1 and s2 are equal case-insensitive using the root locale
   */
  public static boolean equalsIgnoreCaseRoot(String s1, String s2) {
    return equalsIgnoreCaseIn(s1, s2, ROOT_LOCALE);
  }

  /**
   * Determines if two strings are equal without regard to case
   *
   * @param s1 string to compare
   * @param s2 string to compare
   * @param locale locale used to map lower case to upper case while comparing. May be
   * <code>null</code> in which case <code>String.equalsIgnoreCase</code> is used.
   * @return <code>true</code> if s1 and s2 are equal case-insensitive
   */
  public static boolean equalsIgnoreCaseIn(String s1, String s2, Locale locale) {
    // Null handling mirrors equalsNullSafe: true only when both are null.
    if (s1 == null || s2 == null) { return(s1 == s2); }
    // Length check first rejects most mismatches cheaply before any case conversion.
    if (s1.length() != s2.length()) { return(false); }
    // With no locale, fall back to the locale-independent per-character comparison of String.
    if (locale == null) { return(s1.equalsIgnoreCase(s2)); }
    // first compare the strings exactly
    if (s1.equals(s2)) { return(true); }
    // compare the lower case version of the strings
    s1 = s1.toLowerCase(locale);
    // Both strings are lowered with the same locale so the comparison stays symmetric.
    s2 = s2.toLowerCase(locale);
    // Lower-case match covers most pairs; the upper-case pass below catches characters whose lower
    // forms differ but upper forms agree.
    if (s1.equals(s2)) { return(true); }
    // check the upper case version of the strings
    s1 = s1.toUpperCase(locale);
    s2 = s2.toUpperCase(locale);
    return(s1.equals(s2));
  }

  /**
   * Converts a string to lowercase using the root locale
   *
   * @param s string to convert
   * @return lowercase version of s if s is not <code>null</code>, otherwise <code>null</code>
   */
  public static String toLowerRoot (String s) {
    // Null passes through as null instead of throwing.
    return s != null ? s.toLowerCase(ROOT_LOCALE) : null;
  }

  /**
   * Parses the specified string returning the int that it represents
   *
   * @param intString the string to parse which must contain an int only
   * @return the int that <code>intString</code> represents
   * @exception NumberFormatException if the <code>intString</code> does not contain a parsable int
   */
  public static int parseInt(String intString)
    {
    // Throws NumberFormatException on null, empty or non-numeric input, and on values outside the
    // int range.
    return(Integer.parseInt(intString));
    }

  /**
   * Converts an int to string
   *
   * @param i int for which to return a string
   * @return string representation of <code>i</code>
   */
  public static String intToString(int i) { return(Integer.toString(i)); }

  /**
   * Converts names of identifier type definitions to the enumerated int type constant
   *
   * @param typeName name of the type definition, within the name are not case sensitive
   * @return int representing the constant value describing the <code>typeName</code>
   */
  public static int typeCode(String typeName) {
    int typeCode;
    // Upper-cased with the default locale, so matching is case-insensitive.
    String name = typeName.toUpperCase();
    // Codes here must stay in step with typeName; any change to one needs the same change to the
    // other.
    if (name.equals("DT")) { typeCode = 5; }
    else if (name.equals("TM")) { typeCode = 6; }
    else if (name.equals("R")) { typeCode = 7; }
    else if (name.equals("ID")) { typeCode = 1; }
    else if (name.equals("AN")) { typeCode = 3; }
    else if (name.equals("A")) { typeCode = 2; }
    else if (name.equals("B")) { typeCode = 8; }
    else if (name.startsWith("N")) { typeCode = 4; }
    else { return(0); }
    return(typeCode);
  }

  /**
   * Returns the segment element type name associated with the type code
   *
   * @param typeCode type code of an segment element type
   * @return the name for the type represented by this type code
   */
  public static String typeName (int typeCode) {
    // Inverse of typeCode; 9 has no entry there, and codes outside 0 to 9 give an empty string.
    switch (typeCode) {
    case 0:
      return "None";
    case 1:
      return "ID";
    case 2:
      return "A";
    case 3:
      return "AN";
    case 4:
      return "N";
    case 5:
      return "DT";
    case 6:
      return "TM";
    case 7:
      return "R";
    case 8:
      return "B";
    // For 4, typeName returns "N" even though typeCode also accepts longer names starting with N.
    case 9:
      return "Composite";
    default:
      return "";
    }
  }

  /**
   * Normalize the hash algorithm specification
   *
   * @param hashAlgorithm hash algorithm specification to normalize
   *
   * @return normalized hash algorithm specification
   */
  public static String normalizeHashAlgorithm (String hashAlgorithm)
  {
    // Null is treated as empty, so it normalizes to "" rather than failing.
    if (hashAlgorithm == null)
    {
      hashAlgorithm = "";
    }
    // Lower-cased with the root locale so names like "SHA-1" match regardless of default locale.
    hashAlgorithm = StringUtil3.toLowerRoot(hashAlgorithm);
    String normalizedHashAlgorithm;
    if (hashAlgorithm.equals(""))
    {
      normalizedHashAlgorithm = "";
    }
    else if (hashAlgorithm.equals("sha1")
            || hashAlgorithm.equals("sha-1")
            || hashAlgorithm.equals("1.3.14.3.2.26"))
    {
      normalizedHashAlgorithm = "sha1";
    }
    else if (hashAlgorithm.equals("md5")
            || hashAlgorithm.equals("1.2.840.113549.2.5"))
    {
      normalizedHashAlgorithm = "md5";
    }
    else if (hashAlgorithm.equals("sha-256")
            || hashAlgorithm.equals("sha256")
            || hashAlgorithm.equals("2.16.840.1.101.3.4.2.1"))
    {
      normalizedHashAlgorithm = "sha-256";
    }
    else if (hashAlgorithm.equals("sha-384")
            || hashAlgorithm.equals("sha384")
            || hashAlgorithm.equals("2.16.840.1.101.3.4.2.2"))
    {
      normalizedHashAlgorithm = "sha-384";
    }
    else if (hashAlgorithm.equals("sha-512")
            || hashAlgorithm.equals("sha512")
            || hashAlgorithm.equals("2.16.840.1.101.3.4.2.3"))
    {
      normalizedHashAlgorithm = "sha-512";
    }
    else if (hashAlgorithm.equals("sha-224")
            || hashAlgorithm.equals("sha224")
            || hashAlgorithm.equals("2.16.840.1.101.3.4.2.4"))
    {
      normalizedHashAlgorithm = "sha-224";
    }
    else
    {
      // Any other value is rejected with code 1099, not passed through.
      throw new SqlException(1099,
        "Unsupported hash algorithm.");
    }
    return normalizedHashAlgorithm;
  }

  /**
   * Splits on a single char without regex; adjacent delimiters give empty strings. Example: "a,,b"
   * gives ["a","","b"], but a trailing delimiter adds no empty last item, so "a," gives ["a"].
   */
  public static String[] split(String str, char delimeter) {
    String result[] = new String[0];
    // Throws NullPointerException on a null str.
    int len = str.length();
    // An empty string splits to an empty array
    if (len <= 0) { return(result); }
    int start = 0;
    ArrayList list = new ArrayList();
    for (int index = 0; index < len; ++index) {
      char token = str.charAt(index);
      if (token == delimeter) {
        list.add(str.substring(start, index));
        start = index + 1;
      }
    }
    // if the last tokenizing char was not the end, then get the remaining substring
    if (start < len) { list.add(str.substring(start, len)); }
    // The zero-length array only supplies the String[] element type for toArray.
    return((String[])list.toArray(result));
  }

  /**
   * Appends an integer to the received string converted to a two digit
   * string. Any single digit numbers are prepended with a zero
   *
   * @param s string to append to
   * @param i int to convert to a two digit string and append to the end of the string
   * @return the string with the number appended
   */
  public static String appendTwoDigits (String s, int i) {
    // convert the int to string
    // if this is a single character digit string, prepend 0
    String num = intToString(i);
    // Pads only single-character results; negative one-digit values are two characters and get no
    // pad. Example: 7 gives "07", -7 gives "-7", 123 gives "123".
    if (num.length() == 1) { num = '0' + num; }
    s += num;
    return(s);
  }

  /**
   * Determines if the specified char is an ASCII digit
   *
   * @param c character to test
   * @return <code>true</code> if <code>c</code> is an ASCII digit,
   * otherwise <code>false</code>
   */
  public static boolean isAsciiDigit (char c) { return (c >= '0' && c <= '9'); }

  /**
   * Determines if the specified string is a numeric string
   *
   * @param s String token
   * @return <code>true</code> if <code>s</code> represents a numeric string
   */
  public static boolean isNumeric (String s) {
    // An empty string yields true because the loop never runs; null throws.
    boolean b = true;
    for (int i = 0; i < s.length(); ++i) {
      // Only ASCII 0-9 count, so signs, decimal points and non-ASCII digits all fail.
      if (!isAsciiDigit(s.charAt(i))) {
        b = false;
        break;
      }
    }
    return(b);
  }

  /**
   * Determines if the specified character is whitespace
   *
   * @param c character to test
   * @return <code>true</code> if <code>c</code> is whitespace according to <code>Character.isWhitespace</code>
   */
  public static boolean isWhitespace (char c) { return(Character.isWhitespace(c)); }

  /**
   * Right-justifies the specified int within the specified size as
   * the string representation of the int padded on the left with the specified char.
   * Returns the specified int as a string if the int requires more
   * space then size.
   *
   * @param i int to justify
   * @param fill char to pad the string with
   *@param size the size of the padded string.
   * @return int represented as a string padded with
   * <code>fill</code> using the minimum amount
   * necessary to meet the size requirements.
   */
  public static String padLeft(int i, char fill, int size)
  { return padLeft(i+"", fill, size); }

  /**
   * Right justifies a string within &lt;size> spaces by prepending
   * <code>fill</code> for &lt;size> - <code>s.length()</code> times.  Returns <code>s</code> if
   * <code>s.length()</code> &ge; <code>size</code>
   *
   * @param s String to modify
   * @param fill char used for padding the string
   * @param size size of the modified string
   * @return the justified string created from <code>s</code> using
   * <code>fill</code> to pad.
   */
  public static String padLeft (String s, char fill, int size) {
    // see if the string is already longer the size to pad to
    if (s.length() >= size) { return(s); }
    String padding = "";
    // Example: padLeft("42", '0', 5) adds 3 fill chars and returns "00042".
    for (int i = 0; i < (size - s.length()); ++i) { padding += fill; }
    s = padding + s;
    return(s);
  }

  /**
   * Appends the number to the received string as 2 digits.  If the number
   * is only one digit, a leading zero is added
   *
   * @param s string to append to
   * @param i int to convert to a two digit
   * string and append to the end of the string
   * @return the string s with the number appended
   */
  public static String appendZeroPadded (String s, int i)
  { return(s + StringUtil3.padLeft(i, '0', 2)); }

  /**
   * Converts the specified string to a identifier
   *
   * @param s string to convert
   * @return identifer
   */
   public static String toIdentifier(String s)
   {
     // Uses '_' as the prefix for names that do not begin with a letter or underscore.
     return toIdentifierWithPrefix(s, '_');
   }


  /**
   * Converts the specified string to a identifier
   *
   * @param s string to convert
   * @param prefix character to prepend the identifier with
   * @return identifer
   */
  public static String toIdentifierWithPrefix(String s, char prefix)
  {
    // Null and empty both yield an empty identifier.
    if (isEmpty(s))
    {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    char c = s.charAt(0);
    // The first char is kept even when not a letter; the prefix is only placed before it. Example:
    // "9ab" becomes "_9ab".
    if (c != '_' && !isLetter(c))
    {
      // prepend prefix
      builder.append(prefix);
    }
    builder.append(c);
    for(int i = 1, length = s.length(); i < length; i++)
    {
      // replace non-idenifier characters
      c = s.charAt(i);
      // Hyphen and dot are kept as well as letters, digits and underscore; every other character
      // becomes '_'.
      if (isLetter(c) || isDigit(c) || c == '-' || c == '_' || c =='.')
      {
        builder.append(c);
      }
      else
      {
        builder.append('_');
      }
    }
    return builder.toString();
  }

  /**
   * Validates a date given the date in string format and the date format
   *
   * @param s string to validate
   * @param dateFormat format the date should be in
   * @return <code>true</code> if <code>s</code> represents a valid date,
   * otherwise <code>false</code>
   */
  public static boolean isValidDate (String s, String dateFormat) {
    // Any failure, including a bad pattern or null input, is reported as invalid rather than
    // thrown.
    try {
      // Create the formatter
      SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

      // Do not allow lenient parsing
      formatter.setLenient(false);

      // Parse the input date
      formatter.parse(s);

    }
    catch(Throwable t)
    {
      // Strict parsing rejects out-of-range fields such as month 13; parse may still accept
      // trailing text after a valid date.
      return false;
    }
    return true;
  }

  public static SqlException segmentTagUndefinedError (String tag) {
    return(new SqlException(1004,
                     "The segment with tag " + tag + " is not defined in the specified schema."));
  }
  public static SqlException newError (String message) {
    return(new SqlException(1010, message));
  }
  public static SqlException missingElementError (String segmentTag, int elementPosition) {
    return(new SqlException(1011,
                     "Segment " + segmentTag + " does not have an element at position " + elementPosition));
  }
  /**
   * Code 1020 is shared by this and simpleElementError; only the message tells them apart.
   */
  public static SqlException compositeElementError (String segmentTag, int elementPosition) {
    return(new SqlException(1020,
                     "Element at position " + elementPosition + " in segment " + segmentTag +
                     " is a composite structure."));
  }
  public static SqlException simpleElementError (String segmentTag, int elementPosition) {
    return(new SqlException(1020,
                     "Element at position " + elementPosition + " in segment " + segmentTag +
                     " is not a composite structure."));
  }
  /**
   * Code 1011 is shared by the missing element, component and field-value errors.
   */
  public static SqlException missingComponentError (String elementName, int componentPosition) {
    return(new SqlException(1011,
                     "Element " + elementName + " does not have a component at position " + componentPosition));
  }
  public static SqlException missingFieldValueError (String segmentTag, String fieldName) {
    return(new SqlException(1011,
                     "Segment " + segmentTag + " does not have a value for field " + fieldName));
  }
  public static SqlException genericError (String msg) {
    return(new SqlException(1044, msg));
  }

  public static boolean fileExists(String path) { return (new File(path)).exists(); }

  public static boolean isLetter(char c) { return (Character.isLetter(c)); }

  public static boolean isDigit(char c) { return (Character.isDigit(c)); }

  /**
   * Always throws, never returns; I/O failures get code 1000 and all others 1099, both keeping the
   * cause.
   */
  public static SqlException wrap(Throwable e)
  {
    if (e instanceof IOException)
    {
      throw new SqlException(e, 1000, e.getMessage());
    }
    else
    {
      throw new SqlException(e, 1099, e.getMessage());
    }
  }

  /**
   * Writes bytes to the specified file path.  If <code>suffixInputStream</code> is <code>null</code>,
   * <code>suffix</code> is written, otherwise bytes are read from <code>suffixInputStream</code>
   *
   * @param prefix beginning bytes to write to file
   * @param prefixFirst whether to write <code>prefix</code> first
   * @param suffixInputStream stream of the bytes to write after the prefix
   * @param suffix bytes to write after the prefix if no input stream is given
   * @param path path of the file to write
   *
   * @exception SqlException wraps other thrown exceptions
   *
   */
  public static void writeFile(byte[] prefix, boolean prefixFirst, InputStream suffixInputStream, byte[] suffix, String path) {
    FileOutputStream fos = null;

    try
    {
      File file = new File(path);
      // Opening the stream creates or truncates the target file.
      fos = new FileOutputStream(file);
      // When prefixFirst is false the prefix is never written at all.
      if (prefixFirst)
      {
        fos.write(prefix);
      } 
      if (suffixInputStream != null) {
        // make a buffer for reading in
        byte buf[] = new byte[4096];
        int num = 0;
        // Copies in 4096-byte chunks until read reports no more bytes.
        while ((num = suffixInputStream.read(buf, 0, buf.length)) > 0) { fos.write(buf, 0, num); }
      } else { fos.write(suffix); }
    }
    catch(Exception e){ throw new SqlException(1000, SqlException.getMessageText(e)); }
    finally {
      // close the streams
      try { if (suffixInputStream != null) { suffixInputStream.close(); } } catch(IOException e) { }
      try { if (fos != null) { fos.close(); } } catch(IOException e) { }
    }
  }

  public static void writeHttpResponseFile(String headers, byte[] body, String path)
  {
    OutputStream streamOut = null;
    try
    {
      streamOut = new FileOutputStream(path);

      // The header block and its line break are written only when headers are non-empty;
      // Content-Length is always written.
      if (!TextCodec.isNullOrEmpty(headers))
      {
        streamOut.write(TextCodec.stringToPlatformBytes(headers));
        streamOut.write(ByteConstants.CRLF);
      }
      // Content-Length counts the body in bytes. Example: a 12-byte body writes "Content-Length:
      // 12".
      streamOut.write(TextCodec.stringToPlatformBytes("Content-Length: " + body.length));
      streamOut.write(ByteConstants.DOUBLE_CRLF);
      if (body.length > 0)
      {
        streamOut.write(body);
      }
    }
    catch(FileNotFoundException e)
    {
      throw new SqlException(e);
    }
    catch(IOException e)
    {
      throw new SqlException(e);
    }
    finally
    {
      if (streamOut != null)
      {
        try
        {
          streamOut.close();
        }
        catch(IOException e)
        {
          // ignore closing exceptions
        }
      }
    }
  }

  /**
   * Shrinks, or pads with null chars if len exceeds the current length.
   */
  public static void truncate(StringBuilder builder, int len)
  {
    builder.setLength(len);
  }

  /**
   * Ensures a unique name in the received group.  Existing names in
   * the group are checked with this name.  If there is a match, a unique name is generated
   * and returned.  Conditionally, the returned name can be appended with a sequential
   * number which is automatically incremented.
   *
   * @param table Hashtable containing the names along with their counters
   * @param name assign name for which to generate a unique name
   * @param alwaysSequence boolean to indicate to always append a sequential number to the
   * name used for <code>name</code> which is incremented on
   * each successive call.  If this is <code>false</code> then
   * sequential numbers are inserted only if a name is not unique
   * in the <code>name</code>
   * @return a name generated to be unique with respect to the Hashtable of names
   */
  public static String uniqueName (Hashtable table, String name, boolean alwaysSequence) {
    // The table maps each base name to the next counter to use.
    String uniqueName = name;
    // define an initializer for the counting starting value
    int i = 0;
    // get the previous start number (if any)
    Integer prev = (Integer)CoreUtils.mapGet(table, name);
    if (prev != null) { i = prev.intValue(); }

    // the new start number is the prev incremented
    if (alwaysSequence) {
      // Always-sequence mode: the first call gives name1, then name2, and so on.
      uniqueName = name + ++i;
    }
    else {
      // if the previous mapping is 0 then set the 1 (count the number of occurrences the name had)
      // The first occurrence keeps the passed in name without a count appended.
      if (i != 0) {
        uniqueName = name + "_" + i;
      }
      else { i = 1; }
      // increment i
      ++i;
    }
    // keep the new value in the Hashtable so that it is up-to-date.
    CoreUtils.mapPut(table, name, new Integer(i));
    return (uniqueName);
  }

}
