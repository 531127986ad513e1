/*
 * Presents a list of result sets as one, exposing a single current set at a time. The constructor
 * takes the first entry; checkReady moves to the next one, closing the set it leaves and clearing
 * its slot in the caller's list. Cursor moves, value reads and metadata calls go to the current
 * set, and failures from it are rethrown as DatabaseException with the original as cause. With a
 * null or empty list there is no current set, and most calls then return false, null, 0 or -1.
 */
package WelveVex;

import java.util.List;

public class MultipleResultSet2
  implements Checkable, ResultSet2
{
  /**
   * -1 until a non-empty list is given; afterwards the position of current in results, or
   * results.size() once checkReady has run past the last entry.
   */
  private int index = -1;
  private ResultSet2 current = null;
  private List<ResultSet2> results = null;
  
  public MultipleResultSet2(List<ResultSet2> paramList)
  {
    if ((paramList != null) && (paramList.size() > 0))
    {
      this.index = 0;
      this.results = paramList;
      this.current = this.results.get(this.index);
    }
  }
  
  public boolean checkReady()
    throws Exception
  {
    if ((this.results != null) && (this.index >= 0))
    {
      // Drops the list's reference to the set being left; the caller's list itself is modified, so
      // it must allow set. With two sets, the first call clears slot 0, moves to 1, closes set 0
      // and returns true; the second clears slot 1, makes index 2 and returns false with set 1
      // still current.
      this.results.set(this.index, null);
      this.index += 1;
      if (this.index >= this.results.size()) {
        return false;
      }
      if (this.current != null) {
        this.current.close();
      }
      this.current = this.results.get(this.index);
      return true;
    }
    return false;
  }
  
  public boolean isReady()
  {
    // Ready only when the current set also implements ParameterAccess; an empty instance is never
    // ready.
    return (this.current != null) && ((this.current instanceof ParameterAccess));
  }
  
  public boolean previous()
    throws Exception
  {
    try
    {
      return this.current != null ? this.current.previous() : false;
    }
    catch (Exception localException)
    {
      // Any failure from the current result set comes back as a DatabaseException that keeps the
      // original as its cause.
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public boolean next()
    throws Exception
  {
    try
    {
      return this.current != null ? this.current.next() : false;
    }
    catch (Exception localException)
    {
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public boolean absolute(int paramInt)
    throws Exception
  {
    try
    {
      return this.current != null ? this.current.absolute(paramInt) : false;
    }
    catch (Exception localException)
    {
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public void close()
    throws Exception
  {
    try
    {
      // Closes only the current set; earlier ones were closed as checkReady moved past them.
      if (this.current != null) {
        this.current.close();
      }
    }
    catch (Exception localException)
    {
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public ColumnInfo2[] getColumns()
    throws Exception
  {
    try
    {
      return this.current != null ? this.current.getColumns() : null;
    }
    catch (Exception localException)
    {
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public Object getValue(int paramInt)
    throws Exception
  {
    try
    {
      // No null check is made here, so on an empty instance the NullPointerException is caught and
      // rethrown as a DatabaseException.
      return this.current.getValue(paramInt);
    }
    catch (Exception localException)
    {
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public Object getValue(int paramInt1, int paramInt2)
    throws Exception
  {
    try
    {
      return this.current.getValue(paramInt1, paramInt2);
    }
    catch (Exception localException)
    {
      throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(localException), localException);
    }
  }
  
  public int getColumnCount()
  {
    return this.current != null ? this.current.getColumnCount() : 0;
  }
  
  public int getRowCount()
    throws Exception
  {
    // -1 here, where getColumnCount gives 0, signals that there is no current set.
    return this.current != null ? this.current.getRowCount() : -1;
  }
  
  public void setListener(Options2 paramOptions2)
  {
    // Not wrapped like the other delegates, so with no current set the NullPointerException
    // reaches the caller directly.
    this.current.setListener(paramOptions2);
  }
}
