package WelveVex;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the column and parameter descriptions of the scripted and in-memory tables, and answers
 * the questions about pseudo columns, the DUAL table and the source of a table's schema.
 */
public class ColumnFactory {

    /**
     * The date that a time read without one is put on: 1970-01-01, as in java.sql.Time, in ticks.
     */
    public static final long defaultBaseTime = new DateTimeValue(1970, 1, 1, 0, 0, 0).getTicks();

    protected ColumnFactory() {
    }

    /**
     * Whether the table is the one-row DUAL table; catalog and schema do not change the answer.
     */
    public static boolean isDualTable(String catalog, String schema, String table) {
        return table != null && table.equalsIgnoreCase("DUAL");
    }

    /**
     * The pseudo columns of a table, read from the PseudoColumns property: entries
     * "Table=Column" separated by ';', where "*" as the table stands for every table and "*" as
     * the column for every column.
     */
    public static List<String> getPseudoColumns(String pseudoColumns, String table) {
        List<String> names = new ArrayList<String>();
        if (StringUtils2.isNullOrEmpty(pseudoColumns)) {
            return names;
        }
        for (String entry : StringUtils2.split(pseudoColumns, true, ';', true, false)) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String t = StringUtil2.unquote(entry.substring(0, eq).trim());
            String c = StringUtil2.unquote(entry.substring(eq + 1).trim());
            if (c.length() > 0 && (t.equals("*") || t.equalsIgnoreCase(table))) {
                names.add(c);
            }
        }
        return names;
    }

    /**
     * Whether the pseudo column names hold the column, ignoring case; "*" holds every column.
     */
    public static boolean containsName(List names, String column) {
        if (names == null || column == null) {
            return false;
        }
        for (Object name : names) {
            if ("*".equals(name) || column.equalsIgnoreCase(String.valueOf(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where the schema of a table comes from: its script (table.rsd), in the data directory or
     * among the given scripts, or else the columns the source reports.
     */
    public static DataSourceType detectSourceType(String directory, SystemTableScripts scripts, String table) {
        String script = table + ".rsd";
        if (StringUtils2.fileExists(StringUtils2.joinPath(directory, script))
                || (scripts != null && scripts.hasScript(script))) {
            return DataSourceType.FROM_SCRIPTINFO;
        }
        return DataSourceType.FROM_COLUMNS;
    }

    /**
     * A parameter of a scripted procedure. The direction is its name (IN, INOUT, OUT, RETURN or
     * RESULT_COLUMN); size and scale not given take the defaults of the type; the default value is
     * the "default" attribute.
     */
    public static ProcedureParamInfo createParameter(String catalog, String schema, String procedure, String name,
            String direction, boolean nullable, boolean required, String typeName, String size, String scale,
            String description, int ordinal, List attributes) throws Exception {
        int dataType = getSqlType(typeName);
        int[] sizes = JavaTypeMapper.mapTypes(null, dataType, size, null, scale, false);
        return new ProcedureParamInfo(ordinal, name, catalog, schema, procedure, name, directionOf(direction), dataType,
            sizes[0], sizes[1], sizes[2], nullable, required, typeName, description,
            HeaderListUtil.getHeaderValue((List<String>) attributes, "default"));
    }

    /**
     * A column of a table created in memory; size and scale not given take the defaults of the type.
     */
    public static ColumnInfo2 createColumn(String catalog, String schema, String table, String name, String size,
            int ordinal, String typeName, boolean primaryKey, boolean readOnly, String nullable, String description,
            String references, String scale, boolean autoIncrement, String hidden, boolean generated) throws Exception {
        int dataType = getSqlType(typeName);
        int[] sizes = JavaTypeMapper.mapTypes(null, dataType, size, null, scale, primaryKey);
        ColumnInfo2 column = new ColumnInfo2(ordinal, catalog, schema, table, name, dataType, dataType, sizes[0],
            sizes[1], sizes[2], generated, false, StringUtils2.toBoolean(hidden, false),
            StringUtils2.toBoolean(nullable, true), readOnly, primaryKey, autoIncrement, description, references,
            new ArrayList<String>());
        column.typeName = typeName;
        return column;
    }

    /**
     * The java.sql.Types code of a type name: a JDBC name (VARCHAR, INTEGER...), else a short
     * name of the schema files (string, int, datetime...), read as VARCHAR when unknown.
     */
    public static int getSqlType(String typeName) {
        String name = StringUtils2.stripSuffix(typeName);
        if (name != null) {
            try {
                return JDBCType.valueOf(name.toUpperCase()).getVendorTypeNumber();
            } catch (IllegalArgumentException ex) {
                // not a JDBC name: a short name, below
            }
        }
        return JavaTypeMapper.toTypeCode(name);
    }

    /**
     * The direction code of a parameter direction name: 1 IN, 2 INOUT, 4 OUT, 5 RETURN, 6 a
     * result column, 0 for any other name.
     */
    private static int directionOf(String direction) {
        if (direction == null) {
            return 0;
        }
        switch (direction.toUpperCase()) {
        case "IN":
            return 1;
        case "INOUT":
            return 2;
        case "OUT":
            return 4;
        case "RETURN":
        case "RETURNVALUE":
            return 5;
        case "RESULT_COLUMN":
            return 6;
        default:
            return 0;
        }
    }
}
