/*
 * Wraps another ResultSet2, replacing its column descriptions and converting each value according
 * to a SQL type. The constructor builds one UpperCaseColumnInfo per delegate column. Owner names
 * come from service[0], and a service column with the same name, compared case-insensitively,
 * replaces the entry completely. Rows move forward only, through delegate.next. getValue(int)
 * converts by the column's own type, and getValue(int, int) by a type the caller gives. Conversion
 * uses this instance's copy of ValueConverter2.template.
 */
package WelveVex;

import java.sql.Types;

class ConvertedResultSet implements ResultSet2 {
    /**
     * Used as column size, precision and scale when a DECIMAL column reports no positive
     * precision.
     */
    private static int DEFAULT_PRECISION = 38;
    private static int DEFAULT_SCALE = 0;

    private ResultSet2 delegate;
    private UpperCaseColumnInfo[] columns;
    private ValueConverter2 converter;

    /**
     * service needs at least one element, because service[0] supplies the default owner names.
     */
    public ConvertedResultSet(ResultSet2 delegate, ColumnInfo2[] service)
            throws Exception {
        this.delegate = delegate;
        this.converter = ValueConverter2.template.copy();
        ColumnInfo2[] schema = this.delegate.getColumns();
        this.columns = new UpperCaseColumnInfo[schema.length];
        for (int i = 0; i < schema.length; i++) {
            // service[0]'s base table name becomes the alias table name of every column that no
            // service column matches.
            columns[i] = toColumnWithOwner(schema[i], service[0].getCatalogName(),
                                           service[0].getSchemaName(), service[0].getTableName(),
                                           service[0].getBaseTableName());
            for (int j = 0; j < service.length; j++) {
                // The first service column whose name matches wins.
                if (StringUtils2.equalsIgnoreCase(this.columns[i].getColumnName(),
                                                   service[j].getColumnName())) {
                    // The replacement takes catalog, schema and table from the matching service
                    // column and uses its table name for both table fields. The _cdatasync_deleted
                    // handling does not apply to it.
                    this.columns[i] = toColumn(service[j]);
                    break;
                }
            }
        }
    }

    @Override
    public boolean previous() throws Exception {
        // Only forward movement is supported. previous and absolute always return false.
        return false;
    }

    @Override
    public boolean next() throws Exception {
        return delegate.next();
    }

    @Override
    public boolean absolute(int index) throws Exception {
        return false;
    }

    @Override
    public void close() throws Exception {
        if (delegate != null) {
            delegate.close();
        }
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return columns;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public int getRowCount() throws Exception {
        return 0;
    }

    @Override
    public void setListener(Options2 cci) {
    }

    /**
     * Null stays null, and VARCHAR goes through formatValue. Numeric, boolean, date and time types
     * are first turned into text and then given to converter.convertValue with 0. Any other type
     * returns the value unchanged. For example, BigDecimal 5 with Types.INTEGER becomes
     * convertValue("5", INTEGER, 0).
     */
    private Object convertValue(Object value, int type)
            throws DatabaseException {
        Object rs = null;
        if (value == null)
            return rs;
        switch (type) {
        case Types.VARCHAR:
            return converter.formatValue(value);
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.BOOLEAN:
            return converter.convertValue(value.toString(), type, 0);
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return converter.convertValue(value.toString(), type, 0);
        default:
            return value;
        }
    }

    protected UpperCaseColumnInfo toColumn(ColumnInfo2 column) {
        boolean hasPrecision = true;
        // A DECIMAL with precision 0 or less counts as having no precision. Precision 0 and scale
        // 4 then give size 38, precision 38 and scale 0.
        if (column.getType() == Types.DECIMAL && column.getPrecision() <= 0) {
            hasPrecision = false;
        }
        return new UpperCaseColumnInfo(column.getOrdinal(), column.getCatalogName(),
                                       column.getSchemaName(), column.getTableName(), column.getTableName(),
                                       column.getColumnName(), column.getColumnName(), column.getType(),
                                       column.getTypeCode(), hasPrecision ? column.getColumnSize()
                                                               : DEFAULT_PRECISION,
                                       hasPrecision ? column.getPrecision()
                                                   : DEFAULT_PRECISION,
                                       hasPrecision ? column.getScale()
                                                   : DEFAULT_SCALE, false, false,
                                       false, true, false, false, false,
                                       column.getDescription(), column.getReferences(), HeaderListUtil.toList(column));
    }

    protected UpperCaseColumnInfo toColumnWithOwner(ColumnInfo2 column,
                                               String catalogName,
                                               String schemaName,
                                               String tableName,
                                               String aliasTableName) {
        boolean hasPrecision = true;
        if (column.getType() == Types.DECIMAL && column.getPrecision() <= 0) {
            hasPrecision = false;
        }
        // The name is compared case-insensitively, and a match forces both type and type code to
        // BOOLEAN. All other fields follow the same rules as every other column.
        if (StringUtils2.equalsIgnoreCase(column.getColumnName(), "_cdatasync_deleted"))
            return new UpperCaseColumnInfo(column.getOrdinal(), catalogName,
                                           schemaName, tableName, aliasTableName,
                                           column.getColumnName(), column.getColumnName(),
                                           Types.BOOLEAN, Types.BOOLEAN,
                                           hasPrecision ? column.getColumnSize()
                                                       : DEFAULT_PRECISION,
                                           hasPrecision ? column.getPrecision()
                                                       : DEFAULT_PRECISION,
                                           hasPrecision ? column.getScale()
                                                       : DEFAULT_SCALE, false,
                                           false, false, true, false, false,
                                           false, column.getDescription(), column.getReferences(), HeaderListUtil.toList(column));
        else
            return new UpperCaseColumnInfo(column.getOrdinal(), catalogName,
                                           schemaName, tableName, aliasTableName,
                                           column.getColumnName(), column.getColumnName(),
                                           column.getType(), column.getTypeCode(),
                                           hasPrecision ? column.getColumnSize()
                                                       : DEFAULT_PRECISION,
                                           hasPrecision ? column.getPrecision()
                                                       : DEFAULT_PRECISION,
                                           hasPrecision ? column.getScale()
                                                       : DEFAULT_SCALE, false,
                                           false, false, true, false, false,
                                           false, column.getDescription(), column.getReferences(), HeaderListUtil.toList(column));
    }

    @Override
    public Object getValue(int columnIndex, int targetSqlType) throws Exception {
        // Converts by the caller's type, not by the column's.
        return convertValue(delegate.getValue(columnIndex), targetSqlType);
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        // The same index addresses both the delegate and the columns array, so it must lie between
        // 0 and columns.length - 1.
        return convertValue(delegate.getValue(columnIndex),
                            columns[columnIndex].getType());
    }

}
