package WelveVex;

//A query based interior composite node; may have one or more query nodes as children
class QueryNode extends CompositeElement {
private int type;
/**
 * The type is fixed at construction and kept by clone.
 */
public QueryNode(int t) {
    this.type = t;
}
@Override
public Object clone() {
    QueryNode queryNode = new QueryNode(this.type);
    for (Query child : getChildQueries())
        queryNode.addChild((Query) child.clone());
    queryNode.copyFrom((StatementNode)this);
    return queryNode;
}
public int getType() {
    return this.type;
}
}
