/*
 * Serves a fixed, in-code list of character sets as a metadata result set. createResult walks the
 * static row table in order, turns each row into a MetadataTable through toCharsetInfo, and wraps
 * the list in a RowSet2 with the columns and default mode held by the base class. No connection or
 * query is involved.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * A collection representing character set information.
 */
final class CharsetInfoList extends RoutineColumnsBase {
	/**
	 * Each row is {name, default collation, description, maximum bytes per character as Integer},
	 * and toCharsetInfo reads the entries by these positions, so a new row must keep this order
	 * and these types. Rows come out in array order, not sorted, and two rows may share a
	 * description, as utf8 and utf8mb4 do.
	 */
	private static Object[][] charsetRows = new Object[][] {
			new Object[] { "big5", "big5_chinese_ci", "Big5 Traditional Chinese", Integer.valueOf(2) },
			new Object[] { "dec8", "dec8_swedish_ci", "DEC West European", Integer.valueOf(1) },
			new Object[] { "cp850", "cp850_general_ci", "DOS West European", Integer.valueOf(1) },
			new Object[] { "hp8", "hp8_english_ci", "HP West European", Integer.valueOf(1) },
			new Object[] { "koi8r", "koi8r_general_ci", "KOI8-R Relcom Russian", Integer.valueOf(1) },
			new Object[] { "latin1", "latin1_swedish_ci", "cp1252 West European", Integer.valueOf(1) },
			new Object[] { "latin2", "latin2_general_ci", "ISO 8859-2 Central European", Integer.valueOf(1) },
			new Object[] { "swe7", "swe7_swedish_ci", "7bit Swedish", Integer.valueOf(1) },
			new Object[] { "ascii", "ascii_general_ci", "US ASCII", Integer.valueOf(1) },
			new Object[] { "ujis", "ujis_japanese_ci", "EUC-JP Japanese", Integer.valueOf(3) },
			new Object[] { "sjis", "sjis_japanese_ci", "Shift-JIS Japanese", Integer.valueOf(2) },

			new Object[] { "hebrew", "hebrew_general_ci", "ISO 8859-8 Hebrew", Integer.valueOf(1) },

			new Object[] { "tis620", "tis620_thai_ci", "TIS620 Thai", Integer.valueOf(1) },
			new Object[] { "euckr", "euckr_korean_ci", "EUC-KR Korean", Integer.valueOf(2) },
			new Object[] { "koi8u", "koi8u_general_ci", "KOI8-U Ukrainian", Integer.valueOf(1) },

			new Object[] { "gb2312", "gb2312_chinese_ci", "GB2312 Simplified Chinese", Integer.valueOf(2) },
			new Object[] { "greek", "greek_general_ci", "ISO 8859-7 Greek", Integer.valueOf(1) },
			new Object[] { "cp1250", "cp1250_general_ci", "Windows Central European", Integer.valueOf(1) },

			new Object[] { "gbk", "gbk_chinese_ci", "GBK Simplified Chinese", Integer.valueOf(2) },

			new Object[] { "latin5", "latin5_turkish_ci", "ISO 8859-9 Turkish", Integer.valueOf(1) },
			new Object[] { "armscii8", "armscii8_general_ci", "ARMSCII-8 Armenian", Integer.valueOf(1) },

			new Object[] { "utf8", "utf8_general_ci", "UTF-8 Unicode", Integer.valueOf(3) },

			new Object[] { "ucs2", "ucs2_general_ci", "UCS-2 Unicode", Integer.valueOf(2) },

			new Object[] { "cp866", "cp866_general_ci", "DOS Russian", Integer.valueOf(1) },
			new Object[] { "keybcs2", "keybcs2_general_ci", "DOS Kamenicky Czech-Slovak", Integer.valueOf(1) },
			new Object[] { "macce", "macce_general_ci", "Mac Central European", Integer.valueOf(1) },
			new Object[] { "macroman", "macroman_general_ci", "Mac West European", Integer.valueOf(1) },
			new Object[] { "cp852", "cp852_general_ci", "DOS Central European", Integer.valueOf(1) },
			new Object[] { "latin7", "latin7_general_ci", "ISO 8859-13 Baltic", Integer.valueOf(1) },

			new Object[] { "utf8mb4", "utf8mb4_general_ci", "UTF-8 Unicode", Integer.valueOf(4) },

			new Object[] { "cp1251", "cp1251_general_ci", "Windows Cyrillic", Integer.valueOf(1) },

			new Object[] { "utf16", "utf16_general_ci", "UTF-16 Unicode", Integer.valueOf(4) },
			new Object[] { "utf16le", "utf16le_general_ci", "UTF-16LE Unicode", Integer.valueOf(4) },
			new Object[] { "cp1256", "cp1256_general_ci", "Windows Arabic", Integer.valueOf(1) },
			new Object[] { "cp1257", "cp1257_general_ci", "Windows Baltic", Integer.valueOf(1) },

			new Object[] { "utf32", "utf32_general_ci", "UTF-32 Unicode", Integer.valueOf(4) },

			new Object[] { "binary", "binary", "Binary pseudo charset", Integer.valueOf(1) },

			new Object[] { "geostd8", "geostd8_general_ci", "GEOSTD8 Georgian", Integer.valueOf(1) },

			new Object[] { "cp932", "cp932_japanese_ci", "SJIS for Windows Japanese", Integer.valueOf(2) },

			new Object[] { "eucjpms", "eucjpms_japanese_ci", "UJIS for Windows Japanese", Integer.valueOf(3) },

			new Object[] { "gb18030", "gb18030_chinese_ci", "China National Standard GB18030", Integer.valueOf(4) } };

	/** Creates a new instance of the <code>CharsetInfoList</code> class. */
	public CharsetInfoList(ColumnInfo2[] resultSchema) {
		super(null, resultSchema);
	}

	/** Returns one row per known character set. */
	@Override
	public ResultSet2 createResult() throws Exception {
		// A new list is built on every call, so each result holds its own rows while the static
		// table is only read.
		ArrayList list = new ArrayList();
		// Gives one row per table entry, 41 with the table as declared.
		for (int i = 0; i < CharsetInfoList.charsetRows.length; ++i) {
			MetadataTable tbl = this.toCharsetInfo(CharsetInfoList.charsetRows[i]);
			list.add(tbl);
		}
		return new RowSet2(this.columns, list, this.defaultMode);
	}

	/**
	 * Copies one table row into a new MetadataTable, storing all four values as text through
	 * setRaw. The String casts throw ClassCastException if any of a row's first three entries is
	 * not a string.
	 */
	private MetadataTable toCharsetInfo(Object[] row) throws DatabaseException {
		MetadataTable tbl = RowFactory.create();
		tbl.setRaw("CHARACTER_SET_NAME", (String) row[0]);
		tbl.setRaw("DEFAULT_COLLATE_NAME", (String) row[1]);
		tbl.setRaw("DESCRIPTION", (String) row[2]);
		// String concatenation turns the Integer byte length into its decimal text, so the utf8mb4
		// row's Integer 4 becomes "4".
		tbl.setRaw("MAXLEN", row[3] + "");
		return tbl;
	}
}
