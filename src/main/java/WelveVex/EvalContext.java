package WelveVex;

import java.util.HashSet;

/**
 * What an expression is evaluated in: the session and its settings, the converters and
 * comparators, the query being run and its parameters.
 */
public interface EvalContext
{
	SessionContext getConfig();

	/**
	 * The connection settings the functions read; the session's own.
	 */
	default ConnectionProperties getConnectionConfig() {
		return getConfig();
	}

	/**
	 * The converter of the session's reader, or of its writer.
	 */
	ValueConverter2 getFormatter(boolean reader);

	boolean isUseRsbTime();

	EntryComparator getEntryComparator();

	SortKeyComparator getSortKeyComparator();

	boolean isCaseInsensitive();

	ClauseTracker getQueryContext();

	ParamList getParameters();

	int getEffectiveOptions();

	/**
	 * The processors of the connection the query runs on; null when it has none.
	 */
	ProcessorChain getProcessorChain();

	TableReference getLastItem();

	TableMetaCache getTableMetaCache();

	ParserOptions getParserOptions();

	HashSet<TableReference> getSeenItems();

	void setSeenItems(HashSet<TableReference> seenItems);

	CdcReader getConnection();

	/**
	 * The parameter of that name, or null.
	 */
	ColumnValue getParameter(String name) throws Exception;
}
