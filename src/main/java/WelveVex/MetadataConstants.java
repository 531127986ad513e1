/*
 * Supplies fixed column descriptions for metadata result sets (character sets, collations,
 * statistics, triggers, routines, tables, variables, warnings, plugins, engines), plus builders
 * that make descriptors on demand. The static arrays are built once at class load and shared by
 * every caller, while the builder methods create new FieldDescriptor objects on each call.
 * fieldsFromResult turns a ResultSet2's column list into descriptors, and fieldFromRow turns one
 * MetadataTable row, keyed by the string constants, into a single descriptor. Both encode
 * nullability and key information as bit flags and scale lengths by bytes per character for
 * certain type codes.
 */
package WelveVex;

class MetadataConstants
{
  /**
   * Holds the same value as DEFAULT_CHARSET_ID, but the two are separate constants, so changing
   * one leaves the other as it is.
   */
  public static final int UTF8_GENERAL_ID = 33;
  public static final String UTF8_CHARSET_NAME = "utf8";
  public static final String UTF8_COLLATION_NAME = "utf8_general_ci";
  /**
   * These are the keys of a metadata row. fieldFromRow spells TableName, ColumnName, ColumnSize,
   * MySqlDataType, IsNullable and IsKey as literals, so editing these constants does not change
   * what it reads.
   */
  public static final String TYPE_KEY = "Type";
  public static final String SCHEMA_NAME_KEY = "SchemaName";
  public static final String TABLE_NAME_KEY = "TableName";
  public static final String COLUMN_NAME_KEY = "ColumnName";
  public static final String AFFECTED_KEY = "Affected";
  public static final String IS_NULLABLE_KEY = "IsNullable";
  public static final String COLUMN_SIZE_KEY = "ColumnSize";
  public static final String IS_KEY_KEY = "IsKey";
  public static final String DATA_TYPE_KEY = "DataType";
  public static final String MYSQL_DATA_TYPE_KEY = "MySqlDataType";

  public static final String INFORMATION_SCHEMA_DB = "INFORMATION_SCHEMA";
  public static final String MYSQL_DB = "mysql";

  public static final String TABLES_TABLE = "TABLES";
  public static final String VIEWS_TABLE = "VIEWS";
  public static final String COLUMNS_TABLE = "COLUMNS";
  public static final String TRIGGERS_TABLE = "TRIGGERS";
  public static final String STATISTICS_TABLE = "STATISTICS";
  public static final String FILES_TABLE = "FILES";
  public static final String SCHEMATA_TABLE = "SCHEMATA";
  public static final String ROUTINES_TABLE = "ROUTINES";
  public static final String PARAMETERS_TABLE = "PARAMETERS";
  public static final String REFERENTIAL_CONSTRAINTS_TABLE = "REFERENTIAL_CONSTRAINTS";
  public static final String KEY_COLUMN_USAGE_TABLE = "KEY_COLUMN_USAGE";
  public static final String TABLE_CONSTRAINTS_TABLE = "TABLE_CONSTRAINTS";

  public static final String USER_TABLE = "User";
  public static final String DB_TABLE = "db";
  public static final String TABLES_PRIV_TABLE = "tables_priv";
  public static final String COLUMNS_PRIV_TABLE = "columns_priv";
  public static final String PROCS_PRIV_TABLE = "procs_priv";
  public static final String PROC_TABLE = "proc";

  public static final String SYS_DRIVERS_TABLE = "SYS_DRIVERS";
  public static final String DB_DEFINITIONS_TABLE = "DB_DEFINITIONS";

  public static final String CHARACTER_SETS_TABLE = "CHARACTER_SETS";
  public static final String COLLATIONS_TABLE = "COLLATIONS";

  /**
   * The same number fills the sixth constructor argument of most string descriptors below, for
   * example every entry of CHARSET_FIELDS except MAXLEN.
   */
  public static final int STRING_COLUMN_TYPE = 83;
  public static final int DEFAULT_CHARSET_ID = 33;
  /**
   * fieldsFromResult writes this value as a literal and stores it as the charset of every type 252
   * column; the descriptors with type 8 below also carry it in the charset slot.
   */
  public static final int BINARY_CHARSET_ID = 63;
  public static final int MAX_NAME_LENGTH = 10;

