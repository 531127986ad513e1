package WelveVex;

/**
 * A configuration setting handed to a component's property handler. It reads the setting as
 * AttributeParser does ("Name=Value" sets, a plain "Name" asks), so it can be passed on to a
 * handler that takes either type.
 */
public class PropertyRequest extends AttributeParser {

    public PropertyRequest(String setting) {
        super(setting);
    }

    public boolean isGet() {
        return isValueless();
    }

    public boolean isRead() {
        return isValueless();
    }

    public boolean isName(String other) {
        return matchesName(other);
    }

    public boolean nameIs(String other) {
        return matchesName(other);
    }

    public boolean nameEquals(String other) {
        return matchesName(other);
    }

    public String getArgument() {
        return getBracketContent();
    }

    public int index() {
        return getIndex();
    }

    public boolean getBool() {
        return getBooleanValue();
    }

    public boolean boolValue() {
        return getBooleanValue();
    }

    public long getLong() {
        return getLongValue();
    }

    public String getString() {
        return getValue();
    }

    public String getStringValue() {
        return getValue();
    }

    public String stringValue() {
        return getValue();
    }

    public String getText() {
        return getValue();
    }

    public String getRawString() {
        return getRawValue();
    }
}
