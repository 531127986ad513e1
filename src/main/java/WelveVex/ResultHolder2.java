/*
 * Mutable holder for a statement's outcome: a value, column metadata entries, extra column values,
 * and a standalone flag fixed at construction. returnsRows is derived from entries alone, so a
 * holder whose entries are null or empty reports no rows. The getters return the stored arrays as
 * they are.
 */
package WelveVex;

public final class ResultHolder2 
{
    public ResultHolder2( boolean isStandalone )
    {
        this.isStandalone = isStandalone;
    }

    public void setValue( Object value ) { this.value = value; }
    public Object getValue() { return value; }
    public boolean isStandalone() { return isStandalone; }

    public void setEntries( ColumnMetadata[] entries ) { this.entries = entries; }
    public ColumnMetadata[] getEntries() throws Exception { return entries; }

    public void setExtras( ColumnValue[] extras ) { this.extras = extras; }
    public ColumnValue[] getExtras() throws Exception { return extras; }

    /**
     * Whether the held statement returns rows: it does when it has result columns.
     */
    public boolean returnsRows() { return entries != null && entries.length > 0; }
    
    private final boolean isStandalone;
    private Object value;
    private ColumnMetadata[] entries;
    private ColumnValue[] extras;
}