  /**
   * Each descriptor takes a key name, a table name, a table alias, a heading and a source column,
   * then, in the order fieldsFromResult passes them, a charset id, a length, a type code, flags
   * and decimals. Flag value 1 is the bit that fieldsFromResult sets for non-nullable columns.
   */
  public static FieldDescriptor[] CHARSET_FIELDS = { new FieldDescriptor(
    "CHARSET", "CHARACTER_SETS", "CHARACTER_SETS", "Charset", "CHARACTER_SET_NAME", 83, 96, 253, 1, 0), 

    new FieldDescriptor(
    "DESCRIPTION", "CHARACTER_SETS", "CHARACTER_SETS", "Description", "DESCRIPTION", 83, 180, 253, 1, 0), 

    new FieldDescriptor(
    "DEFAULT_COLLATION", "CHARACTER_SETS", "CHARACTER_SETS", "Default collation", "DEFAULT_COLLATE_NAME", 83, 
    96, 253, 1, 0), 

    new FieldDescriptor(
    "MAXLEN", "CHARACTER_SETS", "CHARACTER_SETS", "Maxlen", "MAXLEN", 63, 3, 8, 1, 0) };

  /**
   * ID and SORTLEN, like MAXLEN above, use 63 and type 8, where the text columns use 83 and type
   * 253.
   */
  public static FieldDescriptor[] COLLATION_FIELDS = { new FieldDescriptor(
    "COLLATION", "COLLATIONS", "COLLATIONS", "Collation", "COLLATION_NAME", 83, 96, 
    253, 1, 0), 

    new FieldDescriptor(
    "CHARSET", "COLLATIONS", "COLLATIONS", "Charset", "CHARACTER_SET_NAME", 83, 96, 
    253, 1, 0), 

    new FieldDescriptor(
    "ID", "COLLATIONS", "COLLATIONS", "Id", "ID", 63, 11, 8, 1, 0), 

    new FieldDescriptor(
    "DEFAULT", "COLLATIONS", "COLLATIONS", "Default", "IS_DEFAULT", 83, 9, 253, 1, 
    0), 

    new FieldDescriptor(
    "COMPILED", "COLLATIONS", "COLLATIONS", "Compiled", "IS_COMPILED", 83, 9, 253, 
    1, 0), 

    new FieldDescriptor(
    "SORTLEN", "COLLATIONS", "COLLATIONS", "Sortlen", "SORTLEN", 63, 3, 8, 1, 0) };

  /**
   * Both columns have empty table and source strings, charset 33 (the DEFAULT_CHARSET_ID value)
   * and decimals 31; the second allows a length of 3072.
   */
  public static FieldDescriptor[] TABLE_CREATE_FIELDS = { new FieldDescriptor(
    "TABLE", "", "", "Table", "", 33, 192, 253, 1, 31), 

    new FieldDescriptor(
    "CREATE_TABLE", "", "", "Create Table", "", 33, 3072, 253, 1, 31) };

  /**
   * These descriptors use 33 rather than 83 in the charset slot. COLLATION, CARDINALITY, SUB_PART,
   * PACKED and COMMENT carry flag 0, so under the fieldsFromResult bit scheme they may be null;
   * the others are marked non-nullable.
   */
  public static FieldDescriptor[] STATISTICS_FIELDS = { 
    new FieldDescriptor(
    "TABLE", "STATISTICS", "STATISTICS", "Table", "TABLE_NAME", 33, 192, 253, 1, 0), 

    new FieldDescriptor(
    "NON_UNIQUE", "STATISTICS", "STATISTICS", "Non_unique", "NON_UNIQUE", 63, 1, 
    8, 1, 0), 

    new FieldDescriptor(
    "KEY_NAME", "STATISTICS", "STATISTICS", "Key_name", "INDEX_NAME", 33, 192, 253, 1, 
    0), 

    new FieldDescriptor(
    "SEQ_IN_INDEX", "STATISTICS", "STATISTICS", "Seq_in_index", "SEQ_IN_INDEX", 33, 
    2, 8, 1, 0), 

    new FieldDescriptor(
    "COLUMN_NAME", "STATISTICS", "STATISTICS", "Column_name", "COLUMN_NAME", 33, 
    192, 253, 1, 0), 

    new FieldDescriptor(
    "COLLATION", "STATISTICS", "STATISTICS", "Collation", "COLLATION", 33, 3, 253, 
    0, 0), 

    new FieldDescriptor(
    "CARDINALITY", "STATISTICS", "STATISTICS", "Cardinality", "CARDINALITY", 63, 
    21, 8, 0, 0), 

    new FieldDescriptor(
    "SUB_PART", "STATISTICS", "STATISTICS", "Sub_part", "SUB_PART", 63, 3, 8, 0, 0), 

    new FieldDescriptor(
    "PACKED", "STATISTICS", "STATISTICS", "Packed", "PACKED", 33, 30, 253, 0, 0), 

    new FieldDescriptor(
    "NULL", "STATISTICS", "STATISTICS", "Null", "NULLABLE", 33, 9, 253, 1, 0), 

    new FieldDescriptor(
    "INDEX_TYPE", "STATISTICS", "STATISTICS", "Index_type", "INDEX_TYPE", 33, 48, 
    253, 1, 0), 

    new FieldDescriptor(
    "COMMENT", "STATISTICS", "STATISTICS", "Comment", "COMMENT", 33, 48, 253, 0, 
    0), 

    new FieldDescriptor(
    "INDEX_COMMENT", "STATISTICS", "STATISTICS", "Index_comment", "INDEX_COMMENT", 
    33, 3072, 253, 1, 0) };

