package WelveVex;

/**
 * The metadata of one file or folder of a listing: the kind in the count (1 folder, 0 file), the
 * size in the position, the access in the depth (0 normal, 1 read-only, 2 traverse-only,
 * 3 no access) and the deleted state in the flag. The path and the file name are read back as the
 * client and the server modification times.
 */
class FileMetadata
{
	private String name = "";
	private String id = "";
	private String rev = "";
	private String pathLower = "";
	private String type = "";
	private String clientModified = "";
	private String serverModified = "";
	private String contentHash = "";
	private String sharedFolderId = "";
	private String parentSharedFolderId = "";
	private int count;
	private int depth;
	private long position;
	private boolean flag;

	public void copyFrom(FileMetadata other)
	{
		name = other.name;
		id = other.id;
		rev = other.rev;
		pathLower = other.pathLower;
		type = other.type;
		clientModified = other.clientModified;
		serverModified = other.serverModified;
		contentHash = other.contentHash;
		sharedFolderId = other.sharedFolderId;
		parentSharedFolderId = other.parentSharedFolderId;
		count = other.count;
		depth = other.depth;
		position = other.position;
		flag = other.flag;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getRev() { return rev; }

	public void setRev(String rev) { this.rev = rev; }

	public String getPathLower() { return pathLower; }

	public void setPathLower(String pathLower) { this.pathLower = pathLower; }

	public String getType() { return type; }

	public void setType(String type) { this.type = type; }

	/** The client modification time. */
	public String getPath() { return clientModified; }

	public void setClientModified(String value) { clientModified = value; }

	/** The server modification time. */
	public String getFileName() { return serverModified; }

	public void setServerModified(String value) { serverModified = value; }

	public void setContentHash(String value) { contentHash = value; }

	public void setSharedFolderId(String value) { sharedFolderId = value; }

	public void setParentSharedFolderId(String value) { parentSharedFolderId = value; }

	public int getCount() { return count; }

	public void setCount(int count) { this.count = count; }

	public int getDepth() { return depth; }

	public void setDepth(int depth) { this.depth = depth; }

	public long getPosition() { return position; }

	public void setPosition(long position) { this.position = position; }

	public boolean isFlag() { return flag; }

	public void setFlag(boolean flag) { this.flag = flag; }
}
