/*
 * Holds log message templates as String constants whose text also serves as the lookup key, plus
 * one shared INSTANCE that maps a subset of those keys to the text actually used. resolve answers
 * only for the bundle named MessageBundle.LOG_BUNDLE. A key with a registered entry yields that
 * entry, and any other key comes back unchanged, the short labels included. format passes INSTANCE
 * and the key to MessageBundle.format together with the arguments for the numbered placeholders.
 * The table is filled once in the constructor and only read afterwards.
 */
package WelveVex;

import java.util.Hashtable;

public class LogMessages implements StringResolver
{
	

	/**
	 * Lookup compares text, not the constant, so a caller passing the same text as a literal gets
	 * the same entry. For example, resolving this key for the log bundle returns the entry with a
	 * trailing period rather than this text.
	 */
	public final static String PAGE_SUCCESSFUL="Page successful: {0} results ({1} ms)";

	public final static String SUCCESS_RESULTS="Success: {0} results ({1} ms)";

	public final static String SUCCESS_TIME="Success: ({0} ms)";

	/**
	 * The registered text for this key adds a period and a trailing space.
	 */
	public final static String NEXT_PAGE="NextPage: [{0}]";

	public final static String EXECUTED_QUERY="Executed query: [{0}]";

	public final static String EXECUTING_QUERY="Executing query: [{0}]";

	/**
	 * Five placeholders, {0} to {4}; the registered text is identical, so the argument order is
	 * the same either way.
	 */
	public final static String EXECUTED_BATCH="Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.";

	/**
	 * The entry for this key starts with a space and ends with a period.
	 */
	public final static String MODE_SCHEMA_ONLY="Mode: [Schema Only]";

	/**
	 * MODE_KEY_INFO and MODE_SINGLE_ROW have no table entry, so resolve returns them exactly as
	 * written.
	 */
	public final static String MODE_KEY_INFO="Mode: [Key Info]";

	public final static String MODE_SINGLE_ROW="Mode: [Single Row]";

	public final static String CACHE_ROWS_UPDATED="Cache: {0} rows inserted or updated.";

	/**
	 * Two placeholders: the connection kind, then the version; the entry is identical.
	 */
	public final static String OPENED_CONNECTION="Opened {0} connection. Version: {1}.";

	public final static String EDITION="Edition: [{0}].";

	/**
	 * JAVA_VERSION, ENVIRONMENT_VARIABLE and CLOSED_CONNECTION have no entry and resolve to
	 * themselves.
	 */
	public final static String JAVA_VERSION="Java version: [{0}]";

	public final static String CONNECTION_STRING="Connection String: {0}";

	public final static String ENVIRONMENT_VARIABLE="Environment Variable: {0}={1}";

	public final static String CLOSED_CONNECTION="Closed {0} connection";

	
	/**
	 * The key has two spaces after "Executed", while its entry has one and ends with a comma, so
	 * the logged line differs from the key. The executing counterpart's entry adds a period.
	 */
	public final static String EXECUTED_CATALOG_QUERY="Executed  catalog query";

	public final static String EXECUTING_CATALOG_QUERY="Executing catalog query";

	/**
	 * Every "Executed" schema key below also has two spaces in the key. Each entry uses one space
	 * and ends in a comma, a period or a trailing space instead.
	 */
	public final static String EXECUTED_SCHEMA_QUERY="Executed  schema query: [{0}]";

	public final static String EXECUTING_SCHEMA_QUERY="Executing schema query: [{0}]";

	public final static String EXECUTED_TABLE_SCHEMA_QUERY="Executed  table schema query: Table: [{0}]";

	public final static String EXECUTING_TABLE_SCHEMA_QUERY="Executing table schema query: [{0}]";

	public final static String EXECUTED_VIEW_SCHEMA_QUERY="Executed  view schema query: [{0}]";

	public final static String EXECUTING_VIEW_SCHEMA_QUERY="Executing view schema query: [{0}]";

	public final static String EXECUTED_COLUMN_SCHEMA_QUERY="Executed  column schema query: [{0}]";

	public final static String EXECUTING_COLUMN_SCHEMA_QUERY="Executing column schema query: [{0}]";

	public final static String EXECUTED_PROCEDURE_SCHEMA_QUERY="Executed  procedure schema query: [{0}]";