  /**
   * Unlike its neighbours this array is not static, so each MetadataConstants instance builds its
   * own copy and static code cannot reach it without an instance. CREATED is its only entry with
   * flag 0.
   */
  FieldDescriptor[] TRIGGER_FIELDS = { new FieldDescriptor(
    "TRIGGER", "TRIGGERS", "TRIGGERS", "Trigger", "TRIGGER_NAME", 83, 192, 253, 1, 
    0), 

    new FieldDescriptor(
    "EVENT", "TRIGGERS", "TRIGGERS", "Event", "EVENT_MANIPULATION", 83, 18, 253, 1, 
    0), 

    new FieldDescriptor(
    "TABLE", "TRIGGERS", "TRIGGERS", "Table", "EVENT_OBJECT_TABLE", 83, 192, 253, 
    1, 0), 

    new FieldDescriptor(
    "STATEMENT", "TRIGGERS", "TRIGGERS", "Statement", "ACTION_STATEMENT", 83, 589815, 
    253, 1, 0), 

    new FieldDescriptor(
    "TIMING", "TRIGGERS", "TRIGGERS", "Timing", "ACTION_TIMING", 83, 18, 253, 1, 
    0), 

    new FieldDescriptor(
    "CREATED", "TRIGGERS", "TRIGGERS", "Created", "CREATED", 63, 19, 12, 0, 0), 


    new FieldDescriptor(
    "SQL_MODE", "TRIGGERS", "TRIGGERS", "sql_mode", "SQL_MODE", 83, 24576, 253, 1, 
    0), 

    new FieldDescriptor(
    "DEFINER", "TRIGGERS", "TRIGGERS", "Definer", "DEFINER", 83, 231, 253, 1, 0), 


    new FieldDescriptor(
    "CHARACTER_SET_CLIENT", "TRIGGERS", "TRIGGERS", "character_set_client", 
    "CHARACTER_SET_CLIENT", 83, 96, 253, 1, 0), 


    new FieldDescriptor(
    "COLLATION_CONNECTION", "TRIGGERS", "TRIGGERS", "collation_connection", 
    "COLLATION_CONNECTION", 83, 96, 253, 1, 0), 

    new FieldDescriptor(
    "DATABASE_COLLATION", "TRIGGERS", "TRIGGERS", "Database Collation", 
    "DATABASE_COLLATION", 83, 96, 253, 1, 0) };

  /**
   * ROUTINE_FIELDS below holds the same eleven entries in the same order as separate objects, so a
   * change to one array must be repeated in the other to keep them alike.
   */
  public static FieldDescriptor[] PROCEDURE_FIELDS = {
    new FieldDescriptor(
    "DB", "ROUTINES", "ROUTINES", "Db", "ROUTINE_SCHEMA", 83, 192, 253, 1, 0), 


    new FieldDescriptor(
    "NAME", "ROUTINES", "ROUTINES", "Name", "ROUTINE_NAME", 83, 192, 253, 1, 0), 


    new FieldDescriptor(
    "TYPE", "ROUTINES", "ROUTINES", "Type", "ROUTINE_TYPE", 83, 27, 253, 1, 0), 

    new FieldDescriptor(
    "DEFINER", "ROUTINES", "ROUTINES", "Definer", "DEFINER", 83, 231, 253, 1, 0), 


    new FieldDescriptor(
    "MODIFIED", "ROUTINES", "ROUTINES", "Modified", "LAST_ALTERED", 63, 19, 12, 1, 
    0), 


    new FieldDescriptor(
    "CREATED", "ROUTINES", "ROUTINES", "Created", "CREATED", 63, 19, 12, 1, 0), 


    new FieldDescriptor(
    "SECURITY_TYPE", "ROUTINES", "ROUTINES", "Security_type", "SECURITY_TYPE", 83, 
    21, 253, 1, 0), 

    new FieldDescriptor(
    "COMMENT", "ROUTINES", "ROUTINES", "Comment", "ROUTINE_COMMENT", 83, 589815, 
    253, 1, 0), 

    new FieldDescriptor(
    "CHARACTER_SET_CLIENT", "ROUTINES", "ROUTINES", "character_set_client", 
    "CHARACTER_SET_CLIENT", 83, 96, 253, 1, 0), 

    new FieldDescriptor(
    "COLLATION_CONNECTION", "ROUTINES", "ROUTINES", "collation_connection", 
    "COLLATION_CONNECTION", 83, 96, 253, 1, 0), 

    new FieldDescriptor(
    "DATABASE_COLLATION", "ROUTINES", "ROUTINES", "Database Collation", 
    "DATABASE_COLLATION", 83, 96, 253, 1, 0) };

