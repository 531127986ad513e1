package WelveVex;

/**
 * An entry of a directory listing of a file service (ResourceRegistry.listEntries).
 */
class ResourceEntry
{
	/** The name of the entry within its directory. */
	String name;
	/** The full path of the entry. */
	String path;
	/** "file", "dir" or "unknown". */
	String type;
	/** The length of a file in bytes; 0 for a directory. */
	long size;
	/** The time of the last change, in milliseconds. */
	long lastModified;
	/** The time of the last change as text. */
	String dateText;

	/**
	 * Reads an entry stored as its length-prefixed name (see FileResolver).
	 */
	static ResourceEntry read(ByteArrayRowReader2 reader) throws Exception
	{
		ResourceEntry entry = new ResourceEntry();
		entry.name = FileResolver.readString(reader);
		return entry;
	}
}
