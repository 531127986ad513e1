package WelveVex;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * TableSource container class used to hold and group Order By
 * and Group By clauses.
 */
class OrderGroupClause extends AbstractSqlNode
    implements TableSource2
{
    /**
     * Holds ORDER BY items and GROUP BY state and passes cursor work to a helper made on the first
     * replaceChild.
     */
    private boolean hasGroupBy;
    private CloneableArrayList<ExpressionRef> orderItems;
    private BaseCursor helper;
    private Hashtable<TreeNode3, ExpressionRef> orderMap;

    /**
     * Constructor for class level variables
     * @param groupItems    group by expressions
     * @param orderItems    ExpressionRef for order by
     */
    public OrderGroupClause(CloneableArrayList<AbstractTaggedValue> groupItems,
                            CloneableArrayList<ExpressionRef> orderItems) {
        // The node is named ORDER BY only when groupItems is null.
        super(groupItems == null ? "ORDER BY" : "GROUP", null);

        this.hasGroupBy = groupItems == null ? false : groupItems.size() > 0;

        // Copies the items so later removals do not change the caller's list.
        if (orderItems != null && orderItems.size() > 0) {
            this.orderItems = new CloneableArrayList<ExpressionRef>();

            Iterator<ExpressionRef> iter = orderItems.iterator();

            while (iter.hasNext()) {
                ExpressionRef ref = iter.next();
                this.orderItems.add(ref);
            }
        }

        // While orderMap is still null these removeItem calls return at once.
        if (isSelected()) {
            Iterator<ExpressionRef> iter = this.orderItems.iterator();
            while (iter.hasNext()) {
                ExpressionRef ref = iter.next();
                removeItem(ref);
            }
        }

        if (hasGroupBy) {
            Iterator<AbstractTaggedValue> iter = groupItems.iterator();
            while(iter.hasNext()) {
                AbstractTaggedValue exp = iter.next();
                removeItem(exp);
            }
        }
    }

    /**
     * Returns array of ordering expressions for ordering
     */
    public CloneableArrayList<ExpressionRef> getOrderItems()
    {
        return orderItems;
    }

    /**
     * These delegating calls assume replaceChild has already created the helper.
     */
    @Override
    public List<TableSource2> getChildren() {
        return helper.getChildren();
    }

    @Override
    protected ColumnInfo2 buildColumnInfo(int ordinal, int colNumber) {
        return helper.buildColumnInfo(ordinal, colNumber);
    }


    @Override
    protected RowValue buildPlan(ItemList6 selected) throws Exception
    {
        return helper.buildPlan(selected);
    }

    @Override
    public void replaceChild(TableSource2 original, TableSource2 newExp) {
        if (helper == null)
            helper = BaseCursor.create(hasGroupBy, getName(), this, null, null);

        helper.replaceChild(original, newExp);
        // Re-keys the order map so the order item follows the replacement child.
        if (original != null && orderMap != null && orderMap.containsKey(original)) {
            ExpressionRef ref = orderMap.get(original);
            orderMap.remove(original);
            orderMap.put(newExp, ref);
        }
    }

    @Override
    public void visit(ResultSource source) throws Exception {
        if (isSelected() && orderItems != null) {
            // A selected state that comes only from a parent can leave orderItems null, so ordering is set only when items exist.
            int[] direction = new int[orderItems.size()];
            int[] outerNulls = new int[orderItems.size()];
            int i = 0;
            Iterator<ExpressionRef> iter = orderItems.iterator();

            while (iter.hasNext()) {
                ExpressionRef expr = iter.next();
                // Direction -1 sorts descending, 1 ascending; outer expressions get 1 in the
                // second array and others -1.
                direction[i] = expr.getMeta().equals(SortOrder.Desc) ? -1 : 1;
                outerNulls[i++] = expr.isOuter() ? 1 : -1;
            }

            helper.setOrdering(direction, outerNulls);
        }

        helper.visit(source);
    }

    @Override
    public RowValue evaluate(ItemList6 selected) throws Exception
    {
        return helper.evaluate(selected);
    }

    @Override
    public boolean isLeaf() {
        return helper.isLeaf();
    }

    @Override
    public boolean isCollapsed() {
        return getParent() != null && getParent().isCollapsed() || hasGroupBy;
    }

    @Override
    public boolean isSelected() {
        // Also true when only the parent is selected, even with no order items of its own.
        return getParent() != null && getParent().isSelected() || orderItems != null;
    }

    @Override
    public boolean isModified() {
        return getParent() != null && getParent().isModified() || helper != null && helper.isModified();
    }

    @Override
    public void attach(ChoiceSet targets) {
        if (helper != null)
            helper.attach(targets);
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    /**
     * Maximum values keep this node after every real source when sorted by level or position.
     */
    @Override
    public int getLevel() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPosition() {
        return Integer.MAX_VALUE;
    }

    /**
     * moves the column that contains the given expression to the front.
     * @param expr      Expression whose column is moved to the front
     */
    void moveToFront(TableSource2 expr) {
        if (helper == null)
            return;

        for (int i = 0; i < helper.size(); i++) {
           RowValue col = helper.get(i);
           TreeNode3 node = expr;
           while (node.getParent() != null) {
               if (col == node) {
                   col = helper.get(i);
                   helper.remove(i);
                   helper.add(0, col);
                   return;
               }
               node = node.getParent();
           }
        }
    }

    @Override
    public TreeNode3[] getChildArray() {
        return helper.getChildArray();
    }

    /**
     * Removes an item from the order item list if it's included in the order map.
     * @param item      Item to be removed from the order item list.
     */
    public void removeItem(Object item) {
        if (!isSelected() || this.orderMap == null)
            return;

        if (!orderMap.containsKey(item))
            return;

        ExpressionRef ref = orderMap.get(item);
        helper.remove(item);
        orderItems.remove(ref);
        // Once the last item goes the list becomes null, so isSelected then depends on the parent
        // only.
        if (orderItems.size() == 0)
            orderItems = null;

        removeAttachment(ref);
    }

    /**
     * sets the map from columns to their order by items
     */
    public void setOrderMap(Hashtable<TreeNode3, ExpressionRef> orderMap) {
        this.orderMap = orderMap;
    }
}
