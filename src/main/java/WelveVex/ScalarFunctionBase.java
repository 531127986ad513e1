/*
 * Base for scalar function nodes. buildPlan is handed to the subclass's createResult, and the node
 * reports no path, the largest level and position, and itself as its only child.
 */
package WelveVex;

public abstract class ScalarFunctionBase extends AbstractSqlNode implements TableSource2
{
    protected ScalarFunctionBase(final String s, final TreeNode3 treeNode3) {
        super(s, treeNode3);
    }

    protected abstract RowValue createResult(final ItemList6 items) throws Exception;

    @Override
    protected RowValue buildPlan(final ItemList6 list) throws Exception {
        return this.createResult(list);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public int getLevel() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPosition() {
        return Integer.MAX_VALUE;
    }

    @Override
    public TreeNode3[] getChildArray() {
        return new TreeNode3[] { this };
    }
}
