/*
 * Row cursor contract for advancing by a row count, reading size and position, setting fetch size,
 * and checking bounds and whether it is open.
 */
package WelveVex;

public interface RowCursor3 {

    public boolean advance(int rows) throws Exception;
    
    public int size() throws Exception;
    
    public void setFetchSize(int size) throws Exception;
    
    public int position() throws Exception;
    
    public boolean isBeforeFirst() throws Exception;
    
    public boolean isAfterLast() throws Exception;
    
    boolean isOpen();
    
}
