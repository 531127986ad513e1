/*
 * Holds the string keys under which metadata values are stored and looked up, plus marker names
 * for special result rows. The class defines constants only and has no behaviour. Each constant's
 * value is the exact key text, so changing its spelling or case changes the key that callers use.
 */
package WelveVex;

public class MetadataColumnNames {

	/**
	 * Keys for the row id, the column name and index details.
	 */
	public static final String ID_KEY = "Id";
	public static final String COLUMN_NAME_KEY = "ColumnName";
    public static final String INDEX_NAME_KEY = "IndexName";
    public static final String INDEX_TYPE_KEY = "IndexType";
    public static final String INDEX_SORT_ORDER_KEY = "IndexSortOrder";

    /**
     * Keys that describe a column's position, its owning catalog, schema and table, its base
     * (source) names, and procedure and parameter details.
     */
    public static final String COLUMN_ORDINAL_KEY = "ColumnOrdinal";    
    public static final String ORDINAL_KEY = "Ordinal";
    public static final String CATALOG_NAME_KEY = "CatalogName";
    public static final String SCHEMA_NAME_KEY = "SchemaName";
    public static final String TABLE_NAME_KEY = "TableName";
    public static final String BASE_SERVER_NAME_KEY = "BaseServerName";
    public static final String BASE_SCHEMA_NAME_KEY = "BaseSchemaName";
    public static final String BASE_CATALOG_NAME_KEY = "BaseCatalogName";
    public static final String BASE_TABLE_NAME_KEY = "BaseTableName";
    public static final String BASE_COLUMN_NAME_KEY = "BaseColumnName";
    public static final String PROCEDURE_NAME_KEY = "ProcedureName";
    public static final String PROCEDURE_TYPE_KEY = "ProcedureType";
    public static final String PARAMETER_NAME_KEY = "ParameterName";
    public static final String DIRECTION_KEY = "Direction";
    public static final String IS_DB_GENERATED_KEY = "IsDBGenerated";
    /**
     * Keys for a column's size, flags, type and description attributes.
     */
    public static final String COLUMN_SIZE_KEY = "ColumnSize";
    public static final String IS_LONG_KEY = "IsLong";
    public static final String IS_KEY_KEY = "IsKey";
    public static final String IS_ARRAY_KEY = "IsArray";
    public static final String IS_ROW_VERSION_KEY = "IsRowVersion";
    public static final String TABLE_TYPE_KEY = "TableType";
    public static final String IS_NULLABLE_KEY = "IsNullable";    
    public static final String IS_REQUIRED_KEY = "IsRequired";
    public static final String IS_EXPRESSION_KEY = "IsExpression";
    public static final String IS_HIDDEN_KEY = "IsHidden";
    public static final String IS_READ_ONLY_KEY = "IsReadOnly";
    public static final String IS_UPDATEABLE_KEY = "IsUpdateable";
    public static final String DESCRIPTION_KEY = "Description";
    public static final String IS_AUTO_INCREMENT_KEY = "IsAutoIncrement";
    public static final String IS_UNIQUE_KEY = "IsUnique";
    public static final String NON_VERSIONED_PROVIDER_TYPE_KEY = "NonVersionedProviderType";
    public static final String ALLOW_DB_NULL_KEY = "AllowDBNull";
    public static final String PROVIDER_TYPE_KEY = "ProviderType";
    public static final String NUMERIC_SCALE_KEY = "NumericScale";
    public static final String NUMERIC_PRECISION_KEY = "NumericPrecision";
    public static final String REFERENCES_KEY = "References";
    public static final String NORMALIZED_KEY = "Normalized";
    public static final String SYSTEM_DATA_TYPE_KEY = "SystemDataType";
    public static final String DATA_TYPE_NAME_KEY = "DataTypeName";
    public static final String IS_OWNED_BY_DB_KEY = "IsOwnedByDB";
        
    /**
     * The marker values start with '@', which sets them apart from the plain key names.
     */
    public static final String NON_QUERY_MARKER = "@isnonquery";
    public static final String IS_ERROR_MARKER = "@iserror";
    public static final String IS_SCHEMA_MARKER = "@isschema";
    public static final String AFFECTED_ROWS_MARKER = "@affectedrows";
    /**
     * Keys for the insert id, error code and message, properties, and time handling.
     */
    public static final String LAST_INSERT_ID_KEY = "LastInsertId";
    public static final String ERROR_CODE_KEY = "ErrorCode";
    public static final String ERROR_MESSAGE_KEY = "ErrorMessage";
    public static final String PROPERTIES_KEY = "Properties";
    public static final String USE_INDEPENDENT_TIME_KEY = "useIndependentTime";

    /**
     * These are the internal and data-source-level names. INTERNAL_COLUMN_NAME_KEY is all
     * lowercase, unlike INTERNAL_TABLE_NAME_KEY.
     */
    public static final String INTERNAL_COLUMN_NAME_KEY = "internalcolumnname";
    public static final String INTERNAL_TABLE_NAME_KEY = "InternalTableName";
    public static final String DATA_SOURCE_DATA_TYPE_KEY = "DataSourceDataType";
    public static final String IS_PSEUDO_TABLE_KEY = "IsPseudoTable";
    public static final String IS_PSEUDO_COLUMN_KEY = "IsPseudoColumn";
    public static final String IS_UNSIGNED_KEY = "IsUnsigned";
    public static final String EXCLUDE_EMBEDDED_SCHEMAS_KEY = "ExcludeEmbeddedSchemas";
    public static final String VALUE_KEY = "Value";
    public static final String SUPPORT_GET_DELETED_KEY = "SupportGetDeleted";
    public static final String IS_RESULT_OUTPUT_KEY = "IsResultOutput";
    public static final String PRIMARY_KEY_NAME_KEY = "PrimaryKeyName";
    public static final String LOCATION_KEY = "Location";

    /**
     * Keys for stream input, stream output and path flags.
     */
    public static final String STREAM_INPUT_KEY = "StreamInput";
    public static final String STREAM_OUTPUT_KEY = "StreamOutput";
    public static final String IS_PATH_KEY = "IsPath";

	/**
	 * Keys for the delete and update rule values.
	 */
	public static final String DELETE_RULE_KEY = "DeleteRule";
	public static final String UPDATE_RULE_KEY = "UpdateRule";
}