  /**
   * MODIFIED and CREATED use type code 12 and length 19, as the time columns in TABLES_FIELDS do.
   */
  public static FieldDescriptor[] ROUTINE_FIELDS = {
    new FieldDescriptor(
    "DB", "ROUTINES", "ROUTINES", "Db", "ROUTINE_SCHEMA", 83, 192, 253, 1, 0), 


    new FieldDescriptor(
    "NAME", "ROUTINES", "ROUTINES", "Name", "ROUTINE_NAME", 83, 192, 253, 1, 0), 


    new FieldDescriptor(
    "TYPE", "ROUTINES", "ROUTINES", "Type", "ROUTINE_TYPE", 83, 27, 253, 1, 0), 

    new FieldDescriptor(
    "DEFINER", "ROUTINES", "ROUTINES", "Definer", "DEFINER", 83, 231, 253, 1, 0), 


    new FieldDescriptor(
    "MODIFIED", "ROUTINES", "ROUTINES", "Modified", "LAST_ALTERED", 63, 19, 12, 1, 
    0), 


    new FieldDescriptor(
    "CREATED", "ROUTINES", "ROUTINES", "Created", "CREATED", 63, 19, 12, 1, 0), 


    new FieldDescriptor(
    "SECURITY_TYPE", "ROUTINES", "ROUTINES", "Security_type", "SECURITY_TYPE", 83, 
    21, 253, 1, 0), 

    new FieldDescriptor(
    "COMMENT", "ROUTINES", "ROUTINES", "Comment", "ROUTINE_COMMENT", 83, 589815, 
    253, 1, 0), 

    new FieldDescriptor(
    "CHARACTER_SET_CLIENT", "ROUTINES", "ROUTINES", "character_set_client", 
    "CHARACTER_SET_CLIENT", 83, 96, 253, 1, 0), 

    new FieldDescriptor(
    "COLLATION_CONNECTION", "ROUTINES", "ROUTINES", "collation_connection", 
    "COLLATION_CONNECTION", 83, 96, 253, 1, 0), 

    new FieldDescriptor(
    "DATABASE_COLLATION", "ROUTINES", "ROUTINES", "Database Collation", 
    "DATABASE_COLLATION", 83, 96, 253, 1, 0) };

