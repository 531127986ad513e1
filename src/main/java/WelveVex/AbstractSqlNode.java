/*
 * Abstract base for named nodes in a query tree that also act as table sources. Each node keeps
 * its name, its parent, a list of attached payloads that are matched by reference, a column info
 * built once, and an optional preset result. Subclasses supply the children, the path, plan
 * building and column-info building. resolve returns the preset result when one is set and
 * otherwise calls buildPlan. adopt compares two trees by name and then child by child. The state
 * flags such as isHidden come from the parent, and attach(ChoiceSet) passes the set down through
 * the subtree.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSqlNode extends DecimalValue implements TableSource2 {

    private String name;
    /**
     * Payloads registered through setScopeRef. Duplicates are kept, and isOwner matches entries by
     * reference. removeAttachment uses ArrayList.remove, which drops the first entry that equals
     * the payload.
     */
    private ArrayList<Object> attachments = new ArrayList<Object>();
    private TreeNode3 parent;
    private ColumnInfo2 cachedInfo;
    /**
     * Result set through setResult. While it is non-null, resolve returns it and never calls
     * buildPlan.
     */
    private RowValue plan = null;

    protected AbstractSqlNode(String name, TreeNode3 parent) {
        super(null);

        this.parent = parent;
        this.name = name;
    }

    public static boolean areChildrenEqual(TreeNode3 base, TreeNode3 other,
            ResultSource context) throws Exception {
        // The child lists are compared in this order: exactly one null gives false, both null
        // gives true, and different sizes give false. Only then are the children compared pair by
        // pair. For example, [A, B] against [A'] is false without any adopt call.
        List b_chi = base.getChildren();
        List o_chi = other.getChildren();
        if ((b_chi == null) ^ (o_chi == null)) {
            return false;
        }
        if (b_chi == null && o_chi == null) {
            return true;
        }
        if (b_chi.size() != o_chi.size()) {
            return false;
        }

        for (int i = 0; i < b_chi.size(); i++) {
            // Each child must be a TableSource2 or the cast fails. adopt recurses through the
            // subtree, and the first mismatch ends the walk.
            if (!((TableSource2) b_chi.get(i))
                    .adopt((TableSource2) o_chi.get(i), context)) {
                return false;
            }
        }
        return true;
    }

    protected ColumnInfo2 createColumnInfo(int i) {
        String path = getPath();
        // A null path becomes "" and is passed in both path slots. The catalog and schema are
        // always empty, and the numeric and boolean arguments are fixed.
        if (path == null) {
            path = "";
        }
        return new UpperCaseColumnInfo(i, "", "", path, path, getName(),
                getAlias(), -99, 0, 0, 0, 0, false, false, false, true, true, false,
                false, null, null, null);
    }

    public boolean isVisible() { return false; }

    public boolean isUpdatable() { return false; }

    @Override
    public void setResult(RowValue result) { plan = result; }

    @Override
    public RowValue getResult() { return plan; }

    @Override
    public ColumnInfo2 slice(int ordinal, int sheetIndex) {
        // The info is built only on the first call, from that call's ordinal and sheetIndex. For
        // example, slice(0, 2) followed by slice(3, 5) reuses the info built for (0, 2), and only
        // the copy's ordinal becomes 3.
        if (cachedInfo == null) {
            cachedInfo = buildColumnInfo(ordinal, sheetIndex);
        }
        return UpperCaseColumnInfo.fromColumnInfo(
                ordinal, cachedInfo.getCatalog(), cachedInfo.getSchema(), cachedInfo.getTableName(),
                cachedInfo.getColumnName(), cachedInfo);
        }

    @Override
    public String getName() { return name; }

    @Override
    public TreeNode3 getParent() { return parent; }

    @Override
    public void setScopeRef(Object payload) { attachments.add(payload); }

    public void removeAttachment(Object payload) { attachments.remove(payload); }

    @Override
    public boolean isOwner(Object payload) {
        if (payload == null) {
            return false;
        }

        for (Object item : attachments) {
            // Reference comparison, not equals. An equal but distinct object is not an owner, and
            // a null payload never matches.
            if (payload == item) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean containsOwner(List<Object> items) {
        if (items == null) {
            return false;
        }

        // Stops at the first item this node owns. A null list, an empty list or null items all
        // give false.
        for (Object item : items) {
                if (isOwner(item)) {
                    return true;
                }
        }

        return false;
    }

    @Override
    public boolean adopt(TreeNode3 other, ResultSource context) throws Exception {
        // Names are compared through StringUtils2.equalsText before any child is visited.
        if (!StringUtils2.equalsText(getName(), other.getName())) {
            return false;
        }
        return areChildrenEqual(this, other, context);
    }

    @Override
    public RowValue resolve(ItemList6 join) throws Exception {
        if (plan != null) {
            return plan;
        } else {
            return buildPlan(join);
        }
    }

    protected abstract ColumnInfo2 buildColumnInfo(int ordinal, int sheetIndex);

    protected abstract RowValue buildPlan(ItemList6 join) throws Exception;

    @Override
    public abstract void replaceChild(TableSource2 oldNode, TableSource2 newNode);

    @Override
    public abstract List<TableSource2> getChildren();

    @Override
    public abstract boolean isLeaf();

    @Override
    public abstract String getPath();

    @Override
    public abstract void visit(ResultSource context) throws Exception;

    @Override
    public abstract RowValue evaluate(ItemList6 context) throws Exception;

    @Override
    public abstract TreeNode3[] getChildArray();
    @Override
    public abstract int getLevel();
    /**
     * Ignored here. Subclasses can override it, as DistinctNode does for setPosition.
     */
    @Override
    public void setLevel(int level) {}

    @Override
    public abstract int getPosition();
    @Override
    public void setPosition(int position) {}

    @Override
    public String getAlias() { return getName(); }

    @Override
    public boolean isComposite() {
        // This and the other flag methods are true only when a parent exists and reports the flag,
        // so a root node always answers false.
        return getParent() != null && getParent().isComposite();
    }

    @Override
    public boolean isHidden() {
        return getParent() != null && getParent().isHidden();
    }

    @Override
    public boolean isReadOnly() {
        return getParent() != null && getParent().isReadOnly();
    }

    @Override
    public boolean isEditable() {
        return getParent() != null && getParent().isEditable();
    }

    @Override
    public boolean isCollapsed() {
        return getParent() != null && getParent().isCollapsed();
    }

    @Override
    public boolean isSelected() {
        return getParent() != null && getParent().isSelected();
    }

    @Override
    public boolean isModified() {
        return getParent() != null && getParent().isModified();
    }

    @Override
    public void attach(ResultSource delivered) {}

    /**
     * Hands the set on to the children, so the choice cursors below this node register with it.
     */
    public void attach(ChoiceSet targets) {
        // Only children that are AbstractSqlNode get the set, each passing it further down. Other
        // children and a null child list are skipped.
        List<TableSource2> children = getChildren();
        if (children == null) {
            return;
        }
        for (TableSource2 child : children) {
            if (child instanceof AbstractSqlNode) {
                ((AbstractSqlNode) child).attach(targets);
            }
        }
    }
    @Override
    public void initialize() throws Exception {}
}
