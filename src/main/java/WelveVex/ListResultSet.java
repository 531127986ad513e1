package WelveVex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A forward-only result set over a list of rows; the column map and column names are taken from
 * the first row only.
 */
final class ListResultSet<T extends List<MetadataTable>> extends ExternalDataSource {
    /** Holds a reference to the list of rows */
    private T rows;
    /** Holds a reference to the map of column name indexes */
    private HashMap columnIndex;
    /** A row pointer */
    private int rowIndex = -1;
    /** A reference to the current row. */
    private MetadataTable currentRow;
    /** The number of rows */
    private int rowCount;
    /** The column names */
    private String[] columnNames;

    /**
     * Constructs a new result set over the given rows.
     * 
     * @param rows the rows.
     * 
     * @throws Exception if an exception occurs.
     * 
     */
    public ListResultSet(T rows) throws Exception {       
        this.rows = rows;  
        
        if ((this.rows != null) && (this.rows.size() > 0)) {
            this.rowCount=this.rows.size();
            // Rows after the first are assumed to share this column map.
            this.columnIndex = getRow(0).getMap();
        }
        else {
            this.rowCount=0;
            this.columnIndex = null;
        }

        // build the column name reference
        this.columnNames = buildColumnNames(this.columnIndex);
    }
    
    /**
     * Returns the index of the given column name.
     *
     * @param name the name of the column.  
     * 
     * @return the index of the column name or -1 if not available.
     */    
    @Override
    public int findColumn(String name) {
        if (this.columnIndex == null) {
            return -1;
        }
        // try the columnName as given
        if(this.columnIndex.containsKey(name)) {
            // An exact name match wins; after that only the lower-case form is tried, so
            // mixed-case keys in the map are not found through other casings.
            return ((Integer)this.columnIndex.get(name)).intValue();
        }             
        // try the columnName in lower case
        String columnNameLowerCase=name.toLowerCase();
        if(this.columnIndex.containsKey(columnNameLowerCase)) {
            return ((Integer)this.columnIndex.get(columnNameLowerCase)).intValue();
        }
        // return -1 for not found        
        return -1;
    }

    /**
     * Moves to the next row in the result set.
     *
     * @return true, if successful.
     */    
    @Override
    public boolean hasMore() {
        // get the new row index
        this.rowIndex += 1;

        // check the row index
        if (this.rowIndex < this.rowCount) {
            // This moves forward only; once past the end, every call keeps returning false.
            this.currentRow = getRow(this.rowIndex);
            return true;
        }

        // completed
        return false;
    }

    /**
     * Returns the column names collection.
     * 
     * @return the column names collection.
     */
    @Override
    public String[] getColumnNames() {
        return this.columnNames;
    }

    /**
     * Returns the column types collection. For array result, this method
     * returns null always.
     * 
     * @return the column types collection.
     */
    @Override
    public String[] getColumnTypes() {
        // list resultset do not have column type information
        return null;
    }

    /**
     * Returns the number of rows.
     * 
     * @return the number of rows.
     * 
     * @throws DatabaseException if an exception occurs.
     */     
    @Override
    public int getRowCount() throws DatabaseException {
        return this.rowCount;
    }
        
    /**
     * Returns false only if there is a current row and it has no
     * value at the given index.
     *
     * @param rowIndex the index to check.
     * 
     * @return false if the current row has no value at the index, else true.
     * 
     * @throws DatabaseException if an unexpected exception occurs.
     */     
    @Override
    public boolean moveTo(int rowIndex) throws DatabaseException {
        // The argument is used as a column index on the current row; with no current row this
        // returns true.
        if ((this.currentRow != null) &&
            (this.currentRow.getNameAt(rowIndex) == null)) {
            return false;
        }
        
        return true;
    }

    /**
     * Returns the string value of the given column.
     *
     * @param columnIndex the column (0-based index).
     * 
     * @return the colum value.
     * 
     * @throws DatabaseException if an exception occurs.
     */     
    @Override
    public String getString(int columnIndex) throws DatabaseException {
        if (this.currentRow != null) {
            
            String value = this.currentRow.getNameAt(columnIndex);
            
            // A cell equal to syncLock is reported as null.
            if (RsbConnectionBase.syncLock.equals(value)) {
                return null;
            }
            
            return value;
        }
        
        return null;
    }
    
    /**
     * Not implemented.
     *
     * @param columnIndex the column index.
     * @param rightTarget the target stream, if any.
     * @param rightOffset the offset, if any.
     * @param limit the maximum number of bytes to read.
     * 
     * @return the number of bytes read.
     * 
     * @throws DatabaseException always.
     */     
    @Override
    public int readBytes(int columnIndex, byte[] rightTarget, int rightOffset, int limit) throws DatabaseException {
        throw Messages3.create("", "Not Implemented.", new Object[0]);
    }
    
    /**
     * Returns the row instance at the given rowIndex.
     * 
     * @param rowIndex the index of the requested row.
     * 
     * @return the row instance.
     */     
    private MetadataTable getRow(int rowIndex) {
        return this.rows.get(rowIndex);
    }    
    
    /**
     * Closes the object.
     * 
     * @throws DatabaseException if an unexpected exception occurs.
     */     
    @Override
    public void close() throws DatabaseException {
        this.rows = null;
    } 
    
    /**
     * Returns column name collection.
     *
     * @param columnIndex the map of column name indexes.
     * 
     * @return the column name collection.
     */
    private String[] buildColumnNames(HashMap columnIndex) {
        if (columnIndex != null) {
        
            Iterator it = columnIndex.keySet().iterator();
            // Each name is placed at its stored column index.
            String[] columnNames = new String[columnIndex.keySet().size()];
            while (it.hasNext()) {
                String name = (String)it.next();
                columnNames[((Integer)columnIndex.get(name)).intValue()] = name;
            }
        
            return columnNames;
        }
        else {
            return new String[]{};            
        }
    }    
}
