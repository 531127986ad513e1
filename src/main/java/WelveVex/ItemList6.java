package WelveVex;

import java.util.List;

/**
 * This is a List view over RowValue items. A default get(int) is supplied that delegates to getItem.
 */
public interface ItemList6 extends List<RowValue>
{
  public abstract int getLength();
  public abstract int getCapacity();
  public abstract RowValue getItem(int i);
  public abstract void addItem(RowValue item);
  public abstract void removeItem(RowValue item);
  public abstract ItemList6 snapshot() throws Exception;
  public abstract void copyFrom(ItemList6 ch);
  public abstract int getCursor();
  public abstract void seek(int i);

  @Override
  public default RowValue get(int index) {
    return getItem(index);
  }
}
