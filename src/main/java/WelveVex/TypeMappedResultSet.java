package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Result set wrapper that applies column type mappings.
 */
class TypeMappedResultSet implements ResultSet2
{
    // ___________________________ Fields ____________________________________

    private ColumnInfoList columnList;
    private CloneableArrayList<ColumnInfo2> typeMappings;
    private ColumnInfo2[] columnCache;
    private ResultSet2 delegate;
    private JdbcTypeTable formatter;
    private boolean convertDates;
    private TableTransferSettings settings;

    // ___________________________ Constructors ____________________________________

    public TypeMappedResultSet(ResultSet2 aDelegate, ColumnInfoList columnList, CloneableArrayList<ColumnInfo2> mappings, TableTransferSettings settings, boolean convertDates)
    {
        delegate = aDelegate;
        this.columnList = columnList;
        typeMappings = mappings;
        columnCache = null;
        this.settings = settings;
        this.convertDates = convertDates;
    }

    // ___________________________ Public Methods ____________________________________

    @Override
    public boolean previous() throws Exception
    {
        return delegate.previous();
    }

    @Override
    public boolean next() throws Exception
    {
        return delegate.next();
    }

    @Override
    public boolean absolute(int column) throws Exception
    {
        return delegate.absolute(column);
    }

    @Override
    public void close() throws Exception
    {
        delegate.close();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception
    {
        // Built once and cached, so changes to mappings made later are not seen.
        if (columnCache == null)
        {
            if (columnList == null && typeMappings == null)
            {
                columnCache = delegate.getColumns();
            }
            else
            {
                List cols = new ArrayList();
                for (ColumnInfo2 col : delegate.getColumns())
                {
                    ColumnInfo2 mapping = findMapping(col.getName());
                    ColumnInfo2 column = null;

                    if (columnList != null)
                    {
                        column = columnList.hasColumn(col.getName(), null) ? columnList.getColumn(col.getName())
                                : null;
                    }
                    // The original column object is kept only when nothing changes it: no mapping,
                    // the same nullability and no date conversion.
                    if (mapping == null && (column == null || col.isNullable() == column.isNullable()) && !convertDates)
                    {
                        // add the original instance
                        cols.add(col);
                    }
                    else
                    {
                        boolean nullable = col.isNullable();
                        // override the nullability, if defined
                        if (mapping != null)
                        {
                            // the mapping takes precedence
                            nullable = mapping.nullable;
                        }
                        else if (column != null)
                        {
                            nullable = column.isNullable();
                        }

                        // Date conversion forces every rebuilt column to non-nullable, whatever
                        // the mapping says.
                        if (convertDates) {
                            // nullability is not kept in this mode
                            nullable = false;
                        }

                        // override the type, if defined
                        int type = col.getType();
                        if (mapping != null && !StringUtils2.isEmpty(mapping.typeName))
                        {
                            // A converter is registered only when the mapped type differs from the
                            // source type, and getObject and getValue then use it.
                            if (type != BaseDatabase.mapTypeNameToCode(mapping.typeName))
                            {
                                type = BaseDatabase.mapTypeNameToCode(mapping.typeName);
                                if (formatter == null)
                                    formatter = new JdbcTypeTable(delegate.getColumns().length);
                                formatter.set(col.getIndex(), type, ConverterFactory.selectHandler(col.getType(), type));
                            }
                        }

                        // length/decimals are influenced by the mapping, if defined
                        int len = col.getLength();
                        int decs = col.getPrecision();
                        if (mapping != null && !StringUtils2.isEmpty(mapping.length))
                        {
                            // Length and decimals both take the mapping's length value, with 255
                            // when it cannot be read.
                            len = StringUtils2.toInt(mapping.length, 255);
                            decs = StringUtils2.toInt(mapping.length, 255);
                        }

                        // fix max length
                        int maxLength = col.getMaxLength();
                        if (mapping != null && !StringUtils2.isEmpty(mapping.maxLength))
                        {
                            maxLength = StringUtils2.toInt(mapping.maxLength, 0);
                        }

                        // and again, make sure the type is amended in terms of
                        // mappings
                        col = new UpperCaseColumnInfo(col.getIndex(), col.getCatalogName(), col.getSchemaName(), col.getTableName(), col.getBaseTableName(), col.getName(), col.getLabel(),
                                type, col.getTypeName(), len, decs, maxLength, col.isAutoIncrement(), col.isCaseSensitive(), col.isSearchable(),
                                col.isCurrency(), col.isSigned(), nullable, col.isReadOnly(), col.isWritable(), col.isDefinitelyWritable(),
                                HeaderListUtil.toPairList(col));

                        cols.add(col);
                    }
                }
                columnCache = (ColumnInfo2[]) cols.toArray(new ColumnInfo2[cols.size()]);
            }
            // when a length limit is set, long non-nullable VARCHAR columns are widened
            if (settings.varcharLengthLimit > 0)
            {
                List newCols = new ArrayList();
                for (ColumnInfo2 col : columnCache)
                {
                    // 12 is the VARCHAR type code
                    if (col.getType() == 12 && !col.isNullable() && col.getLength() > settings.varcharLengthLimit)
                    {
                        //replace
                        newCols.add(new UpperCaseColumnInfo(col.getIndex(), col.getCatalogName(), col.getSchemaName(), col.getTableName(),
                                col.getBaseTableName(), col.getName(), col.getLabel(), col.getType(), col.getTypeName(), Integer.MAX_VALUE,
                                col.getPrecision(), col.getMaxLength(), col.isAutoIncrement(), col.isCaseSensitive(), col.isSearchable(),
                                col.isCurrency(), col.isSigned(), col.isNullable(), col.isReadOnly(), col.isWritable(),
                                col.isDefinitelyWritable(), HeaderListUtil.toPairList(col)));
                    }
                    else
                    {
                        //keep
                        newCols.add(col);
                    }
                }
                columnCache = (ColumnInfo2[]) newCols.toArray(new ColumnInfo2[newCols.size()]);
            }
        }
        return columnCache;
    }

    @Override
    public Object getValue(int column) throws Exception
    {
        if (columnCache == null)
            getColumns();
        if (formatter != null)
        {
            // getColumns is called first so that the formatter is filled in.
            ColumnInfo2[] columns = getColumns();
            ValueCast customf = formatter.get(column, columns[column].getType());
            if (customf != null)
            {
                // The default handler means reading through the typed getValue of the wrapped set
                // instead of converting.
                if (ConverterFactory.defaultHandler.equals(customf))
                {
                    return delegate.getValue(column, columns[column].getType());
                }
                return customf.convert(delegate.getValue(column), settings);
            }
        }
        return delegate.getValue(column);
    }

    @Override
    public Object getValue(int columnIndex, int numType) throws Exception
    {
        if (columnCache == null)
            getColumns();
        if (formatter != null)
        {
            ValueCast customf = formatter.get(columnIndex, numType);
            if (customf != null && !ConverterFactory.defaultHandler.equals(customf))
            {
                return customf.convert(delegate.getValue(columnIndex), settings);
            }
        }
        return delegate.getValue(columnIndex, numType);
    }

    @Override
    public int getColumnCount()
    {
        return delegate.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception
    {
        return delegate.getRowCount();
    }

    @Override
    public void setListener(Options2 listener)
    {
        delegate.setListener(listener);
    }

    // ___________________________ Private Methods ____________________________________

    private ColumnInfo2 findMapping(String name)
    {
        if (typeMappings == null)
            return null;
        for (Iterator iterator = typeMappings.iterator(); iterator.hasNext();)
        {
            ColumnInfo2 mapping = (ColumnInfo2) iterator.next();
            if (StringUtils2.equalsIgnoreCase(name, mapping.name))
                return mapping;
        }
        return null;
    }
}
