/*
 * Holds a fixed capacity with mutable read and write indexes.
 */
package WelveVex;

class BoundedCursor
{
  public final int capacity;
  public int readIndex;
  public int writeIndex;
  
  public BoundedCursor(int paramInt)
  {
    capacity = paramInt;
  }
}
