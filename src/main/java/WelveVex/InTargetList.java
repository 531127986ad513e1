/*
 * Cursor node labelled IN(targets) that groups table sources. It is always composite, takes its
 * hidden state from the root of its tree, and is visible when any child is.
 */
package WelveVex;

import java.util.Iterator;

class InTargetList extends BaseCursor {
    public InTargetList(TreeNode3 parent) {
        super("IN(targets)", parent, true);
    }
    
    /**
     * Returns one target type per element only when every element is a QueryNode2 whose settings
     * name matches the source alias, ignoring case; the first mismatch returns null. An empty list
     * yields an empty array.
     */
    public AbstractTaggedValue[] extractTargets(TableReference source) {
        AbstractTaggedValue[] results = new AbstractTaggedValue[size()];
        int i = 0;
        for (RowValue value : this) {
            if (value instanceof QueryNode2
                    && StringUtils.equalsIgnoreCase(((QueryNode2) value)
                            .getSettings().getName(), source
                            .getAlias())) {
                results[i++] = ((QueryNode2) value).getTargetType();
            } else
                return null;
        }
        return results;
    }
    
    @Override
    public boolean isComposite() {
        return true;
    }
    
    @Override
    public boolean isHidden() {
        TreeNode3 top;
        for (top = this; top.getParent() != null; top = top.getParent()) {
        }
        // A node that is its own root reports not hidden.
        return top != this && top.isHidden();
    }
    
    @Override
    public boolean isVisible() {
        Iterator i = getChildren().iterator();
        while (i.hasNext()) {
            TableSource2 e = (TableSource2) i.next();
            if (e.isVisible())
                return true;
        }
        return false;
    }
    
    @Override
    public Cursor createList(boolean scrollable) {
        // More than one element gets a NodeList2; otherwise the base class builds the list.
        return (size() > 1) ? new NodeList2() : super
                .createList(scrollable);
    }
}
