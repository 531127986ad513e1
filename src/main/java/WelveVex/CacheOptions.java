/*
 * Turns a connection-style option string into a settings object, and writes the settings back as a
 * comma-separated option list. parse first collects the outer name/value pairs with parseOptions.
 * It then splits the value stored under a type key (cacheoptions by default) into an inner list
 * with parseKeyValues. Each setting is looked up in an ordered list of tables, with any fixed
 * pairs first, and falls back to the same field of a base object, or to this class's field
 * initializers when there is none. toString writes the settings back in the bare-key or Key=value
 * forms the inner list accepts, leaving out most flags that are false and most numbers that are -1
 * or strings that are empty. getIntervalMinutes turns the interval and its unit into minutes.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fields are public and mutable; parse always builds a new instance and only reads baseOptions.
 */
public class CacheOptions
{
	/**
	 * Option key names. Lookups lowercase them first, so their casing here only shapes what
	 * toString writes.
	 */
	static private final String ALTER_SCHEMA = "AlterSchema";
	static private final String AUTO_TRUNCATE_STRINGS = "AutoTruncateStrings";
	static private final String BATCH_SIZE = "BatchSize";
	static private final String BYTES_PER_CHARACTER = "BytesPerCharacter";
	static private final String CONTINUE_ON_ERROR = "ContinueOnError";
	static private final String COLUMN_NAME_INCLUDE_VOWELS = "ColumnNameIncludeVowels";
	static private final String COLUMN_NAME_MAX_SIZE = "ColumnNameMaxSize";
	static private final String TABLE_NAME_MAX_SIZE = "TableNameMaxSize";
	static private final String COMMAND_TIMEOUT = "CommandTimeout";
	static private final String DROP_EXISTING = "DropExisting";
	static private final String IGNORE_PARTIAL_REPLICATE = "IgnorePartialReplicate";
	static private final String IGNORE_USING_STATUS_TABLE = "IgnoreUsingStatusTable";
	static private final String MERGE_ALWAYS = "MergeAlways";
	static private final String REPLICATE_IGNORE_DELETED_ERRORS = "ReplicateIgnoreDeletedErrors";
	static private final String REPLICATE_INTERVAL_UNIT = "ReplicateIntervalUnit";
	static private final String REPLACE_INVALID_DATES_WITH_NULL = "ReplaceInvalidDatesWithNull";
	static private final String REPLICATE_INTERVAL = "ReplicateInterval";
	static private final String REPLICATE_START_DATE = "ReplicateStartDate";
	static private final String REPLICATE_END_DATE = "ReplicateEndDate";
	static private final String STORES_UPPER_CASE_IDENTIFIERS = "StoresUpperCaseIdentifiers";
	static private final String STORES_LOWER_CASE_IDENTIFIERS = "StoresLowerCaseIdentifiers";
	static private final String SKIP_DELETED = "SkipDeleted";
	static private final String TRUNCATE_TABLE_DATA = "TruncateTableData";
	static private final String TRANSACTION_SIZE = "TransactionSize";
	static private final String UPGRADE_ONLY = "UpgradeOnly";
	static private final String STORE_GMT_DATE_TIME = "StoreGMTDateTime";
	static private final String DISABLE_BACKUP = "DisableBackup";
	static private final String LONG_TEXT_SIZE = "LongTextSize";
	static private final String TEMP_TABLE_SUFFIX = "TempTableSuffix";
	static private final String TREAT_WARNING_AS_ERROR = "TreatWarningAsError";
	static private final String TABLE_NAME_PREFIX = "TableNamePrefix";
	static private final String CUSTOMIZED_DATETIME_FORMAT = "CustomizedDatetimeFormat";
	static private final String CUSTOMIZED_CDC_DATETIME_FORMAT = "CustomizedCDCDatetimeFormat";
	static private final String DIRECT_MODE = "DirectMode";
	static private final String CULTURE = "Culture";
	static private final String STATUS_IDENTIFIER = "StatusIdentifier";
	static private final String DELETION_BEHAVIOR = "DeletionBehavior";
	static private final String USE_SOURCE_SCHEMA_IN_MERGE = "UseSourceSchemaInMerge";
	static private final String INCREMENTAL_CHECK_COLUMNS = "IncrementalCheckColumns";

	static private final String PROJECTION = "Projection";

	static private final String ON_MODIFIED = "OnModified";	
	static private final String MASK = "Mask";

	static private final String TRANSFER_MODE = "TransferMode";
	static private final String ENABLE_DUPLICATE_PROTECTION = "EnableDuplicateProtection";
	static private final String REPLICATION_TYPE = "ReplicationType";
	static private final String CACHE_TOLERANCE = "CacheTolerance";
	/**
	 * Separator that toString puts between entries and that getStringArray splits on. toString's
	 * final trim deletes exactly one character, so it relies on this being one character long.
	 */
	static private final String DELIMITER = ",";

