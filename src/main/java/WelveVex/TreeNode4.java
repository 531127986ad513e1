/*
 * Builds a tree of ScopedNode entries from a stream of push, update and pop calls, and stacks the
 * entries of keys that repeat. tail is the open entry: pushEntry nests a new entry under it, or
 * adds a top-level one when none is open. updateLast adds a key-value to tail and its ancestors,
 * and popEntry adds the closing value and moves tail to its parent, so pushes and pops must pair
 * up. counts holds each key's state and is shared by every TreeNode4 made through addChild, while
 * marks is per node. reset drops entries and children; clearAll also empties counts.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TreeNode4 {
    /**
     * Key states: NONE when a key is first seen, PARTIAL once an entry of that key has had a child
     * pushed under it, and COMPLETE once the key has repeated and its entries are stacked.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PARTIAL = 1;
    public static final int STATE_COMPLETE = 2;

    private String label = "";
    private TreeNode4 parent = null;
    private Vector<TreeNode4> children = null;
    /**
     * Shared with every child made by addChild, so a key's state learned in one node applies
     * across the whole tree; marks stays local to each node.
     */
    private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
    private Hashtable<String, Integer> marks = new Hashtable<String, Integer>();
    /**
     * Holds the top-level entries, and stays null until the first push made while no entry is
     * open.
     */
    private Vector<ScopedNode> entries = null;
    /**
     * Set only by addChild on the new child; updateLast writes key-values here when no entry is
     * open. tail is the open entry that new pushes nest under, null when none is open.
     */
    private ScopedNode pair = null;
    private ScopedNode tail = null;
    private boolean strict = true;

    public TreeNode4(boolean strict) {
        this(strict, null);
    }

    /**
     * Used by addChild to hand the parent's counts table to the child; a null table keeps the
     * fresh one from the field initializer.
     */
    private TreeNode4(boolean strict, Hashtable<String, Integer> counts) {
        this.strict = strict;
        if (counts != null) {
            this.counts = counts;
        }
    }

    /**
     * Affects only later pushScope calls and children created after the change, since addChild
     * copies the flag.
     */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public TreeNode4 getParent() {
        return this.parent;
    }

    public void setParent(TreeNode4 parent) {
        this.parent = parent;
    }

    public boolean hasChildren() {
        return this.children != null;
    }

    /**
     * The child's label is the key and its parent is set here, so getParent leads back to this
     * node.
     */
    public TreeNode4 addChild(String key, String value) {
        TreeNode4 node = new TreeNode4(this.strict, this.counts);

        node.pair = new ScopedNode(key, value);
        node.setLabel(key);
        node.setParent(this);

        if (this.children == null) {
            this.children = new Vector<TreeNode4>();
        }
        this.children.add(node);

        return node;
    }

    public Vector<TreeNode4> getChildren() {
        return this.children;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Hashtable<String, Integer> getCounts() {
        return this.counts;
    }

    /**
     * Returns -1 for a key never pushed, otherwise one of the STATE constants.
     */
    public int countOf(String key) {
        int eventType = -1;
        if (this.counts.containsKey(key)) {
            eventType = this.counts.get(key).intValue();
        }
        return eventType;
    }

    public int getEntryCount() {
        return this.entries == null ? 0 : this.entries.size();
    }

    public ScopedNode getPair() {
        return this.pair;
    }

    public Vector<ScopedNode> getEntries() {
        return this.entries;
    }

    public ScopedNode getEntry(int i) throws DatabaseException {
        return this.entries.get(i);
    }

    public void pushEntry(String key, String value) throws DatabaseException {
        // Reads the shared state of the key, registering it as NONE the first time it is seen.
        int stack_count = 0;
        int state = -1;

        if (this.counts.containsKey(key)) {
            stack_count = this.counts.get(key).intValue();
        } else {
            stack_count = TreeNode4.STATE_NONE;
            this.counts.put(key, Integer.valueOf(TreeNode4.STATE_NONE));
        }

        // A key already marked on this node whose count has not risen above its mark counts as a
        // repeat. For example, on a fresh node, push a, pop it and push a again: counts 0 and mark
        // 0 match, the earlier a is found and stacked, both tables go to COMPLETE, and the new
        // entry starts stacked.
        if (this.marks.containsKey(key)
                && stack_count <= this.marks.get(key).intValue()) {
            if (this.marks.get(key).intValue() == TreeNode4.STATE_NONE) {
                // With the mark still NONE, the earlier entry has not been stacked yet, so it is
                // searched for and converted; if none of that name is found, the key's state is
                // left unchanged.
                if (this.findAndUpdate(this.entries, key)) {
                    // find the node in parent;
                    TreeNode4 parent = this.getParent();
                    if (parent != null) {
                        // The parent node's entries are searched and converted too, when this node
                        // has a parent.
                        this.findAndUpdate(parent.getEntries(), key);
                    }

                    stack_count = TreeNode4.STATE_COMPLETE;

                    // update the base counts
                    this.counts.put(key, Integer.valueOf(TreeNode4.STATE_COMPLETE));
                    this.marks.put(key, Integer.valueOf(TreeNode4.STATE_COMPLETE));
                }
            } else {
                // check the parent
                if (this.tail == null || this.tail.hasChild(key)) {
                    stack_count = TreeNode4.STATE_COMPLETE;

                    // update the base counts
                    this.counts.put(key, Integer.valueOf(TreeNode4.STATE_COMPLETE));
                    this.marks.put(key, Integer.valueOf(TreeNode4.STATE_COMPLETE));
                }
            }
        } else {
            // The first time a key is seen on this node, its current shared state becomes the
            // mark.
            this.marks.put(key, Integer.valueOf(stack_count));
        }

        // promote the current tail from none to partial
        if (this.tail != null
                && this.marks.containsKey(this.tail.getName())
                && this.marks.get(this.tail.getName()).intValue() == TreeNode4.STATE_NONE) {
            this.counts.put(this.tail.getName(), Integer.valueOf(TreeNode4.STATE_PARTIAL));
            this.marks.put(this.tail.getName(), Integer.valueOf(TreeNode4.STATE_PARTIAL));
        }

        ScopedNode concat_entry = new ScopedNode(key, value);
        // A repeated key's new entry is stacked at once, with its own value as the first segment.
        if (stack_count == TreeNode4.STATE_COMPLETE) {
            concat_entry.pushScope(key, this.strict);
            concat_entry.addSegment(value);
        }

        if (this.tail == null) {
            // this is top level node
            if (this.entries == null) {
                this.entries = new Vector<ScopedNode>();
            }
            this.entries.add(concat_entry);
            this.tail = concat_entry;
        } else {
            this.tail.addChild(concat_entry);
            concat_entry.setParent(this.tail);

            // The first child pushed under the open entry stacks that entry, adds its own value as
            // a segment and moves its key-values in after the scope; later children skip this
            // step.
            if (!this.tail.isStacked()) {
                this.tail.pushScope(this.tail.getName(), this.strict);
                this.tail.addSegment(this.tail.getValue());

                // add the keys and values
                if (this.tail.hasKeyList()) {
                    // The arrays are taken before clearKeyValues so the pairs survive the clear
                    // and are added back in their original order.
                    String[] ks = this.tail.getKeys().toArray(new String[0]).clone();
                    String[] vs = this.tail.getKeyValues().toArray(new String[0]).clone();
                    this.tail.clearKeyValues();

                    for (int i = 0; i < ks.length; i++) {
                        this.tail.addKeyValue(ks[i], vs[i]);
                    }
                }
            }

            this.tail.addSegment(value);

            // update the parent
            ScopedNode p = this.tail.getParent();
            // The child's value is also added to every ancestor, so each open level holds the
            // segments of all pushes nested beneath it.
            while (p != null) {
                p.addSegment(value);
                p = p.getParent();
            }

            // The new entry becomes the open one, so the next push nests under it until popEntry
            // closes it.
            this.tail = concat_entry;
        }
    }

    public void updateLast(String key, String value) throws DatabaseException {
        // With no open entry the pair is the target; when pair is also null, as on a node not made
        // by addChild, the call does nothing.
        if (this.tail == null) {
            if (this.pair != null) {
                this.pair.addKeyValue(key, value);
            }
        } else {
            this.tail.addKeyValue(key, value);

            // bubble to parent
            ScopedNode p = this.tail.getParent();
            while (p != null) {
                p.addKeyValue(key, value);
                p = p.getParent();
            }
        }
    }

    public void popEntry(String key, String value) throws DatabaseException {
        // A pop with no open entry is ignored.
        if (this.tail == null) {
            return;
        }

        this.tail.addValue(value);

        // update the parent
        ScopedNode p = this.tail.getParent();
        // Each ancestor gets the value and then has its segment finished.
        while (p != null) {
            p.addValue(value);
            p.finishSegment();
            p = p.getParent();
        }

        // close
        this.tail = this.tail.getParent();
    }

    /**
     * counts is left as it is, so key states survive a reset and still shape later pushes.
     * clearAll empties it, and because the table is shared, that clears it for every node holding
     * it.
     */
    public void reset() throws DatabaseException {
        this.parent = null;
        this.marks.clear();
        this.tail = null;

        if (this.children != null) {
            // Each child is reset before the list is dropped, so the children's own entries are
            // reset as well.
            Enumeration<TreeNode4> iter = this.children.elements();
            while (iter.hasMoreElements()) {
                iter.nextElement().reset();
            }
            this.children.clear();
            this.children = null;
        }

        if (this.entries != null) {
            for (ScopedNode entry : this.entries) {
                entry.reset();
            }
            this.entries.clear();
            this.entries = null;
        }
    }

    public void clearAll() throws DatabaseException {
        this.reset();
        this.counts.clear();
    }

    /**
     * Searches from the newest entry backwards, and an exact name match is stacked in place and
     * returns true. A name that only prefixes the key sends the search into that entry's children
     * and returns that result, skipping older entries. For example, key ab with newest entry a
     * searches only a's children.
     */
    private boolean findAndUpdate(Vector<ScopedNode> l, String key) throws DatabaseException {
        if (l == null) {
            return false;
        }

        for (int i = l.size() - 1; i >= 0; i--) {
            ScopedNode entry = l.get(i);
            if (entry.getName().equals(key)) {
                // firstValue is read before pushScope, then added back with addValue after the
                // entry's own value becomes a segment.
                String v = entry.firstValue();
                entry.pushScope(key, this.strict);
                entry.addSegment(entry.getValue());
                entry.addValue(v);
                
                // add the keys and values
                if (entry.hasKeyList()) {
                    String[] ks = entry.getKeys().toArray(new String[0]).clone();
                    String[] vs = entry.getKeyValues().toArray(new String[0]).clone();
                    entry.clearKeyValues();

                    for (int j = 0; j < ks.length; j++) {
                        entry.addKeyValue(ks[j], vs[j]);
                    }
                }

                entry.finishSegment();
                return true;
            } else if (key.startsWith(entry.getName())) {
                return this.findAndUpdate(entry.getChildren(), key);
            }
        }
        return false;
    }
}
