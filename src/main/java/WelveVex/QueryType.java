package WelveVex;

/**
 * The kind of a parsed statement, as ParsedStatement derives it from its node: UNPARSED before
 * the text is parsed, UNKNOWN for a node of no listed kind.
 */
public enum QueryType {
	UNPARSED,
	UNKNOWN,
	SELECT,
	SELECTINTO,
	INSERT,
	UPDATE,
	UPSERT,
	DELETE,
	MERGE,
	CREATE,
	DROP,
	ALTERTABLE,
	CALL,
	EXEC,
	SP,
	COMMIT,
	USE,
	CACHE,
	CHECKCACHE,
	REPLICATE,
	RESET,
	KILL,
	GETDELETED,
	MEMORYQUERY,
	LOADMEMORYQUERY,
	COPYFROM,
	XML
}