	static public final int MAX_LIMIT = Integer.MAX_VALUE;

	static public final String REPLICATE_ID = "ReplicateId";
	static public final String LOAD_FOLDER_ID = "LoadFolderId";
	static public final String ID_COLUMN = "_id";

	static public final String INSERT_MODE = "InsertMode";
	static public final String UPSERT_MODE = "UpsertMode";
	static public final String TEMP_TABLE_MODE = "TempTableMode";
	/**
	 * Default for replicationType; toString writes ReplicationType whenever it is non-empty, so
	 * this default is written too.
	 */
	static public final String COMMON_MODE = "Common";
	static public final String SQL_CHANGE_TRACKING = "SqlChangeTracking";
	static public final String ORACLE_FLASHBACK = "OracleFlashback";
	static public final String CHANGE_DATA_CAPTURE = "ChangeDataCapture";
	static public final String LOGICAL_REPLICATION_SLOT = "LogicalReplicationSlot";

	/**
	 * This group mixes main keys with second spellings that parse tries after a main name, such as
	 * DropTable after DropExisting and StartInterval after ReplicateInterval. toString writes the
	 * main names, apart from withTruncate, which it writes as TruncateTableData.
	 */
	static private final String AUTO_COMMIT = "AutoCommit";
	static private final String CONVERT_DATE_TO_DATE_TIME = "ConvertDateToDateTime";
	static private final String CLOCK_SKEW_INTERVAL = "ClockSkewInterval";
	static private final String ENFORCE_PRIMARY_KEYS = "EnforcePrimaryKeys";
	static private final String USE_TEMP_TABLE = "UseTempTable";
	static private final String ARCHIVE_MODE = "ArchiveMode";
	static private final String DROP_TABLE = "DropTable";
	static private final String IGNORE_DELETED_ERRORS = "IgnoreDeletedErrors";
	static private final String START_INTERVAL = "StartInterval";
	static private final String START_INTERVAL_UNIT = "StartIntervalUnit";
	static private final String STORE_UPPER_CASE_IDENTIFIERS = "StoreUpperCaseIdentifiers";
	static private final String STORE_LOWER_CASE_IDENTIFIERS = "StoreLowerCaseIdentifiers";
	static private final String WITH_TRUNCATE = "WithTruncate";
	static private final String MERGE_WITH_SOURCE_KEY = "MergeWithSourceKey";
	static private final String CREATE_WITHOUT_PRIMARY_KEY = "CreateWithoutPrimaryKey";
	static private final String HISTORY_MODE = "HistoryMode";

	/**
	 * These initializers are the defaults parse falls back to when no base object is given.
	 */
	public boolean alterSchema = true;
	public boolean autoCommit = false;
	public boolean autoTruncateStrings = false;
	public int batchSize = 1000;
	public int bytesPerCharacter = 1;
	/**
	 * The four cache* strings start null and are read from the outer pairs, not from the inner
	 * option list.
	 */
	public String cacheProvider;
	public String cacheConnection;
	public String cacheStatusProvider;
	public String cacheStatusConnection;

	public boolean columnNameIncludeVowels = true;
	public boolean continueOnError = true;
	public boolean convertDateToDateTime = false;
	public int commandTimeout = 300;
	public int clockSkewInterval = 0;
	/**
	 * -1 marks no limit set; toString omits the key while the value is -1.
	 */
	public int columnNameMaxSize = -1;
	public int tableNameMaxSize = -1;

	public boolean dropExisting = false;
	public boolean enforcePrimaryKeys = true;
	public boolean ignorePartialReplicate = false;
	public boolean ignoreUsingStatusTable = false;
	public boolean mergeAlways = false;
	public boolean replaceInvalidDatesWithNull = false;
	public boolean replicateIgnoreDeletedErrors = false;
	/**
	 * Combined with replicateIntervalUnit by getIntervalMinutes: the default 180 days is 180 *
	 * 1440 = 259200 minutes.
	 */
	public int replicateInterval = 180;
	public String replicateIntervalUnit = "days";
	public String replicateStartDate;
	public String replicateEndDate;
	public boolean storesUpperCaseIdentifiers = false;
	public boolean storesLowerCaseIdentifiers = false;
	public boolean skipDeleted = false;

