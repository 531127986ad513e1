/*
 * Named node wrapping a BinaryExpression2 target. Its constructed state and tag value come from
 * the target, giving a null value when the target is absent or not constructed, and it matches no
 * name.
 */
package WelveVex;

public final class ResolvedTypeRef extends NamedNode implements Visitor3 {
    private final BinaryExpression2 target;

    public ResolvedTypeRef(BinaryExpression2 target) {
        super(null, null);
        this.target = target;
    }

    public ResolvedTypeRef(String name, BinaryExpression2 target) {
        super(name, name);
        this.target = target;
    }

    @Override
    public AbstractTaggedValue getChild() {
        return this.target;
    }

    @Override
    public boolean matches(String name) {
        return false;
    }

    @Override
    public boolean isConstructed() {
        return this.target != null && this.target.isConstructed();
    }

    @Override
    public Value getTagValue() {
        if (isConstructed()) {
            return this.target.getTagValue();
        }
        return Value.nullValue();
    }

    @Override
    public Object clone() {
        ResolvedTypeRef obj = new ResolvedTypeRef(getName(), this.target);
        // The clone refers to the same target; copyFrom then copies state from this node.
        obj.copyFrom(this);
        return obj;
    }

    @Override
    public boolean hasAlias() {
        // Any non-null alias counts, including an empty one.
        if (getAlias() != null) {
            return true;
        }
        return false;
    }
}
