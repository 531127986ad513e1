/*
 * Wraps a ResultSet2 so a parsed statement's columns can be read by position. A column either
 * comes straight from the underlying set or is computed by a function or literal reader. open must
 * be called before reading: it creates the cursor and reader factory if none were set, then
 * initReaders builds metadata and readers, and buildColumnMap links each statement column to an
 * underlying ordinal or to -1. Navigation closes the cursor before each move and keeps rowIndex up
 * to date. getValue reads the mapped ordinal or runs the column's reader and converts the result.
 */
package WelveVex;

import java.util.HashMap;

class ResultSetWrapper extends ForwardOnlyRowSet implements Decoder, Countable {
    private StatementNode source; // original source
    /**
     * Default table for columns that have none, both for building metadata and for table-name
     * prefixes in buildColumnMap.
     */
    private WelveVex.TableReference baseTable;
    private CloneableArrayList<NamedNode> columns; // column set
    /**
     * One entry per statement column; index -1 means the value comes from columnReaders instead of
     * the underlying set.
     */
    private ResultSetWrapper.ColumnInfo[] columnMap;
    /**
     * An entry is set only for function and literal columns that need evaluating; the other
     * entries stay null.
     */
    private StreamHandler[] columnReaders;
    private ConnectionContext3 cursor;
    private FormulaConverter readerFactory;
    private ResultBuilder metadataProvider;
    /**
     * When true, parameter columns are matched to underlying columns by alias instead of by name.
     */
    private boolean useAlias;
    /**
     * Starts at -1 before the first row, changes only after a successful move, and goes back to -1
     * on close.
     */
    private int rowIndex;

    /**
     * Holds a column's ordinal in the underlying set, or -1 if it is computed, together with the
     * statement column's name.
     */
    class ColumnInfo {
        public final int index;
        public final String label;

        public ColumnInfo(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }

    /**
     * A null source leaves columns null, so open builds zero readers and zero map entries.
     */
    public ResultSetWrapper(SessionContext context, StatementNode source, ResultSet2 readSet) {
        super(context, readSet);

        this.source = source;
        if (this.source != null) {
            this.baseTable = this.source.getFirstTable();
            this.columns = this.source.getAttributes();
        }

        this.useAlias = false;
        this.rowIndex = -1;
    }

    public void setReaderFactory(FormulaConverter readerFactory) {
        this.readerFactory = readerFactory;
    }

    public void setMetadataProvider(ResultBuilder descriptorProvider) {
        this.metadataProvider = descriptorProvider;
    }

    public void setCursor(ConnectionContext3 cursor) {
        this.cursor = cursor;
    }

    public void setUseAlias(boolean flag) {
        this.useAlias = flag;
    }

    /**
     * The order matters: initReaders needs the cursor, to prepare readers and resolve invocables.
     * buildColumnMap needs the readers, because a column with a reader is mapped to -1 without any
     * lookup.
     */
    public void open() throws Exception {
        if (this.cursor == null)
            this.cursor = new ConnectionContext3(this.connection, this.source, this.resultSet.getColumns());

        // Links the cursor back to this wrapper before any reader is prepared or run against it.
        this.cursor.setStatement(this);

        if (this.readerFactory == null)
            this.readerFactory = new FormulaConverter();

        initReaders(this.columns);
        buildColumnMap();
    }

    @Override
    public int getRowIndex() {
        return this.rowIndex;
    }

    @Override
    public boolean previous() throws Exception {
        // Returns false without changing rowIndex when the wrapper is closed or the underlying set
        // cannot move back.
        if (this.closed)
            return false;
        try {
            this.cursor.close();
            if (!this.resultSet.previous())
                return false;
        } catch (Exception xex) {
            throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
        }
        this.rowIndex--;
        return true;
    }

    @Override
    public boolean next() throws Exception {
        if (this.closed) {
            return false;
        }
        try {
            this.cursor.close();
            if (!this.resultSet.next())
                return false;
        } catch (Exception xex) {
            throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
        }
        this.rowIndex++;
        return true;
    }

    @Override
    public boolean absolute(int index) throws Exception {
        if (this.closed) {
            return false;
        }
        try {
            this.cursor.close();
            if (!this.resultSet.absolute(index))
                return false;
        } catch (Exception xex) {
            throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
        }
        this.rowIndex = index;

        return true;
    }