	/**
	 * This is the only schema or catalog query key without a table entry, so it is logged exactly
	 * as written.
	 */
	public final static String EXECUTING_PROCEDURE_SCHEMA_QUERY="Executing procedure schema query: [{0}]";

	public final static String EXECUTED_PROCEDURE_PARAMETERS_SCHEMA_QUERY="Executed  procedure parameters schema query: [{0}]";

	/**
	 * The two procedure-parameters entries end the other way round from their neighbours: the
	 * executed one with a period and the executing one with a comma.
	 */
	public final static String EXECUTING_PROCEDURE_PARAMETERS_SCHEMA_QUERY="Executing procedure parameters schema query: [{0}]";

	public final static String EXECUTED_INDEXES_SCHEMA_QUERY="Executed  indexes schema query: [{0}]";

	public final static String EXECUTING_INDEXES_SCHEMA_QUERY="Executing indexes schema query: [{0}]";

	/**
	 * None of the MetaCache or LiveServer retrieval keys, nor any MetaCache insert key, has a
	 * table entry; each resolves to itself. In all three groups the catalog key takes one
	 * placeholder, the table schema key three, and the rest two.
	 */
	public final static String METACACHE_CATALOG_RETRIEVED="Retrieved catalog from MetaCache Success: {0} results";

	public final static String METACACHE_SCHEMA_RETRIEVED="Retrieved schema from MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_TABLE_SCHEMA_RETRIEVED="Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results";

	public final static String METACACHE_COLUMN_SCHEMA_RETRIEVED="Retrieved column schema from MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_PROCEDURE_SCHEMA_RETRIEVED="Retrieved procedure schema from MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_PROCEDURE_PARAMETERS_RETRIEVED="Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_INDEXES_SCHEMA_RETRIEVED="Retrieved indexes schema from MetaCache: [{0}] Success: {1} results";

	public final static String LIVESERVER_CATALOG_RETRIEVED="Retrieved catalog from LiveServer Success: {0} results";

	public final static String LIVESERVER_SCHEMA_RETRIEVED="Retrieved schema from LiveServer: [{0}] Success: {1} results";

	public final static String LIVESERVER_TABLE_SCHEMA_RETRIEVED="Retrieved table schema from LiveServer: Table: [{0}] TableType: [{1}] Success: {2} results";

	public final static String LIVESERVER_COLUMN_SCHEMA_RETRIEVED="Retrieved column schema from LiveServer: [{0}] Success: {1} results";

	public final static String LIVESERVER_PROCEDURE_SCHEMA_RETRIEVED="Retrieved procedure schema from LiveServer: [{0}] Success: {1} results";

	public final static String LIVESERVER_PROCEDURE_PARAMETERS_RETRIEVED="Retrieved procedure parameters schema from LiveServer: [{0}] Success: {1} results";

	public final static String LIVESERVER_INDEXES_SCHEMA_RETRIEVED="Retrieved indexes schema from LiveServer: [{0}] Success: {1} results";

	public final static String METACACHE_CATALOG_INSERTED="Inserted catalog into MetaCache Success: {0} results";

	public final static String METACACHE_SCHEMA_INSERTED="Inserted schema into MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_TABLE_SCHEMA_INSERTED="Inserted table schema into MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results";

	public final static String METACACHE_COLUMN_SCHEMA_INSERTED="Inserted column schema into MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_PROCEDURE_SCHEMA_INSERTED="Inserted procedure schema into MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_PROCEDURE_PARAMETERS_INSERTED="Inserted procedure parameters schema into MetaCache: [{0}] Success: {1} results";

	public final static String METACACHE_INDEXES_SCHEMA_INSERTED="Inserted indexes schema into MetaCache: [{0}] Success: {1} results";

	/**
	 * Both cache-query entries end with an extra space, and the executed entry drops the key's
	 * double space.
	 */
	public final static String EXECUTING_CACHE_QUERY="Executing cache query: [{0}]";

	public final static String EXECUTED_CACHE_QUERY="Executed  cache query: [{0}]";

	/**
	 * Four placeholders: the query, the deleted count, the inserted or updated count, then
	 * milliseconds. The entry matches except for a single space after "Executed".
	 */
	public final static String EXECUTED_QUERY_ROWS_CHANGED="Executed  query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).";

	public final static String ARGS="Args: [{0}].";

	public final static String ERROR="Error: {0}";