	/**
	 * Same value as skipDeleted, which parse also sets from the ArchiveMode key.
	 */
	public boolean hasSkipDeleted()
	{
		return skipDeleted;
	}
	/**
	 * -1 means not set, and toString then omits TransactionSize.
	 */
	public int transactionSize = -1;
	public boolean useTempTable = true;
	public boolean upgradeOnly = false;
	public boolean withTruncate = false;
	public boolean storeGmtDateTime = false;
	public boolean disableBackup = false;
	public int longTextSize = -1;
	public String tempTableSuffix = "";
	/**
	 * Null until a TreatWarningAsError value is given; parse splits that value on commas and trims
	 * each item.
	 */
	public String[] treatWarningAsError = null;
	public String tableNamePrefix = "";
	public String customizedDatetimeFormat = "";
	/**
	 * The date-time format of the values that change data capture reads.
	 */
	public String customizedCDCDatetimeFormat = "";
	/**
	 * Replicate with the status table only, without date ranges.
	 */
	public boolean directMode = false;
	public String culture = "";

	/**
	 * Defaults to ID_COLUMN, so toString writes StatusIdentifier=_id even when it was never set.
	 */
	public String statusIdentifier = ID_COLUMN;
	public String deletionBehavior = "";
	public boolean useSourceSchemaInMerge = false;

	public String[] incrementalCheckColumns = null;

	/**
	 * onModified and mask come from the outer pairs like the cache* strings, and toString never
	 * writes them.
	 */
	public String onModified = null;
	public String mask = null;

	public String transferMode = "";
	public boolean enableDuplicateProtection = true;
	public String replicationType = COMMON_MODE;

	public String logicalReplicationSlot = "";

	public boolean historyMode = false;

	public String mergeWithSourceKey = "";

	public String createWithoutPrimaryKey = "";
	
	/**
	 * Records whether either spelling of the stores-case keys was given a non-empty value,
	 * separately from what that value parsed to. parse sets these without consulting the base
	 * object, and toString does not write them.
	 */
	public boolean hasUpperCaseIdentifiers=false;
	public boolean hasLowerCaseIdentifiers=false;
	/**
	 * Read from the same TransactionSize and BatchSize keys as transactionSize and batchSize, but
	 * they fall back to their own defaults. With no TransactionSize key, transactionSize stays -1
	 * while transactionSizeLimit is 50000; TransactionSize=200 sets both to 200.
	 */
	public int transactionSizeLimit = 50000;
	public int batchSizeLimit =100;



	/**
	 * Picks the minutes per unit by lowercase prefix: min=1, h=60, d=1440, w=10080, mon=43200 (30
	 * days) and y=525600 (365 days). The prefixes do not overlap, so the order of the checks does
	 * not matter. A unit matching none, including a bare m, leaves the factor at 0 and the result
	 * 0. Example: interval 6 with unit Hours gives 6 * 60 = 360. The product is int arithmetic, so
	 * more than about 4085 years exceeds Integer.MAX_VALUE and wraps.
	 */
	public int getIntervalMinutes()
	{
		String unit = replicateIntervalUnit.toLowerCase();
		int unitInMinutes = 0;
		if (unit.startsWith("min"))
			unitInMinutes = 1;
		if (unit.startsWith("h"))
			unitInMinutes = 60;
		if (unit.startsWith("d"))
			unitInMinutes = 60 * 24;
		if (unit.startsWith("w"))
			unitInMinutes = 60 * 24 * 7;
		if (unit.startsWith("mon"))
			unitInMinutes = 60 * 24 * 30;
		if (unit.startsWith("y"))
			unitInMinutes = 60 * 24 * 365;

		return replicateInterval * unitInMinutes;
	}

	/**
	 * The replicate interval in whole days (see getIntervalMinutes): 180 "days" gives 180, and an
	 * interval shorter than a day gives 0.
	 */
	public int getIntervalDays()
	{
		return getIntervalMinutes() / (60 * 24);
	}

	/**
	 * Uses cacheoptions as the outer key whose value holds the inner option list.
	 */
	static public CacheOptions parse(String value, Hashtable<String, String> fixedPairs, CacheOptions baseOptions) throws Exception
	{
		return parse(value, fixedPairs, baseOptions, "cacheoptions");
	}

