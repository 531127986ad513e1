/*
 * Holds one column's precision, scale, nullability, name, type name and comment in public fields.
 */
package WelveVex;

class ColumnMeta extends BoundedCursor {
	public ColumnMeta() {
		super(2);
	}

	public int precision;
	public int scale;
	public int nullable;
	public String name;
	public String typeName;
	public String comment;
}
