/*
 * Wraps an array of tagged values as a node that is never constructed and always yields a null tag
 * value.
 */
package WelveVex;

public final class TypeArray extends AbstractTaggedValue {
    private final AbstractTaggedValue[] elements;

    public TypeArray(AbstractTaggedValue[] elements) {
        this.elements = elements;
    }

    public AbstractTaggedValue[] getElements() {
        return this.elements;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public Value getTagValue() {
        return Value.nullValue();
    }

    @Override
    public Object clone() {
        // The clone refers to the same array object, and copyFrom is empty here, so nothing else
        // is copied.
        TypeArray obj = new TypeArray(this.elements);
        obj.copyFrom(this);
        return obj;
    }

    @Override
    protected void copyFrom(AbstractTaggedValue b) {
    }
}
