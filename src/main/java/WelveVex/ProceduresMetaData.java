/*
 * Builds the sys_procedures metadata table: five fixed varchar columns for catalog, schema,
 * procedure name, description and type, followed by customized columns parsed from a connector
 * property. fetchColumns reads four filter values from the query and asks the metadata connection
 * for matching procedures. It skips any procedure whose type does not match the ProcedureType
 * pattern and returns one wrapped row for each remaining procedure.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ProceduresMetaData extends PropertyListBase {
    public static final int CATALOG_NAME = 0,
            SCHEMA_NAME = 1,
            PROCEDURE_NAME = 2,
            DESCRIPTION = 3,
            PROCEDURE_TYPE = 4;

    public ProceduresMetaData() throws Exception {
        super("sys_procedures");
    }

    @Override
    public void initColumns() throws Exception {
        // The fixed columns take indexes 0 to 4, so customized definitions start at 5; with two of
        // them the array has 7 slots.
        columnOffset = 5;
        columnDefs = parseColumnDefs(ConnectorProperty.CustomizedProcedures);
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME] = createVarchar(CATALOG_NAME, "CatalogName", 255);
        columns[SCHEMA_NAME] = createVarchar(SCHEMA_NAME, "SchemaName", 255);
        columns[PROCEDURE_NAME] = createVarchar(PROCEDURE_NAME, "ProcedureName", 255);
        columns[DESCRIPTION] = createVarchar(DESCRIPTION, "Description", 512);
        columns[PROCEDURE_TYPE] = createVarchar(PROCEDURE_TYPE, "ProcedureType", 512);
        // Add columns to table.
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        // The casts require the facade to be a ConnectionAdapter whose state is a
        // MetadataConnection; anything else throws ClassCastException.
        MetadataConnection dataConnection = (MetadataConnection) ((ConnectionAdapter) connection).getState();

        String catalogName = resolveValue(query, "CatalogName", params);
        String schemaName = resolveValue(query, "SchemaName", params);
        String procedureName = resolveValue(query, "ProcedureName", params);
        String procedureType = resolveValue(query, "ProcedureType", params);

        MetadataLookupOptions options = new MetadataLookupOptions();
        options.expandSchemas = false;
        options.includeSystem = false;
        options.literal = true;
        // Sorting follows the SortProcedures default property, with true passed as the fallback.
        options.sort = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SortProcedures, true);

        LookupSpec[] procedures = null;
        try {
            procedures = dataConnection.getProcedures(catalogName, schemaName, procedureName, options);
        } catch (Exception e) {
            // A lookup error is rethrown only when isReportable says so; otherwise procedures
            // stays null and an empty list comes back.
            if (isReportable(connection, e))
                throw e;
        }
        if (procedures == null)
            return new ArrayList<MetadataTable>();

        // Store a row for each procedure.
        List results = new ArrayList();
        for (int i = 0; i < procedures.length; i++) {
            LookupSpec procedureInfo = procedures[i];
            Vector dstRowOutput = new Vector(columns.length);
            // setSize fills every slot with null so the indexed set calls work; slots that nothing
            // fills stay null.
            dstRowOutput.setSize(columns.length);

            // Filter on ProcedureType.
            if (procedureType != null && !StringUtil2.matches(procedureType, procedureInfo.getColumn()))
                continue;

            // Fill in the procedure's columns.
            dstRowOutput.set(CATALOG_NAME, procedureInfo.getName());
            dstRowOutput.set(SCHEMA_NAME, procedureInfo.getSchema());
            dstRowOutput.set(PROCEDURE_NAME, procedureInfo.getTable());
            dstRowOutput.set(DESCRIPTION, procedureInfo.getAlias());
            // This column receives the same getColumn value that the ProcedureType filter tested.
            dstRowOutput.set(PROCEDURE_TYPE, procedureInfo.getColumn());
            fillRow(dstRowOutput, procedureInfo);

            Appender table = new Appender("", new AttributeRow(false, columnIndex, dstRowOutput, null));
            results.add(new RssItemWrapper(table, true));
        }
        return results;
    }
}
