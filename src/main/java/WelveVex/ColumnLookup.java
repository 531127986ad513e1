/*
 * Looks up a column for a field using two parallel arrays: the field's position in keys picks the
 * entry of columns at that same index, and a field not found in keys yields null.
 */
package WelveVex;

class ColumnLookup extends ResultBuilder {
	private CloneableArrayList<NamedNode> keys;
    private ColumnInfo2[] columns;
	
	public ColumnLookup(CloneableArrayList<NamedNode> keys, ColumnInfo2[] columns) {
		this.keys = keys;
        this.columns = columns;
	}
    
    @Override
    public ColumnInfo2 build(TableReference namedTable, NamedNode field) throws Exception {
        int index = keys.indexOf(field);
        
        if (index > -1) {
            return columns[index];
        }
        
        return null;
	}
}
