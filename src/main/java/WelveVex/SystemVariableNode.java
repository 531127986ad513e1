package WelveVex;

/**
 * A system variable (such as @@IDENTITY) used as an item of a statement: a named node around the
 * value expression that names the variable or carries its value.
 */
public final class SystemVariableNode extends NamedNode implements Visitor3 {

    private final ValueExpression value;

    public SystemVariableNode(ValueExpression value) {
        super(null, null);
        this.value = value;
    }

    /**
     * The value expression of the variable.
     */
    @Override
    public AbstractTaggedValue getChild() {
        return this.value;
    }

    @Override
    public Object clone() {
        SystemVariableNode copy = new SystemVariableNode(this.value);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * A system variable is never matched by alias.
     */
    @Override
    public boolean matches(String name) {
        return false;
    }

    @Override
    public boolean isConstructed() {
        return this.value != null;
    }

    @Override
    public Value getTagValue() {
        if (this.value != null) {
            return this.value.getTagValue();
        }
        return Value.nullValue();
    }
}
