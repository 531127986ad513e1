/*
 * Static helpers for CSV operations that take their parameters from a RecordStore: they read named
 * parameters trimmed, split comma lists, collect prefixed name maps, and check names against a
 * column list. The CSV text comes from the data parameter or, when that is blank, from a file
 * opened through the file.service object stored in the context and decoded as UTF-8. writeData and
 * deleteFile go through the same service. Values are compared as numbers, then dates, then
 * strings, using a caller-supplied cache of parsed values, and fields are quoted for output by
 * doubling quotes.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Hashtable;
import java.util.Vector;

public class CsvUtil {

  public final static String CSV_NAMESPACE = "<ns prefix=csv name=http://www.vendor.example/ns?CsvOps/v2/>";
  public final static String CSV_PREFIX = "rsb:csv";

  public final static String FILE = "file";
  public final static String DATA = "data";
  public final static String FROM_ROW = "fromrow";
  public final static String MAX_ROWS = "maxrows";
  /**
   * Names ending in '*' are patterns for findNames; getParamMap strips the prefix up to but not
   * including the '*' to form keys.
   */
  public final static String REC_PREFIX = "rec:*";
  public final static String NEW_PREFIX = "new:*";
  public final static String OP_PREFIX = "op:*";
  public final static String COLS = "cols";
  public final static String COL_NAMES = "colnames";
  public final static String SORT = "sort";
  public final static String MAP_PREFIX = "map:*";
  public final static String UNIT_TEST_FLAG = "thisisunittestflg";
  public final static String SEPARATOR = "separator";
  public final static String REQUIRE_HEADER = "requireheader";
  public final static String WILDCARD = "*";
  /**
   * These match the defaults 0 and -1 stated in DESC_FROM_ROW and DESC_MAX_ROWS.
   */
  public final static int NO_SKIP = 0;
  public final static int ALL_ROWS = -1;

  /**
   * Descriptor strings for each parameter and the output, giving description, default and allowed
   * values in the same tag form as CSV_NAMESPACE.
   */
  public final static String DESC_FILE = "<input name=file desc='The path to the comma delimited file.'/>";
  public final static String DESC_DATA = "<input name=data desc='The data of the comma delimited file.' style='multiline'/>";
  public final static String DESC_FROM_ROW = "<input name=fromrow desc='Number of rows to skip from start. Default (0) starts at the first row.' default='0'/>";
  public final static String DESC_MAX_ROWS = "<input name=maxrows desc='Maximum number of rows to return from the database. Default (-1) gets all of the results.' default='-1'/>";
  public final static String DESC_REC = "<input name=rec:* desc='The record attributes that will be used for searching.'/>";
  public final static String DESC_NEW = "<input name=new:* desc='The record attributes that will be used for the update.' required=true/>";
  public final static String DESC_OP  = "<input name=op:* desc='The operator used to filter rows as per criteria specified using rec:*.' values='=,<>,>,<,>=,<=,LIKE' default='='/>";
  public final static String DESC_COLS = "<input name=cols desc='The columns that will constitute the result. These can be comma separated. Default (*) includes all columns.' default='*' required=true/>";
  public final static String DESC_COL_NAMES = "<input name=colnames desc='The column names that will be used for the result. These can be comma separated.' />";
  public final static String DESC_SORT = "<input name=sort desc='The columns used to sort the result preceded with +/- for ascending or descending. These can be comma separated.'/>";

  public final static String DESC_SEPARATOR = "<input name=separator desc='The separator used to seperate columns.' values='comma,tab' default='comma' />";
  public final static String DESC_REQUIRE_HEADER = "<input name=requireheader desc='The boolean value that indicates whether the first row of data was treated as column header. If FALSE, use generic column names (i.e. c1, c2, etc).' values='TRUE,FALSE' default='TRUE' />";

  public final static String DESC_OUTPUT = "<output name=* desc='Output varies based upon the cols parameter and table definition.' />";

  /**
   * Key under which getFileService looks up the file service object in the context.
   */
  private static final String FILE_SERVICE_NAME = "file.service";
  /**
   * Files are read and written with this charset.
   */
  private static String ENCODING = "UTF-8";

  /**
   * The pattern is a regular expression, so its special characters would need escaping; toSafeName
   * passes "__", which has none.
   */
  public static String replaceAll(String input, String regex, String replacement) {
    return input.replaceAll(regex, replacement);
  }

  /**
   * Unboxes by cast, so anything other than an Integer throws ClassCastException.
   */
  public static int toInt(Object num) {
    return ((Integer) num).intValue();
  }

  public static int parseInt(String intString) throws NumberFormatException {
    return Integer.parseInt(intString);
  }

  /**
   * Only null and "" count as blank; a whitespace-only string does not, so such entries pass the
   * blank filters in getParamList and only become empty when trimmed.
   */
  public static boolean isBlank(String string) {
    return string == null || string.length() <= 0;
  }

  /**
   * Fails as soon as any map:* parameter is present, whatever its value.
   */
  public static void checkNoMappings(RecordStore context) throws DatabaseException {
    String[] maps = context.getRoot().findNames(MAP_PREFIX);
    if (maps != null && maps.length > 0) {
      throw new EngineException2("Column mappings are not supported in this version.");
    }
  }

  /**
   * A non-blank data parameter always wins. When data is blank and the test flag is also blank,
   * the file is read; when the flag is set, the blank data is returned as is and no file is
   * touched.
   */
  public static String readData(RecordStore context) throws DatabaseException {
    String filePath = getParam(context, FILE);
    String data = context.readString(DATA);

    if (isBlank(data) && isBlank(context.readString(UNIT_TEST_FLAG))) {
      if (isBlank(filePath)) {
        throw new EngineException2("The data and file should not be both empty.");
      }
      // The reader decodes with ENCODING and is read one char at a time into the buffer until it
      // returns -1.
      StringBuffer content = new StringBuffer();

      InputStream is = null;
      InputStreamReader isr = null;
      try {
        is = CsvUtil.getFileService(context).openInputStream(filePath, "r", false);
        isr = new InputStreamReader(is, CsvUtil.ENCODING);
        int i;
        while ((i = isr.read()) != -1) {
          content.append((char) i);
        }
        return content.toString();
      } catch (Throwable e) {
        throw new EngineException2("Unable to read the file " + filePath + ". Error: " + e.getMessage());
      } finally {
        if (isr != null) {
          try {
            isr.close();
          } catch (IOException e) {
            throw new EngineException2(e.getMessage());
          }
        }
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            throw new EngineException2(e.getMessage());
          }
        }
      }


    } else { // if anything is passed, use that
      return data;
    }

  }

  /**
   * Does nothing when the file parameter is blank, so inline data is never written back. The whole
   * content is written in one call and flushed when the writer is closed.
   */
  public static void writeData(RecordStore context, String content) throws DatabaseException {
    String filePath = getParam(context, FILE);
    if (isBlank(filePath)) {
      return;
    }

    // The name returned by getType is what the service opens and what the error message reports.
    String type = context.getType(filePath);

    OutputStream os = null;
    OutputStreamWriter osr = null;
    try {
      os = CsvUtil.getFileService(context).openOutputStream(type, "w", true);
      osr = new OutputStreamWriter(os, CsvUtil.ENCODING);
      osr.write(content);

    } catch (Throwable e) {
      throw new EngineException2("Failed to create new file: " + type + ". " + e.getMessage());
    } finally {
      // Writer first, then stream; a close failure is rethrown from finally and replaces any
      // earlier error.
      if (osr != null) {
        try {
          osr.close();
        } catch (IOException e) {
          throw new EngineException2(e.getMessage());
        }
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          throw new EngineException2(e.getMessage());
        }
      }
    }
  }

  /**
   * Silent no-op for a blank file parameter; only IOException from the service is wrapped, and
   * other failures propagate unchanged.
   */
  public static void deleteFile(RecordStore context) throws DatabaseException {
    String filePath = getParam(context, FILE);
    if (isBlank(filePath)) {
      return;
    }
    String type = context.getType(filePath);
    try {
      CsvUtil.getFileService(context).delete2(type);
    } catch (IOException e) {
      throw new EngineException2("Unable to delete " + type + ". Error: " + e.getMessage());
    }
  }


  /**
   * Never returns null: a blank value yields "", otherwise the value trimmed at both ends.
   */
  public static String getParam(RecordStore context, String paramName) throws DatabaseException {
    String value = context.readString(paramName);
    if (isBlank(value)) {
      return "";
    } else {
      return value.trim();
    }
  }

  /**
   * Drops empty entries by default.
   */
  public static String[] getParamList(RecordStore context, String paramName) throws DatabaseException {
    return getParamList(context, paramName, true);
  }


  public static String[] getParamList(RecordStore context, String paramName, boolean raiseError) throws DatabaseException {
    return getParamList(context, paramName, raiseError, false, null);
  }

  /**
   * Splits the trimmed parameter on commas and trims each entry. With raiseError, empty entries
   * are dropped and null is returned when none remain: "a,,b" gives [a, b], but with raiseError
   * false it gives [a, "", b]. A blank parameter gives null either way. String.split also discards
   * trailing empty entries, so "a,b," gives [a, b]. With checkColumns, each trimmed entry must
   * exist in columns, compared lowercased.
   */
  public static String[] getParamList(RecordStore context, String paramName, boolean raiseError, boolean checkColumns, Vector columns) throws DatabaseException {
    String paramString = getParam(context, paramName);
    if (isBlank(paramString)) {
      return null;
    }
    String[] paramList = paramString.split(",");

    if (raiseError) {
      Vector v = new Vector();
      for (int i = 0; i < paramList.length; i++) {
        if (!isBlank(paramList[i])) {
          v.add(paramList[i]);
        }
      }
      if (v.size() == 0) {
        return null;
      }

      paramList = new String[v.size()];
      v.toArray(paramList);

    }
    for (int i = 0; i < paramList.length; i++) {
      paramList[i] = paramList[i].trim();
      if (checkColumns) {
        checkColumn(paramList[i], columns, paramName);
      }
    }
    return paramList;
  }


  public static Hashtable getParamMap(RecordStore context, String mapPrefix) throws DatabaseException {
    return getParamMap(context, mapPrefix, false, null);
  }

  /**
   * Returns null when no name matches the prefix. Each key is the name with the prefix cut just
   * before its '*', so with map:* the name map:city gives key city, mapped to that parameter's
   * string value. With checkColumns the key must be a known column, and the full name appears in
   * the error.
   */
  public static Hashtable getParamMap(RecordStore context, String mapPrefix, boolean checkColumns, Vector columns) throws DatabaseException {
    String[] maps = context.getRoot().findNames(mapPrefix);
    if (maps != null && maps.length > 0) {
      Hashtable output = new Hashtable();
      for (int i = 0; i < maps.length; i++) {
        String map = maps[i];
        if (checkColumns) {
          checkColumn(map.substring(mapPrefix.length() - 1), columns, map);
        }
        output.put(map.substring(mapPrefix.length() - 1), context.readString(map));
      }
      return output;
    }
    return null;
  }

  public static void checkColumn(String col, Vector columns) throws DatabaseException {
    checkColumn(col, columns, null);
  }

  /**
   * The column is lowercased before the lookup, so columns must hold lowercase names to match;
   * param is appended to the error to name the offending parameter.
   */
  public static void checkColumn(String col, Vector columns, String param) throws DatabaseException {
    if (col != null) {
      col = col.toLowerCase();
    }
    if (!columns.contains(col)) {
      throw new EngineException2("The column name " + col + " could not be found in the data. " + param);
    }
  }

  /**
   * Accepts generic names of the form c followed by a number, in any case: "C3" gives 3. A blank
   * name, a name without the leading c, or a non-integer rest such as "cx" all fall through to the
   * error. The number is returned as parsed, with no range check.
   */
  public static int columnIndex(String col) throws DatabaseException {
    if (!isBlank(col)) {
      col = col.toLowerCase();
      if (col.startsWith("c")) {
        col = col.substring("c".length());
        try {
          return CsvUtil.parseInt(col);
        } catch (Exception exception) {

        }
      }
    }
    throw new EngineException2("The column name " + col + " could not be found in the data. ");
  }

  /**
   * Looks the service up by FILE_SERVICE_NAME on every call and throws rather than returning null.
   */
  public static RemoteFileSystem getFileService(RecordStore context) throws DatabaseException {
    RemoteFileSystem fileService = (RemoteFileSystem) context.getObject(FILE_SERVICE_NAME);
    if (fileService == null) {
      throw new EngineException2("The Service '" + FILE_SERVICE_NAME + "' can not be found.");
    }
    return fileService;
  }

  /**
   * Turns a string into a name made of letters, digits, '-', '_' and ':'.
   * Every run of other characters becomes a single '_', a ':' after the first
   * kept character becomes '_' unless it follows a '_', and "__" is collapsed to "_".
   *
   * @return string
   */
  public static String toSafeName(String aString) {
    // Example: "a b:c" keeps a, turns the space into _, keeps b, turns the colon into _ because a
    // kept character came before it, and keeps c, giving "a_b_c"; a leading colon as in ":x" is
    // kept because nothing has been kept yet.
    StringBuffer sb = new StringBuffer();
    // Starting with a character other than '_' makes a leading invalid character still produce one
    // '_', as "$a" gives "_a".
    char lastChar = '.';
    boolean startOfUri = false;
    char[] ca = aString.toCharArray();

    for (int x = 0; x < ca.length; x++) {
      char c = ca[x];

      if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':') {
        if (c == ':' && startOfUri && lastChar != '_') {
          sb.append('_');
          lastChar = '_';
        } else {
          startOfUri = true;
          lastChar = c;
          sb.append(c);
        }
      } else if (lastChar != '_') {
        sb.append('_');
        lastChar = '_';
      }
    }

    // One replaceAll pass turns each non-overlapping "__" into "_".
    return CsvUtil.replaceAll(sb.toString(), "__", "_");
  }

  /**
   * Only the exact lowercase words comma and tab are accepted, with comma used when the parameter
   * is blank; anything else, such as "Comma", throws.
   */
  public static String getSeparator(RecordStore context) throws DatabaseException {
    String separator = getParam(context, SEPARATOR);
    if (isBlank(separator)) {
      separator = "comma";
    }
    if ("comma".equals(separator)) {
      return ",";
    }
    if ("tab".equals(separator)) {
      return "\t";
    }
    throw new EngineException2("Invalid operator " + separator);
  }

  /**
   * Case-sensitive: only "TRUE" after trimming counts, so "true" or a missing parameter gives
   * false.
   */
  public static boolean isTrue(RecordStore context, String paramName) throws DatabaseException {
    return "TRUE".equals(getParam(context, paramName));
  }

  public static boolean requireHeader(RecordStore context) throws DatabaseException {
    return isTrue(context, REQUIRE_HEADER);
  }

  /**
   * Tries a Double first, then a date in the default locale's medium date style, and otherwise
   * keeps the original string; "12" becomes 12.0 and a plain word stays a String.
   */
  private static Object parseValue(String val) {
    try {
      // is it a number
      return new Double(Double.parseDouble(val));
    } catch (Exception exception) {
      try {
        // is it a date.. use default locale
        DateFormat df = DateFormat.getDateInstance();
        return df.parse(val);
      } catch (Exception exception1) {
        return val;
      }

    }

  }

  /**
   * compare 2 values.
   * Rules for comparison:
   * 1. Treat things as Double.
   * 2. Treat things as Dates
   * 3. Compare the values as String.
   *
   * @param v1 value 1
   * @param v2 value 2
   * @param ht cache of already parsed values
   * @return a negative number, zero or a positive number where negative is less than, 0 is equal, and positive is greater than
   */
  public static int compareValues(String v1, String v2, Hashtable ht) {
    // The cache maps each raw string to its parsed form and is filled here, so a caller reusing
    // one Hashtable across a sort parses each distinct value only once. Numeric order applies only
    // when both sides parse as Double: "9" against "10" gives a negative result, though as strings
    // "9" sorts after "10". A number against a date or a word falls back to String.compareTo on
    // the raw text. Two nulls compare equal, and a null v1 sorts before any non-null v2.
    int returnVal = 0;
    if (v1 == null) {
      if (v2 != null) {
        returnVal = -1;
      }
    } else {
      Object ov1;
      if (ht.containsKey(v1)) {
        ov1 = ht.get(v1);
      } else {
        ov1 = parseValue(v1);
      }


      Object ov2;
      if (ht.containsKey(v2)) {
        ov2 = ht.get(v2);
      } else {
        ov2 = parseValue(v2);
      }

      if (ov1 instanceof Double && ov2 instanceof Double) {
        returnVal = Double.compare(((Double) ov1).doubleValue(), ((Double) ov2).doubleValue());
      } else if (ov1 instanceof java.util.Date && ov2 instanceof java.util.Date) {
        returnVal = ((java.util.Date) ov1).compareTo(((java.util.Date) ov2));
      } else {
        returnVal = v1.compareTo(v2);
      }

      if (!ht.containsKey(v1)) {
        ht.put(v1, ov1);
      }

      if (!ht.containsKey(v2)) {
        ht.put(v2, ov2);
      }

    }

    return returnVal;
  }

  /**
   * Comma-separated form of quoteField.
   */
  public static String quoteCsv(String field) {
    return quoteField(field, ",");
  }

  public static String quoteField(String field, String seperator) {
    return quoteField(field, new String[]{seperator});
  }

  /**
   * Separators are tried in order, and the field is returned as soon as one of them triggers
   * quoting. A non-empty field with none of the triggering characters comes back unchanged.
   */
  public static String quoteField(String field, String[] sep) {
    String returnString = field;
    for (String seperator : sep) {
      // The field is quoted once a separator, quote or line break is found, with quotes doubled:
      // a,"b becomes "a,""b". Empty strings become "".
      if (!StringUtils2.isNullOrEmpty(returnString) && (returnString.indexOf(seperator) >= 0
          || returnString.indexOf('"') >= 0 || returnString.indexOf('\n') >= 0 || returnString.indexOf('\r') >= 0)) {
        StringBuilder returnVal = new StringBuilder(returnString.length());
        returnVal.append("\"");
        for (int i = 0; i < returnString.length(); i++) {
          char c = returnString.charAt(i);
          if (c == '"') {
            returnVal.append("\"\"");
          } else {
            returnVal.append(c);
          }
        }
        returnVal.append("\"");
        returnString = returnVal.toString();
        // return first thing that needs to be quoted
        return returnString;
      } else if ("".equals(returnString)) {
        returnString = "\"\"";
      }
    }
    return returnString;
  }

}
