/*
 * A select-list "*" item, optionally qualified by a table, that never counts as constructed and
 * returns a null tag value.
 */
package WelveVex;

public final class WildcardSelectItem
extends ParameterExpression implements Visitor3 {
    public WildcardSelectItem() {
        super("*");
    }

    public WildcardSelectItem(TableReference table) {
        super(table, "*");
    }

    @Override
    public Object clone() {
        // The copy is built from this item's name and then takes the rest of its state through
        // copyFrom.
        WildcardSelectItem element = new WildcardSelectItem(this.name);
        element.copyFrom(this);
        return element;
    }

    @Override
    public boolean matches(String rhs) {
        // Only the exact string "*" matches; null or empty input returns false.
        if (CoreUtils.isNullOrEmpty(rhs)) {
            return false;
        }
        return rhs.equals("*");
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public Value getTagValue() {
        return Value.nullValue();
    }
}
