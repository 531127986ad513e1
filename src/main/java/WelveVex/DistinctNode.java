/*
 * Wrapper node named DISTINCT that lets a value through only the first time it appears. wrapKey
 * keeps a separate seen-value map for each row-list capacity and turns repeats and null rows into
 * NULL_VALUE. visit empties the maps after the inherited visit, so each pass starts fresh.
 * setPosition is forwarded to the parent, and the function call is registered as an attachment.
 */
package WelveVex;

import java.util.HashMap;

/**
 * A wrapper node that filters out rows whose value was already returned.
 */
public class DistinctNode extends WrapperNode {

    /**
     * Row list with capacity 0. It stands in when there is no editable parent, so all such rows
     * share one seen-value map.
     */
    private static ItemList6 defaultItemList = new ChecksumList(0);

    /**
     * Seen values grouped by the capacity of the parent's row list. Every value is stored with
     * NULL_VALUE.
     */
    private HashMap<Integer,HashMap<Object,Object>> seenValues = new HashMap<Integer,HashMap<Object,Object>>();
    private static RowValue emptyPlan = TypedValue.NULL_VALUE;

    public DistinctNode(FunctionExpression functionCall, TreeNode3 parent) {
        super("DISTINCT", parent);
        setScopeRef(functionCall);
    }

    @Override
    public void replaceChild(TableSource2 oldNode, TableSource2 newNode) {
        // A star argument is refused with a syntax error that names this node.
        if (newNode != null && newNode instanceof QueryNode2 &&
                StringUtils.equalsIgnoreCase(((QueryNode2)newNode).getName2(), "*")) {
            throw new RuntimeException("Incorrect syntax near '*': " + getName());
        }
        super.replaceChild(oldNode, newNode);
}

    @Override
    public void visit(ResultSource context) throws Exception {
        super.visit(context);
        // The maps are emptied rather than removed, so each capacity keeps its map entry.
        for (HashMap map : seenValues.values()) {
            map.clear();
        }
    }

    @Override
    public void setPosition(int maxRows) {
        if (getParent() != null) {
            getParent().setPosition(maxRows);
        }
    }

    @Override
    protected RowValue wrapKey(RowValue row) {
        if (row == null || row.isNull()) {
            return emptyPlan; // null rows are filtered out too
        } else {
            // An editable parent must also be Evaluable, because the cast has no guard.
            ItemList6 itemList = getParent() != null &&
                    getParent().isEditable() ?
                    ((Evaluable)getParent()).getRow() :
                    defaultItemList ;
            if (!seenValues.containsKey(itemList.getCapacity())) {
                seenValues.put(itemList.getCapacity(), new HashMap<Object,Object>());
            }
            HashMap rowsSeen = seenValues.get(itemList.getCapacity());
            // row.getValue() is the key, using HashMap equality. For example, the values 5, 5, 7
            // come out as 5, NULL, 7.
            if (rowsSeen.containsKey(row.getValue())) {
                return emptyPlan;
            } else {
                rowsSeen.put(row.getValue(), emptyPlan);
                return row;
            }
        }
    }

    @Override
    protected RowValue wrapRow(RowValue row) { return row; }

}
