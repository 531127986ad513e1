/*
 * Holds twelve text values, each in its own TextBuffer, and five numbers (two counts, a time, an
 * int of flags and a long offset), read and written through paired getters and setters. The
 * constructor runs reset, so a new instance and a reset one start in the same state: numbers at
 * zero and clear called on every buffer. clone gives the copy its own buffers. A second set of
 * setters, plus getMaxUploadSize, reach the same fields under other names. For example, setName
 * and setOrigin store into one buffer, and getOrigin returns whichever wrote last.
 */
package WelveVex;

public class AccountInfo implements Cloneable {
	/**
	 * Each buffer is created once here and is reassigned only on a copy inside clone, so reset and
	 * the setters change buffer contents rather than replacing the buffer objects.
	 */
	private TextBuffer field_catalog = new TextBuffer();
	private TextBuffer field_schema = new TextBuffer();
	private TextBuffer field_table = new TextBuffer();
	private TextBuffer field_column = new TextBuffer();
	private TextBuffer field_type = new TextBuffer();
	private TextBuffer field_remarks = new TextBuffer();
	private TextBuffer m_defaultValue = new TextBuffer();
	private TextBuffer field_origin = new TextBuffer();
	private TextBuffer field_pattern = new TextBuffer();
	private TextBuffer field_filter = new TextBuffer();
	private TextBuffer field_sort = new TextBuffer();
	private TextBuffer field_group = new TextBuffer();
	/**
	 * The numeric fields have no range checks; each setter stores whatever it is given, negatives
	 * included.
	 */
	private long field_rowCount;
	private long field_byteCount;
	private long m_time;
	private int m_flags;
	private long m_offset;

	public AccountInfo() {
		// Field initializers already zero the numbers, so reset here mainly calls clear on each
		// buffer.
		this.reset();
	}

	public void reset() {
		this.field_rowCount = 0L;
		this.field_byteCount = 0L;
		this.m_time = 0L;
		this.m_flags = 0;
		this.m_offset = 0;
		this.field_catalog.clear();
		this.field_schema.clear();
		this.field_table.clear();
		this.field_column.clear();
		this.field_type.clear();
		this.field_remarks.clear();
		this.m_defaultValue.clear();
		this.field_origin.clear();
		this.field_pattern.clear();
		this.field_filter.clear();
		this.field_sort.clear();
		this.field_group.clear();
	}

	public String getCatalog() {
		return this.field_catalog.getValue();
	}

	public void setCatalog(String catalog) {
		this.field_catalog.setValue(catalog);
	}

	public String getSchema() {
		return this.field_schema.getValue();
	}

	public void setSchema(String schema) {
		this.field_schema.setValue(schema);
	}

	public String getTable() {
		return this.field_table.getValue();
	}

	public void setTable(String table) {
		this.field_table.setValue(table);
	}

	public String getColumn() {
		return this.field_column.getValue();
	}

	public void setColumn(String column) {
		this.field_column.setValue(column);
	}

	public String getType() {
		return this.field_type.getValue();
	}

	public void setType(String type) {
		this.field_type.setValue(type);
	}

	public String getRemarks() {
		return this.field_remarks.getValue();
	}

	public void setRemarks(String data) {
		this.field_remarks.setValue(data);
	}

	public String getDefaultValue() {
		return this.m_defaultValue.getValue();
	}

	public void setDefaultValue(String value) {
		this.m_defaultValue.setValue(value);
	}

	public String getOrigin() {
		return this.field_origin.getValue();
	}

	public void setOrigin(String value) {
		this.field_origin.setValue(value);
	}

	public String getPattern() {
		return this.field_pattern.getValue();
	}

	public void setPattern(String value) {
		this.field_pattern.setValue(value);
	}

	public String getFilter() {
		return this.field_filter.getValue();
	}

	public void setFilter(String value) {
		this.field_filter.setValue(value);
	}

	public String getSort() {
		return this.field_sort.getValue();
	}

	public void setSort(String value) {
		this.field_sort.setValue(value);
	}

	public String getGroup() {
		return this.field_group.getValue();
	}

	public void setGroup(String value) {
		this.field_group.setValue(value);
	}