	static public CacheOptions parse(String value, Hashtable<String, String> fixedPairs, CacheOptions baseOptions, String type) throws Exception
	{
		// Outer pairs of the whole string; parseOptions merges in any nested other entry.
		Hashtable<String, String> mixedPairs = new Hashtable<String, String>();
		parseOptions(value, mixedPairs);

		Hashtable<String, String> innerPairs = new Hashtable<String, String>();
		// containsKey uses type exactly as passed, whereas getString lowercases its key. Without
		// this entry, inner settings come only from fixedPairs or the base object.
		if (mixedPairs.containsKey(type))
		{
			parseKeyValues(mixedPairs.get(type), innerPairs);
		}
		// level1 serves the keys read from the outer string (cache connection details, OnModified,
		// Mask), and level2 serves those read from the inner list. Fixed pairs go first in both,
		// and getString stops at the first table that holds a key, so a fixed value overrides the
		// same key in the string.
		List<Hashtable<String, String>> level1 = new ArrayList<Hashtable<String, String>>();
		if (fixedPairs != null && fixedPairs.size() > 0)
			level1.add(fixedPairs);
		level1.add(mixedPairs);

		List<Hashtable<String, String>> level2 = new ArrayList<Hashtable<String, String>>();
		if (fixedPairs != null && fixedPairs.size() > 0)
			level2.add(fixedPairs);
		level2.add(innerPairs);

		// Without a base object, a fresh instance supplies the field initializers as defaults.
		CacheOptions options = new CacheOptions();
		if (baseOptions == null)
			baseOptions = options;

		options.cacheProvider = getString(level1, "cacheprovider", baseOptions.cacheProvider);
		// A provider that is still null or empty after the base fallback is retried under
		// cachedriver, whose default is null rather than the base value.
		if (TextUtil.isNullOrEmpty(options.cacheProvider))
			options.cacheProvider = getString(level1, "cachedriver", (String)null);
		options.cacheConnection = getString(level1, "cacheconnection", baseOptions.cacheConnection);
		options.cacheStatusProvider = getString(level1, "cachestatusprovider", baseOptions.cacheStatusProvider);
		options.cacheStatusConnection = getString(level1, "cachestatusconnection", baseOptions.cacheStatusConnection);

		options.alterSchema = getBoolean(level2, ALTER_SCHEMA, baseOptions.alterSchema);
		options.autoTruncateStrings = getBoolean(level2, AUTO_TRUNCATE_STRINGS, baseOptions.autoTruncateStrings);
		options.batchSize = getInt(level2, BATCH_SIZE, baseOptions.batchSize);
		options.bytesPerCharacter = getInt(level2, BYTES_PER_CHARACTER, baseOptions.bytesPerCharacter);
		options.columnNameIncludeVowels = getBoolean(level2, COLUMN_NAME_INCLUDE_VOWELS, baseOptions.columnNameIncludeVowels);
		options.commandTimeout = getInt(level2, COMMAND_TIMEOUT, baseOptions.commandTimeout);
		options.columnNameMaxSize = getInt(level2, COLUMN_NAME_MAX_SIZE, baseOptions.columnNameMaxSize);
		options.tableNameMaxSize = getInt(level2, TABLE_NAME_MAX_SIZE, baseOptions.tableNameMaxSize);
		options.continueOnError = getBoolean(level2, CONTINUE_ON_ERROR, baseOptions.continueOnError);

		// The FromAny readers try the names in order and stop at the first one present. So
		// DropExisting decides over DropTable when both are given, whatever their values.
		options.dropExisting = getBooleanFromAny(level2, new String[]{DROP_EXISTING, DROP_TABLE}, baseOptions.dropExisting);
		options.ignorePartialReplicate = getBooleanFromAny(level2, new String[]{IGNORE_PARTIAL_REPLICATE}, baseOptions.ignorePartialReplicate);
		options.ignoreUsingStatusTable = getBooleanFromAny(level2, new String[]{IGNORE_USING_STATUS_TABLE}, baseOptions.ignoreUsingStatusTable);
		options.mergeAlways = getBooleanFromAny(level2, new String[]{MERGE_ALWAYS}, baseOptions.mergeAlways);
		options.replaceInvalidDatesWithNull = getBoolean(level2, REPLACE_INVALID_DATES_WITH_NULL, baseOptions.replaceInvalidDatesWithNull);
		options.replicateStartDate = getString(level2, REPLICATE_START_DATE, baseOptions.replicateStartDate);
		options.replicateEndDate = getString(level2, REPLICATE_END_DATE, baseOptions.replicateEndDate);
		options.replicateIgnoreDeletedErrors = getBooleanFromAny(level2, new String[]{REPLICATE_IGNORE_DELETED_ERRORS, IGNORE_DELETED_ERRORS}, baseOptions.replicateIgnoreDeletedErrors);
		// ReplicateInterval and StartInterval are two spellings of one setting, as are the two
		// unit keys on the next line.
		options.replicateInterval = getIntFromAny(level2, new String[]{REPLICATE_INTERVAL, START_INTERVAL}, baseOptions.replicateInterval);
		options.replicateIntervalUnit = getStringFromAny(level2, new String[]{REPLICATE_INTERVAL_UNIT, START_INTERVAL_UNIT}, baseOptions.replicateIntervalUnit);
		options.skipDeleted = getBooleanFromAny(level2, new String[]{SKIP_DELETED, ARCHIVE_MODE}, baseOptions.skipDeleted);
		options.storesUpperCaseIdentifiers = getBooleanFromAny(level2, new String[]{STORES_UPPER_CASE_IDENTIFIERS, STORE_UPPER_CASE_IDENTIFIERS}, baseOptions.storesUpperCaseIdentifiers);
		options.storesLowerCaseIdentifiers = getBooleanFromAny(level2, new String[]{STORES_LOWER_CASE_IDENTIFIERS, STORE_LOWER_CASE_IDENTIFIERS}, baseOptions.storesLowerCaseIdentifiers);
		options.transactionSize = getInt(level2, TRANSACTION_SIZE, baseOptions.transactionSize);
		options.upgradeOnly = getBooleanFromAny(level2, new String[]{UPGRADE_ONLY}, baseOptions.upgradeOnly);
		options.withTruncate = getBooleanFromAny(level2, new String[]{WITH_TRUNCATE, TRUNCATE_TABLE_DATA}, baseOptions.withTruncate);
		options.storeGmtDateTime = getBooleanFromAny(level2, new String[]{STORE_GMT_DATE_TIME}, baseOptions.storeGmtDateTime);
		options.disableBackup = getBooleanFromAny(level2, new String[]{DISABLE_BACKUP}, baseOptions.disableBackup);
		options.longTextSize = getIntFromAny(level2, new String[]{LONG_TEXT_SIZE}, baseOptions.longTextSize);
		options.tempTableSuffix = getString(level2, TEMP_TABLE_SUFFIX, baseOptions.tempTableSuffix);
		// List values are trimmed and split on commas, each item trimmed again: " A , B" becomes
		// [A, B].
		options.treatWarningAsError = getStringArrayFromAny(level2, new String[]{TREAT_WARNING_AS_ERROR}, baseOptions.treatWarningAsError);
		options.tableNamePrefix = getString(level2, TABLE_NAME_PREFIX, baseOptions.tableNamePrefix);
		options.customizedDatetimeFormat = getString(level2, CUSTOMIZED_DATETIME_FORMAT, baseOptions.customizedDatetimeFormat);
		options.customizedCDCDatetimeFormat = getString(level2, CUSTOMIZED_CDC_DATETIME_FORMAT, baseOptions.customizedCDCDatetimeFormat);
		options.directMode = getBooleanFromAny(level2, new String[]{DIRECT_MODE}, baseOptions.directMode);
		options.culture = getString(level2, CULTURE, baseOptions.culture);
		options.statusIdentifier = getString(level2, STATUS_IDENTIFIER, baseOptions.statusIdentifier);
		options.deletionBehavior = getString(level2, DELETION_BEHAVIOR, baseOptions.deletionBehavior);
		options.useSourceSchemaInMerge = getBooleanFromAny(level2, new String[]{USE_SOURCE_SCHEMA_IN_MERGE}, baseOptions.useSourceSchemaInMerge);
		options.incrementalCheckColumns = getStringArrayFromAny(level2, new String[]{INCREMENTAL_CHECK_COLUMNS}, baseOptions.incrementalCheckColumns);

		options.clockSkewInterval = getInt(level2, CLOCK_SKEW_INTERVAL, baseOptions.clockSkewInterval);
		options.mergeWithSourceKey = getString(level2, MERGE_WITH_SOURCE_KEY, baseOptions.mergeWithSourceKey);
		options.createWithoutPrimaryKey = getString(level2, CREATE_WITHOUT_PRIMARY_KEY, baseOptions.createWithoutPrimaryKey);

		// Looked up with a null default, so only keys actually present count; the base object's
		// flags are not inherited.
		options.hasUpperCaseIdentifiers = TextUtil.isNullOrEmpty(getStringFromAny(level2, new String[]{STORES_UPPER_CASE_IDENTIFIERS, STORE_UPPER_CASE_IDENTIFIERS}, null))==false;
		options.hasLowerCaseIdentifiers = TextUtil.isNullOrEmpty(getStringFromAny(level2, new String[]{STORES_LOWER_CASE_IDENTIFIERS, STORE_LOWER_CASE_IDENTIFIERS}, null))==false;
		options.transactionSizeLimit = getInt(level2, TRANSACTION_SIZE, baseOptions.transactionSizeLimit);
		options.batchSizeLimit = getInt(level2, BATCH_SIZE, baseOptions.batchSizeLimit);
		options.useTempTable = getBooleanFromAny(level2, new String[]{USE_TEMP_TABLE}, baseOptions.useTempTable);
		options.enforcePrimaryKeys = getBoolean(level2, ENFORCE_PRIMARY_KEYS, baseOptions.enforcePrimaryKeys);

		options.autoCommit = getBoolean(level2, AUTO_COMMIT, baseOptions.autoCommit);
		options.convertDateToDateTime = getBoolean(level2, CONVERT_DATE_TO_DATE_TIME, baseOptions.convertDateToDateTime);

		options.onModified = getString(level1, ON_MODIFIED, baseOptions.onModified);
		options.mask = getString(level1, MASK, baseOptions.mask);

		options.transferMode = getString(level2, TRANSFER_MODE, baseOptions.transferMode);
		options.enableDuplicateProtection = getBooleanFromAny(level2, new String[]{ENABLE_DUPLICATE_PROTECTION}, baseOptions.enableDuplicateProtection);
		options.replicationType = getString(level2, REPLICATION_TYPE, baseOptions.replicationType);
		options.logicalReplicationSlot = getString(level2, LOGICAL_REPLICATION_SLOT, "");
		options.historyMode = getBoolean(level2, HISTORY_MODE, baseOptions.historyMode);


		return options;
	}

