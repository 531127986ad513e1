/*
 * Holds a binary logical node over two tagged values and folds it to a constant when the operands
 * allow. isConstructed decides whether a fixed result is known, and getTagValue builds that
 * result. Both rely on the private isFalse and isTrueValue checks of each operand's own tag value.
 * prepare, visit and clone each walk both children, acting only on those that are
 * AbstractExpression instances. Operands and operator are final, so a node never changes after
 * construction.
 */
package WelveVex;

public final class LogicalExpression extends AbstractExpression
{
    private final LogicalOperator operator;
    private final AbstractTaggedValue left;
    private final AbstractTaggedValue right;
    
    public LogicalExpression(final AbstractTaggedValue left, final LogicalOperator operator, final AbstractTaggedValue right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }
    
    /**
     * True when both operands are constructed, or when one constructed operand fixes the result
     * alone: FALSE under And, or TRUE under Or. Example: x And FALSE gives true here even if x is
     * not constructed, while x And TRUE gives false. A null operand gives false. So does any other
     * operator when only one side is constructed.
     */
    @Override
    public boolean isConstructed() {
        if (this.left != null && this.right != null) {
            if (this.right.isConstructed() && this.left.isConstructed()) {
                return true;
            }
            if (this.right.isConstructed()) {
                if (LogicalOperator.And == this.getOperator()) {
                    return isFalse(this.right);
                }
                if (LogicalOperator.Or == this.getOperator()) {
                    return isTrueValue(this.right);
                }
            }
            else if (this.left.isConstructed()) {
                if (LogicalOperator.And == this.getOperator()) {
                    return isFalse(this.left);
                }
                if (LogicalOperator.Or == this.getOperator()) {
                    return isTrueValue(this.left);
                }
            }
        }
        return false;
    }
    
    @Override
    public Value getTagValue() {
        // Each call builds fresh TRUE and FALSE values; a node that is not constructed yields the
        // null value below.
        if (this.isConstructed()) {
            final Value value = new Value(ValueType.BOOLEAN, "TRUE");
            final Value value2 = new Value(ValueType.BOOLEAN, "FALSE");
            if (this.operator == LogicalOperator.And) {
                // Under And, a FALSE side wins, and TRUE needs both sides TRUE. If both sides are
                // constructed but neither case holds, for example when one side is not boolean,
                // control leaves the chain and the null value is returned.
                if ((this.left.isConstructed() && isFalse(this.left)) || (this.right.isConstructed() && isFalse(this.right))) {
                    return value2;
                }
                if ((this.left.isConstructed() && isTrueValue(this.left)) && (this.right.isConstructed() && isTrueValue(this.right))) {
                    return value;
                }
            }
            else if (this.operator == LogicalOperator.Or) {
                // Under Or, any TRUE side gives TRUE; otherwise the result is FALSE, even when a
                // side is not boolean.
                if ((this.left.isConstructed() && isTrueValue(this.left)) || (this.right.isConstructed() && isTrueValue(this.right))) {
                    return value;
                }
                return value2;
            }
            else {
                // Any operator other than And or Or folds to FALSE.
                return value2;
            }
        }
        return Value.nullValue();
    }
    
    @Override
    public boolean isAggregate() {
        return false;
    }
    
    @Override
    public void prepare() throws Exception {
        // Only AbstractExpression operands have a prepare step, so plain tagged values are
        // skipped; left is prepared before right.
        if (this.left instanceof AbstractExpression) {
            ((AbstractExpression)this.left).prepare();
        }
        if (this.right instanceof AbstractExpression) {
            ((AbstractExpression)this.right).prepare();
        }
    }
    
    public AbstractTaggedValue getLeft() {
        return this.left;
    }
    
    public AbstractTaggedValue getRight() {
        return this.right;
    }
    
    public LogicalOperator getOperator() {
        return this.operator;
    }
    
    @Override
    public void visit(final Visitor expressionVisitor) throws Exception {
        final AbstractTaggedValue left = this.getLeft();
        final AbstractTaggedValue right = this.getRight();
        // LogicalExpression is itself an AbstractExpression, so it must be tested first. Nested
        // logical nodes are walked rather than handed to the visitor, which therefore sees only
        // non-logical expressions, left subtree before right.
        if (left instanceof LogicalExpression) {
            ((LogicalExpression)left).visit(expressionVisitor);
        }
        else if (left instanceof AbstractExpression) {
            expressionVisitor.visit((AbstractExpression)left);
        }
        if (right instanceof LogicalExpression) {
            ((LogicalExpression)right).visit(expressionVisitor);
        }
        else if (right instanceof AbstractExpression) {
            expressionVisitor.visit((AbstractExpression)right);
        }
    }
    
    @Override
    public Object clone() {
        AbstractTaggedValue left = this.getLeft();
        AbstractTaggedValue right = this.getRight();
        // Expression operands are cloned recursively; other operands are shared with the copy.
        if (left instanceof AbstractExpression) {
            left = (AbstractTaggedValue) ((AbstractExpression)left).clone();
        }
        if (right instanceof AbstractExpression) {
            right = (AbstractTaggedValue) ((AbstractExpression)right).clone();
        }
        return new LogicalExpression(left, this.getOperator(), right);
    }
    
    /**
     * Returns true only for a BOOLEAN tag value that reads as false. Any exception from
     * getTagValue or getBoolean is swallowed and reads as not false.
     */
    private static boolean isFalse(final AbstractTaggedValue expression) {
        boolean b = false;
        try {
            final Value tagValue = expression.getTagValue();
            if (tagValue != null && ValueType.BOOLEAN == tagValue.getKind()) {
                // The argument passed to getBoolean is the opposite of the value being tested for.
                b = (false == tagValue.getBoolean(true));
            }
        }
        catch (Exception ex) {}
        return b;
    }
    
    /**
     * Mirrors isFalse: true only for a BOOLEAN tag value that reads as true, with exceptions again
     * treated as no.
     */
    private static boolean isTrueValue(final AbstractTaggedValue expression) {
        boolean b = false;
        try {
            final Value tagValue = expression.getTagValue();
            if (tagValue != null && ValueType.BOOLEAN == tagValue.getKind()) {
                b = (true == tagValue.getBoolean(false));
            }
        }
        catch (Exception ex) {}
        return b;
    }
}
