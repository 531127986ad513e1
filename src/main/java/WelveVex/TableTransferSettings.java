package WelveVex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The settings of a table transfer (cache, replicate, merge and bulk writes). It carries the
 * flags of ConnectionSettings11 and the transfer options set by CacheStatement and read by the
 * bulk executors; copy() gives a field-by-field duplicate.
 */
public class TableTransferSettings extends ConnectionSettings11 {

    public int flags = 58;
    public int schemaOptions = 58;
    public int activeColumn = 58;
    public int schemaFlags = 58;
    public int dataFlags = 0;
    public int tableMode = 0;
    public int tempCreated = 0;
    public int dataTypeOptions = 0;
    public int commitMode = 0;
    public int sourceKeyMode = 0;
    public int noPrimaryKeyMode = 0;
    public int backupMode = 0;
    public int taskType = 0;
    public int transferMode = 0;
    public int columnMatchMode = 0;
    public int transactionSize = -1;
    public int commandTimeout = 300;
    public int maxColumnNameLength = -1;
    public int longTextSize = -1;
    public int bytesPerCharacter = 1;
    public int charWidth = 1;
    public int O = 0;
    public boolean U = false;
    public boolean transactional = false;
    public boolean autoTransaction = false;
    public boolean useTransaction = false;
    public boolean useBatch = true;
    public boolean useCachedColumns = false;
    public boolean useTempTable = true;
    public boolean stripVowels = false;
    public boolean bulkEnabled = true;
    public boolean cdataSync = false;
    public boolean cdcMode = false;
    public boolean changeDataCapture = false;
    public boolean filterMode = false;
    public boolean incrementalMode = false;
    public boolean preserveStart = false;
    public boolean preserveEnd = false;
    public boolean utc = false;
    public boolean versioned = false;
    public boolean versionSupported = false;
    public boolean active = false;
    public boolean collectRowKeys = false;
    public boolean keyOnly = false;
    public boolean matchByKey = false;
    public boolean mergeAlways = false;
    public boolean mergeByKey = false;
    public boolean mergeEnabled = false;
    public boolean quoteIdentifiers = true;
    public boolean storeGmtDateTime = false;
    public boolean checkExisting = false;
    public boolean useSourceSchemaInMerge = false;
    public String tempTablePostfix = "";
    public String tempTableKey;
    public String tempTableSuffix = "";
    public String tempTableName;
    public String connectionId;
    public String lastMaxValue;
    public String cdcColumn;
    public String cdcDatetimeFormat = "";
    public String dateFormat;
    public String deleteColumn;
    public String deletionBehavior = "";
    public String keyColumn;
    public String syncColumn;
    public String culture = "";
    public String localeName = "";
    public String[] keyColumns;
    public String[] versionColumns;
    public ColumnInfoList columnList;
    public int identifierCase = 0;
    public Object statementSettings;
    public int alterFlags = 0;
    public int warningFlags = 0;
    public int backupLevel = 0;
    public int rowBackupLevel = 0;
    public int rowsBackupMode = 0;
    public int renameBackupMode = 0;
    public int cacheMode = 0;
    public int insertMode = 0;
    public int keyLookupMode = 0;
    public int transferType = 0;
    public int columnNameMaxSize = -1;
    public int varcharLengthLimit = -1;
    public int sizeMultiplier = 1;
    public boolean autoCreate = false;
    public boolean caseSensitive = false;
    public boolean columnsAvailable = false;
    public boolean commitCleanup = false;
    public boolean dropExisting = false;
    public boolean explicitColumns = false;
    public boolean forceAction = false;
    public boolean historyMode = false;
    public boolean incremental = false;
    public boolean keepState = false;
    public boolean keyedCopy = false;
    public boolean keyedSync = false;
    public boolean latestOnly = false;
    public boolean legacyMode = false;
    public boolean localTemp = false;
    public boolean mergeByColumns = false;
    public boolean removeVowels = false;
    public boolean syncAllowed = false;
    public boolean syncEnabled = false;
    public boolean trackAsString = false;
    public boolean trackHistory = false;
    public String datetimeFormat = "";
    public String deleteMode = "";
    public String keyColumnName;
    public String pkColumn;
    public String syncMarkerName;
    public String timeCheckColumn;
    public String trackColumn;
    public String uniqueKey;

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean hasAlterFlag(int n) {
        return (this.alterFlags & n) > 0;
    }

    public boolean hasMode(int n) {
        return hasModeFlag(n);
    }

    public boolean hasFlag(int n) {
        return hasStateFlag(n);
    }

    /** True if any bit of n is set in dataTypeOptions (2: truncate long strings). */
    public boolean hasValidationFlag(int n) {
        return (this.dataTypeOptions & n) > 0;
    }

    /**
     * Copies every field of this class and of ConnectionSettings11; arrays and objects are shared
     * with the copy as in ConnectionSettings11.copy().
     */
    @Override
    public TableTransferSettings copy() {
        TableTransferSettings retval = new TableTransferSettings();
        for (Class<?> c = TableTransferSettings.class; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.set(retval, f.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return retval;
    }
}