	/**
	 * Flags whose default is true (ColumnNameIncludeVowels, AlterSchema, ContinueOnError) are
	 * written as the bare key when true and as Key=False otherwise. A bare key reads back as true
	 * through parseKeyValues.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(COLUMN_NAME_INCLUDE_VOWELS).append(this.columnNameIncludeVowels ? "" : "=False").append(DELIMITER);
		sb.append(ALTER_SCHEMA).append(this.alterSchema ? "" : "=False").append(DELIMITER);
		sb.append(BYTES_PER_CHARACTER).append("=").append(this.bytesPerCharacter).append(DELIMITER);

		// Flags that default to false appear only when true, as a bare key.
		if (this.skipDeleted)
			sb.append(SKIP_DELETED).append(DELIMITER);
		if (this.autoTruncateStrings)
			sb.append(AUTO_TRUNCATE_STRINGS).append(DELIMITER);
		// withTruncate is written under TruncateTableData, which parse accepts as its second
		// spelling.
		if (this.withTruncate)
			sb.append(TRUNCATE_TABLE_DATA).append(DELIMITER);
		sb.append(CONTINUE_ON_ERROR).append(this.continueOnError ? "" : "=False").append(DELIMITER);
		if (this.replaceInvalidDatesWithNull)
			sb.append(REPLACE_INVALID_DATES_WITH_NULL).append(DELIMITER);
		if (this.dropExisting)
			sb.append(DROP_EXISTING).append(DELIMITER);
		if (this.storesUpperCaseIdentifiers)
			sb.append(STORES_UPPER_CASE_IDENTIFIERS).append(DELIMITER);
		if (this.storesLowerCaseIdentifiers)
			sb.append(STORES_LOWER_CASE_IDENTIFIERS).append(DELIMITER);
		// -1 is the not-set value for these numbers. replicateInterval and batchSize start at 180
		// and 1000, so they are written by default.
		if (this.columnNameMaxSize != -1)
			sb.append(COLUMN_NAME_MAX_SIZE).append("=").append(this.columnNameMaxSize).append(DELIMITER);
		if (this.tableNameMaxSize != -1)
			sb.append(TABLE_NAME_MAX_SIZE).append("=").append(this.tableNameMaxSize).append(DELIMITER);
		if (this.replicateInterval != -1)
			sb.append(REPLICATE_INTERVAL).append("=").append(this.replicateInterval).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(this.replicateIntervalUnit) == false)
			sb.append(REPLICATE_INTERVAL_UNIT).append("=").append(this.replicateIntervalUnit).append(DELIMITER);
		if (this.transactionSize != -1)
			sb.append(TRANSACTION_SIZE).append("=").append(this.transactionSize).append(DELIMITER);
		if (this.batchSize != -1)
			sb.append(BATCH_SIZE).append("=").append(this.batchSize).append(DELIMITER);
		if (this.commandTimeout != -1)
			sb.append(COMMAND_TIMEOUT).append("=").append(this.commandTimeout).append(DELIMITER);
		if (this.convertDateToDateTime)
			sb.append(CONVERT_DATE_TO_DATE_TIME).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(replicateStartDate) == false)
			sb.append(REPLICATE_START_DATE).append("=").append(replicateStartDate).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(replicateEndDate) == false)
			sb.append(REPLICATE_END_DATE).append("=").append(replicateEndDate).append(DELIMITER);
		if (this.storeGmtDateTime)
			sb.append(STORE_GMT_DATE_TIME).append(DELIMITER);
		if (this.disableBackup)
			sb.append(DISABLE_BACKUP).append(DELIMITER);
		if (longTextSize != -1)
			sb.append(LONG_TEXT_SIZE).append("=").append(this.longTextSize).append(DELIMITER);
		if (this.ignorePartialReplicate)
			sb.append(IGNORE_PARTIAL_REPLICATE).append(DELIMITER);
		if (this.ignoreUsingStatusTable)
			sb.append(IGNORE_USING_STATUS_TABLE).append(DELIMITER);
		if (this.upgradeOnly)
			sb.append(UPGRADE_ONLY).append(DELIMITER);

		if (TextUtil.isNullOrEmpty(tempTableSuffix) == false)
			sb.append(TEMP_TABLE_SUFFIX).append("=").append(this.tempTableSuffix).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(tableNamePrefix) == false)
			sb.append(TABLE_NAME_PREFIX).append("=").append(this.tableNamePrefix).append(DELIMITER);

		// Items are joined with commas inside double quotes: {"W1","W2"} gives
		// TreatWarningAsError="W1,W2".
		if (treatWarningAsError != null)
		{
			sb.append(TREAT_WARNING_AS_ERROR).append("=\"");
			for (int i = 0; i < treatWarningAsError.length; i++)
			{
				if (i == treatWarningAsError.length - 1)
					sb.append(treatWarningAsError[i]);
				else
					sb.append(treatWarningAsError[i]).append(DELIMITER);
			}
			sb.append("\"").append(DELIMITER);
		}
		// Some flags are written as Key=true rather than a bare key; appending a boolean gives
		// lowercase true.
		if (this.mergeAlways)
			sb.append(MERGE_ALWAYS).append("=").append(this.mergeAlways).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(customizedDatetimeFormat) == false)
			sb.append(CUSTOMIZED_DATETIME_FORMAT).append("=").append(this.customizedDatetimeFormat).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(customizedCDCDatetimeFormat) == false)
			sb.append(CUSTOMIZED_CDC_DATETIME_FORMAT).append("=").append(this.customizedCDCDatetimeFormat).append(DELIMITER);
		if (this.directMode)
			sb.append(DIRECT_MODE).append("=").append(this.directMode).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(culture) == false)
			sb.append(CULTURE).append("=").append(this.culture).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(statusIdentifier) == false)
			sb.append(STATUS_IDENTIFIER).append("=").append(this.statusIdentifier).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(deletionBehavior) == false)
			sb.append(DELETION_BEHAVIOR).append("=").append(deletionBehavior).append(DELIMITER);
		if (useSourceSchemaInMerge)
			sb.append(USE_SOURCE_SCHEMA_IN_MERGE).append("=").append(useSourceSchemaInMerge).append(DELIMITER);
		if (incrementalCheckColumns != null)
		{
			sb.append(INCREMENTAL_CHECK_COLUMNS).append("=\"");
			for (int i = 0; i < incrementalCheckColumns.length; i++)
			{
				if (i == incrementalCheckColumns.length - 1)
					sb.append(incrementalCheckColumns[i]);
				else
					sb.append(incrementalCheckColumns[i]).append(DELIMITER);
			}
			sb.append("\"").append(DELIMITER);
		}

		if (TextUtil.isNullOrEmpty(transferMode)==false)
			sb.append(TRANSFER_MODE).append("=").append(transferMode).append(DELIMITER);
		// Written only when false, the opposite of its default of true.
		if (!enableDuplicateProtection)
			sb.append(ENABLE_DUPLICATE_PROTECTION).append("=").append(enableDuplicateProtection).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(replicationType)==false)
			sb.append(REPLICATION_TYPE).append("=").append(replicationType).append(DELIMITER);

		if (TextUtil.isNullOrEmpty(logicalReplicationSlot) == false)
			sb.append(LOGICAL_REPLICATION_SLOT).append("=").append(logicalReplicationSlot).append(DELIMITER);

		// Only positive values are written; 0 and negatives are left out.
		if (clockSkewInterval > 0)
			sb.append(CLOCK_SKEW_INTERVAL).append("=").append(this.clockSkewInterval).append(DELIMITER);

		if (TextUtil.isNullOrEmpty(mergeWithSourceKey) == false)
			sb.append(MERGE_WITH_SOURCE_KEY).append("=").append(mergeWithSourceKey).append(DELIMITER);
		if (TextUtil.isNullOrEmpty(createWithoutPrimaryKey) == false)
			sb.append(CREATE_WITHOUT_PRIMARY_KEY).append("=").append(createWithoutPrimaryKey).append(DELIMITER);

		if (this.historyMode)
			sb.append(HISTORY_MODE).append("=").append(this.historyMode).append(DELIMITER);

		// UseTempTable is always written, so the text always ends with one trailing separator,
		// which the next step removes.
		sb.append(USE_TEMP_TABLE).append("=").append(this.useTempTable).append(DELIMITER);

		String value = sb.toString();
		if (value.endsWith(DELIMITER))
			sb.delete(sb.length() - 1, sb.length());

		return sb.toString();
	}

	/**
	 * Collects the outer name/value pairs. An entry named other holds a further option string,
	 * which is parsed recursively into the same table. Entries with no name are skipped and a
	 * missing value is stored as empty. For a repeated name the first occurrence is kept,
	 * including one from a nested other string read earlier.
	 */
	static private void parseOptions(String value, Hashtable<String, String> pairs) throws Exception
	{
		ConnectionStringParser nvc = new ConnectionStringParser(value);
		UrlPair pair;
		while ((pair = nvc.nextEntry()) != null)
		{
			String name = pair.second;
			if (name == null)
				continue;

			if (name.equals("other"))
				parseOptions(pair.third, pairs);
			else if (pairs.containsKey(name) == false)
				pairs.put(name, (pair.third == null ? "" : pair.third));
		}
	}