  /**
   * Only NAME and COMMENT carry flag 1; every other column has flag 0 and so counts as nullable
   * under the fieldsFromResult bit scheme.
   */
  public static FieldDescriptor[] TABLES_FIELDS = { new FieldDescriptor(
    "NAME", "TABLES", "TABLES", "Name", "TABLE_NAME", 83, 192, 253, 1, 0), 

    new FieldDescriptor(
    "ENGINE", "TABLES", "TABLES", "Engine", "ENGINE", 83, 192, 253, 0, 0), 

    new FieldDescriptor(
    "VERSION", "TABLES", "TABLES", "Version", "VERSION", 63, 21, 8, 0, 0), 

    new FieldDescriptor(
    "ROW_FORMAT", "TABLES", "TABLES", "Row_format", "ROW_FORMAT", 83, 30, 253, 
    0, 0), 

    new FieldDescriptor(
    "ROWS", "TABLES", "TABLES", "Rows", "TABLE_ROWS", 63, 21, 8, 0, 0), 

    new FieldDescriptor(
    "AVG_ROW_LENGTH", "TABLES", "TABLES", "Avg_row_length", "AVG_ROW_LENGTH", 63, 
    21, 8, 0, 0), 

    new FieldDescriptor(
    "DATA_LENGTH", "TABLES", "TABLES", "Data_length", "DATA_LENGTH", 63, 21, 8, 
    0, 0), 

    new FieldDescriptor(
    "MAX_DATA_LENGTH", "TABLES", "TABLES", "Max_data_length", "MAX_DATA_LENGTH", 
    63, 21, 8, 0, 0), 

    new FieldDescriptor(
    "INDEX_LENGTH", "TABLES", "TABLES", "Index_length", "INDEX_LENGTH", 63, 21, 
    8, 0, 0), 

    new FieldDescriptor(
    "DATA_FREE", "TABLES", "TABLES", "Data_free", "DATA_FREE", 63, 21, 8, 0, 0), 


    new FieldDescriptor(
    "AUTO_INCREMENT", "TABLES", "TABLES", "Auto_increment", "AUTO_INCREMENT", 63, 
    21, 8, 0, 0), 

    new FieldDescriptor(
    "CREATE_TIME", "TABLES", "TABLES", "Create_time", "CREATE_TIME", 63, 19, 
    12, 0, 0), 

    new FieldDescriptor(
    "UPDATE_TIME", "TABLES", "TABLES", "Update_time", "UPDATE_TIME", 63, 19, 
    12, 0, 0), 

    new FieldDescriptor(
    "CHECK_TIME", "TABLES", "TABLES", "Check_time", "CHECK_TIME", 63, 19, 12, 
    0, 0), 

    new FieldDescriptor(
    "COLLATION", "TABLES", "TABLES", "Collation", "TABLE_COLLATION", 83, 96, 253, 
    0, 0), 

    new FieldDescriptor(
    "CHECKSUM", "TABLES", "TABLES", "Checksum", "CHECKSUM", 63, 21, 8, 0, 0), 


    new FieldDescriptor(
    "CREATE_OPTIONS", "TABLES", "TABLES", "Create_options", "CREATE_OPTIONS", 
    83, 765, 253, 0, 0), 

    new FieldDescriptor(
    "COMMENT", "TABLES", "TABLES", "Comment", "TABLE_COMMENT", 83, 6144, 253, 
    1, 0) };


  /**
   * This is a name/value pair in which only the value has flag 0; SESSION_VARIABLE_FIELDS has the
   * same shape under the table name SESSION.
   */
  public static FieldDescriptor[] VARIABLES_FIELDS = { new FieldDescriptor(
    "VARIABLE_NAME", "VARIABLES", "VARIABLES", "Variable_name", "VARIABLE_NAME", 
    83, 192, 253, 1, 0), 

    new FieldDescriptor(
    "VALUE", "VARIABLES", "VARIABLES", "Value", "VARIABLE_VALUE", 83, 3072, 253, 
    0, 0) };

  /**
   * Warning rows have no table or source column. CODE is the only entry with type 3 and flags 161,
   * which includes the non-nullable bit 1 and the bit 128 that fieldsFromResult sets for type 252
   * columns.
   */
  public static FieldDescriptor[] WARNING_FIELDS = { new FieldDescriptor(
    "LEVEL", "", "", "Level", "", 33, 21, 253, 1, 31), 

    new FieldDescriptor(
    "CODE", "", "", "Code", "", 63, 4, 3, 161, 0), 


    new FieldDescriptor(
    "MESSAGE", "", "", "Message", "", 33, 1536, 253, 1, 31) };

  public static FieldDescriptor[] SESSION_VARIABLE_FIELDS = { new FieldDescriptor(
    "VARIABLE_NAME", "SESSION", "SESSION", "Variable_name", "VARIABLE_NAME", 83, 
    192, 253, 1, 0), 

    new FieldDescriptor(
    "VALUE", "SESSION", "SESSION", "Value", "VARIABLE_VALUE", 83, 3072, 253, 0, 
    0) };


