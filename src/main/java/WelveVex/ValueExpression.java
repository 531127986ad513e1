/*
 * Holds a literal or named parameter in a parsed expression: an optional Value, a name, a quoted
 * flag and an alias, with every constructor chaining into the four-argument one. Accessors fall
 * back when no Value is set, and format renders the parameter through the dialect's placeholder
 * pattern. Shared static instances back empty(), zero() and nullValue().
 */
package WelveVex;

import java.util.Locale;

public final class ValueExpression extends AbstractTaggedValue
{

    /**
     * Only mutable field; setValue and copyFrom replace it, while name, quoted and alias are fixed
     * at construction.
     */
    private Value value;
    private final String name;
    private final boolean quoted;
    private final String alias;
    /**
     * These instances are shared by every caller, so setValue on one of them changes what later
     * calls receive.
     */
    private static final ValueExpression EMPTY_VALUE = new ValueExpression(
            Value.nullValue());
    private static final ValueExpression ZERO_VALUE = new ValueExpression(
            Value.trueValue());
    private static final ValueExpression NULL_VALUE = new ValueExpression(
            Value.nullValue());

    public ValueExpression(ValueType valueType, String sqlType) {
        this((String) null, new Value(valueType, sqlType));
    }

    public ValueExpression(ValueType valueType, String sqlType, Locale locale) {
        this((String) null, new Value(valueType, sqlType, locale));
    }

    /**
     * Creates a named expression with no Value, so isConstructed is false until setValue is
     * called.
     */
    public ValueExpression(String str) {
        this(str, (Value) null);
    }

    public ValueExpression(Value value) {
        this((String) null, value);
    }

    public ValueExpression(String name, Value value) {
        this(name, false, value);
    }

    public ValueExpression(String name, boolean quoted, Value value) {
        this(name, quoted, value, null);
    }

    public ValueExpression(String name, boolean quoted, Value value, String alias) {
        this.value = value;
        this.name = name;
        this.quoted = quoted;
        this.alias = alias;
    }

    public boolean isQuoted() {
        return this.quoted;
    }

    @Override
    public Value getTagValue() {
        if (this.value == null) {
            return Value.nullValue();
        }
        return this.value;
    }

    @Override
    public boolean isConstructed() {
        return this.value != null;
    }

    public boolean hasName() {
        return (this.name != null && !this.name.equals(""));
    }

    public String getName() {
        return this.name;
    }

    public Object getRawValue() {
        if (this.value != null) {
            return this.value.getValue();
        }
        return null;
    }

    public String getStringValue() {
        if (this.value != null) {
            return this.value.getString((String) null);
        }
        return null;
    }

    /**
     * Returns the Value's SQL type code, not its content, or -99 when no Value is set.
     */
    public int getIntValue() {
        if (this.value != null) {
            return this.value.getSqlType();
        }
        return -99;
    }

    /**
     * Uses the dialect's parameter pattern, or "?" when it is empty, and supplies the name minus
     * its first character as the argument; a name ":id" yields "id", and a null or empty name
     * yields an empty argument.
     */
    public String format(SqlSyntax quoter) {
        String result = StringUtil2.defaultIfEmpty(quoter.getParameterPattern(), "?");
        String tablespec = "";
        if (this.name != null && this.name.length() > 0) {
            tablespec = this.name.substring(1);
        }
        return StringUtil2.formatMessage(result, new String[]{tablespec});
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * Keeps only the name and a clone of the Value; quoted and alias reset to false and null.
     */
    @Override
    public Object clone() {
        ValueExpression result = new ValueExpression(this.name, null);
        result.copyFrom(this);
        return result;
    }

    public ValueExpression withName(String name) {
        ValueExpression result = new ValueExpression(name, null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(AbstractTaggedValue value) {
        ValueExpression other = (ValueExpression) value;
        this.value = (other.value == null ? null : (Value) other.value.clone());
    }

    public static ValueExpression empty() {
        return EMPTY_VALUE;
    }

    public static ValueExpression zero() {
        return ZERO_VALUE;
    }

    public static ValueExpression nullValue() {
        return NULL_VALUE;
    }

    public String getAlias() {
        return this.alias;
    }
}
