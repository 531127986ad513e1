package WelveVex;

/**
 * A field (column) of a list, library or content type as the lists client reads it from the
 * server and sends it back in the New, Update and Delete field batches: its internal, column and
 * display names, type, flags, maximum length, default value and the field's XML as the server gave
 * it. The state says which batch the field goes in (0 new, 1 delete, 2 update).
 *
 * A field read from the server carries its raw XML, which is sent back as it is until one of its
 * properties is changed; from then on the batch is written from the properties. The second set of
 * names further down are the ones the lists client's facade uses for the same properties, in the
 * order it lists them.
 */
public class ListField {
    private String columnName = "";
    private String name = "";
    private String displayName = "";
    private String type = "";
    private String filterable = "";
    private String defaultValue = "";
    private String rawXml = "";
    private boolean required;
    private boolean fromBaseType;
    private boolean readOnly;
    private boolean hidden;
    private boolean hiddenChanged;
    private boolean primaryKey;
    private int maxLength;
    private int state;
    private boolean propertiesChanged;

    public ListField() {
    }

    /** A new field of the name and type. */
    public ListField(String name, String type) {
        this.name = text(name);
        this.type = text(type);
    }

    public ListField(String name, String type, String displayName) {
        this(name, type);
        this.displayName = text(displayName);
    }

    public ListField(String name, String type, boolean required) {
        this(name, type);
        this.required = required;
    }

    public ListField(String name, String type, String displayName, boolean required) {
        this(name, type, displayName);
        this.required = required;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private void changed() {
        propertiesChanged = true;
    }

    /** Whether the batch is written from the properties rather than from the raw XML. */
    public boolean useProperties() {
        return rawXml.length() == 0 || propertiesChanged;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String value) {
        columnName = text(value);
        changed();
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = text(value);
        changed();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        displayName = text(value);
        changed();
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = text(value);
        changed();
    }

    public String getFilterable() {
        return filterable;
    }

    public void setFilterable(String value) {
        filterable = text(value);
        changed();
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String value) {
        defaultValue = text(value);
        changed();
    }

    public String getRawXml() {
        return rawXml;
    }

    /** The field's XML; the properties set before it are taken to be what it says. */
    public void setRawXml(String value) {
        rawXml = text(value);
        propertiesChanged = false;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean value) {
        required = value;
        changed();
    }

    public boolean isFromBaseType() {
        return fromBaseType;
    }

    public void setFromBaseType(boolean value) {
        fromBaseType = value;
        changed();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
        changed();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        hidden = value;
        changed();
    }

    /** Hides or shows the field as a change: Hidden is then written even when false. */
    public void updateHidden(boolean value) {
        setHidden(value);
        hiddenChanged = true;
    }

    public boolean isHiddenChanged() {
        return hiddenChanged;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean value) {
        primaryKey = value;
        changed();
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int value) {
        maxLength = value;
        changed();
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    // The facade's names for the same properties.

    public String getCatalog() {
        return getColumnName();
    }

    public void setCatalog(String value) {
        setColumnName(value);
    }

    public String getSchema() {
        return getDisplayName();
    }

    public void setSchema(String value) {
        setDisplayName(value);
    }

    public String getFilter() {
        return getFilterable();
    }

    public void setFilter(String value) {
        setFilterable(value);
    }

    public String getOrderBy() {
        return getRawXml();
    }

    public void setOrderBy(String value) {
        setRawXml(value);
    }

    public String getTable() {
        return getType();
    }

    public void setTable(String value) {
        setType(value);
    }

    public boolean isNullable() {
        return isFromBaseType();
    }

    public void setNullable(boolean value) {
        setFromBaseType(value);
    }

    public boolean isAutoIncrement() {
        return isHidden();
    }

    public void setAutoIncrement(boolean value) {
        updateHidden(value);
    }

    public boolean isVisible() {
        return isRequired();
    }

    public void setVisible(boolean value) {
        setRequired(value);
    }

    public int getSize() {
        return getMaxLength();
    }

    public void setSize(int value) {
        setMaxLength(value);
    }

    public int getPrecision() {
        return getState();
    }

    public void setPrecision(int value) {
        setState(value);
    }
}