    @Override
    public void close() throws Exception {
        // The closed check makes a second call do nothing. The column and map references are
        // cleared before the base class closes.
        if (!this.closed) {
            this.baseTable = null;
            this.columns = null;
            super.columns = null;
            this.columnMap = null;
            this.cursor.close();
            this.cursor = null;
            this.rowIndex = -1;

            super.close();
        }
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        // -99 returns the value in its own type, without conversion
        return getValue(columnIndex, -99, -1);
    }

    @Override
    public Object getValue(int columnIndex, int columnType) throws Exception {
        return getValue(columnIndex, columnType, -1);
    }

    /**
     * Only columns mapped to an underlying ordinal can be decoded, and only when the underlying
     * set is a Decoder that accepts that ordinal and row; computed columns always give false.
     */
    @Override
    public boolean canDecode(int columnIndex, int rowIndex) {
        if ((this.columnMap != null) && (this.columnMap[columnIndex].index > -1)) {
            if (resultSet instanceof Decoder) {
                if (((Decoder) resultSet).canDecode(this.columnMap[columnIndex].index, rowIndex))
                    return true;
            }
        }

        return false;
    }

    @Override
    public boolean decode(int columnIndex, Chunk buffer) throws Exception {
        // Assumes the underlying set is a Decoder; callers are expected to check canDecode first.
        return ((Decoder) this.resultSet).decode(this.columnMap[columnIndex].index, buffer);
    }

    /**
     * Fills super.columns and columnReaders, one slot per statement column. For a function column,
     * the reader is kept unless it is a FormulaFunction whose invocable is direct; such a column
     * is then read from the underlying set and gets its metadata from the metadata provider. A
     * literal keeps its reader when the factory returns one. Every column without reader metadata
     * falls back to createColumnDescFromMeta.
     */
    private void initReaders(CloneableArrayList<NamedNode> columns) throws Exception {
        int iColCnt = (columns == null) ? 0 : columns.size();
        super.columns = new ColumnInfo2[iColCnt];
        this.columnReaders = new StreamHandler[iColCnt];
        for (int i = 0; i < iColCnt; i++) {
            NamedNode column = columns.get(i);
            WelveVex.TableReference table = column.getTable();
            ColumnInfo2 meta = null;
            String databaseName = (table == null) ? null : table.getTable();

            if (column instanceof FunctionExpression) {
                StreamHandler reader = this.readerFactory.transform(column);

                Invocable fun = null;

                if (reader instanceof FormulaFunction)
                    fun = ((FormulaFunction) reader).getInvocable(this.cursor);

                // A null invocable, or one that is not direct, means the value has to be computed,
                // so the reader is kept and supplies the type information.
                if ((fun == null) || !fun.isDirect()) {
                    meta = createColumnDesc(i, databaseName, column, reader);
                    this.columnReaders[i] = reader;
                }
            } else if (column instanceof LiteralNode) {
                this.columnReaders[i] = this.readerFactory.transform(column);
                if (this.columnReaders[i] != null)
                    meta = createColumnDesc(i, databaseName, column, this.columnReaders[i]);
            }

            if (meta == null) {
                meta = createColumnDescFromMeta(i, databaseName, column);
            }

            super.columns[i] = meta;
        }
    }

    /**
     * Mapped columns are read from the underlying set. With -99 the read uses the column's
     * declared data type when metadata exists. Computed columns run their reader against the
     * cursor and the result set. With -99 that raw value is returned; otherwise it is converted
     * only when the requested type differs from the type the reader prepared.
     */
    private Object getValue(int columnNumber, int dataType, int flags) throws Exception {
        // After close, or before the result set is set, every value reads as null.
        if (this.resultSet == null)
            return null;

        int ordinal = this.columnMap[columnNumber].index;
        if (ordinal > -1) {
            try {
                if (dataType == -99) {
                    ColumnInfo2 meta = super.columns[columnNumber];
                    if (meta != null)
                        return this.resultSet.getValue(ordinal, meta.getDataType());
                    else
                        return this.resultSet.getValue(ordinal);
                } else {
                    return this.resultSet.getValue(ordinal, dataType);
                }
            } catch (Exception xex) {
                throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
            }
        } else {
            StreamHandler reader = this.columnReaders[columnNumber];
            Object data;
            try {
                data = reader.execute(this.cursor, this.resultSet);
            } catch (Exception xex) {
                if ((logger != null) && (logger != null))
                    logger.log(0, "", xex);
                throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
            }
            if (dataType == -99)
                return data;

            ConversionInfo types;
            try {
                types = reader.prepare(this.cursor);
            } catch (Exception xex) {
                if ((logger != null) && (logger != null))
                    logger.log(0, "", xex);
                throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
            }

            if (dataType == types.dataType)
                return data;

            try {
                return cursor.getConverter().convert(data, dataType, flags, null);
            } catch (Exception xex) {
                // Types for which conversion errors are ignored give null. Otherwise, in strict
                // mode the error names the column and both types; outside strict mode the original
                // exception is rethrown.
                if (ignoresConversionErrors(dataType)) {
                    if (logger != null)
                        logger.log(0, "", xex);
                    return null;
                } else {
                    if (strictConversion) {
                        StringBuilder message = new StringBuilder();
                        message.append("Error obtaining value for column '" + super.columns[columnNumber].getName() + "'. ");
                        message.append("Failed to convert " + " to datatype: '" +
                                JavaTypeMapper.typeName(dataType) + "'. The original datatype of the column is: '" +
                                JavaTypeMapper.typeName(types.dataType) + "'.");
                        throw new DatabaseException("", message.toString());
                    } else {
                        throw xex;
                    }
                }
            }
        }
    }


