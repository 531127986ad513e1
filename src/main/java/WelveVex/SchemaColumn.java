package WelveVex;

import java.util.Vector;

/**
 * An element of a JSON segment definition: a simple element, or a composite when it has children.
 * Defaults are required, occurring once, and repeated once in the segment.
 */
class SchemaColumn
    extends AbstractOptions {

    /**
     * A length range of a simple element.
     */
    static class LengthOption {
        private int min;
        private int max;

        public LengthOption(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    private String name;
    private String alias;
    private String comment;
    private String type;
    private String defaultValue;
    private boolean optional;
    private int level;
    private int maxLength;
    private int repeatCount;
    private Vector listeners;
    private Vector options;
    private Vector children;

    public SchemaColumn() {
        this.name = "";
        this.alias = "";
        this.comment = "";
        this.type = "";
        this.defaultValue = "";
        this.optional = false;
        this.level = 1;
        this.maxLength = 0;
        this.repeatCount = 1;
        this.listeners = new Vector();
        this.options = new Vector();
        this.children = new Vector();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    /**
     * The most occurrences of the element.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * How many times the element stands in its segment or composite, one after the other.
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * The relation rules of a composite.
     */
    public Vector getListeners() {
        return listeners;
    }

    public void addListener(RelationRule rule) {
        listeners.add(rule);
    }

    public int getOptionCount() {
        return options.size();
    }

    public LengthOption getOption(int index) {
        return (LengthOption)options.get(index);
    }

    public void addOption(int min, int max) {
        options.add(new LengthOption(min, max));
    }

    public boolean isComplex() {
        return children.size() > 0;
    }

    public int getChildCount() {
        return children.size();
    }

    public SchemaColumn getChild(int index) {
        return (SchemaColumn)children.get(index);
    }

    public void addChild(SchemaColumn child) {
        children.add(child);
    }
}
