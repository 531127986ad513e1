/*
 * Last-in, first-out stack over a Vector whose end is the top. pop and peek throw
 * ErrorCodeException 3501 when it is empty.
 */
package WelveVex;

import java.util.Vector;

public class ObjectStack2
{
    public static final int EMPTY_ERROR_CODE = 3501;
    private Vector items;

    public ObjectStack2() {
        this.items = new Vector();
    }

    public void push(final Object o) {
        this.items.add(o);
    }

    public Object pop() {
        if (this.isEmpty()) {
            throw new ErrorCodeException(ObjectStack2.EMPTY_ERROR_CODE, "Stack is empty.");
        }
        final Object value = this.items.get(this.size() - 1);
        this.items.removeElementAt(this.size() - 1);
        return value;
    }

    public Object peek() {
        if (this.isEmpty()) {
            throw new ErrorCodeException(ObjectStack2.EMPTY_ERROR_CODE, "Stack is empty.");
        }
        return this.items.get(this.size() - 1);
    }

    public int size() {
        return this.items.size();
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Counts down from the top: 0 is the top and size()-1 the bottom. Any other n makes the Vector
     * throw an index exception.
     */
    public Object getFromTop(final int n) {
        return this.items.get(this.size() - n - 1);
    }
}
