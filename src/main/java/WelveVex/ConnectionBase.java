package WelveVex;

import java.io.File;
import java.util.Locale;

/**
 * <p>
 * <strong>ConnectionBase</strong> holds the state and helpers shared by the connection classes:
 * the synchronization object, the charset configuration, pending errors and warnings, config
 * property handling and elementary string operations.</p>
 */
public class ConnectionBase
{

  /**
   * The status of an operation when it is successful.
   */
  public static final int STATUS_OK = 0;

  /**
   * Error codes.
   */
  public static final int    ERR_CODE_508 = 508;
  public static final int    ERR_CODE_201 = 201;
  public static final int    ERR_INVALID_ARGUMENT = 202; ///< Invalid argument.
  public static final int    ERR_CODE_285 = 285;
  public static final int    ERR_CODE_301 = 301;
  public static final int    ERR_CODE_303 = 303;
  public static final int    ERR_CODE_304 = 304;
  public static final int    ERR_CODE_305 = 305;
  public static final int    ERR_CODE_306 = 306;
  public static final int    ERR_CODE_699 = 699;
  public static final int    ERR_CODE_700 = 700;
  public static final int    ERR_CODE_702 = 702;
  
  public static final int    NOT_SET = -1;
  protected static final int BUFFER_SIZE  = 65536;

  /**
   * An empty byte array.
   */
  public static final byte[] EMPTY_BYTES = new byte[0];

  /**
   * An empty character array.
   */
  public static final char[] EMPTY_CHARS = new char[0];

  /**
   * An empty string.
   */
  public static final String EMPTY_STRING = "";

  /**
   * Carriage-return ('\r') code.
   */
  public static final int    CR_CODE      = 13;

  /**
   * Line-feed ('\n') code.
   */
  public static final int    LF_CODE      = 10;

  /**
   * Carriage-return string.
   */
  public static final String CR_STRING    = "\r";

  /**
   * Line-feed string.
   */
  public static final String LF_STRING    = "\n";

  /**
   * Carriage-return and line-feed ("\r\n") string, also used as a line separator string ("line.separator" default).
   */
  public static final String CRLF_STRING  = "\r\n";

  /**
   * A colon string.
   */
  public final static String COLON_STRING = ":";

  public static final int    MODE_1    = 1;

  public static final int    MODE_2    = 2;

  public static final int    MODE_3    = 3;

  public static final int TYPE_0 = 0;

  public static final int TYPE_1 = 1;

  public static final int TYPE_2 = 2;

  public static final int TYPE_3 = 3;

  public static final int LEVEL_0 = 0;

  public static final int LEVEL_1 = 1;

  public static final int LEVEL_2 = 2;

  public static final int LEVEL_3 = 3;
  
  public static final int DEFAULT_MODE = 0;

  /**
   * A buffer of CR_CODE.
   */
  public final static byte[] CR_BYTE      = new byte[1];

  /**
   * A buffer of LF_CODE.
   */
  public final static byte[] LF_BYTE      = new byte[1];

  /**
   * A buffer of CR_CODE followed by LF_CODE.
   */
  public final static byte[] CRLF_BYTES   = new byte[2];

  /**
   * A buffer of the double combo of CR_CODE and LF_CODE.
   */
  public final static byte[] DOUBLE_CRLF_BYTES = new byte[4];
  
  /**
   * The system line separator ("line.separator", "\r\n" if unset).
   */
  public static String       LINE_SEPARATOR;

  /**
   * A byte array equivalent of the LINE_SEPARATOR string.
   */
  public static byte[]       LINE_SEPARATOR_BYTES;

  /**
   * Specifies the local or platform-specific file path separator ('/' or '\').
   */
  public static String       FILE_SEPARATOR;

  static
  {
    CR_BYTE[0] = (byte) CR_CODE;
    LF_BYTE[0] = (byte) LF_CODE;
    CRLF_BYTES[0] = (byte) CR_CODE;
    CRLF_BYTES[1] = (byte) LF_CODE;
    DOUBLE_CRLF_BYTES[0] = (byte) CR_CODE;
    DOUBLE_CRLF_BYTES[1] = (byte) LF_CODE;
    DOUBLE_CRLF_BYTES[2] = (byte) CR_CODE;
    DOUBLE_CRLF_BYTES[3] = (byte) LF_CODE;
    // Falls back to CRLF_STRING only when the property is absent, so LINE_SEPARATOR is never null
    // and the bytes below can always be derived from it.
    LINE_SEPARATOR = System.getProperty("line.separator", CRLF_STRING);
    LINE_SEPARATOR_BYTES = CodecUtil.stringToBytes(LINE_SEPARATOR);
    FILE_SEPARATOR = File.separator;
  }

  public static boolean      USE_PLATFORM_SECURITY         = true;
  public static boolean      MANAGED_SECURITY_OVERRIDE     = false;
  