  /**
   * Every plugin column uses 83 in the charset slot, length 192, type 253 and flag 1, differing
   * only in its names.
   */
  public static FieldDescriptor[] PLUGIN_FIELDS = { new FieldDescriptor(
    "PLUGIN_NAME", "PLUGINS", "PLUGINS", "Name", "PLUGIN_NAME", 83, 192, 253, 1, 
    0), 

    new FieldDescriptor(
    "PLUGIN_STATUS", "PLUGINS", "PLUGINS", "Status", "PLUGIN_STATUS", 83, 192, 253, 
    1, 0), 

    new FieldDescriptor(
    "PLUGIN_TYPE", "PLUGINS", "PLUGINS", "Type", "PLUGIN_TYPE", 83, 192, 253, 1, 
    0), 

    new FieldDescriptor(
    "PLUGIN_LIBRARY", "PLUGINS", "PLUGINS", "Library", "PLUGIN_LIBRARY", 83, 192, 
    253, 1, 0), 

    new FieldDescriptor(
    "PLUGIN_LICENSE", "PLUGINS", "PLUGINS", "License", "PLUGIN_LICENSE", 83, 192, 
    253, 1, 0) };




  /**
   * These follow the same codes as PLUGIN_FIELDS, but here the key name, heading and source column
   * of each entry are one and the same mixed-case string.
   */
  public static FieldDescriptor[] ENGINE_FIELDS = { new FieldDescriptor(
    "Engine", "ENGINES", "ENGINES", "Engine", "Engine", 83, 192, 253, 1, 0), 

    new FieldDescriptor(
    "Support", "ENGINES", "ENGINES", "Support", "Support", 83, 192, 253, 1, 0), 

    new FieldDescriptor(
    "Comment", "ENGINES", "ENGINES", "Comment", "Comment", 83, 192, 253, 1, 0), 

    new FieldDescriptor(
    "Transactions", "ENGINES", "ENGINES", "Transactions", "Transactions", 83, 
    192, 253, 1, 0), 

    new FieldDescriptor(
    "XA", "ENGINES", "ENGINES", "XA", "XA", 83, 192, 253, 1, 0), 

    new FieldDescriptor(
    "Savepoints", "ENGINES", "ENGINES", "Savepoints", "Savepoints", 83, 192, 253, 
    1, 0) };

  /**
   * This single column takes both its key name and its heading from
   * SystemFunctions.CONNECTION_ID_FUNCTION, with the 63 and type 8 codes that ROWS in
   * TABLES_FIELDS uses, and flag 0.
   */
  public static FieldDescriptor[] VARIABLE_FIELD = { 
    new FieldDescriptor(
    SystemFunctions.CONNECTION_ID_FUNCTION, "", "", SystemFunctions.CONNECTION_ID_FUNCTION, "", 63, 21, 8, 0, 0) };

  /**
   * This single column has an empty key name; its heading, help, is its only non-empty string.
   */
  public static FieldDescriptor[] HELP_FIELDS = { new FieldDescriptor(
    "", "", "", "help", "", 63, 10, 253, 0, 0) };

  /**
   * Builds new descriptors on every call. With showFullColumns the result has nine columns, adding
   * COLLATION after TYPE and PRIVILEGES and COMMENT at the end; otherwise it has six: FIELD, TYPE,
   * NULL, KEY, DEFAULT, EXTRA.
   */
  public static FieldDescriptor[] columnFields(boolean showFullColumns)
  {
    FieldDescriptor field = new FieldDescriptor("FIELD", "COLUMNS", "COLUMNS", "Field", "COLUMN_NAME", 
      83, 192, 253, 1, 0);
    FieldDescriptor type = new FieldDescriptor("TYPE", "COLUMNS", "COLUMNS", "Type", "COLUMN_TYPE", 83, 
      589815, 253, 1, 0);
    FieldDescriptor nullable = new FieldDescriptor("NULL", "COLUMNS", "COLUMNS", "Null", "IS_NULLABLE", 
      83, 9, 253, 1, 0);
    FieldDescriptor cndx = new FieldDescriptor("KEY", "COLUMNS", "COLUMNS", "Key", "COLUMN_KEY", 83, 
      9, 253, 1, 0);
    // DEFAULT and COLLATION carry flag 0, so under the fieldsFromResult bit scheme they are the
    // only nullable columns here.
    FieldDescriptor dfault = new FieldDescriptor("DEFAULT", "COLUMNS", "COLUMNS", "Default", "COLUMN_DEFAULT", 
      83, 589815, 253, 0, 0);
    FieldDescriptor extra = new FieldDescriptor("EXTRA", "COLUMNS", "COLUMNS", "Extra", "EXTRA", 83, 
      81, 253, 1, 0);

    FieldDescriptor collation = new FieldDescriptor("COLLATION", "COLUMNS", "COLUMNS", "Collation", "COLLATION_NAME", 
      83, 96, 253, 0, 0);
    FieldDescriptor privileges = new FieldDescriptor("PRIVILEGES", "COLUMNS", "COLUMNS", "Privileges", "PRIVILEGES", 
      83, 240, 253, 1, 0);
    FieldDescriptor comment = new FieldDescriptor("COMMENT", "COLUMNS", "COLUMNS", "Comment", "COLUMN_COMMENT", 
      83, 3072, 253, 1, 0);

    if (showFullColumns) {
      FieldDescriptor[] fds = { field, type, collation, nullable, cndx, dfault, extra, privileges, comment };

      return fds;
    }

    FieldDescriptor[] fds = { field, type, nullable, cndx, dfault, extra };
    return fds;
  }

