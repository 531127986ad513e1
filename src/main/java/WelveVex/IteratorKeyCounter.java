package WelveVex;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Hands out the keys of the page iterators of one connection: numbers counted up from 1, each held
 * until it is released. The provider guards each counter with its counters table.
 */
class IteratorKeyCounter {
    private TreeSet<Integer> keys = new TreeSet<Integer>();
    private int lastKey = 0;

    /**
     * The next key not held, which is then held until releaseKey.
     */
    public int nextKey() {
        do {
            lastKey++;
        } while (keys.contains(Integer.valueOf(lastKey)));
        keys.add(Integer.valueOf(lastKey));
        return lastKey;
    }

    public void releaseKey(int key) {
        keys.remove(Integer.valueOf(key));
    }

    /**
     * The keys held, in ascending order, as text.
     */
    public ArrayList<String> listKeys() {
        ArrayList<String> ret = new ArrayList<String>();
        for (Integer key : keys) {
            ret.add(key.toString());
        }
        return ret;
    }

    /**
     * Restarts the numbering; the keys still held stay listed until they are released, and are
     * skipped when counting again.
     */
    public void discard() {
        lastKey = 0;
    }

    /**
     * Drops every held key and restarts the numbering.
     */
    public void clear() {
        keys.clear();
        lastKey = 0;
    }
}
