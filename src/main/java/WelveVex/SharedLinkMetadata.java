package WelveVex;

/**
 * One shared link of a listing, under the names the Dropbox client stores it with: the link kind
 * in the position (0 file, 1 other), its resolved visibility in the count, the expiry in the name,
 * the id in the type, the item's name in the value, its lower-case path in the label, the URL in
 * the note, and whether it can be revoked in the dirty flag.
 */
class SharedLinkMetadata
{
	private String name = "";
	private String value = "";
	private String type = "";
	private String label = "";
	private String note = "";
	private int position;
	private int count;
	private boolean dirty;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getValue() { return value; }

	public void setValue(String value) { this.value = value; }

	public String getType() { return type; }

	public void setType(String type) { this.type = type; }

	public String getLabel() { return label; }

	public void setLabel(String label) { this.label = label; }

	public String getNote() { return note; }

	public void setNote(String note) { this.note = note; }

	public int getPosition() { return position; }

	public void setPosition(int position) { this.position = position; }

	public int getCount() { return count; }

	public void setCount(int count) { this.count = count; }

	public void setDirty(boolean dirty) { this.dirty = dirty; }
}