    /**
     * Works in two passes. The first indexes the underlying columns by lowercased label, or by
     * column name when there is no label; in prefix mode the lowercased table name is added in
     * front. The second pass looks up each statement column with a key built the same way. For
     * example, with prefixes on and base table "Orders", an underlying column labelled "ID" with
     * no table name is stored under "orders.id".
     */
    private void buildColumnMap() throws Exception {
        boolean prefix = ((this.source != null) && this.source.usesTablePrefix());
        HashMap indexTable = null;
        if (this.resultSet != null) {
            try {
                ColumnInfo2[] columns = this.resultSet.getColumns();
                if ((columns != null) && (columns.length > 0)) {
                    indexTable = new HashMap();
                    int postion = 0;
                    for (ColumnInfo2 meta : columns) {
                        // The label is preferred, so an aliased underlying column is found by its
                        // alias.
                        String columnName = (meta.getLabel() != null) ? meta.getLabel().toLowerCase() : meta.getColumnName().toLowerCase();
                        if (prefix) {
                            String tableName = meta.getTableName();
                            // Underlying metadata without a table name uses the base table, so its
                            // keys match statement columns that also fall back to the base table.
                            if (StringUtil2.isNullOrEmpty(tableName)) {
                                WelveVex.TableReference db = this.baseTable;
                                tableName = (db != null) ? db.getTable() : null;
                            }

                            String key;
                            if (StringUtil2.isNullOrEmpty(tableName))
                                key = columnName;
                            else
                                key = tableName.toLowerCase() + "." + columnName;

                            // When two underlying columns give the same key, the first position is
                            // kept and the later duplicate is never mapped.
                            if (!indexTable.containsKey(key))
                                indexTable.put(key, Integer.valueOf(postion));
                        } else {
                            if (!indexTable.containsKey(columnName))
                                indexTable.put(columnName, Integer.valueOf(postion));
                        }

                        postion++;
                    }
                }
            } catch (Exception xex) {
                throw new DatabaseException("WrapperResultSet", ErrorCodeException.messageOf(xex), xex);
            }
        }

        WelveVex.TableReference db = this.baseTable;
        int iColCnt = (this.columns == null) ? 0 : this.columns.size();
        this.columnMap = new ResultSetWrapper.ColumnInfo[iColCnt];
        for (int i = 0; i < iColCnt; i++) {
            NamedNode column = this.columns.get(i);
            String label = column.getName();

            // Computed columns are marked -1 without a lookup, so getValue sends them to their
            // reader.
            if (this.columnReaders[i] != null) {
                this.columnMap[i] = new ResultSetWrapper.ColumnInfo(-1, label);

                continue;
            }

            Object ordinal = null;
            if (indexTable != null) {
                if (column instanceof ParameterExpression) {
                    // Parameter columns are prefixed with their own table, or the base table when
                    // they have none.
                    String columnName = this.useAlias ? column.getAlias() : column.getName();
                    if (prefix) {
                        WelveVex.TableReference table = column.getTable();
                        if (table == null)
                            table = db;

                        if (table != null) {
                            String tableName = table.getTable();
                            if (!StringUtil2.isNullOrEmpty(tableName))
                                columnName = tableName.toLowerCase() + "." + columnName;
                        }
                    }

                    if (columnName != null)
                        ordinal = indexTable.get(columnName.toLowerCase());
                } else if (column instanceof FunctionExpression) {
                    // Function columns are matched by alias, and only the base table can supply
                    // the prefix.
                    String columnName = column.getAlias();
                    if (prefix && (db != null)) {
                        String tableName = db.getTable();
                        if (!StringUtil2.isNullOrEmpty(tableName))
                            columnName = tableName.toLowerCase() + "." + columnName;
                    }

                    if (columnName != null)
                        ordinal = indexTable.get(columnName.toLowerCase());
                } else {
                    WelveVex.TableReference table = column.getTable();
                    if (table == null)
                        table = db;

                    String columnName = column.getAlias();
                    ColumnInfo2 meta = null;
                    // Without an alias, the label the metadata provider builds for the column is
                    // used as the lookup name.
                    if (columnName == null) {
                        meta = this.metadataProvider.build(table, column);
                        columnName = meta.getLabel();
                    }

                    if (prefix) {
                        String tableName = table.getTable();
                        if (!StringUtil2.isNullOrEmpty(tableName))
                            columnName = tableName.toLowerCase() + "." + columnName;
                    }

                    ordinal = indexTable.get(columnName.toLowerCase());
                }
            }

            // Stays -1 when no underlying column matched the key.
            int ordinal_value = -1;
            if (ordinal != null) {
                ordinal_value = (Integer)ordinal;
            }

            this.columnMap[i] = new ResultSetWrapper.ColumnInfo(ordinal_value, label);
        }
    }

