/*
 * Wraps a JDBC ResultSet, with its Statement if one is given, and reads the column labels once at
 * construction. Typed getters work by label or by 1-based index. A lookup that finds no column, or
 * an index out of range, returns the given default instead of throwing, and getInt and getShort
 * also return it for SQL NULL. close releases the result set and then the statement.
 */
package WelveVex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RowReader {
    private ResultSet resultSet = null;

    /**
     * Column labels in metadata order; position i holds column i + 1.
     */
    private List<String> columnNames = null;

    /**
     * Incremented on each next call, starting from before the first row.
     */
    private int rowIndex = -1;

    private Statement statement;

    public RowReader(ResultSet resultSet) throws Exception {
        this(null, resultSet);
    }

    public RowReader(Statement statement, ResultSet resultSet) throws Exception {
        this.resultSet = resultSet;
        this.statement = statement;

        // Labels are read once here; the name lookups and isInvalidIndex rely on this list.
        loadColumnNames();
    }

    private void loadColumnNames() throws Exception {
        columnNames = new ArrayList<String>();

        ResultSetMetaData resultsetMetaData = resultSet.getMetaData();

        int cols = resultsetMetaData.getColumnCount();

        for (int col = 1; col <= cols; ++col) {
            columnNames.add(resultsetMetaData.getColumnLabel(col));
        }
    }

    public boolean next() throws Exception {
        rowIndex++;
        return resultSet.next();
    }

    public void close() throws Exception {
        // The statement is reached only when the result set closes without throwing.
        resultSet.close();

        if (statement != null) {
            try {
                statement.close();
            } catch (Exception e2) {
                // failures while closing the statement are ignored
            }
        }
    }

    public String getString(String columnName) throws Exception {
        return getString(columnName, null);
    }

    public String getString(String columnName, String defaultValue) throws Exception {
        // An unknown label or an empty name gives the default rather than reaching the driver.
        String foundColumnName = findColumnName(columnName);

        if (StringHelper.isEmpty(foundColumnName)) {
            return defaultValue;
        }

        return StringHelper.defaultIfNull(resultSet.getString(foundColumnName), defaultValue);
    }

    public boolean getBoolean(String columnName) throws Exception {
        return getBoolean(columnName, false);
    }

    public boolean getBoolean(String columnName, boolean defaultValue) throws Exception {
        String foundColumnName = findColumnName(columnName);

        if (StringHelper.isEmpty(foundColumnName)) {
            return defaultValue;
        }

        // For SQL NULL this returns the driver's getBoolean result, which JDBC defines as false,
        // not defaultValue.
        return resultSet.getBoolean(foundColumnName);
    }

    public int getInt(String columnName) throws Exception {
        return getInt(columnName, -1);
    }

    public int getInt(String columnName, int defaultValue) throws Exception {
        String foundColumnName = findColumnName(columnName);

        if (StringHelper.isEmpty(foundColumnName)) {
            return defaultValue;
        }

        // JDBC getInt maps SQL NULL to 0, so NULL is detected with getObject first and returns
        // defaultValue; e.g. getInt("qty") on a NULL column gives -1.
        if (resultSet.getObject(foundColumnName) == null) {
            return defaultValue;
        }

        return resultSet.getInt(foundColumnName);
    }

    public short getShort(String columnName) throws Exception {
        return getShort(columnName, (short) -1);
    }

    public short getShort(String columnName, short defaultValue) throws Exception {
        String foundColumnName = findColumnName(columnName);

        if (StringHelper.isEmpty(foundColumnName)) {
            return defaultValue;
        }

        if (resultSet.getObject(foundColumnName) == null) {
            return defaultValue;
        }

        return resultSet.getShort(foundColumnName);
    }

    /**
     * Returns null both for an unknown column and for SQL NULL.
     */
    public Object getObject(String columnName) throws Exception {
        String foundColumnName = findColumnName(columnName);

        if (StringHelper.isEmpty(foundColumnName)) {
            return null;
        }

        return resultSet.getObject(foundColumnName);
    }

    public String getString(int columnIndex) throws Exception {
        return getString(columnIndex, null);
    }

    public String getString(int columnIndex, String defaultValue) throws Exception {
        if (isInvalidIndex(columnIndex)) {
            return defaultValue;
        }

        return StringHelper.defaultIfNull(resultSet.getString(columnIndex),
                defaultValue);
    }

    public boolean getBoolean(int columnIndex) throws Exception {
        return getBoolean(columnIndex, false);
    }

    public boolean getBoolean(int columnIndex, boolean defaultValue) throws Exception {
        if (isInvalidIndex(columnIndex)) {
            return defaultValue;
        }

        return resultSet.getBoolean(columnIndex);
    }

    public int getInt(int columnIndex) throws Exception {
        return getInt(columnIndex, -1);
    }

    public int getInt(int columnIndex, int defaultValue) throws Exception {
        if (isInvalidIndex(columnIndex)) {
            return defaultValue;
        }

        if (resultSet.getObject(columnIndex) == null) {
            return defaultValue;
        }

        return resultSet.getInt(columnIndex);
    }

    public short getShort(int columnIndex) throws Exception {
        return getShort(columnIndex, (short) -1);
    }

    public short getShort(int columnIndex, short defaultValue) throws Exception {
        if (isInvalidIndex(columnIndex)) {
            return defaultValue;
        }

        if (resultSet.getObject(columnIndex) == null) {
            return defaultValue;
        }

        return resultSet.getShort(columnIndex);
    }

    public Object getObject(int columnIndex) throws Exception {
        if (isInvalidIndex(columnIndex)) {
            return null;
        }

        return resultSet.getObject(columnIndex);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Tries an exact match first, then the first label equal ignoring case, and returns the stored
     * spelling so the ResultSet receives the label as read from metadata; e.g. 'NAME' finds
     * 'Name'. Null means no such column.
     */
    private String findColumnName(String columnName) throws Exception {
        if ((columnNames == null) || StringHelper.isEmpty(columnName)) {
            return null;
        }

        if (columnNames.contains(columnName)) {
            return columnName;
        }

        for (int i = 0; i < columnNames.size(); i++) {
            if (StringHelper.equalsIgnoreCase(columnNames.get(i), columnName)) {
                return columnNames.get(i);
            }
        }

        return null;
    }

    /**
     * Valid indexes run from 1 to the column count: with 3 columns, 0 and 4 are invalid.
     */
    private boolean isInvalidIndex(int columnIndex) {
        return (columnIndex <= 0) || (columnIndex > columnNames.size());
    }
}
