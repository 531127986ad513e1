package WelveVex;

public class ParameterInfo {

// Public constants
// =================================================

	// Parameter modes
	public static final int MODE_IN = 1;
	public static final int MODE_OUT = 2;
	public static final int MODE_INOUT = 3;

	// Internal type codes
	public static final int TYPE_NULL = 6;

// Internal variables
// =================================================

	// Declared name
	private String name;

	// Parameter mode, see MODE_* constants
	private int position;

	// Type code
	private int sqlType;

	// SQL type name as specified in DDL
	private String typeName;

	// Unsigned modifier
	private boolean unsigned;

	// Default value text
	private String rawDefault;

	// DDL description comment
	private String comment;

	// Character set & collation specified in DDL
	private String charset;
	private String collation;

	// State flag used for name-only instances
	private final boolean nameOnly;

	// Set when the default value is NULL
	private boolean isNull;

// Public interface
// =================================================

	public ParameterInfo(String xName, int xPosition, int xType, String xDefault) {
		name = xName;
		position = xPosition;
		sqlType = xType;
		typeName = "VARCHAR";
		unsigned = false;
		comment = null;
		charset = null;
		collation = null;
		rawDefault = xDefault;
		// isNull is only ever set here, so the other constructors always leave it false.
		if (xDefault == null) {
			isNull = true;
		}
		nameOnly = false;
	}

	/**
	 * A name-only instance leaves its type fields at the Java defaults: null text, 0 and false.
	 */
	public ParameterInfo(String xName) {
		name = xName;
		nameOnly = true;
	}

	public ParameterInfo(String xName, int xPosition, String xTypeName, boolean xUnsigned
			, String xComment, String xCharset, String xCollation) {
		name = xName;
		position = xPosition;
		sqlType = PacketUtils.getMysqlTypeCode(xTypeName, xUnsigned);
		typeName = xTypeName;
		unsigned = xUnsigned;
		comment = xComment;
		charset = xCharset;
		collation = xCollation;
		nameOnly = false;
	}

	public boolean isNameOnly() {
		return nameOnly;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getComment() {
		return comment;
	}

	public String getCharset() {
		return charset;
	}

	public String getCollation() {
		return collation;
	}

	/**
	 * The declared length or precision, for example 10 of DECIMAL(10,2) or 20 of VARCHAR(20), which
	 * the procedure parser passes as the fifth constructor argument; 0 when none was declared.
	 */
	public int getTypeSize() {
		return parseSize(comment);
	}

	/**
	 * The declared scale, 2 of DECIMAL(10,2) (the sixth constructor argument); 0 when none.
	 */
	public int getDigits() {
		return parseSize(charset);
	}

	/**
	 * The declared character length (the seventh constructor argument); 0 when none.
	 */
	public int getCharSize() {
		return parseSize(collation);
	}

	private static int parseSize(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDefaultValue() {
		// A null default reads as the text "NULL", not as null.
		if (isNull) {
			return "NULL";
		}
		return rawDefault;
	}

	public boolean isOutput() {
		return position == MODE_OUT;
	}

	public boolean isNumeric() {
		// A parameter with a null default is never numeric, whatever its type code.
		if (isNull) {
			return false;
		}
		switch (sqlType) {
			// These type codes are the ones this class counts as numeric.
			case 11: case 15: case 19:
			case 247: case 248: case 253: case 254:
				return true;
		}
		return false;
	}

	public boolean matchesName(String xName) {
		// A null name never matches; otherwise the comparison ignores case.
		if (xName == null) {
			return false;
		}
		return xName.equalsIgnoreCase(name);
	}

	/**
	 * Any text other than "OUT" or "INOUT" gives MODE_IN, and the match is case-sensitive. A null
	 * argument throws.
	 */
	public static int parseMode(String xName) {
		if (xName.equals("IN")) {
			return MODE_IN;
		}
		if (xName.equals("OUT")) {
			return MODE_OUT;
		}
		if (xName.equals("INOUT")) {
			return MODE_INOUT;
		}
		return MODE_IN;
	}

}
