package WelveVex;

/**
 * One configuration setting as a component receives it: "Name=Value" sets a value and a plain
 * "Name" asks for the current one. The name may carry an argument in brackets, as in
 * "Name[2]=Value" or "Name[link]", which is read with getBracketContent or, as a number, getIndex.
 * Names compare without regard to case.
 */
public class AttributeParser {
    private final String text;
    private final String name;
    private final String bracketContent;
    private final String rawValue;

    public AttributeParser(String setting) {
        this.text = setting == null ? "" : setting;
        int eq = text.indexOf('=');
        String head = eq < 0 ? text : text.substring(0, eq);
        this.rawValue = eq < 0 ? null : text.substring(eq + 1);
        head = head.trim();
        int open = head.indexOf('[');
        int close = head.lastIndexOf(']');
        if (open >= 0 && close > open) {
            this.name = head.substring(0, open).trim();
            this.bracketContent = head.substring(open + 1, close).trim();
        } else {
            this.name = head;
            this.bracketContent = "";
        }
    }

    public String getName() {
        return name;
    }

    public boolean matchesName(String other) {
        return other != null && name.equalsIgnoreCase(other);
    }

    public boolean is(String other) {
        return matchesName(other);
    }

    public boolean isNamed(String other) {
        return matchesName(other);
    }

    public boolean matches(String other) {
        return matchesName(other);
    }

    /**
     * True when the setting gives no value, that is, when it asks for the current value.
     */
    public boolean isValueless() {
        return rawValue == null;
    }

    public boolean isQuery() {
        return isValueless();
    }

    /**
     * The value as written after the equals sign; empty for a setting that gives none.
     */
    public String getRawValue() {
        return rawValue == null ? "" : rawValue;
    }

    /**
     * The value without the whitespace around it.
     */
    public String getValue() {
        return getRawValue().trim();
    }

    public String getBracketContent() {
        return bracketContent;
    }

    /**
     * The bracket argument as a number, or -1 when there is none or it is not a number.
     */
    public int getIndex() {
        try {
            return Integer.parseInt(bracketContent);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * True for "True", "1", "Yes" and "On", in any case; false for any other value.
     */
    public boolean getBooleanValue() {
        String v = getValue();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
    }

    public boolean getBoolean() {
        return getBooleanValue();
    }

    public int getIntegerValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException ex) {
            throw new SqlException(0, "Invalid value for property: " + name);
        }
    }

    /**
     * The bracket argument, as getIndex, when the setting has one ("IconLink[2]" asks for item 2),
     * else the value as a number.
     */
    public int getIntValue() {
        return bracketContent.length() > 0 ? getIndex() : getIntegerValue();
    }

    public int getInt() {
        return getIntegerValue();
    }

    public long getLongValue() {
        try {
            return Long.parseLong(getValue());
        } catch (NumberFormatException ex) {
            throw new SqlException(0, "Invalid value for property: " + name);
        }
    }

    /**
     * The setting as it was given.
     */
    @Override
    public String toString() {
        return text;
    }
}