  static
  {
    // The platform security API is turned off on Android's Dalvik VM
    String vmName = System.getProperty("java.vm.name");
    // Dalvik is matched case-insensitively; any other VM, or a missing java.vm.name, leaves
    // USE_PLATFORM_SECURITY at true.
    if (vmName != null && vmName.equalsIgnoreCase("Dalvik"))
    	USE_PLATFORM_SECURITY = false;
  }  
  // Instance variables

  public boolean flag = false;

  /**
   * Starts in charset mode 0; the constructor replaces it with the locale-derived mode right after
   * the lock is set.
   */
  protected CharsetConfig     config   = new CharsetConfig(false);
  protected ErrorCodeException   pendingError = null;
  protected ErrorCodeException   pendingWarning = null;

  protected boolean           initialized = false;                 

  protected Object            syncLock    = null;


  /**
   * The lock is set first because setSyncLock rejects null with ERR_INVALID_ARGUMENT, so a
   * connection never exists without a lock for setException and throwPendingErrors.
   */
  protected ConnectionBase(Object syncLock)
  {
    setSyncLock(syncLock);
    setCharsetMode(getLanguageMode());
  }
  
  public Object getSyncLock()
  {
    return syncLock;
  }

  public void setSyncLock(Object aSyncLock)
  {
    if (aSyncLock == null)
    {
      throw new ErrorCodeException(ERR_INVALID_ARGUMENT, "Synchronization object cannot be null.");
    }
    else
    {
      syncLock = aSyncLock;
    }
  }

  /**
   * Returns 1 for a Japanese default locale, otherwise 0.
   */
  protected int getLanguageMode()
  {
    int languageMode = 0;
    Locale locale = Locale.getDefault();
    // Both Locale.JAPAN (ja_JP) and the language-only Locale.JAPANESE (ja) count; any other
    // country variant such as a ja locale with another region does not equal either and yields 0.
    if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
    {
      languageMode = 1;
    }
    return languageMode;
  }

  public void configure(boolean prepareForClose) throws ErrorCodeException
  {
  }

  public void setCharsetMode(int value)
  {
    config.setCharsetMode(value);
  }

  public int getCharsetMode()
  {
    return config.getCharsetMode();
  }

  public void setCharset(String value)
  {
    config.setCharset(value);
  }

  public String getCharset()
  {
    return config.getCharset();
  }

  /**
   * Only the first error is kept until it is thrown or cleared: a later non-null exception is
   * dropped while one is pending, and passing null clears it. Non-ErrorCodeException causes are
   * wrapped.
   */
  public void setException(Exception ex)
  {
    synchronized(syncLock)
    {
      if(ex == null)
        pendingError = null;
      else if(pendingError == null)
      {
        pendingError = (ex instanceof ErrorCodeException) ? (ErrorCodeException) ex : new ErrorCodeException(ex);
      }
    }
  }

  protected ErrorCodeException getError()
  {
    return pendingError;
  }

  /**
   * An error takes priority over a warning; at most one is thrown per call, so a pending warning
   * survives an error throw and is raised on the next call. The finally blocks clear the field as
   * it is thrown, so each is raised once.
   */
  protected void throwPendingErrors() throws ErrorCodeException
  {
    synchronized(syncLock)
    {
      if (pendingError != null)
      {
        try
        {
          throw pendingError;
        }
        finally
        {
          pendingError = null;
        }
      }
      else if (pendingWarning != null)
      {
        try
        {
          throw pendingWarning;
        }
        finally
        {
          pendingWarning = null;
        }
      }
    }
  }

  /**
   * Unlike setException this overwrites any earlier warning and does not take syncLock.
   */
  public void setWarning(ErrorCodeException e)
  {
    pendingWarning = e; 
  }

  /**
   * Called with a value it applies the setting and returns an empty string; with no value it
   * returns the current setting as text. Unknown names throw ERR_INVALID_ARGUMENT.
   */
  protected String processProperty(PropertyEntry entry) throws ErrorCodeException
  {
    if (entry.nameMatches("UsePlatformSecurityAPI"))
    {
      if (entry.isNoValue())
        return EMPTY_STRING + USE_PLATFORM_SECURITY;
      else
        USE_PLATFORM_SECURITY = entry.getBooleanValue();
    }
    else if (entry.nameMatches("UseManagedSecurityAPI"))
    {
      // UseManagedSecurityAPI is the inverse view of the same static flag, so setting it true sets
      // USE_PLATFORM_SECURITY false for every connection in the VM.
      if (entry.isNoValue())
        return EMPTY_STRING + !USE_PLATFORM_SECURITY;
      else
        USE_PLATFORM_SECURITY = !entry.getBooleanValue();
    }
    else if (entry.nameMatches("charset") || entry.nameMatches("encoding"))
    {
      if (entry.isNoValue())
        return getCharset();
      else
        setCharset(entry.getRawValue());
    }
    else if (entry.nameMatches("charsetmode"))
    {
      if (entry.isNoValue())
        return ConnectionBase.intToString(getCharsetMode());
      else
        setCharsetMode(entry.getIntValue());
    }    
    else
      throw new ErrorCodeException(ERR_INVALID_ARGUMENT, 
          "Unknown config property name \"" + entry.getName() + "\"." );
    
    return EMPTY_STRING;
  }

