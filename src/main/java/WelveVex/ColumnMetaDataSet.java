/*
 * Presents a list of ImmutableCatalogEntry items, inherited from ColumnCollection, as column
 * metadata. Each accessor fetches an entry by position through getItem or by name through
 * getByName, casts it, and reads one entry field under a metadata name: getKey is the catalog,
 * getValue the schema, getType the table, getTarget the column, getSource the alias, getPriority
 * the data type, getLabel the remarks, isEnabled nullable, isHidden auto-increment, and getWeight
 * the ordinal. compareColumns orders entries by catalog, schema, table and column in turn.
 * findIndex and the compare override both build on it.
 */
package WelveVex;

public class ColumnMetaDataSet extends ColumnCollection
{
    public ColumnMetaDataSet(ImmutableCatalogEntry[] collection)
    {
        super(collection);
    }

    public ColumnMetaDataSet(ImmutableCatalogEntry collection)
    {
        super(collection);
    }

    /**
     * Starts with an empty entry array.
     */
    public ColumnMetaDataSet()
    {
        super(new ImmutableCatalogEntry[] { } );
    }

    // getColumn()
    // Return the specified column from the list based on index and name
    public ImmutableCatalogEntry getColumn(int index) throws DatabaseException { return (ImmutableCatalogEntry)this.getItem(index); }

    public ImmutableCatalogEntry getColumn(String name) throws DatabaseException { return (ImmutableCatalogEntry)this.getByName(name); }

    public String getCatalogName(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getKey(); }

    public String getCatalogName(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getKey(); }

    public String getSchemaName(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getValue(); }

    public String getSchemaName(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getValue(); }

    public String getTableName(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getType(); }

    public String getTableName(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getType(); }

    public String getColumnName(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getTarget(); }

    public String getColumnName(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getTarget(); }

    public String getAlias(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getSource(); }

    public String getAlias(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getSource(); }

    public int getDataType(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getPriority(); }

    public int getDataType(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getPriority(); }

    public String getRemarks(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getLabel(); }

    public String getRemarks(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getLabel(); }

    public boolean isNullable(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).isEnabled(); }

    public boolean isNullable(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).isEnabled(); }

    public boolean isAutoIncrement(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).isHidden(); }

    public boolean isAutoIncrement(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).isHidden(); }

    public int getOrdinal(int index) throws DatabaseException { return ((ImmutableCatalogEntry)this.getItem(index)).getWeight(); }

    public int getOrdinal(String name) throws DatabaseException { return ((ImmutableCatalogEntry)this.getByName(name)).getWeight(); }

    /**
     * Returns the current entries as a new array in list order; the method builds no index.
     */
    public ImmutableCatalogEntry[] buildNameIndex() throws Exception
    {
        return items.toArray(new ImmutableCatalogEntry[items.size()]);
    }

    /**
     * Scans the entries in order and returns the position of the first one whose catalog, schema,
     * table and column all give zero under compareColumns. It returns -1 when nothing matches or
     * the set is empty. For example, with entries for tables A and B in the same catalog and
     * schema, a probe for B's column returns 1.
     */
    public int findIndex(String catalog, String schema, String table, String column)
    {
        int count = this.size();
        // The probe carries only the four compared values, in the key, value, type and target
        // slots; the other arguments play no part in compareColumns.
        ImmutableCatalogEntry lcc = new ImmutableCatalogEntry(catalog, schema, table, null, column, false, false, -1, "A", -1, null);
        for(int i=0; i<count; ++i)
        {
            try
            {
                // If fetching or comparing an entry throws, the exception is swallowed and the
                // scan moves on to the next position.
                int diff = compareColumns(lcc, this.getColumn(i));
                if(diff == 0) return i;

            }
            catch(Exception ex){}
        }
        return -1;
    }

    public int compareColumns(ImmutableCatalogEntry con1, ImmutableCatalogEntry con2)
    {
        // A null on either side counts as equal, so a null entry matches any probe in findIndex.
        if(con1 == null || con2 == null) return 0;

        // Fields are compared in the order catalog, schema, table, column, and the first nonzero
        // result decides. For example, when the schemas differ, that difference is returned and
        // table and column are never looked at.
        int diff = compareNamesIgnoreCase(con1.getKey(), con2.getKey());
        if(diff != 0) return diff;

        diff = compareNamesIgnoreCase(con1.getValue(), con2.getValue());
        if(diff != 0) return diff;

        diff = compareNamesIgnoreCase(con1.getType(), con2.getType());
        if(diff != 0) return diff;

        diff = compareNamesIgnoreCase(con1.getTarget(), con2.getTarget());
        return diff;
    }

    /**
     * Maps a field label, matched ignoring case, to the entry field that holds it; any
     * unrecognised label falls back to the table field.
     */
    protected String getValueByField(ImmutableCatalogEntry con, String field)
    {
        if(StringUtils2.equalsIgnoreCase("CatalogName", field)) return con.getKey();
        if(StringUtils2.equalsIgnoreCase("SchemaName", field)) return con.getValue();
        if(StringUtils2.equalsIgnoreCase("TableName", field)) return con.getType();
        if(StringUtils2.equalsIgnoreCase("ColumnName", field)) return con.getTarget();
        return con.getType();
    }

    /**
     * Always returns null, so getColumnName(Object) gives no display value.
     */
    protected String getDisplayValue(ImmutableCatalogEntry con)
    {
        return null;
    }

    @Override
    protected String getColumnNameWithExtra(Object col, String context)
    {
        return this.getValueByField((ImmutableCatalogEntry)col, context);
    }

    @Override
    protected String getColumnName(Object col)
    {
        return this.getDisplayValue((ImmutableCatalogEntry)col);
    }

    /**
     * Casts both arguments, so anything other than an ImmutableCatalogEntry throws
     * ClassCastException.
     */
    @Override
    public int compare(Object col1, Object col2)
    {
        return compareColumns((ImmutableCatalogEntry)col1, (ImmutableCatalogEntry)col2);
    }
}
