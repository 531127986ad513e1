/*
 * Holds six text fields and two offsets that can be reset together and deep-copied; the account
 * accessors at the end store their data in those same fields.
 */
package WelveVex;

public class TableIdentity implements Cloneable {
    private TextBuffer name = new TextBuffer();
    private TextBuffer comment = new TextBuffer();
    private TextBuffer label = new TextBuffer();
    private TextBuffer schema = new TextBuffer();
    private TextBuffer catalog = new TextBuffer();
    private TextBuffer table = new TextBuffer();
    private long startOffset;
    private long endOffset;

    public TableIdentity() {
        // Calling reset here gives a new instance the same state as a reset one: both offsets at
        // -1 and every buffer cleared.
        this.reset();
    }

    public void reset() {
        this.startOffset = -1L;
        this.endOffset = -1L;
        this.name.clear();
        this.comment.clear();
        this.label.clear();
        this.schema.clear();
        this.catalog.clear();
        this.table.clear();
    }

    public String getName() {
        return this.name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public String getComment() {
        return this.comment.getValue();
    }

    public void setComment(String comment) {
        this.comment.setValue(comment);
    }

    public void setLabel(String label) {
        this.label.setValue(label);
    }

    public String getSchema() {
        return this.schema.getValue();
    }

    public void setSchema(String schema) {
        this.schema.setValue(schema);
    }

    public void setCatalog(String catalog) {
        this.catalog.setValue(catalog);
    }

    public void setTable(String tableName) {
        this.table.setValue(tableName);
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long length) {
        this.endOffset = length;
    }

    @Override
	public Object clone() throws CloneNotSupportedException {
        // super.clone copies the offsets but shares the six buffers, so each is replaced with a
        // fresh buffer holding the same value; setters on the copy then leave the original
        // untouched.
        TableIdentity copy = (TableIdentity) super.clone();
        copy.name = copyOf(this.name);
        copy.comment = copyOf(this.comment);
        copy.label = copyOf(this.label);
        copy.schema = copyOf(this.schema);
        copy.catalog = copyOf(this.catalog);
        copy.table = copyOf(this.table);
        return copy;
    }

    /**
     * Only the buffer's value is carried over, through getValue and setValue.
     */
    private static TextBuffer copyOf(TextBuffer source) {
        TextBuffer copy = new TextBuffer();
        copy.setValue(source.getValue());
        return copy;
    }

    // The same fields as the account information of the B2 client, in the same order: account ID,
    // the bucket ID, bucket name and name prefix the key is restricted to, the authorization
    // token, the key's capabilities, and the minimum and recommended part sizes.

    public String getAccountId() {
        // Aliases share storage: account ID and name use one buffer, as do bucket ID and comment,
        // bucket name and label, and name prefix and schema, so writing either name overwrites the
        // other.
        return getName();
    }

    public void setAccountId(String value) {
        setName(value);
    }

    public String getBucketId() {
        return getComment();
    }

    public void setBucketId(String value) {
        setComment(value);
    }

    public void setBucketName(String value) {
        setLabel(value);
    }

    public String getNamePrefix() {
        return getSchema();
    }

    public void setNamePrefix(String value) {
        setSchema(value);
    }

    /**
     * The token lands in the catalog buffer and the capabilities in the table buffer; neither has
     * a getter in this class.
     */
    public void setAuthToken(String value) {
        setCatalog(value);
    }

    public void setCapabilities(String value) {
        setTable(value);
    }

    /**
     * Part sizes live in the offset fields, so reset turns both back to -1.
     */
    public void setMinimumPartSize(long value) {
        setStartOffset(value);
    }

    public void setRecommendedPartSize(long value) {
        setEndOffset(value);
    }
}