	public final static String CACHE_FAILED="Cache failed: {0}";

	public final static String WARNING="Warning: {0}";

	/**
	 * The entry adds a closing period.
	 */
	public final static String INVALID_OBJECT_NAME="Invalid object name '{0}'";

	public final static String COLUMN_DATATYPE_MISMATCH="Column {0} datatype '{1}' does not match the datatype found in the cache.";

	public final static String COLUMN_SIZE_MISMATCH="Column {0} size ({1}) does not match the column size found in the cache ({2}).";

	public final static String IGNORED_DELETED_ERROR="Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.";

	public final static String PACKET_PARSING_ERROR="Packet parsing error";

	/**
	 * The connection-phase keys up to CONNECTION_LOGIN, and PACKET_PARSING_ERROR, are registered
	 * with identical text, so resolve returns equal strings either way.
	 */
	public final static String CONNECTION_PRELOGIN="Connection: PreLogin";

	public final static String CONNECTION_TLS_HELLO="Connection: TLS Negotiation Hello";

	public final static String CONNECTION_TLS_KEY_EXCHANGE="Connection: TLS Key Exchange";

	public final static String CONNECTION_APPLICATION_DATA="Connection: Application Data";

	public final static String CONNECTION_LOGIN="Connection: Login";
	
	/**
	 * SQL Batch: {0}
	 */
	public final static String SQL_BATCH="SQL Batch: {0}";

	/**
	 * System Query: {0}
	 */
	public final static String SYSTEM_QUERY="System Query: {0}";

	/**
	 * RPCBatch: {0}
	 */
	public final static String RPC_BATCH="RPCBatch: {0}";

	/**
	 * Parameter: {0}
	 */
	public final static String PARAMETER="Parameter: {0}";

	/**
	 * Parameter: {0} - {1}
	 */
	public final static String PARAMETER_WITH_VALUE="Parameter: {0} - {1}";

	/**
	 * SMP Request Raw: 
	 */
	public final static String SMP_REQUEST_RAW="SMP Request Raw: ";

	/**
	 * SMP Request: {0}
	 */
	public final static String SMP_REQUEST="SMP Request: {0}";

	/**
	 * TDS Request Raw(Fragment):
	 */
	public final static String TDS_REQUEST_RAW_FRAGMENT="TDS Request Raw(Fragment):";

	/**
	 * TDS Request Raw:
	 */
	public final static String TDS_REQUEST_RAW="TDS Request Raw:";

	/**
	 * TDS Request: {0}
	 */
	public final static String TDS_REQUEST="TDS Request: {0}";

	/**
	 * The SYN SMP packet is missed
	 */
	public final static String SYN_SMP_PACKET_MISSED="The SYN SMP packet is missed";

	/**
	 * Failed to read schema for table: [{0}]. Details: {1}
	 */
	public final static String SCHEMA_READ_FAILED="Failed to read schema for table: [{0}]. Details: {1}";

	/**
	 * Failed to read schema for table: [{0}]. Source column: [{1}]. Details: {2}
	 */
	public final static String SCHEMA_READ_FAILED_COLUMN="Failed to read schema for table: [{0}]. Source column: [{1}]. Details: {2}";

	/**
	 * Retrying the request attempt number [{0}] after finding error: {1}
	 */
	public final static String RETRYING_REQUEST="Retrying the request attempt number [{0}] after finding error: {1}";

	/**
	 * The value [{0}] for column [{1}] is not suitable for type: [{2}].
	 */
	public final static String VALUE_NOT_SUITABLE="The value [{0}] for column [{1}] is not suitable for type: [{2}].";

	/**
	 * Batch Processor: Prepared Parameters: {0}.
	 */
	public final static String BATCH_PREPARED_PARAMETERS="Batch Processor: Prepared Parameters: {0}.";

	/**
	 * [Parameter Column:{0}, DataType:{1}, Value:{2}]
	 */
	public final static String BATCH_PARAMETER="[Parameter Column:{0}, DataType:{1}, Value:{2}]";

	/**
	 * Batch Processor: Preparing statement: [{0}].
	 */
	public final static String BATCH_PREPARING_STATEMENT="Batch Processor: Preparing statement: [{0}].";

