/*
 * Callback interface with six methods for result codes, entries, lists, details, plain messages
 * and records; it defines no call order between them.
 */
package WelveVex;

public interface MessageSink7 {

	void onCode(int code, String message);

	void onEntry(String item, String command, String category
		, boolean isSearchable, String overview, int type, String risk);

	void onList(String command, String xListType, String[] xEntries);

	void onDetail(String command, String item, String category
			, String example, String remarks, String exceptions
			, String overview, int cost, int type);

	void onMessage(String text);

	void onRecord(String info, String column, String xColumnLabel
		, int xOffset, String command, int tableSize, String tableName
		, String xWhere, String usage, boolean origin);
	
}