  public String getConfigProperty(String name) throws ErrorCodeException
  {
    return processProperty(new PropertyEntry(name));
  }

  public void reportStatus(ErrorCodeException e)
  {
    if(e != null)
      onStatus(e.getCode(), e.getMessage());
    else
      onStatus(STATUS_OK, "OK");
  }

  public void onStatus(int code, String msg)
  {
  }

  /**
   * Returns the string length.
   *
   * @param s - a string whose length is to be calculated.
   *
   * @return The string length.
   */
  public int getLength(String s)
  {
    return s.length();
  }

  /**
   * Compares strings and returns an integer result specifying whether S1 is greater, equal, or less than S2.
   *
   * @param s1 S1 of (S1, S2).
   * @param s2 S2 of (S1, S2).
   *
   * @return The comparison result.
   */
  public int compareStrings(String s1, String s2)
  {
    return s1.compareTo(s2);
  }

  /**
   * Compares strings ignoring the case and returns an integer result specifying whether S1 is greater, equal, or less than S2.
   *
   * @param s1 S1 of (S1, S2).
   * @param s2 S2 of (S1, S2).
   *
   * @return The case-insensitive comparison result.
   */
  public int compareStringsIgnoreCase(String s1, String s2)
  {
    // Both sides are lowercased with the default locale before an ordinary compareTo.
    return s1.toLowerCase().compareTo(s2.toLowerCase());
  }

  /**
   * Compares the Prefix substrings of strings S1 and S2 that start at the zero position, and returns an integer result indicating whether S1 Prefix is greater, equal, or less than S2 Prefix.
   *
   * @param s1 S1 of (S1, S2).
   * @param s2 S2 of (S1, S2).
   * @param prefix A string prefix.
   *
   * @return The string comparison result.
   */
  public int compareStringPrefix(String s1, String s2, int prefix)
  {
    // Each length is clamped so a prefix longer than a string compares the whole string; e.g.
    // "abc" vs "abd" with prefix 2 compares "ab" to "ab" and returns 0.
    int n1 = Math.min(s1.length(), prefix);
    int n2 = Math.min(s2.length(), prefix);
    return CodecUtil.substringRange(s1, 0, n1).compareTo(CodecUtil.substringRange(s2, 0, n2));
  }

  /**
   * Extracts a numeric substring from a string that starts at the beginning of the string, parses the numeric substring into an integer value, and returns this value.
   *
   * @param s - a string to be parsed for a numeric substring.
   *
   * @return The integer value contained in the string or zero if failed to parse.
   */
  public int parseInteger(String s)
  {
    // Null or empty input yields 0, as does a string with no leading digits.
    if (s == null || s.length() == 0)
      return 0;

    int begin = 0;
    int end = 0;

    // A leading sign is skipped while scanning digits; only '-' is put back afterwards, so "+12x"
    // parses "12" and "-12x" parses "-12".
    if ('-' == s.charAt(0))
      begin++;
    else if ('+' == s.charAt(0))
      begin++;

    end = begin;

    while ((end < s.length()) && (s.charAt(end) >= '0') && (s.charAt(end) <= '9'))
      end++;

    try
    {
    	if ('-' == s.charAt(0))
    		begin--;

    	// A lone sign gives "" or "-", and digit runs beyond int range overflow; Integer.parseInt
    	// throws and the catch returns 0.
    	return Integer.parseInt(CodecUtil.substringRange(s, begin, end));
    }
    catch (Exception e)
    {
    	return 0;
    }
  }

  /**
   * Converts a string to an integer.
   *
   * @param s - a string to be converted.
   *
   * @return The integer value contained in the string.
   */
  public int toInteger(String s)
  {
    return parseInteger(s);
  }

  /**
   * Converts a boolean value to a string.
   *
   * @param b - a boolean value to be converted.
   *
   * @return The string value of <tt>b</tt>.
   */
  public static String booleanToString(boolean b)
  {
    // Booleans are rendered as "1"/"0", not "true"/"false".
    return b ? "1" : "0";
  }

  /**
   * Converts an integer value to a string.
   *
   * @param i - an integer value to be converted.
   *
   * @return The string value of <tt>i</tt>.
   */
  public static String intToString(int i)
  {
    return i + EMPTY_STRING;
  }

  /**
   * Returns the string parameter as a string.
   *
   * @param s - a string that is returned.
   *
   * @return The same string as <tt>s</tt>.
   */
  public static String asString(String s)
  {
    return s;
  }
}