	/**
	 * SPACE has no table entry. Neither do KEY_VALUE, any LABEL_ constant, SCHEMA_READ_FAILED,
	 * SCHEMA_READ_FAILED_COLUMN, RETRYING_REQUEST or VALUE_NOT_SUITABLE, so all of them resolve to
	 * their own text. Several labels are six characters wide with trailing spaces, as with
	 * LABEL_PAGE and LABEL_BULK, and those spaces are part of the value.
	 */
	public final static String SPACE=" ";

	/**
	 * Get last modified datetime from '{0}' cache table.
	 */
	public final static String CACHE_LAST_MODIFIED="Get last modified datetime from '{0}' cache table.";

	/**
	 * The [{0}] cache table is locked.
	 */
	public final static String CACHE_TABLE_LOCKED="The [{0}] cache table is locked.";

	/**
	 * {0}: {1}
	 */
	public final static String KEY_VALUE="{0}: {1}";

	/**
	 * INFO
	 */
	public final static String LABEL_INFO="INFO";

	/**
	 * Connec
	 */
	public final static String LABEL_CONNECTION="Connec";

	/**
	 * Messag
	 */
	public final static String LABEL_MESSAGE="Messag";

	/**
	 * EXEC
	 */
	public final static String LABEL_EXEC="EXEC";

	/**
	 * Orignl
	 */
	public final static String LABEL_ORIGINAL="Orignl";

	/**
	 * Parsed
	 */
	public final static String LABEL_PARSED="Parsed";

	/**
	 * Normlz
	 */
	public final static String LABEL_NORMALIZED="Normlz";

	/**
	 * Page  
	 */
	public final static String LABEL_PAGE="Page  ";

	/**
	 * HTTP
	 */
	public final static String LABEL_HTTP="HTTP";

	/**
	 * Res
	 */
	public final static String LABEL_RESPONSE="Res";

	/**
	 * Req
	 */
	public final static String LABEL_REQUEST="Req";

	/**
	 * KERB
	 */
	public final static String LABEL_KERBEROS="KERB";

	/**
	 * SSL 
	 */
	public final static String LABEL_SSL="SSL ";

	/**
	 * Certif
	 */
	public final static String LABEL_CERTIFICATE="Certif";

	/**
	 * AUTH
	 */
	public final static String LABEL_AUTH="AUTH";

	/**
	 * SQL 
	 */
	public final static String LABEL_SQL="SQL ";

	/**
	 * Transc
	 */
	public final static String LABEL_TRANSC="Transc";

	/**
	 * Bulk  
	 */
	public final static String LABEL_BULK="Bulk  ";

	/**
	 * ResSet
	 */
	public final static String LABEL_RESULT_SET="ResSet";

	/**
	 * META
	 */
	public final static String LABEL_META="META";

	/**
	 * Cache 
	 */
	public final static String LABEL_CACHE="Cache ";

	/**
	 * Schema
	 */
	public final static String LABEL_SCHEMA="Schema";

	/**
	 * FUNC
	 */
	public final static String LABEL_FUNCTION="FUNC";

	/**
	 * Errmsg
	 */
	public final static String LABEL_ERROR_MESSAGE="Errmsg";

	/**
	 * TCP
	 */
	public final static String LABEL_TCP="TCP";

	/**
	 * SENT
	 */
	public final static String LABEL_SENT="SENT";

	/**
	 * RECEIVE
	 */
	public final static String LABEL_RECEIVE="RECEIVE";
	

	/**
	 * format reads this field on every call. Because it is public and not final, assigning another
	 * LogMessages here changes what every later format call resolves against.
	 */
	public static LogMessages INSTANCE=new LogMessages();
	
	/**
	 * Keyed by message text; Hashtable accepts no null key or value, and get with a null key
	 * throws NullPointerException.
	 */
	private Hashtable<String, String> translations=null;
	