	/**
	 * Splits a comma-separated inner list in which a key may stand alone. A bare key is stored as
	 * true, so SkipDeleted means SkipDeleted=true. The first occurrence of a name wins, and values
	 * pass through TextUtil.normalizeValue before they are stored.
	 */
	static public void parseKeyValues(String value, Hashtable<String, String> pairs) throws Exception
	{
		ConnectionStringParser nvc = new ConnectionStringParser(value);
		nvc.setSeparator(',');
		nvc.setKeyOnlyAllowed(true);
		UrlPair pair;
		while ((pair = nvc.nextEntry()) != null)
		{
			if (pair.second == null)
				continue;
			String name;
			String val;
			if (pair.third == null)
			{
				name = pair.second;
				val = "true";
			}
			else
			{
				name = pair.second;
				val = pair.third;
			}
			if (pairs.containsKey(name) == false)
				pairs.put(name, TextUtil.normalizeValue(val));
		}
	}

	/**
	 * An absent key returns the default; a present value is converted by TextUtil.toBoolean, which
	 * is given the same default.
	 */
	static private boolean getBoolean(List<Hashtable<String, String>> values, String key, boolean defaultValue) throws Exception
	{
		String value = getString(values, key, (String)null);
		if (value != null)
			return TextUtil.toBoolean(value, defaultValue);

		return defaultValue;
	}

