package WelveVex;

import java.util.ArrayList;

/**
 * INFORMATION_SCHEMA.COLLATIONS: one row per collation the server knows, read from the character
 * set table of CharsetMapping2 (its collation name, character set, id and whether it is the
 * character set's default).
 */
final class CollationInfoList extends RoutineColumnsBase {

	/** Creates a new instance of the <code>CollationInfoList</code> class. */
	public CollationInfoList(ColumnInfo2[] resultSchema) {
		// No source is passed: the rows come from the character set table alone.
		super(null, resultSchema);
	}

	/** Returns one row per known collation, in the order of the character set table. */
	@Override
	public ResultSet2 createResult() throws Exception {
		ArrayList list = new ArrayList();
		for (CharsetMapping2 mapping : CharsetMapping2.CHARSETS) {
			list.add(this.toCollationInfo(mapping));
		}
		return new RowSet2(this.columns, list, this.defaultMode);
	}

	private MetadataTable toCollationInfo(CharsetMapping2 mapping) throws DatabaseException {
		MetadataTable tbl = RowFactory.create();
		tbl.setRaw("COLLATION_NAME", mapping.getCollationName());
		tbl.setRaw("CHARACTER_SET_NAME", mapping.getName());
		tbl.setRaw("ID", mapping.getId() + "");
		tbl.setRaw("IS_DEFAULT", mapping.isDefault() ? "Yes" : "");
		tbl.setRaw("IS_COMPILED", mapping.isSupported() ? "Yes" : "");
		tbl.setRaw("SORTLEN", "1");
		return tbl;
	}
}
