package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection over one CSV file, as the export of a SELECT INTO [csv://...] writes it: CREATE
 * TABLE starts the file (FileName, or the file setFileName names) with a header row of the column
 * names, and each INSERT adds one row of its parameter values. Delimiter (a comma by default)
 * separates the values; a value holding the delimiter, a quote or a line break is quoted, with
 * its quotes doubled; a null value is left empty. OutputBom starts the file with a UTF-8 byte
 * order mark. Each statement writes the file and closes it, so there is no transaction to end and
 * the other calls of the connection do nothing (NullDatabaseHandle).
 * The table written is the only one the connection lists, with the columns of its header.
 */
public class CsvFileConnection extends NullDatabaseHandle implements CsvExporter {
    private final ConfigSource properties;
    private final Connection3 parent;
    private String fileName;
    private String tableName;
    private ColumnInfo2[] columns;

    public CsvFileConnection(ConfigSource properties, Connection3 parent) {
        this.properties = properties;
        this.parent = parent;
        this.fileName = properties.getProperty(CsvConnection.FILENAME_KEY);
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Connection3 getParent3() throws Exception {
        return this.parent;
    }

    @Override
    public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
        if (this.tableName == null || (table != null && !table.equalsIgnoreCase(this.tableName))) {
            return new TableInfo2[0];
        }
        return new TableInfo2[] { new TableInfo2(null, null, this.tableName, "TABLE", null, this.fileName, false, null) };
    }

    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
        if (this.columns == null || (table != null && !table.equalsIgnoreCase(this.tableName))) {
            return new ColumnInfo2[0];
        }
        return this.columns;
    }

    @Override
    public CdcReader prepareQuery(Binding metadata) throws Exception {
        return new PreparedQuery(this.properties, metadata);
    }

    /**
     * The statements of a CSV file return no rows, so their result has no columns.
     */
    @Override
    public ResultMetadata executeQuery(CdcReader reader) throws Exception {
        return new ResultMetadata(new UpperCaseColumnInfo[0], new ColumnMetadata[0]);
    }

    /**
     * CREATE TABLE writes the header row, INSERT appends a row of the parameter values; the
     * result gives the number of rows written. Any other statement is not supported.
     */
    @Override
    public ResultSet2 executeStatement(CdcReader reader, ParamList params, int flags) throws Exception {
        ParsedStatement statement = reader.getBinding().getPayload();
        CreateTableStatement create = statement.asCreate();
        if (create != null) {
            List<ColumnInfo2> defs = create.getColumns();
            List<String> names = new ArrayList<String>();
            for (ColumnInfo2 column : defs) {
                names.add(column.name);
            }
            write(names, false);
            this.tableName = create.getTableName();
            this.columns = defs.toArray(new ColumnInfo2[defs.size()]);
            return new ResultSetBuilder(this.properties, null).fetchCount(0).getResultSet();
        }
        if (statement.asInsert() != null) {
            List<String> values = new ArrayList<String>();
            for (int i = 0; params != null && i < params.size(); i++) {
                Object value = params.get(i).getValue();
                values.add(value == null ? null : value.toString());
            }
            write(values, true);
            return new ResultSetBuilder(this.properties, null).fetchCount(1).getResultSet();
        }
        throw new DatabaseException("CsvConnection", Messages3.format("The query cannot be executed: [{0}] is not supported.", new Object[] { statement.getSql() }));
    }

    private void write(List<String> values, boolean append) throws Exception {
        if (StringUtils2.isNullOrEmpty(this.fileName)) {
            throw new DatabaseException("CsvConnection", "No CSV file is named: set FileName.");
        }
        String delimiter = this.properties.getProperty(CsvConnection.DELIMITER_KEY);
        if (StringUtils2.isNullOrEmpty(delimiter)) {
            delimiter = ",";
        }
        boolean bom = !append && StringUtils2.parseBoolean(this.properties.getProperty(CsvConnection.OUTPUT_BOM_KEY), false);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                line.append(delimiter);
            }
            line.append(quote(values.get(i), delimiter));
        }
        line.append("\r\n");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(this.fileName), append), StandardCharsets.UTF_8)) {
            if (bom) {
                out.write('\uFEFF');
            }
            out.write(line.toString());
        }
    }

    private static String quote(String value, String delimiter) {
        if (value == null) {
            return "";
        }
        if (value.contains(delimiter) || value.indexOf('"') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    @Override
    public void release(CdcReader reader) throws Exception {
        reader.close();
    }
}
