/*
 * Maps upper-case formatter keys to the classes that implement them, and fills the map lazily on
 * the first lookup. findFormatter builds the whole Hashtable once inside a double-checked block
 * and stores it in a static field, so later calls only read it. Lookup is an exact, case-sensitive
 * key match. A name missing from the table yields null, and callers receive a Class, not an
 * instance.
 */
package WelveVex;

import java.util.Hashtable;

public class FormatterRegistry
{
  /**
   * Stays null until the first findFormatter call assigns the finished table. After that it is
   * never replaced or changed, so all threads share one map for the life of the class.
   */
  private static Hashtable<String, Class> formatterClasses = null;
  /**
   * Used only as the monitor that keeps two first-time callers from building the table at once.
   * Neither the Hashtable's own locking nor the class monitor is used for this.
   */
  private static Object lock = new Object();
  
  public static Class findFormatter(String name)
  {
    // Fast path: once the table exists, lookups skip the synchronized block entirely.
    if (formatterClasses == null) {
      synchronized (lock) {
        // Checked again under the lock because another thread may have built and assigned the
        // table while this one waited. Without this check the table would be built a second time
        // and the field reassigned.
        if (formatterClasses == null) {
          // Entries go into a local table, and the shared field is set only after the last put. In
          // this thread's order the field therefore moves straight from null to a complete table.
          Hashtable<String, Class> h = new Hashtable();
          // Every key carries the same dotted prefix followed by an upper-case suffix, so callers
          // must pass the full key. For example, "RSSBUS.FORMATTERS.TRIM" matches, while "TRIM" or
          // "rssbus.formatters.trim" returns null. The entries are written in alphabetical order
          // for reading only, since a Hashtable does not keep insertion order.
          h.put("RSSBUS.FORMATTERS.ABS", AbsoluteValueFunction.class);
          h.put("RSSBUS.FORMATTERS.ADD", AddFunction.class);
          h.put("RSSBUS.FORMATTERS.ADDSTYLE", StyleFormatter.class);
          h.put("RSSBUS.FORMATTERS.ALLOWNULL", AllowNullFormatter.class);
          h.put("RSSBUS.FORMATTERS.AND", AndFormatter.class);
          // Keys in the ARRAY group each map to their own class. Their shared prefix plays no part
          // in the lookup, which treats each key as an opaque string.
          h.put("RSSBUS.FORMATTERS.ARRAYAVERAGE", ArrayAverageFormatter.class);
          h.put("RSSBUS.FORMATTERS.ARRAYFIND", ArrayFindFunction.class);
          h.put("RSSBUS.FORMATTERS.ARRAYMAX", ArrayMaxFunction.class);
          h.put("RSSBUS.FORMATTERS.ARRAYMEAN", ArrayMeanFormatter.class);
          h.put("RSSBUS.FORMATTERS.ARRAYMEDIAN", ArrayMedianFunction.class);
          h.put("RSSBUS.FORMATTERS.ARRAYMIN", ArrayMinFunction.class);
          h.put("RSSBUS.FORMATTERS.ARRAYMODE", ModeFormatter.class);
          h.put("RSSBUS.FORMATTERS.ARRAYSUM", ArraySumFunction.class);
          h.put("RSSBUS.FORMATTERS.AZURELINK", AzureLinkFunction.class);
          h.put("RSSBUS.FORMATTERS.BASE64DECODE", Base64DecodeFunction.class);
          h.put("RSSBUS.FORMATTERS.BASE64ENCODE", Base64EncodeFunction.class);
          h.put("RSSBUS.FORMATTERS.CAPITALIZE", CapitalizeFormatter.class);
          h.put("RSSBUS.FORMATTERS.CAPITALIZEALL", CapitalizeAllFormatter.class);
          h.put("RSSBUS.FORMATTERS.CEILING", CeilingFormatter.class);
          // Each put stores one key with one class. If a key were put twice, Hashtable.put would
          // keep only the later class.
          h.put("RSSBUS.FORMATTERS.CENTER", StringCenterFormatter.class);
          h.put("RSSBUS.FORMATTERS.CHECKSUM", ChecksumFunction.class);
          h.put("RSSBUS.FORMATTERS.COMPARE", DateDiffFunction.class);
          h.put("RSSBUS.FORMATTERS.CONTAINS", ContainsFormatter.class);
          h.put("RSSBUS.FORMATTERS.COUNT", CountFormatter.class);
          h.put("RSSBUS.FORMATTERS.CSVESCAPE", CsvEscapeFormatter.class);
          h.put("RSSBUS.FORMATTERS.CURRENCY", CurrencyFunction.class);
          h.put("RSSBUS.FORMATTERS.DATE", CharsetCodecAdapter.class);
          // DATE, DATEADD and DATEDIFF are three separate keys with three separate classes. A
          // prefix match never happens, so "DATE" cannot resolve to DATEADD's class.
          h.put("RSSBUS.FORMATTERS.DATEADD", DateAddFunction2.class);
          h.put("RSSBUS.FORMATTERS.DATEDIFF", DateDiffFunction3.class);
          h.put("RSSBUS.FORMATTERS.DAY", DayFunction.class);
          h.put("RSSBUS.FORMATTERS.DAYOFWEEK", DayOfWeekFunction2.class);
          h.put("RSSBUS.FORMATTERS.DAYOFYEAR", DayOfYearFunction2.class);
          h.put("RSSBUS.FORMATTERS.DECIMAL", DecimalFormatFunction.class);
          h.put("RSSBUS.FORMATTERS.DEF", DefaultValueFunction.class);
          h.put("RSSBUS.FORMATTERS.DIRECTORY", DirectoryFormatter.class);
          h.put("RSSBUS.FORMATTERS.DIREXISTS", DirExistsFormatter.class);
          h.put("RSSBUS.FORMATTERS.DIV", DerbyLegacyDriver.class);
          h.put("RSSBUS.FORMATTERS.DIVIDE", DivideFunction.class);
          // EMPTY maps to Formatter itself rather than to a class with a longer name. A lookup of
          // this key returns that exact Class object.
          h.put("RSSBUS.FORMATTERS.EMPTY", Formatter.class);
          h.put("RSSBUS.FORMATTERS.ENDSWITH", EndsWithFormatter.class);
          h.put("RSSBUS.FORMATTERS.EQUALS", AttrEqualsFormatter.class);
          h.put("RSSBUS.FORMATTERS.ESCAPECHARACTER", EscapeCharacterFunction.class);
          h.put("RSSBUS.FORMATTERS.EXPANDTABS", ExpandTabsFormatter.class);
          h.put("RSSBUS.FORMATTERS.EXPR", CalcFunction.class);
          h.put("RSSBUS.FORMATTERS.FILECTIME", ExtensionStub.class);
          // FILE-prefixed keys and the GET-prefixed keys further down are separate entries. For
          // example, FILENAME and GETFILENAME map to different classes, so the two spellings are
          // not aliases of one entry.
          h.put("RSSBUS.FORMATTERS.FILEEXISTS", FileExistsFormatter.class);
          h.put("RSSBUS.FORMATTERS.FILEEXT", BasicTypeRule.class);
          h.put("RSSBUS.FORMATTERS.FILEMTIME", FileMtimeFormatter.class);
          h.put("RSSBUS.FORMATTERS.FILENAME", FileBaseNameFormatter.class);
          h.put("RSSBUS.FORMATTERS.FILESIZE", MysqlCdcDefaults.class);
          h.put("RSSBUS.FORMATTERS.FILETIMENOW", FileTimeNowFormatter.class);
          h.put("RSSBUS.FORMATTERS.FIND", DefaultCommand.class);
          h.put("RSSBUS.FORMATTERS.FLATTENXML", FlattenXmlFormatter.class);
          h.put("RSSBUS.FORMATTERS.FLOOR", RssMathFloorFormatter.class);
          h.put("RSSBUS.FORMATTERS.FROMFILETIME", FromFileTimeFormatter.class);
          h.put("RSSBUS.FORMATTERS.FULLPATH", DerbyStatementFactory.class);
          // GETCWD through GETROOTPATH form their own run of keys. Each one resolves independently
          // of any similarly named key without the GET prefix.
          h.put("RSSBUS.FORMATTERS.GETCWD", CurrentDirectoryFunction.class);
          h.put("RSSBUS.FORMATTERS.GETDIRNAME", DirNameFunction.class);
          h.put("RSSBUS.FORMATTERS.GETFILECTIME", FileTimeFormatter.class);
          h.put("RSSBUS.FORMATTERS.GETFILEEXT", PathExtensionFormatter.class);
          h.put("RSSBUS.FORMATTERS.GETFILEMTIME", FileModifiedTimeFunction2.class);
          h.put("RSSBUS.FORMATTERS.GETFILENAME", FileNameFunction.class);
          h.put("RSSBUS.FORMATTERS.GETFILESIZE", FileSizeFunction2.class);
          h.put("RSSBUS.FORMATTERS.GETFULLPATH", AbsolutePathFunction.class);
          h.put("RSSBUS.FORMATTERS.GETLENGTH", StringLengthFunction.class);
          h.put("RSSBUS.FORMATTERS.GETROOTPATH", PathRootFunction.class);
          h.put("RSSBUS.FORMATTERS.GOOGLEMETER", GoogleMeterFunction.class);
          h.put("RSSBUS.FORMATTERS.GOOGLEQRCODE", GoogleQrCodeFormatter.class);
          h.put("RSSBUS.FORMATTERS.GREATERTHAN", GreaterThanFormatter.class);
          h.put("RSSBUS.FORMATTERS.GUID", GuidFunction.class);
          h.put("RSSBUS.FORMATTERS.HIGHLIGHT", ColorizeFormatter.class);
          h.put("RSSBUS.FORMATTERS.HIGHLIGHTWORD", HighlightFormatter.class);
          // The four HMAC keys differ only in their suffix, and each maps to a distinct class.
          h.put("RSSBUS.FORMATTERS.HMACMD5", HmacMd5Function.class);
          h.put("RSSBUS.FORMATTERS.HMACSHA1", HmacSha1Function.class);
          h.put("RSSBUS.FORMATTERS.HMACSHA256", HmacSha256Function.class);
          h.put("RSSBUS.FORMATTERS.HMACSHA512", HmacSha512Function.class);
          h.put("RSSBUS.FORMATTERS.HTMLDECODE", HtmlDecodeFormatter.class);
          h.put("RSSBUS.FORMATTERS.HTMLENCODE", HtmlEncodeFormatter.class);
          h.put("RSSBUS.FORMATTERS.IFEQUAL", IfEqualFormatter.class);
          h.put("RSSBUS.FORMATTERS.IFMATCHES", IfMatchesFormatter.class);
          h.put("RSSBUS.FORMATTERS.IFTRUE", ConditionalFunction.class);
          h.put("RSSBUS.FORMATTERS.IMPLODE", ImplodeFormatter.class);
          h.put("RSSBUS.FORMATTERS.INSERT", InsertStringFormatter.class);
          // ISALPHA, ISALPHABETIC, ISALPHANUM and ISALPHANUMERIC are four distinct keys bound to
          // four distinct classes. The lookup neither shortens nor normalizes a name, so each
          // spelling must match exactly.
          h.put("RSSBUS.FORMATTERS.ISALPHA", IsAlphaFunction.class);
          h.put("RSSBUS.FORMATTERS.ISALPHABETIC", DefaultDriverBase.class);
          h.put("RSSBUS.FORMATTERS.ISALPHANUM", IsAlphaNumFunction.class);
          h.put("RSSBUS.FORMATTERS.ISALPHANUMERIC", IsAlphaNumericFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISBETWEEN", BetweenFunction.class);
          h.put("RSSBUS.FORMATTERS.ISCHILD", PathChildFunction.class);
          h.put("RSSBUS.FORMATTERS.ISDIGIT", IsDigitFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISEQUAL", IsEqualFunction.class);
          h.put("RSSBUS.FORMATTERS.ISGREATER", IsGreaterFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISLEAP", LeapYearFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISLESS", LessThanFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISLOWER", LowerCaseFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISNUMERIC", IsNumericFunction.class);
          h.put("RSSBUS.FORMATTERS.ISSPACE", IsSpaceFormatter.class);
          h.put("RSSBUS.FORMATTERS.ISUPPER", IsUpperFormatter.class);
          h.put("RSSBUS.FORMATTERS.JOIN", DefaultSession.class);
          h.put("RSSBUS.FORMATTERS.JSESCAPE", JsEscapeFormatter.class);
          h.put("RSSBUS.FORMATTERS.JSONESCAPE", JsonEscapeFormatter.class);
          h.put("RSSBUS.FORMATTERS.JUST", JustifyFormatter.class);
          h.put("RSSBUS.FORMATTERS.LESSTHAN", SqlAnywhereDialectStub.class);
          // LFIND, LJUST and LSPLIT pair with RFIND, RJUST and RSPLIT further down. Each key of a
          // pair maps to its own class.
          h.put("RSSBUS.FORMATTERS.LFIND", IndexOfFunction2.class);
          h.put("RSSBUS.FORMATTERS.LJUST", LeftPadFunction.class);
          h.put("RSSBUS.FORMATTERS.LSPLIT", SplitFunction2.class);
          h.put("RSSBUS.FORMATTERS.MATCH", RegexSearchFunction.class);
          // MATH-prefixed keys sit beside unprefixed keys such as ADD, MODULUS and POW, which
          // appear elsewhere with different classes. Choosing the key therefore chooses the class.
          h.put("RSSBUS.FORMATTERS.MATHADD", MathAddFormatter.class);
          h.put("RSSBUS.FORMATTERS.MATHMOD", MathModFormatter.class);
          h.put("RSSBUS.FORMATTERS.MATHPOW", MathPowFormatter.class);
          h.put("RSSBUS.FORMATTERS.MATHROUND", DefaultFormatter.class);
          h.put("RSSBUS.FORMATTERS.MATHSUB", MathSubFormatter.class);
          h.put("RSSBUS.FORMATTERS.MD5HASH", Md5HashFunction.class);
          h.put("RSSBUS.FORMATTERS.MODULUS", ModulusFormatter.class);
          h.put("RSSBUS.FORMATTERS.MONTH", MonthFormatter.class);
          h.put("RSSBUS.FORMATTERS.MULTIPLY", MultiplyFunction.class);
          h.put("RSSBUS.FORMATTERS.NOTEQUALS", NotEqualsFunction.class);
          h.put("RSSBUS.FORMATTERS.NOW", NowFormatter.class);
          h.put("RSSBUS.FORMATTERS.NOWHITESPACE", NoWhitespaceFormatter.class);
          h.put("RSSBUS.FORMATTERS.OR", OrFunction.class);
          h.put("RSSBUS.FORMATTERS.PATHCOMBINE", PathCombineFunction.class);
          h.put("RSSBUS.FORMATTERS.PERCENTAGE", PercentageFormatter.class);
          h.put("RSSBUS.FORMATTERS.PLATFORM", PlatformFunction.class);
          h.put("RSSBUS.FORMATTERS.POW", PowerFunction2.class);
          h.put("RSSBUS.FORMATTERS.PRINT", JoinAttributeFormatter.class);
          h.put("RSSBUS.FORMATTERS.PSVESCAPE", PsvEscapeFormatter.class);
          // RAND and RANDOM are separate keys mapping to different classes.
          h.put("RSSBUS.FORMATTERS.RAND", PlaceholderElement.class);
          h.put("RSSBUS.FORMATTERS.RANDOM", RandomIntegerFormatter.class);
          h.put("RSSBUS.FORMATTERS.RANDOMTEXT", RandomTextFormatter.class);
          h.put("RSSBUS.FORMATTERS.READABLESIZE", FileSizeFormatter.class);
          h.put("RSSBUS.FORMATTERS.REGEX", ExtendedWteValue.class);
          h.put("RSSBUS.FORMATTERS.REGEXMATCH", RegexMatchFormatter.class);
          h.put("RSSBUS.FORMATTERS.REGEXREPLACE", RegexReplaceFormatter.class);
          // REMOVE and REPLACE, like REGEX, REGEXMATCH and REGEXREPLACE above, are matched whole.
          // A shorter key never captures a longer one.
          h.put("RSSBUS.FORMATTERS.REMOVE", RemoveFormatter.class);
          h.put("RSSBUS.FORMATTERS.REPLACE", ReplaceFormatter.class);
          h.put("RSSBUS.FORMATTERS.RFIND", RfindFormatter.class);
          h.put("RSSBUS.FORMATTERS.RJUST", RightJustifyFormatter.class);
          h.put("RSSBUS.FORMATTERS.ROOTPATH", StreamException.class);
          h.put("RSSBUS.FORMATTERS.ROUND", RoundFunction.class);
          h.put("RSSBUS.FORMATTERS.RSPLIT", SplitFunction.class);
          h.put("RSSBUS.FORMATTERS.RSUBSTRING", SubstringFunction4.class);
          h.put("RSSBUS.FORMATTERS.S3LINK", S3LinkFormatter.class);
          h.put("RSSBUS.FORMATTERS.SHA1HASH", Sha1HashFormatter.class);
          h.put("RSSBUS.FORMATTERS.SHA2HASH", Sha2HashFunction.class);
          h.put("RSSBUS.FORMATTERS.SPLIT", ExtendedUtilityFunction.class);
          h.put("RSSBUS.FORMATTERS.SQLESCAPE", SqlEscapeFormatter.class);
          h.put("RSSBUS.FORMATTERS.SQRT", SqrtFunction.class);
          h.put("RSSBUS.FORMATTERS.STARTSWITH", StartsWithFormatter.class);
          h.put("RSSBUS.FORMATTERS.STRIPHTML", HtmlStripFormatter.class);
          h.put("RSSBUS.FORMATTERS.SUBSTRING", SubstringFunction2.class);
          h.put("RSSBUS.FORMATTERS.SUBTRACT", SubtractFunction.class);
          // Keys in the TO group each name one class. Adding a new key here is the only step
          // needed for findFormatter to start returning its class.
          h.put("RSSBUS.FORMATTERS.TOALPHA", LettersOnlyFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOALPHANUM", AlphanumericFilterFunction.class);
          h.put("RSSBUS.FORMATTERS.TOANCHOR", AnchorFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOBOLD", BoldFormatter.class);
          h.put("RSSBUS.FORMATTERS.TODATE", ToDateFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOFILENAME", FileNameFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOFILETIME", ToFileTimeFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOITALIC", ItalicFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOLINK", HyperlinkFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOLOWER", ToLowerFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOMAILTO", MailtoFormatter.class);
          h.put("RSSBUS.FORMATTERS.TOMONTH", MonthNameFunction2.class);
          h.put("RSSBUS.FORMATTERS.TORADIX", RadixConverter.class);
          h.put("RSSBUS.FORMATTERS.TOUPPER", UpperCaseFunction.class);
          h.put("RSSBUS.FORMATTERS.TOUTC", ToUtcFunction.class);
          // TRIM, TRIMEND and TRIMSTART are three keys with three classes. A caller that wants
          // one-sided behaviour must ask for the suffixed key.
          h.put("RSSBUS.FORMATTERS.TRIM", TrimFunction.class);
          h.put("RSSBUS.FORMATTERS.TRIMEND", TrimFormatter.class);
          h.put("RSSBUS.FORMATTERS.TRIMSTART", TrimFunction4.class);
          h.put("RSSBUS.FORMATTERS.TRUNCATE", TruncateFunction3.class);
          h.put("RSSBUS.FORMATTERS.TSVESCAPE", TsvEscapeFunction.class);
          h.put("RSSBUS.FORMATTERS.URLDECODE", UrlDecodeFunction.class);
          h.put("RSSBUS.FORMATTERS.URLENCODE", UrlEncodeFormatter.class);
          h.put("RSSBUS.FORMATTERS.UTCNOW", CurrentUtcDateFunction.class);
          h.put("RSSBUS.FORMATTERS.WEEKDAY", DayOfWeekFunction.class);
          h.put("RSSBUS.FORMATTERS.WORDWRAP", WordWrapFunction.class);
          h.put("RSSBUS.FORMATTERS.XMLDECODE", XmlDecodeFormatter.class);
          h.put("RSSBUS.FORMATTERS.XMLENCODE", XmlEncodeFormatter.class);
          // Last entry. Any formatter key added later belongs inside this block, before the table
          // is published.
          h.put("RSSBUS.FORMATTERS.YEAR", YearFormatter.class);
          
          // Publishing the table here, after all puts, makes the outer null check false for every
          // later call.
          formatterClasses = h;
        }
      }
    }
    
    // Hashtable rejects null keys, so a null name throws NullPointerException here rather than
    // returning null.
    if (formatterClasses.containsKey(name)) {
      return formatterClasses.get(name);
    }
    
    // Reached for any key not in the table, including correct names in the wrong case. Callers
    // must handle null.
    return null;
  }
}