	/**
	 * The first spelling present decides; later spellings are not consulted.
	 */
	static private boolean getBooleanFromAny(List<Hashtable<String, String>> values, String[] keyList, boolean defaultValue) throws Exception
	{
		for (String key : keyList)
		{
			String value = getString(values, key, (String)null);
			if (value != null)
				return TextUtil.toBoolean(value, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * Like getBoolean, but converts the value with TextUtil.toInt.
	 */
	static private int getInt(List<Hashtable<String, String>> values, String key, int defaultValue) throws Exception
	{
		String value = getString(values, key, (String)null);
		if (value != null)
			return TextUtil.toInt(value, defaultValue);

		return defaultValue;
	}

	static private int getIntFromAny(List<Hashtable<String, String>> values, String[] keyList, int defaultValue) throws Exception
	{
		for (String key : keyList)
		{
			String value = getString(values, key, (String)null);
			if (value != null)
				return TextUtil.toInt(value, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * Returns the value from the first table that holds the lowercased key, or the default when
	 * none does. Because the key is lowercased, only entries stored under lower-case keys can
	 * match.
	 */
	static private String getString(List<Hashtable<String, String>> values, String key, String defaultValue)
	{
		key = key.toLowerCase();
		String value = null;
		int it = 0;
		for (int count = values.size(); it < count; it++)
		{
			Hashtable<String, String> pairs = values.get(it);
			if (pairs.containsKey(key))
			{
				value = pairs.get(key);
				break;
			}
		}

		return (value != null ? value : defaultValue);
	}

	/**
	 * Works like getBooleanFromAny for text: the value found passes through
	 * TextUtil.valueOrDefault with the same default.
	 */
	static private String getStringFromAny(List<Hashtable<String, String>> values, String[] keyList, String defaultValue) throws Exception
	{
		for (String key : keyList)
		{
			String value = getString(values, key, (String)null);
			if (value != null)
				return TextUtil.valueOrDefault(value, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * Uses the same first-table search as getString, then trims the whole value, splits it on
	 * DELIMITER and trims each item. It returns the default only when no table holds the key.
	 */
	static private String[] getStringArray(List<Hashtable<String, String>> values, String key, String[] defaultValue)
	{
		key = key.toLowerCase();
		String value = null;
		int it = 0;
		for (int count = values.size(); it < count; it++)
		{
			Hashtable<String, String> pairs = values.get(it);
			if (pairs.containsKey(key))
			{
				value = pairs.get(key);
				break;
			}
		}

		String[] array = null;
		if (value != null)
		{
			array = TextUtil.split(value.trim(), DELIMITER);
			for (int i = 0; i < array.length; i++)
			{
				array[i] = array[i].trim();
			}
		}
		return (array != null ? array : defaultValue);
	}

	static private String[] getStringArrayFromAny(List<Hashtable<String, String>> values, String[] keyList, String[] defaultValue) throws Exception
	{
		for (String key : keyList)
		{
			String[] value = getStringArray(values, key, (String[])null);
			if (value != null)
				return value;
		}

		return defaultValue;
	}
}
