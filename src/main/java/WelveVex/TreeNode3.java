package WelveVex;

import java.util.List;

public interface TreeNode3
{
    /**
     * Nodes form a tree: each knows its parent, its children and where it sits among its siblings.
     */
    String getName();
    TreeNode3 getParent();
    /**
     * oldChild is swapped for newChild in place, wherever it appears among this node's children.
     */
    void replaceChild(TableSource2 oldChild, TableSource2 newChild);    
    List<TableSource2> getChildren();

    boolean isLeaf();
    boolean isComposite();    
    boolean isHidden();        
    boolean isReadOnly();
    boolean isEditable();   
    boolean isCollapsed();
    boolean isSelected();

    boolean isModified();

    /**
     * Records an object the node belongs to; isOwner matches it by reference.
     */
    void setScopeRef(Object scope);
    boolean isOwner(Object candidate);
    /** Whether any of the candidates owns this node. */
    boolean containsOwner(List<Object> candidates);

    void attach(ResultSource tree);

    String getAlias();

    String getPath();

    /** Gets the level of this node. */
    int getLevel();
    /** Sets the level of this node. */
    void setLevel(int level);

    int getPosition();    
    void setPosition(int position);

    ColumnInfo2 slice(int startOffset, int endOffset);

    /**
     * visit runs against the result source before resolve or evaluate is called with row data.
     */
    void visit(ResultSource source) throws Exception;
    RowValue resolve(ItemList6 data) throws Exception;
    RowValue evaluate(ItemList6 data) throws Exception;

    TreeNode3[] getChildArray();

    /**
     * Returns whether the new child was accepted into this node.
     */
    boolean adopt(TreeNode3 newChild, ResultSource source) throws Exception;

    void setResult(RowValue val);
    RowValue getResult();

    public void initialize() throws Exception;
}
