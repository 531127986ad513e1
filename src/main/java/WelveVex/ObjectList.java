/*
 * Wraps a raw Vector and boxes int, long and boolean values before storing them. There is no
 * getter here, so reading elements relies on the protected items field.
 */
package WelveVex;

import java.util.Vector;

class ObjectList
{
    protected Vector items;
    
    public ObjectList() {
        this.items = new Vector();
    }
    
    public boolean isEmpty() {
        return this.items.isEmpty();
    }
    
    public int size() {
        return this.items.size();
    }
    
    /**
     * Vector.setSize truncates the list or pads it with nulls.
     */
    public void setLength(final int n) {
        this.items.setSize(n);
    }
    
    public void clear() {
        this.items.clear();
    }
    
    public void addAll(final ObjectList list) {
        this.items.addAll(list.items);
    }
    
    public void addInt(final int n) {
        this.items.add(new Integer(n));
    }
    
    public void addLong(final long n) {
        this.items.add(new Long(n));
    }
    
    public void addBoolean(final boolean b) {
        this.items.add(new Boolean(b));
    }
    
    /**
     * The index must already exist: Vector.setElementAt throws ArrayIndexOutOfBoundsException when
     * the index is not below size.
     */
    public void setBoolean(final int n, final boolean b) {
        this.items.setElementAt(new Boolean(b), n);
    }
    
    public void add(final Object o) {
        this.items.add(o);
    }
    
    public void set(final int n, final Object o) {
        this.items.setElementAt(o, n);
    }
    
    /**
     * The object comes first and the index second, the reverse of set's order. The index may equal
     * size, which appends the object.
     */
    public void insert(final Object o, final int n) {
        this.items.insertElementAt(o, n);
    }
}