    /**
     * Builds metadata from the reader's prepared type: data type, precision, scale and display
     * size. The column's alias serves as both name and label, and the remaining flags are fixed
     * values.
     */
    private ColumnInfo2 createColumnDesc(int ordinal,
                                         String table,
                                         NamedNode column,
                                         StreamHandler reader) throws Exception {
        ConversionInfo types = reader.prepare(this.cursor);
        return new UpperCaseColumnInfo(
                ordinal, "", "", null, null, column.getAlias(),
                column.getAlias(), types.dataType, 0, types.precision,
                types.scale, types.displaySize, false, false, false, true,
                true, false, false, null, null, null);
    }

    /**
     * Asks the metadata provider first with no table and then with the base table. A parameter
     * column is labelled by its name and other columns by their alias; when both name and alias
     * are null, they come from the metadata. In prefix mode, the read-only, updatable and
     * insertable values that the other branch copies from the metadata become true, false and
     * false.
     */
    private ColumnInfo2 createColumnDescFromMeta(int ordinal,
                                                 String table,
                                                 NamedNode column) throws Exception {
        ColumnInfo2 meta = this.metadataProvider.build(null, column);
        if (meta == null)
            meta = this.metadataProvider.build(this.baseTable, column);

        String label = (column instanceof ParameterExpression) ? column.getName() : column.getAlias();
        String alias = column.getAlias();
        if ((label == null) && (alias == null)) {
            label = meta.getColumnName();
            alias = meta.getLabel();
        }

        if (meta != null) {
            if (this.source.usesTablePrefix()) {
                ColumnInfo2 meta2 = new UpperCaseColumnInfo(
                        ordinal, meta.getCatalog(), meta.getSchema(), meta.getBaseTableName(),
                        table, label, alias,
                        meta.getDataType(), meta.getColumnSize(), meta.getPrecision(),
                        meta.getScale(), meta.getDisplaySize(), meta.isAutoIncrement(), meta.isPrimaryKey(),
                        meta.isUnique(), true, meta.isNullable(), false, false,
                        meta.getDefaultValue(), meta.getDescription(), HeaderListUtil.toPairList(meta));
                return meta2;
            } else {
                ColumnInfo2 meta2 = new UpperCaseColumnInfo(
                        ordinal, meta.getCatalog(), meta.getSchema(),
                        meta.getBaseTableName(), table, label, alias, meta.getDataType(), meta.getColumnSize(), meta.getPrecision(),
                        meta.getScale(), meta.getDisplaySize(), meta.isAutoIncrement(), meta.isPrimaryKey(),
                        meta.isUnique(), meta.isReadOnly(), meta.isNullable(), meta.isUpdatable(),
                        meta.isInsertable(), meta.getDefaultValue(), meta.getDescription(), HeaderListUtil.toPairList(meta));
                return meta2;
            }
        } else {
            return null;
        }
    }
}
