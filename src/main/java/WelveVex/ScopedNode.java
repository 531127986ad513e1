package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One entry of a TreeNode4: a key pushed with its value, the entries nested in it, and the key
 * values (attributes) set on it. An entry whose key repeats is stacked: it opens a scope named by
 * the key, and from then on the text of the entry is kept as segments, one for each time the key
 * occurs, each built from the values and key values added to it until it is finished. A strict
 * scope keeps every segment, one that is not drops the empty ones.
 */
class ScopedNode {
    private final String name;
    private final String value;
    private ScopedNode parent = null;
    private Vector<ScopedNode> children = null;
    private List<String> keys = null;
    private List<String> keyValues = null;
    private List<String> values = new ArrayList<String>();

    private String scope = null;
    private boolean strict = true;
    private List<String> segments = null;
    private StringBuilder segment = null;

    public ScopedNode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The value the entry was pushed with.
     */
    public String getValue() {
        return this.value;
    }

    public ScopedNode getParent() {
        return this.parent;
    }

    public void setParent(ScopedNode parent) {
        this.parent = parent;
    }

    public void addChild(ScopedNode child) {
        if (this.children == null) {
            this.children = new Vector<ScopedNode>();
        }
        this.children.add(child);
    }

    public Vector<ScopedNode> getChildren() {
        return this.children;
    }

    public boolean hasChild(String key) {
        if (this.children != null) {
            for (ScopedNode child : this.children) {
                if (child.getName().equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stacks the entry: a scope named by the key opens, and the text that follows goes into its
     * segments.
     */
    public void pushScope(String key, boolean strict) {
        this.scope = key;
        this.strict = strict;
        this.segments = new ArrayList<String>();
        this.segment = new StringBuilder();
    }

    public boolean isStacked() {
        return this.scope != null;
    }

    /**
     * Adds text to the segment being built; nothing before the entry is stacked.
     */
    public void addSegment(String text) {
        if (this.segment != null && text != null) {
            this.segment.append(text);
        }
    }

    /**
     * A closing value of the entry; in a stacked entry it also ends the text of the segment.
     */
    public void addValue(String text) {
        this.values.add(text);
        addSegment(text);
    }

    /**
     * Ends the segment being built and starts the next one; a scope that is not strict drops a
     * segment with no text.
     */
    public void finishSegment() {
        if (this.segment != null && (this.strict || this.segment.length() > 0)) {
            this.segments.add(this.segment.toString());
            this.segment = new StringBuilder();
        }
    }

    /**
     * The first closing value of the entry, or null when it has none yet.
     */
    public String firstValue() {
        return this.values.isEmpty() ? null : this.values.get(0);
    }

    public boolean hasKeyList() {
        return this.keys != null && this.keys.size() > 0;
    }

    public List<String> getKeys() {
        return this.keys;
    }

    public List<String> getKeyValues() {
        return this.keyValues;
    }

    public void clearKeyValues() {
        this.keys = null;
        this.keyValues = null;
    }

    /**
     * Sets a key value on the entry; in a stacked entry it is also text of the segment being
     * built, as key="value".
     */
    public void addKeyValue(String key, String value) {
        if (this.keys == null) {
            this.keys = new ArrayList<String>();
            this.keyValues = new ArrayList<String>();
        }
        this.keys.add(key);
        this.keyValues.add(value);
        addSegment(" " + key + "=\"" + value + "\"");
    }

    /**
     * Drops the nested entries, the key values, the values and the scope.
     */
    public void reset() {
        if (this.children != null) {
            for (ScopedNode child : this.children) {
                child.reset();
            }
            this.children.clear();
            this.children = null;
        }
        this.parent = null;
        clearKeyValues();
        this.values.clear();
        this.scope = null;
        this.segments = null;
        this.segment = null;
    }
}
