package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Metadata table of the parameters of the stored procedures. The first thirteen columns are
 * fixed; configured custom columns follow them. Direction holds the JDBC column type code of the
 * parameter (1 IN, 2 INOUT, 4 OUT, 5 the return value).
 */
class ProcedureParametersView extends PropertyListBase {
    public static final int CATALOG_NAME = 0,
            SCHEMA_NAME = 1,
            PROCEDURE_NAME = 2,
            COLUMN_NAME = 3,
            DIRECTION = 4,
            DATA_TYPE = 5,
            DATA_TYPE_NAME = 6,
            NUMERIC_PRECISION = 7,
            LENGTH = 8,
            NUMERIC_SCALE = 9,
            IS_NULLABLE = 10,
            DESCRIPTION = 11,
            ORDINAL = 12;

    public ProcedureParametersView() throws Exception {
        super("sys_procedureparameters");
    }

    @Override
    public void initColumns() throws Exception {
        // The fixed columns take indexes 0 to 12, so custom definitions start at index 13.
        columnOffset = 13;
        columnDefs = parseColumnDefs(ConnectorProperty.CustomizedProcedureParameters);
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME] = createVarchar(CATALOG_NAME, "CatalogName", 255);
        columns[SCHEMA_NAME] = createVarchar(SCHEMA_NAME, "SchemaName", 255);
        columns[PROCEDURE_NAME] = createVarchar(PROCEDURE_NAME, "ProcedureName", 255);
        columns[COLUMN_NAME] = createVarchar(COLUMN_NAME, "ColumnName", 255);
        columns[DIRECTION] = createInteger(DIRECTION, "Direction");
        columns[DATA_TYPE] = createInteger(DATA_TYPE, "DataType");
        columns[DATA_TYPE_NAME] = createVarchar(DATA_TYPE_NAME, "DataTypeName", 255);
        columns[NUMERIC_PRECISION] = createInteger(NUMERIC_PRECISION, "NumericPrecision");
        columns[LENGTH] = createInteger(LENGTH, "Length");
        columns[NUMERIC_SCALE] = createInteger(NUMERIC_SCALE, "NumericScale");
        columns[IS_NULLABLE] = createBoolean(IS_NULLABLE, "IsNullable");
        columns[DESCRIPTION] = createVarchar(DESCRIPTION, "Description", 512);
        columns[ORDINAL] = createInteger(ORDINAL, "Ordinal");
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        ProviderConnection dataConnection = (ProviderConnection) ((ConnectionAdapter) connection).getState();

        String catalogName = resolveValue(query, "CatalogName", params);
        String schemaName = resolveValue(query, "SchemaName", params);
        String procedureName = resolveValue(query, "ProcedureName", params);
        Resolution column = resolveReference(query, "ColumnName", params);

        ProcedureParamInfo[] parameters = null;
        // Errors that isReportable rejects are swallowed and give an empty result.
        try {
            parameters = dataConnection.getAllProcedureParameters(catalogName, schemaName, procedureName);
        } catch (Exception e) {
            if (isReportable(connection, e))
                throw e;
        }
        if (parameters == null)
            return new ArrayList<MetadataTable>();

        List<MetadataTable> results = new ArrayList<MetadataTable>();
        for (ProcedureParamInfo parameter : parameters) {
            // A ColumnName pattern takes precedence over a plain value.
            if (column.name != null) {
                if (!StringUtils2.matchesPattern(parameter.getName(), StringUtils2.toLikePattern(column.name), true))
                    continue;
            } else if (column.value != null && !StringUtils2.equalsIgnoreCase(column.value, parameter.getName())) {
                continue;
            }
            Vector row = new Vector(columns.length);
            row.setSize(columns.length);
            row.set(CATALOG_NAME, parameter.getCatalog());
            row.set(SCHEMA_NAME, parameter.getSchema());
            row.set(PROCEDURE_NAME, parameter.getProcedureName());
            row.set(COLUMN_NAME, parameter.getName());
            row.set(DIRECTION, parameter.getDirection() + "");
            row.set(DATA_TYPE, parameter.getDataType() + "");
            row.set(DATA_TYPE_NAME, parameter.getTypeName());
            // A precision, length or scale of -1 means unknown and is left null.
            if (parameter.getPrecision() > -1)
                row.set(NUMERIC_PRECISION, parameter.getPrecision() + "");
            if (parameter.getLength() > -1)
                row.set(LENGTH, parameter.getLength() + "");
            if (parameter.getScale() > -1)
                row.set(NUMERIC_SCALE, parameter.getScale() + "");
            row.set(IS_NULLABLE, parameter.getNullable() + "");
            row.set(DESCRIPTION, parameter.getDescription());
            row.set(ORDINAL, parameter.getOrdinal() + "");
            // Fills the custom columns after the fixed ones.
            fillRow(row, parameter);
            results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
        }
        return results;
    }
}
