/*
 * Turns a comma-separated list of null-handling mode names into an int mask that gives each group
 * its own byte: insert in bits 0–7, update in bits 8–15 and read in bits 16–23. Both factories
 * return a shared constant for a null or empty string. Otherwise they call parseWithDefaults,
 * which ORs in each named mode, fills any group left empty with the factory's default and rejects
 * a group that has more than one bit set. The getters map the byte of each group back to its mode
 * name.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * The following properties define driver behavior in respect to null/empty values.
 * <p>
 * Read modes:<br>
 * -  <b>ReadAsNull</b><br>
 * -  <b>ReadAsEmpty</b><br>

 * Insert modes:<br>
 * -  <b>InsertAsNull</b><br>
 * -  <b>InsertAsEmpty</b><br>
 * -  <b>IgnoreInInsert</b><br>

 * Update modes:<br>
 * -  <b>UpdateToNull</b><br>
 * -  <b>UpdateToEmpty</b><br>
 * -  <b>IgnoreInUpdate</b><br>
 * <p>
 * At most one mode per group may be given; a group left unspecified takes its default.
 */

class NullHandlingMode {
	public static final String UPDATE_TO_NULL = "UPDATETONULL";
	public static final String UPDATE_TO_EMPTY = "UPDATETOEMPTY";
	public static final String IGNORE_IN_UPDATE = "IGNOREINUPDATE";
	public static final String INSERT_AS_NULL = "INSERTASNULL";
	public static final String INSERT_AS_EMPTY = "INSERTASEMPTY";
	public static final String IGNORE_IN_INSERT = "IGNOREININSERT";
	public static final String READ_AS_NULL = "READASNULL";
	public static final String READ_AS_EMPTY = "READASEMPTY";

	/**
	 * The two tables mirror each other, so a mode that parses can always be read back by name.
	 */
	private static final Hashtable<String, Integer> nameToValue = new Hashtable<String, Integer>();
	private static final Hashtable<Integer, String> valueToName = new Hashtable<Integer, String>();

	static {
		// Each mode holds one bit inside the byte of its group, which lets countBits spot a
		// conflict within a group.
		nameToValue.put(   READ_AS_NULL, 0x00010000);
		nameToValue.put(  READ_AS_EMPTY, 0x00020000);
		nameToValue.put( UPDATE_TO_NULL,        0x0100);
		nameToValue.put(UPDATE_TO_EMPTY,        0x0200);
		nameToValue.put(IGNORE_IN_UPDATE,       0x0400);
		nameToValue.put( INSERT_AS_NULL,            1);
		nameToValue.put(INSERT_AS_EMPTY,            2);
		nameToValue.put(IGNORE_IN_INSERT,           4);

		valueToName.put(   0x00010000, READ_AS_NULL);
		valueToName.put(  0x00020000, READ_AS_EMPTY);
		valueToName.put(        0x0100, UPDATE_TO_NULL);
		valueToName.put(        0x0200, UPDATE_TO_EMPTY);
		valueToName.put(        0x0400, IGNORE_IN_UPDATE);
		valueToName.put(            1, INSERT_AS_NULL);
		valueToName.put(            2, INSERT_AS_EMPTY);
		valueToName.put(           4, IGNORE_IN_INSERT);

	}

	/**
	 * 0x00010101 is ReadAsNull | UpdateToNull | InsertAsNull, and EMPTY_MODE combines the three
	 * Empty modes in the same way.
	 */
	public static final NullHandlingMode NULL_MODE = new NullHandlingMode(0x00010101);
	public static final NullHandlingMode EMPTY_MODE = new NullHandlingMode(0x00020202);

	/**
	 * The bit mask described above; after parseWithDefaults each group has exactly one bit set.
	 */
	int flags;

	/**
	 * Creates NULL mode settings.
	 * @param flags
	 */
	private NullHandlingMode(int flags) {
		this.flags = flags;
	}

