/*
 * Keeps a stack of StepState entries with a cached top, plus a fallback state used when no entry
 * exists. getState and setState act on the top entry's scale, or on the fallback when the stack is
 * empty. Popping the last entry sets the fallback to 4, so isEmpty stays false until reset.
 */
package WelveVex;

import java.util.Vector;

class ContextStack {
    private Vector entries = new Vector();
    private StepState top = null;
    private int pendingState = 0;

    public void push(int i) {
        // Only 0 and 1 are pushed; any other value is ignored and the depth stays the same.
        if (i == 0 || i == 1) {
            entries.add(new StepState(i));
            top = (StepState) entries.get(entries.size() - 1);
        }
    }

    public void pop() {
        if (entries.size() > 0) {
            entries.removeElementAt(entries.size() - 1);
            top = entries.size() > 0 ? (StepState) entries.get(entries.size() - 1) : null;
            if (top == null)
                pendingState = 4;
        }
    }

    /**
     * Needs a current entry (hasCurrent), since top is null on an empty stack.
     */
    public void incrementCount() {
        top.offset++;
    }

    public int getCount() {
        return top.offset;
    }

    public int getDepth() {
        return entries.size();
    }

    public boolean hasCurrent() {
        return top != null;
    }

    public boolean isEmpty() {
        return top == null && entries.size() == 0 && pendingState == 0;
    }

    public void reset() {
        entries.clear();
        top = null;
        pendingState = 0;
    }

    public int getState() {
        if (top == null)
            return pendingState;
        return top.scale;
    }

    public void setState(int gen) {
        if (top != null)
            top.scale = gen;
        else
            pendingState = gen;
    }
}
