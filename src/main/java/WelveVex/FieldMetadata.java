/*
 * Holds metadata values that are set one at a time through setters; each setter stores its
 * argument unchanged, without validation or conversion.
 */
package WelveVex;

class FieldMetadata extends AbstractOptions {
    private String databaseName = "";
    private int flags;
    private int maxLength;
    private int fieldLength;
    private int charsetIndex;
    private String originalName = "";
    private int scale;
    private int precision;
    private String defaultValue = "";
    private String orgTableName = "";
    private String catalog = "";
    private int type;
    private String label = "";

    /**
     * Numeric attributes other than flags start at -1 and strings start empty, so any attribute
     * never set keeps that value; flags starts at 0.
     */
    public FieldMetadata() {
        flags = 0;
        maxLength = -1;
        fieldLength = -1;
        charsetIndex = -1;
        scale = -1;
        precision = -1;
        type = -1;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public void setDatabaseName(String value) {
        databaseName = value;
    }

    public void setMaxLength(int value) {
        maxLength = value;
    }

    public void setFieldLength(int value) {
        fieldLength = value;
    }

    public void setCharsetIndex(int value) {
        charsetIndex = value;
    }

    public void setOriginalName(String value) {
        originalName = value;
    }

    public void setScale(int value) {
        scale = value;
    }

    public void setPrecision(int value) {
        precision = value;
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public void setOrgTableName(String value) {
        orgTableName = value;
    }

    public void setCatalog(String value) {
        catalog = value;
    }

    public void setType(int value) {
        type = value;
    }

    public void setLabel(String value) {
        label = value;
    }
}