  /**
   * Returns a one-element array. The mysqlType argument goes into the sixth constructor slot, the
   * one fieldsFromResult fills with a charset id, while the type slot is fixed at 253.
   */
  public static FieldDescriptor[] schemataFields(String fieldName, String labelName, String columnName, int mysqlType)
  {
    FieldDescriptor[] fds = { new FieldDescriptor(fieldName, "SCHEMATA", "SCHEMATA", labelName, columnName, mysqlType, 192, 253, 1, 0) };
    return fds;
  }

  /**
   * Returns one descriptor for the table name, or two when includeTableType is set; the second is
   * always named TABLE_TYPE, and both use the table string TABLE_NAMES.
   */
  public static FieldDescriptor[] tableNameFields(boolean includeTableType, String fieldName, String labelName, String columnName) {
    FieldDescriptor tableField = new FieldDescriptor(fieldName, "TABLE_NAMES", "TABLE_NAMES", labelName, columnName, 83, 192, 253, 1, 0);

    if (includeTableType) {
      FieldDescriptor typeField = new FieldDescriptor("TABLE_TYPE", "TABLE_NAMES", "TABLE_NAMES", "TABLE_TYPE", "TABLE_TYPE", 83, 192, 253, 1, 0);

      FieldDescriptor[] fds = { tableField, typeField };
      return fds;
    }

    FieldDescriptor[] fds = { tableField };
    return fds;
  }

  /**
   * Calls namedFields with 83 in the sixth slot, the value also held by STRING_COLUMN_TYPE.
   */
  public static FieldDescriptor[] namedVarcharFields(String nameField) {
    return namedFields(nameField, 83);
  }

  /**
   * Makes one descriptor with empty table and source strings, the given name as both key name and
   * heading, length 28, flag 0 and decimals 31. As in schemataFields, mysqlType lands in the sixth
   * constructor slot.
   */
  public static FieldDescriptor[] namedFields(String nameField, int mysqlType) {
    FieldDescriptor nodef = new FieldDescriptor(nameField, "", "", nameField, "", mysqlType, 28, 
      253, 0, 31);
    FieldDescriptor[] fds = { nodef };
    return fds;
  }

  public static FieldDescriptor[] variableFields(String nameField, int mysqlType) {
    if (nameField.equalsIgnoreCase("SQL_MODE")) {
      FieldDescriptor nodef = new FieldDescriptor("SQL_MODE", "", "", "@@SQL_MODE", "", 33, 186, 253, 0, 31);
      FieldDescriptor[] fds = { nodef };
      return fds;
    }

    return namedFields(nameField, mysqlType);
  }

  /**
   * Does a linear, case-insensitive match on getName. The first match wins when names repeat, and
   * null comes back when none matches; for example, "field" against columnFields(false) finds
   * FIELD. A null name or array throws NullPointerException, while a descriptor whose getName is
   * null is skipped.
   */
  public static FieldDescriptor findField(FieldDescriptor[] fields, String name) {
    for (int i = 0; i < fields.length; i++) {
      FieldDescriptor f = fields[i];
      if (name.equalsIgnoreCase(f.getName())) {
        return f;
      }
    }

    return null;
  }

