/*
 * Holds the rows, columns and metadata for a data table. The constructor copies each array element
 * into its own lists in order. The getters return those lists themselves, so a caller's changes
 * alter the bundle.
 */
package WelveVex;

/**
 * Struct of data used to populate a data table.
 */
public final class ResultBundle
{
    private CloneableArrayList<ExpressionRef> rows = new CloneableArrayList<ExpressionRef>();
    private CloneableArrayList<AbstractTaggedValue> columns = new CloneableArrayList<AbstractTaggedValue>();
    private JoinParts metadata;
    
    public ResultBundle(AbstractTaggedValue[] columns, ExpressionRef[] rows, JoinParts metadata)
    {
    	
    	// A null array throws NullPointerException here, since for-each iterates it directly.
    	for (ExpressionRef rowsArray : rows) {
            this.rows.add(rowsArray);
        }
        for(AbstractTaggedValue fieldsArray : columns) {
            this.columns.add(fieldsArray);
        }
        this.metadata = metadata;
    }
    
    public CloneableArrayList<ExpressionRef> getRows()
    {
        return rows;
    }
    
    public CloneableArrayList<AbstractTaggedValue> getColumns()
    {
        return columns;
    }
    
    public JoinParts getMetadata()
    {
        return metadata;
    }
}
