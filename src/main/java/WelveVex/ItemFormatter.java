package WelveVex;

/**
 * A formatter of a ValueFormatter chain. The first one formats an item (or, in custom mode, a
 * custom value); each next one reformats the text the one before it gave. prepare and
 * prepareCustom are called once before the chain runs, in the same order.
 */
interface ItemFormatter {

	/**
	 * Formats the item. extended is set for internal items (names starting with '_') and for the
	 * current item; type is 2 for an item and 4 for the _feeds item.
	 */
	String formatItem(ScriptExecutionContext ctx, Metadata item, boolean extended, String spec, int type) throws DatabaseException;

	/** Formats a custom value with the spec. */
	String formatCustom(ScriptExecutionContext ctx, String param, String spec) throws DatabaseException;

	/** Reformats the text the previous formatter gave. */
	String formatNext(ScriptExecutionContext ctx, String text) throws DatabaseException;

	void prepare(ScriptExecutionContext ctx, String spec) throws DatabaseException;

	void prepareCustom(ScriptExecutionContext ctx, String param, String spec) throws DatabaseException;
}
