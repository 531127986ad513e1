package WelveVex;

public class ColumnRewriter extends RewritingVisitor {

    @Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
        // Only in the COLUMNS clause; elsewhere nested queries go through the normal rewrite.
        if (value instanceof ValueWrapper && clauseType == QueryClause.COLUMNS) {
            var val = (ValueWrapper)value;// Nested queries in the column list are replaced by a fixed value node
            // The new node holds the built value and keeps the original wrapper.
            value = new FieldRef(QueryBuilder.createDefault().renderNode(val.getValue()), false, val);
        } else
            value = super.rewriteValue(value);

        return value;
    }
}
