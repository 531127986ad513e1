/*
 * Maps numeric character set ids to their names, collations, Java encoding names and per-character
 * byte sizes, and converts between strings and bytes for a given id. The static block builds the
 * CHARSETS table once. findById, findByName and findByCollation scan that table linearly and
 * return the first hit, and findByName also falls back to LEGACY_MAPPINGS. encode and decode look
 * up the Java encoding through findById and use UTF-8 for an unknown id. Charset objects are
 * resolved lazily and cached per mapping.
 */
package WelveVex;

import java.nio.charset.Charset;

public class CharsetMapping2
{
	/**
	 * Every id constant equals the id of exactly one row in CHARSETS. For example,
	 * UTF8MB4_0900_AI_ID, 255, is the utf8mb4_0900_ai_ci row, and LATIN1_ID, 8, is LATIN1_MAPPING.
	 */
	public static final int BIG5_ID = 1;
	public static final int DEC8_ID = 3;
	public static final int CP850_ID = 4;
	public static final int HP8_ID = 6;
	public static final int KOI8R_ID = 7;
	public static final int LATIN1_ID = 8;
	public static final int LATIN2_ID = 9;
	public static final int SWE7_ID = 10;
	public static final int ASCII_ID = 11;
	public static final int UJIS_ID = 12;
	public static final int SJIS_ID = 13;
	public static final int HEBREW_ID = 16;
	public static final int TIS620_ID = 18;
	public static final int EUCKR_ID = 19;
	public static final int KOI8U_ID = 22;
	public static final int GB2312_ID = 24;
	public static final int GREEK_ID = 25;
	public static final int CP1250_ID = 26;
	public static final int GBK_ID = 28;
	public static final int LATIN5_ID = 30;
	public static final int ARMSCII8_ID = 32;
	public static final int UTF8_ID = 33;
	public static final int UCS2_ID = 35;
	public static final int CP866_ID = 36;
	public static final int KEYBCS2_ID = 37;
	public static final int MACCE_ID = 38;
	public static final int MACROMAN_ID = 39;
	public static final int CP852_ID = 40;
	public static final int LATIN7_ID = 41;
	public static final int UTF8MB4_ID = 45;
	public static final int UTF8MB4_BIN_ID = 46;
	public static final int CP1251_ID = 51;
	public static final int UTF16_ID = 54;
	public static final int UTF16LE_ID = 56;
	public static final int CP1256_ID = 57;
	public static final int CP1257_ID = 59;
	public static final int UTF32_ID = 60;
	public static final int BINARY_ID = 63;
	public static final int UTF8_BIN_ID = 83;
	public static final int GEOSTD8_ID = 92;
	public static final int CP932_ID = 95;
	public static final int EUCJPMS_ID = 97;
	public static final int UTF8MB4_UNICODE_ID = 224;
	public static final int GB18030_ID = 248;
	public static final int UTF8MB4_0900_AI_ID = 255;
	/**
	 * Static initializers run in textual order, so this row exists before the static block
	 * computes LATIN1_CHARSET from it. The block then reuses it as the id 8 row of CHARSETS.
	 */
	private static final CharsetMapping2 LATIN1_MAPPING= new CharsetMapping2(8, "latin1", "latin1_swedish_ci", true, true, 1, "windows-1252", "windows-1252", 1, "latin1_swedish_ci", 1);
	/**
	 * Resolved from windows-1252 during class initialization, so Charset.forName failing there
	 * would fail loading of the whole class.
	 */
	public static final Charset LATIN1_CHARSET;
	/**
	 * Rows consulted only by findByName, and only after CHARSETS. The utf8mb3 row shares id 33
	 * with the utf8 row, so findById(33) still returns the utf8 row.
	 */
	private static CharsetMapping2[] LEGACY_MAPPINGS={
		new CharsetMapping2(33, "utf8mb3", "utf8mb3_general_ci", true, true, 1, "utf-8", "utf-8", 1, "UTF-8 Unicode", 3)
	};
	/**
	 * Null until the static block runs. Several rows share a name, so the scans returning the
	 * first hit make row order significant.
	 */
	public static CharsetMapping2[] CHARSETS;
    private int id;
    private int minBytesPerChar;
    private int maxBytesPerChar;
    private String name;
	private String collationName;
	private String collationDescription;
	private boolean isDefault;
	private boolean isSupported;
    private String encoding;
    private String javaEncoding;
	/**
	 * An array of bufferLength bytes, one byte for every table row here; getBuffer and
	 * getBufferForId hand out this same instance each time.
	 */
	private byte[] buffer;
	private Charset charset;
    /**
     * Wraps an already resolved Charset. The fields it does not set keep their defaults, so id is
     * 0 and name, collation and buffer are null.
     */
    public CharsetMapping2(Charset charset, String encoding, String javaEncoding, int maxBytesPerChar)
    {
        this.charset = charset;
        this.encoding = encoding;
        this.javaEncoding = javaEncoding;
        this.maxBytesPerChar = maxBytesPerChar;
    }
    /**
     * Table rows are built with charset null, so getCharset resolves javaEncoding on first use;
     * bufferLength sizes the buffer.
     */
    private CharsetMapping2(int id, String name, String collationName, boolean isDefault, boolean isSupported, int minBytesPerChar, String encoding, String javaEncoding, int bufferLength, String collationDescription, int maxBytesPerChar)
    {
        this.id = id;
        this.charset = null;
        this.collationName = collationName;
        this.name = name;
        this.isDefault = isDefault;
        this.isSupported = isSupported;
        this.minBytesPerChar = minBytesPerChar;
        this.encoding = encoding;
        this.javaEncoding = javaEncoding;
        this.buffer = new byte[bufferLength];
        this.collationDescription = collationDescription;
        this.maxBytesPerChar = maxBytesPerChar;
    }
    public int getId()
    {
		return this.id;
    }
    public String getName()
    {
		return this.name;
    }
	/**
	 * Charset.forName throws for a name the JVM does not know. A successful result is cached, so
	 * the lookup happens once per mapping.
	 */
	public Charset getCharset()
	{
		if (this.charset == null)
		{
			this.charset= Charset.forName(this.javaEncoding);
		}
		return this.charset;
	}
    public String getJavaEncoding()
    {
		return this.javaEncoding;
    }
	public String getCollationName()
	{
		return this.collationName;
	}
	public boolean isDefault()
	{
		return this.isDefault;
	}
	public boolean isSupported()
	{
		return this.isSupported;
	}
    public int getMinBytesPerChar()
    {
		return this.minBytesPerChar;
    }
	public String getCollationDescription()
	{
		return this.collationDescription;
	}
    public int getMaxBytesPerChar()
    {
		return this.maxBytesPerChar;
    }
    public byte[] getBuffer()
    {
		return this.buffer;
    }
    public int getBufferLength()
    {
		return this.buffer.length;
    }
	/**
	 * An unknown id gets a fresh one-byte array instead of null, while a known id gets the
	 * mapping's shared buffer.
	 */
	public static byte[] getBufferForId(int id)
	{
		CharsetMapping2 found= findById(id);
		if (found != null)
		{
			return found.buffer;
		}
		else
		{
			return new byte[1];
		}
	}
	/**
	 * Returns null for an id not in CHARSETS; decode and encode treat that null as UTF-8.
	 */
	public static String getJavaEncodingForId(int id)
	{
		CharsetMapping2 found= findById(id);
		if (found != null)
		{
			return found.javaEncoding;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Case-insensitive scan of CHARSETS, then of LEGACY_MAPPINGS. The first match wins: "utf8mb4"
	 * gives the id 45 row, "utf8" gives the id 33 row rather than id 83, and only "utf8mb3"
	 * reaches the legacy table. A null name throws NullPointerException.
	 */
	public static CharsetMapping2 findByName(String name)
	{
		int i= 0;
		while (i < CHARSETS.length)
		{
			CharsetMapping2 found= CHARSETS[i];
			if (name.equalsIgnoreCase(found.getName()))
			{
				return found;
			}
			i++;
		}
		i = 0;
		while (i < LEGACY_MAPPINGS.length)
		{
			CharsetMapping2 found= LEGACY_MAPPINGS[i];
			if (name.equalsIgnoreCase(found.getName()))
			{
				return found;
			}
			i++;
		}
		return null;
	}
	/**
	 * Matches collation names case-insensitively, in CHARSETS only. Each row has a distinct
	 * collation name, so at most one row can match.
	 */
	public static CharsetMapping2 findByCollation(String collation)
	{
		int i= 0;
		while (i < CHARSETS.length)
		{
			CharsetMapping2 found= CHARSETS[i];
			if (collation.equalsIgnoreCase(found.getCollationName()))
			{
				return found;
			}
			i++;
		}
		return null;
	}
	/**
	 * Compares against CHARSETS rows only, so LEGACY_MAPPINGS never answers an id lookup; an
	 * unknown id gives null.
	 */
	public static CharsetMapping2 findById(int id)
	{
		int index= 0;
		while (index < CHARSETS.length)
		{
			CharsetMapping2 found= CHARSETS[index];
			if (id == found.id)
			{
				return found;
			}
			index++;
		}
		return null;
	}
	/**
	 * Null bytes give an empty string, and an unknown id decodes as UTF-8. An encoding name the
	 * JVM rejects makes the result null rather than throwing. For example, id 63 decodes with
	 * iso-8859-1, one char per byte.
	 */
	public static String decode(byte[] bytes, int id)
	{
		if (bytes == null)
		{
			return "";
		}
		String charSet= getJavaEncodingForId(id);
		if (charSet == null)
		{
			charSet= "utf8";
		}
		try
		{
			return new String(bytes, charSet);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Mirrors decode: null gives an empty array, and an unknown id encodes as UTF-8. An
	 * unsupported encoding also gives an empty array, so a failure looks the same as empty input.
	 */
	public static byte[] encode(String str, int id)
	{
		if (str == null)
		{
			return new byte[0];
		}
		String charSet= getJavaEncodingForId(id);
		if (charSet == null)
		{
			charSet= "utf8";
		}
		try
		{
			return str.getBytes(charSet);
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}
	/**
	 * Runs after the field initializers above, so LATIN1_MAPPING and LEGACY_MAPPINGS already exist
	 * when this block starts.
	 */
	static
	{
		LATIN1_CHARSET= LATIN1_MAPPING.getCharset();
		// Rows are not in id order (224 and 83 come after 255), and this order decides which row a
		// name lookup returns.
		CHARSETS = new CharsetMapping2[]{
			new CharsetMapping2(1, "big5", "big5_chinese_ci", true, true, 1, "big5", "big5", 1, "big5_chinese_ci", 2),
			new CharsetMapping2(3, "dec8", "dec8_swedish_ci", true, true, 1, "latin1", "Cp1252", 1, "dec8_swedish_ci", 1),
			new CharsetMapping2(4, "cp850", "cp850_general_ci", true, true, 1, "ibm850", "cp850", 1, "cp850_general_ci", 1),
			new CharsetMapping2(6, "hp8", "hp8_english_ci", true, true, 1, "latin1", "Cp1252", 1, "hp8_english_ci", 1),
			new CharsetMapping2(7, "koi8r", "koi8r_general_ci", true, true, 1, "KOI8-R", "KOI8_R", 1, "koi8r_general_ci", 1),
			LATIN1_MAPPING,
			new CharsetMapping2(9, "latin2", "latin2_general_ci", true, true, 1, "latin2", "latin2", 1, "latin2_general_ci", 1),
			new CharsetMapping2(10, "swe7", "swe7_swedish_ci", true, true, 1, "latin1", "Cp1252", 1, "swe7_swedish_ci", 1),
			new CharsetMapping2(11, "ascii", "ascii_general_ci", true, true, 1, "us-ascii", "ascii", 1, "ascii_general_ci", 1),
			new CharsetMapping2(12, "ujis", "ujis_japanese_ci", true, true, 1, "EUC-JP", "EUC_JP", 1, "ujis_japanese_ci", 3),
			new CharsetMapping2(13, "sjis", "sjis_japanese_ci", true, true, 1, "sjis", "sjis", 1, "ujis_japanese_ci", 2),
			new CharsetMapping2(16, "hebrew", "hebrew_general_ci", true, true, 1, "hebrew", "hebrew", 1, "hebrew_general_ci", 1),
			new CharsetMapping2(18, "tis620", "tis620_thai_ci", true, true, 4, "windows-874", "tis620", 1, "tis620_thai_ci", 1),
			new CharsetMapping2(19, "euckr", "euckr_korean_ci", true, true, 1, "euc-kr", "euckr", 1, "euckr_korean_ci", 2),
			new CharsetMapping2(22, "koi8u", "koi8u_general_ci", true, true, 1, "KOI8-R", "KOI8_R", 1, "koi8u_general_ci", 1),
			new CharsetMapping2(24, "gb2312", "gb2312_chinese_ci", true, true, 1, "gb2312", "gb2312", 1, "GB2312 Simplified Chinese", 2),
			new CharsetMapping2(25, "greek", "greek_general_ci", true, true, 1, "greek", "greek", 1, "greek_general_ci", 1),
			new CharsetMapping2(26, "cp1250", "cp1250_general_ci", true, true, 1, "windows-1250", "cp1250", 1, "cp1250_general_ci", 1),
			new CharsetMapping2(28, "gbk", "gbk_chinese_ci", true, true, 1, "gb2312", "gbk", 1, "gbk_chinese_ci", 2),
			new CharsetMapping2(30, "latin5", "latin5_turkish_ci", true, true, 1, "latin5", "latin5", 1, "latin5_turkish_ci", 1),
			new CharsetMapping2(32, "armscii8", "armscii8_general_ci", true, true, 1, "latin1", "Cp1252", 1, "armscii8_general_ci", 1),
			new CharsetMapping2(33, "utf8", "utf8_general_ci", true, true, 1, "utf-8", "utf-8", 1, "UTF-8 Unicode", 3),
			new CharsetMapping2(35, "ucs2", "ucs2_general_ci", true, true, 1, "UTF-16BE", "UnicodeBig", 1, "ucs2_general_ci", 2),
			new CharsetMapping2(36, "cp866", "cp866_general_ci", true, true, 1, "cp866", "cp866", 1, "cp866_general_ci", 1),
			new CharsetMapping2(37, "keybcs2", "keybcs2_general_ci", true, true, 1, "latin1", "Cp852", 1, "keybcs2_general_ci", 1),
			new CharsetMapping2(38, "macce", "macce_general_ci", true, true, 1, "latin1", "MacCentralEurope", 1, "macce_general_ci", 1),
			new CharsetMapping2(39, "macroman", "macroman_general_ci", true, true, 1, "macintosh", "macroman", 1, "macroman_general_ci", 1),
			new CharsetMapping2(40, "cp852", "cp852_general_ci", true, true, 1, "ibm852", "cp852", 1, "cp852_general_ci", 1),
			new CharsetMapping2(41, "latin7", "latin7_general_ci", true, true, 1, "ISO-8859-13", "ISO-8859-13", 1, "latin7_general_ci", 1),
			new CharsetMapping2(45, "utf8mb4", "utf8mb4_general_ci", true, true, 1, "utf-8", "UTF-8", 1, "utf8mb4_general_ci", 3),
			new CharsetMapping2(46, "utf8mb4", "utf8mb4_bin", true, true, 1, "utf-8", "UTF-8", 1, "utf8mb4_bin", 3),
			new CharsetMapping2(51, "cp1251", "cp1251_general_ci", true, true, 1, "windows-1251", "cp1251", 1, "cp1251_general_ci", 1),
			new CharsetMapping2(54, "utf16", "utf16_general_ci", true, true, 1, "utf-16BE", "utf16", 1, "utf16_general_ci", 4),
			new CharsetMapping2(56, "utf16le", "utf16le_general_ci", true, true, 1, "UTF-16LE", "UTF-16LE", 1, "utf16le_general_ci", 4),
			new CharsetMapping2(57, "cp1256", "cp1256_general_ci", true, true, 1, "cp1256", "cp1256", 1, "cp1256_general_ci", 1),
			new CharsetMapping2(59, "cp1257", "cp1257_general_ci", true, true, 1, "windows-1257", "cp1257", 1, "cp1257_general_ci", 1),
			new CharsetMapping2(60, "utf32", "utf32_general_ci", true, true, 1, "utf-32BE", "utf32", 1, "utf32_general_ci", 4),
			new CharsetMapping2(63, "binary", "binary", true, true, 1, "iso-8859-1", "iso-8859-1", 1, "Binary", 1),
			new CharsetMapping2(92, "geostd8", "geostd8_general_ci", true, true, 1, "windows-1252", "Cp1252", 1, "geostd8_general_ci", 1),
			new CharsetMapping2(95, "cp932", "cp932_japanese_ci", true, true, 1, "sjis", "sjis", 1, "cp932_japanese_ci", 2),
			new CharsetMapping2(97, "eucjpms", "eucjpms_japanese_ci", true, true, 1, "EUC-JP", "EUC-JP", 1, "eucjpms_japanese_ci", 3),
			new CharsetMapping2(248, "gb18030", "gb18030_chinese_ci", true, true, 1, "GB18030", "GB18030", 1, "gb18030_chinese_ci", 4),
			new CharsetMapping2(255, "utf8mb4", "utf8mb4_0900_ai_ci", true, true, 1, "utf-8", "UTF-8", 1, "utf8mb4_0900_ai_ci", 4),
			new CharsetMapping2(224, "utf8mb4", "utf8mb4_unicode_ci", true, true, 1, "utf-8", "UTF-8", 1, "utf8mb4_unicode_ci", 4),
			new CharsetMapping2(83, "utf8", "utf8_bin", false, true, 1, "utf-8", "utf-8", 1, "UTF-8 Bin", 3)};
	}
}