	public long getRowCount() {
		return this.field_rowCount;
	}

	public void setRowCount(long count) {
		this.field_rowCount = count;
	}

	public long getByteCount() {
		return this.field_byteCount;
	}

	public void setByteCount(long count) {
		this.field_byteCount = count;
	}

	public long getElapsed() {
		return this.m_time;
	}

	public void setElapsed(long time) {
		this.m_time = time;
	}

	public int getFlags() {
		return this.m_flags;
	}

	public void setFlags(int flags) {
		this.m_flags = flags;
	}

	public long getOffset() {
		return this.m_offset;
	}

	/**
	 * Takes a long; setStatus passes an int through here, which widens without loss.
	 */
	public void setOffset(long offset) {
		this.m_offset = offset;
	}

	/**
	 * super.clone is a shallow copy, so each TextBuffer is then replaced with a new buffer holding
	 * the same text. A setter on one does not change the other's text, and the long and int fields
	 * are copied independently.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone succeeds because the class implements Cloneable; without that marker
		// Object.clone would throw CloneNotSupportedException.
		AccountInfo copy = (AccountInfo) super.clone();
		copy.field_catalog = copyBuffer(this.field_catalog);
		copy.field_schema = copyBuffer(this.field_schema);
		copy.field_table = copyBuffer(this.field_table);
		copy.field_column = copyBuffer(this.field_column);
		copy.field_type = copyBuffer(this.field_type);
		copy.field_remarks = copyBuffer(this.field_remarks);
		copy.m_defaultValue = copyBuffer(this.m_defaultValue);
		copy.field_origin = copyBuffer(this.field_origin);
		copy.field_pattern = copyBuffer(this.field_pattern);
		copy.field_filter = copyBuffer(this.field_filter);
		copy.field_sort = copyBuffer(this.field_sort);
		copy.field_group = copyBuffer(this.field_group);
		return copy;
	}

	/**
	 * Builds the copy from the source's text alone, through getValue and setValue, so the result
	 * shares no buffer object with the source.
	 */
	private static TextBuffer copyBuffer(TextBuffer source) {
		TextBuffer buffer = new TextBuffer();
		buffer.setValue(source.getValue());
		return buffer;
	}

	// The account of the Box client, kept in the same fields: address, creation and modification
	// times, enterprise, ID, login, tags, name and phone as text, the upload limit and space
	// amounts as numbers, the role in the flags and the status in the offset.

	public void setAddress(String value) {
		// The address goes to the catalog buffer. Created-at, enterprise ID, ID, login,
		// modified-at, tags, name and phone then map in turn to schema, table, column, type,
		// remarks, default value, origin and pattern, so the matching getters read them back.
		setCatalog(value);
	}

	public void setCreatedAt(String value) {
		setSchema(value);
	}

	public void setEnterpriseId(String value) {
		setTable(value);
	}

	public void setId(String value) {
		setColumn(value);
	}

	public void setLogin(String value) {
		setType(value);
	}

	public void setModifiedAt(String value) {
		setRemarks(value);
	}

	public void setMyTags(String value) {
		setDefaultValue(value);
	}

	public void setName(String value) {
		setOrigin(value);
	}

	public void setPhone(String value) {
		setPattern(value);
	}

	/**
	 * Reads the row count, the same long that setRowCount and setMaxUploadSize write.
	 */
	public long getMaxUploadSize() {
		return getRowCount();
	}

	public void setMaxUploadSize(long value) {
		setRowCount(value);
	}

	/**
	 * Space amount shares the byte count and space used shares the elapsed field, so getByteCount
	 * and getElapsed return them.
	 */
	public void setSpaceAmount(long value) {
		setByteCount(value);
	}

	public void setSpaceUsed(long value) {
		setElapsed(value);
	}

	/**
	 * The role is stored as the whole flags int with no masking, so it replaces any flags set
	 * before.
	 */
	public void setRole(int value) {
		setFlags(value);
	}

	/**
	 * The int status widens into the long offset. For example, setStatus(3) followed by
	 * getOffset() gives 3L.
	 */
	public void setStatus(int value) {
		setOffset(value);
	}
}