  /**
   * Maps each column of the result to one descriptor, in the same order. fixedCharsetId becomes
   * the charset of every column except type 252 ones, and it drives the scaling of type 253
   * lengths. A failure in getColumns is rethrown as DatabaseException with the original as its
   * cause, and a null column list gives an empty array.
   */
  public static FieldDescriptor[] fieldsFromResult(ResultSet2 result, int fixedCharsetId) throws DatabaseException
  {
    ColumnInfo2[] results = (ColumnInfo2[])null;
    try
    {
      results = result.getColumns();
    }
    catch (Exception e) {
      throw new DatabaseException(null, StringUtils2.getMessage(e), e);
    }

    if (results == null) {
      return new FieldDescriptor[0];
    }

    FieldDescriptor[] fields = new FieldDescriptor[results.length];
    // charsetId is the caller's value. A blob column is described with the binary charset, which
    // applies to that column only (see below).
    int charsetId = fixedCharsetId;

    for (int i = 0; i < fields.length; i++) {
      String name = results[i].getName();
      String table = null;
      int flags = 0;

      // The 253 and 252 checks below test the code returned by MysqlTypes.toMysqlType, not the
      // ColumnInfo2 data type itself.
      int mysqlType = MysqlTypes.toMysqlType(results[i].getDataType());
      table = results[i].getTableName();
      int length = results[i].getLength();
      // Scales the length by the charset's maximum bytes per character: a length of 20 with a
      // charset whose getMaxBytesPerChar is 3 becomes 60. If findById finds no charset, the length
      // stays unchanged.
      if (mysqlType == 253) {
        CharsetMapping2 cs = CharsetMapping2.findById(charsetId);
        if (cs != null) length *= cs.getMaxBytesPerChar();
      }

      int decimals = results[i].getScale();
      boolean nullable = results[i].isNullable();
      boolean primary_key = results[i].isKey();
      boolean auto_increment = results[i].isAutoIncrement();
      // pri_unique_key mirrors primary_key, so bits 2 and 4 are always set together.
      boolean pri_unique_key = primary_key;

      // The flags are ORed bit by bit: a non-nullable primary key without auto increment ends with
      // 1 | 2 | 4 = 7, and auto increment adds 512, giving 519.
      if (!nullable) {
        flags |= 1;
      }

      if (primary_key == true) {
        flags |= 2;
      }

      if (auto_increment == true) {
        flags |= 512;
      }

      if (pri_unique_key == true) {
        flags |= 4;
      }

      int fieldCharsetId = charsetId;
      // Type 252 columns also get bit 128. fieldCharsetId is reset on each pass, so one such
      // column does not change the charset of the columns after it.
      if (mysqlType == 252) {
        flags |= 128;

        // binary charset applies to this column only
        fieldCharsetId = 63;
      }

      // The column name serves as key name, heading and source column, the table name serves as
      // both table and alias, and decimals come from getScale.
      fields[i] = new FieldDescriptor(name, table, table, name, name, fieldCharsetId, length, mysqlType, flags, 
        decimals);
    }

    return fields;
  }

  /**
   * Builds one descriptor from a metadata row, reading values through getRaw with fallbacks:
   * missing names become empty strings, a missing size becomes 0 and missing booleans become
   * false. charsetId is stored as given, while bpc only scales lengths.
   */
  public static FieldDescriptor fieldFromRow(MetadataTable table, int charsetId, int bpc) throws DatabaseException
  {
    String tableName = StringUtils2.asString(table.getRaw("TableName"), "");
    String tableAlias = tableName;
    String fieldName = StringUtils2.asString(table.getRaw("ColumnName"), "");
    String fieldLabel = fieldName;

    int length = StringUtils2.asInt(table.getRaw("ColumnSize"), 0);

    // typeCodeOf turns the MySqlDataType text into the numeric code tested below; an absent entry
    // passes an empty string.
    int mysqlType = MysqlTypes.typeCodeOf(StringUtils2.asString(table.getRaw("MySqlDataType"), ""));
    // Lengths for type codes 15, 253 and 254 are multiplied by bpc, so ColumnSize 50 with bpc 4
    // gives 200; other types keep ColumnSize as it is.
    if ((mysqlType == 15) || (mysqlType == 253) || (mysqlType == 254)) {
      length *= bpc;
    }

    int flags = 0;

    // Because the fallback is false, a row without IsNullable is marked non-nullable with bit 1.
    boolean nullable = StringUtils2.asBoolean(table.getRaw("IsNullable"), false);
    if (!nullable) {
      flags |= 1;
    }
    // A true IsKey sets bits 2, 4 and 512 together, giving flags 518 for a nullable key column and
    // 519 for a non-nullable one.
    boolean p = StringUtils2.asBoolean(table.getRaw("IsKey"), false);
    if (p) {
      flags |= 2;
      flags |= 4;
      flags |= 512;
    }

    // The table name is used for both table and alias, the column name for key name, heading and
    // label, and decimals are fixed at 5.
    FieldDescriptor field = new FieldDescriptor(fieldName, tableName, tableAlias, fieldName, fieldLabel, 
      charsetId, length, mysqlType, flags, 5);
    return field;
  }
}