	/**
	 * Protected, so apart from INSTANCE only subclasses or same-package code create instances, and
	 * each one builds its own table.
	 */
	protected LogMessages()
	{
		
		// Entries differ from their keys only in punctuation, spacing or wording; for example
		// SUCCESS_TIME resolves to the same text with a period appended.
		translations=new Hashtable<String,String>();
		translations.put(LogMessages.PAGE_SUCCESSFUL, "Page successful: {0} results ({1} ms).");
		translations.put(LogMessages.SUCCESS_RESULTS, "Success: {0} results ({1} ms).");
		translations.put(LogMessages.SUCCESS_TIME, "Success: ({0} ms).");
		translations.put(LogMessages.NEXT_PAGE, "NextPage: [{0}]. ");
		
		translations.put(LogMessages.EXECUTED_QUERY, "Executed query: [{0}].");
		translations.put(LogMessages.EXECUTING_QUERY, "Executing query: [{0}].");
		translations.put(LogMessages.EXECUTED_BATCH, "Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.");
		translations.put(LogMessages.MODE_SCHEMA_ONLY, " Mode: [Schema Only].");
		// The entries for CACHE_ROWS_UPDATED, OPENED_CONNECTION, EDITION and CONNECTION_STRING are
		// identical to their keys.
		translations.put(LogMessages.CACHE_ROWS_UPDATED, "Cache: {0} rows inserted or updated.");
		
		translations.put(LogMessages.OPENED_CONNECTION, "Opened {0} connection. Version: {1}.");
		
		translations.put(LogMessages.EDITION, "Edition: [{0}].");
		translations.put(LogMessages.CONNECTION_STRING, "Connection String: {0}");

		translations.put(LogMessages.EXECUTED_CATALOG_QUERY, "Executed catalog query,");
		translations.put(LogMessages.EXECUTING_CATALOG_QUERY, "Executing catalog query.");
		translations.put(LogMessages.EXECUTED_SCHEMA_QUERY, "Executed schema query: [{0}],");
		translations.put(LogMessages.EXECUTING_SCHEMA_QUERY, "Executing schema query: [{0}].");
		translations.put(LogMessages.EXECUTED_TABLE_SCHEMA_QUERY, "Executed table schema query: Table: [{0}], ");
		translations.put(LogMessages.EXECUTING_TABLE_SCHEMA_QUERY, "Executing table schema query: [{0}]. ");
		translations.put(LogMessages.EXECUTED_VIEW_SCHEMA_QUERY, "Executed view schema query: [{0}],");
		translations.put(LogMessages.EXECUTING_VIEW_SCHEMA_QUERY, "Executing view schema query: [{0}].");
		translations.put(LogMessages.EXECUTED_COLUMN_SCHEMA_QUERY, "Executed column schema query: [{0}], ");
		translations.put(LogMessages.EXECUTING_COLUMN_SCHEMA_QUERY, "Executing column schema query: [{0}]. ");
		translations.put(LogMessages.EXECUTED_PROCEDURE_SCHEMA_QUERY, "Executed procedure schema query: [{0}], ");
		translations.put(LogMessages.EXECUTED_PROCEDURE_PARAMETERS_SCHEMA_QUERY, "Executed procedure parameters schema query: [{0}]. ");
		translations.put(LogMessages.EXECUTING_PROCEDURE_PARAMETERS_SCHEMA_QUERY, "Executing procedure parameters schema query: [{0}],");
		translations.put(LogMessages.EXECUTED_INDEXES_SCHEMA_QUERY, "Executed indexes schema query: [{0}],");
		translations.put(LogMessages.EXECUTING_INDEXES_SCHEMA_QUERY, "Executing indexes schema query: [{0}].");
		translations.put(LogMessages.EXECUTING_CACHE_QUERY, "Executing cache query: [{0}] ");
		translations.put(LogMessages.EXECUTED_CACHE_QUERY, "Executed cache query: [{0}] ");
		// Placeholders keep their numbers in every entry, so the same arguments fill either text.
		translations.put(LogMessages.EXECUTED_QUERY_ROWS_CHANGED, "Executed query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).");
		translations.put(LogMessages.ARGS, "Args: [{0}].");

		translations.put(LogMessages.ERROR, "Error: {0}");
		translations.put(LogMessages.CACHE_FAILED, "Cache failed: {0}");
		translations.put(LogMessages.WARNING, "Warning: {0}");
		translations.put(LogMessages.INVALID_OBJECT_NAME, "Invalid object name '{0}'.");
		translations.put(LogMessages.COLUMN_DATATYPE_MISMATCH, "Column {0} datatype '{1}' does not match the datatype found in the cache.");
		translations.put(LogMessages.COLUMN_SIZE_MISMATCH, "Column {0} size ({1}) does not match the column size found in the cache ({2}).");
		// Identical to its key, including the spelling, so resolve gives the same string either
		// way.
		translations.put(LogMessages.IGNORED_DELETED_ERROR, "Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.");

		translations.put(LogMessages.PACKET_PARSING_ERROR, "Packet parsing error");
		translations.put(LogMessages.CONNECTION_PRELOGIN, "Connection: PreLogin");
		translations.put(LogMessages.CONNECTION_TLS_HELLO, "Connection: TLS Negotiation Hello");
		translations.put(LogMessages.CONNECTION_TLS_KEY_EXCHANGE, "Connection: TLS Key Exchange");
		translations.put(LogMessages.CONNECTION_APPLICATION_DATA, "Connection: Application Data");
		// Among the entries after this one, SYSTEM_QUERY lowercases "query", and the TDS and
		// SYN_SMP_PACKET_MISSED entries add a trailing space. BATCH_PARAMETER is reworded but
		// keeps {0} to {2} in the same order.
		translations.put(LogMessages.CONNECTION_LOGIN, "Connection: Login");

		/**
		 * SQL Batch: {0}
		 */
		translations.put(LogMessages.SQL_BATCH, "SQL Batch: {0}");

		/**
		 * System Query: {0}
		 */
		translations.put(LogMessages.SYSTEM_QUERY, "System query: {0}");

		/**
		 * RPCBatch: {0}
		 */
		translations.put(LogMessages.RPC_BATCH, "RPCBatch: {0}");

		/**
		 * Parameter: {0}
		 */
		translations.put(LogMessages.PARAMETER, "Parameter: {0}");

		/**
		 * Parameter: {0} - {1}
		 */
		translations.put(LogMessages.PARAMETER_WITH_VALUE, "Parameter: {0} - {1}");

		/**
		 * SMP Request Raw: 
		 */
		translations.put(LogMessages.SMP_REQUEST_RAW, "SMP Request Raw: ");

		/**
		 * SMP Request: {0}
		 */
		translations.put(LogMessages.SMP_REQUEST, "SMP Request: {0}");

		/**
		 * TDS Request Raw(Fragment):
		 */
		translations.put(LogMessages.TDS_REQUEST_RAW_FRAGMENT, "TDS Request Raw(Fragment): ");

		/**
		 * TDS Request Raw:
		 */
		translations.put(LogMessages.TDS_REQUEST_RAW, "TDS Request Raw: ");

		/**
		 * TDS Request: {0}
		 */
		translations.put(LogMessages.TDS_REQUEST, "TDS Request: {0} ");

		/**
		 * The SYN SMP packet is missed
		 */
		translations.put(LogMessages.SYN_SMP_PACKET_MISSED, "The SYN SMP packet is missed ");

		/**
		 * [Parameter Column:{0}, DataType:{1}, Value:{2}]
		 */
		translations.put(LogMessages.BATCH_PARAMETER, "Param @{0}: DataType: {1}, Value: {2}.");

		/**
		 * Batch Processor: Prepared Parameters: {0}.
		 */
		translations.put(LogMessages.BATCH_PREPARED_PARAMETERS, "Batch Processor: Prepared Parameters: {0}.");

		/**
		 * Batch Processor: Preparing statement: [{0}].
		 */
		translations.put(LogMessages.BATCH_PREPARING_STATEMENT, "Batch Processor: Preparing statement: [{0}].");

		/**
		 * Get last modified datetime from '{0}' cache table.
		 */
		translations.put(LogMessages.CACHE_LAST_MODIFIED, "Get last modified datetime from '{0}' cache table.");

		/**
		 * The [{0}] cache table is locked.
		 */
		translations.put(LogMessages.CACHE_TABLE_LOCKED, "The [{0}] cache table is locked.");
	}
	

	/**
	 * For any other bundle name, string2 is returned untouched. A null bundle name throws
	 * NullPointerException from equals, and for the log bundle a null key throws from
	 * Hashtable.get.
	 */
	@Override
	public String resolve(String string, String string2)
	{
		String ret=string2;
		
		if(string.equals(MessageBundle.LOG_BUNDLE)){      
			// Use the translated text when one is registered, else the key itself.
			String s=translations.get(string2);
                                                  
			if(s!=null)
				ret=s;	
		}     

		return ret;
	}
    
	/**
	 * Always uses the current INSTANCE and hands the key, not resolved text, plus the arguments
	 * unchanged to MessageBundle.format.
	 */
	public static String format(String key,Object ...arguments) 
	{
		return MessageBundle.format(INSTANCE, key, arguments);
	}
}