	/**
	 * Creates and initializes NULL handling settings from an input query string.
	 * @param queryValue comma-separated list of valid NULL handling modes.
	 * @throws Exception
	 */
	public static NullHandlingMode fromEmptyDefaults(String queryValue) throws Exception {
		if (queryValue == null || queryValue.length() <= 0)
			return EMPTY_MODE;

		// The defaults are ordered read, update, insert, the order in which parseWithDefaults
		// indexes them.
		int[] defaults = {
				nameToValue.get(READ_AS_EMPTY),
				nameToValue.get(UPDATE_TO_EMPTY),
				nameToValue.get(INSERT_AS_EMPTY),
		};

		return parseWithDefaults(queryValue, defaults);
	}

	/**
	 * Creates and initializes NULL handling settings from an input query string.
	 * @param queryValue comma-separated list of valid NULL handling modes.
	 * @throws Exception
	 */
	public static NullHandlingMode fromNullDefaults(String queryValue) throws Exception {
		if (queryValue == null || queryValue.length() <= 0)
			return NULL_MODE;

		int[] defaults = {
				nameToValue.get(READ_AS_NULL),
				nameToValue.get(UPDATE_TO_NULL),
				nameToValue.get(INSERT_AS_NULL),
		};

		return parseWithDefaults(queryValue, defaults);
	}

	private static NullHandlingMode parseWithDefaults(String queryValue, int[] defaults)
	throws Exception {
		// Starts from 0 so that any group the list leaves unset reads as zero and receives its
		// default.
		NullHandlingMode nullHandling = new NullHandlingMode(0);
		nullHandling.parseModes(queryValue);

		// For example "ReadAsNull" passed to fromEmptyDefaults gives read 0x10000, then update |=
		// 0x200 and insert |= 2, for a mask of 0x10202.
		int readBits = nullHandling.readBits();
		if (readBits == 0)
			nullHandling.flags |= defaults[0];
		else
			if (countBits(readBits) > 1)
				throw Messages3.newException("ConnectionException", "Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.");

		int updateBits = nullHandling.updateBits();
		if (updateBits == 0)
			nullHandling.flags |= defaults[1];
		else
			if (countBits(updateBits) > 1)
				throw Messages3.newException("ConnectionException", "Only one value can be specified. Possible values are UpdateToNull, UpdateToEmpty, and IgnoreInUpdate.");

		int insertBits = nullHandling.insertBits();
		if (insertBits == 0)
			nullHandling.flags |= defaults[2];
		else
			if (countBits(insertBits) > 1)
				throw Messages3.newException("ConnectionException", "Only one value can be specified. Possible values are InsertAsNull, InsertAsEmpty, and IgnoreInInsert.");

		return nullHandling;
	}

	/**
	 * Counts set bits by clearing the lowest one on each pass; for 6 (binary 110) the steps are 6
	 * → 4 → 0, giving 2.
	 */
	private static int countBits(int value) {
		int count = 0;
		while (value != 0) {
			count++;
			value &= value - 1;
		}
		return count;
	}

	public void parseModes(String values) throws Exception {
		String[] parts = TextUtil.split(values, true, ',');

		for (String str : parts) {
			addMode(str);
		}
	}

	private void addMode(String str) throws Exception {
		// Upper-casing makes the names case-insensitive, so "readAsNull" matches READASNULL.
		String upper = str.toUpperCase();
		if (!nameToValue.containsKey(upper))
			throw Messages3.newException("ConnectionException", "Unknown mode encountered: [{0}]", str);

		// ORing lets modes accumulate across the list, leaving conflict checks to
		// parseWithDefaults.
		flags |= nameToValue.get(upper);
	}

	private int readBits() {
		return (flags >> 16) & 0xFF;
	}

	private int updateBits() {
		return (flags >> 8) & 0xFF;
	}

	private int insertBits() {
		return flags & 0xFF;
	}

	/**
	 * The masked value is a single table key only when its group holds one bit; otherwise the
	 * lookup returns null.
	 */
	public String getReadMode() {
		return valueToName.get(flags & 0x00FF0000);
	}

	public String getUpdateMode() {
		return valueToName.get(flags & 0x0000FF00);
	}

	public String getInsertMode() {
		return valueToName.get(flags & 0x000000FF);
	}
}
