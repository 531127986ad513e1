package WelveVex;

/**
 * SQL node wrapper for literal values.
 *
 * <p>This class wraps a ValueExpression, providing naming, alias support, and visitor
 * pattern integration.</p>
 *
 */
public final class LiteralNode extends NamedNode implements Visitor3 {

    private final ValueExpression value;

    /**
     * Constructs a LiteralNode with the specified value but no name or alias.
     *
     * @param value The ValueExpression representing the literal value
     */
    public LiteralNode(ValueExpression value)
    {
        // With no name, the node has no alias and hasAlias returns false.
        super(null, null);
        this.value = value;
    }

    /**
     * Constructs a LiteralNode with the specified name and value.
     * The name serves as both the column name and alias.
     *
     * @param name The name to use for this literal
     * @param value The ValueExpression representing the literal value
     */
    public LiteralNode(String name, ValueExpression value)
    {
        // The name is used as both the column name and the alias.
        super(name, name);
        this.value = value;
    }

    /**
     * Returns the underlying ValueExpression value.
     *
     * @return The child ValueExpression object
     */
    @Override
    public AbstractTaggedValue getChild() {
        return this.value;
    }

    /**
     * Creates a copy of this LiteralNode that shares the same value.
     *
     * @return A new LiteralNode with the same alias and value
     */
    @Override
    public Object clone() {
        // The clone shares the same value object, and copyFrom then copies the remaining state
        // from this node.
        LiteralNode retr = new LiteralNode(this.getAlias(), this.value);
        retr.copyFrom(this);

        return retr;
    }

    /**
     * Checks if given alias matches the alias of this node.
     *
     * @param value The alias to check
     * @return always returns false for this node
     */
    @Override
    public boolean matches(String value) {
        // A literal is never matched by alias, even when it has one.
        return false;
    }

    /**
     * Checks if there is a child represented by a value.
     *
     * @return True if the underlying ValueExpression is not null, false otherwise.
     */
    @Override
    public boolean isConstructed() {
        return this.value != null;
    }

    /**
     * Returns underlying value of this node.
     *
     * @return the value's Value, or the null Value if value is null
     */
    @Override
    public Value getTagValue() {
        // A null value gives the null Value instead of throwing.
        if (this.value != null) {
            return this.value.getTagValue();
        }
        return Value.nullValue();
    }

    /**
     * Indicates whether this node has an alias.
     *
     * @return true if an alias is set
     */
    @Override
    public boolean hasAlias() {
        if (this.getAlias() != null) {
            return true;
        }
        return false;
    }
}
