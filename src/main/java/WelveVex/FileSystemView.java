package WelveVex;

/**
 * The local file system as one FTP server user sees it: the user's name and group, which the
 * listings show as the owner and group of the entries, the home directory, a label, and the
 * access mode (bit 1 read, bit 2 write), from which the permissions the listings show follow.
 */
class FileSystemView {
	public static final int ACCESS_READ = 1;
	public static final int ACCESS_WRITE = 2;

	private final String name;
	private final String group;
	private final String path;
	private final String alias;
	private final int flag;

	FileSystemView(String name, String group, String path, String alias, int flag) {
		this.name = name == null ? "" : name;
		this.group = group == null ? "" : group;
		this.path = path == null ? "" : path;
		this.alias = alias == null ? "" : alias;
		this.flag = flag;
	}

	/**
	 * The user's name, the owner of the listed entries.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The user's group, the group of the listed entries.
	 */
	public String getFileName() {
		return group;
	}

	/**
	 * The home directory of the user.
	 */
	public String getPath() {
		return path;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The access mode: ACCESS_READ and ACCESS_WRITE.
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * True when the user may write.
	 */
	public boolean isFlagged() {
		return (flag & ACCESS_WRITE) != 0;
	}

	/**
	 * The access as text: "none", "read", "write" or "read-write".
	 */
	public String getType() {
		switch (flag & (ACCESS_READ | ACCESS_WRITE)) {
		case ACCESS_READ:
			return "read";
		case ACCESS_WRITE:
			return "write";
		case ACCESS_READ | ACCESS_WRITE:
			return "read-write";
		default:
			return "none";
		}
	}

	/**
	 * The type and permissions a listing shows for a file ("-rw-r--r--"): read for all when the
	 * user may read, write for the owner when the user may write.
	 */
	public String getFilePermissions() {
		String r = (flag & ACCESS_READ) != 0 ? "r" : "-";
		String w = isFlagged() ? "w" : "-";
		return "-" + r + w + "-" + r + "--" + r + "--";
	}

	/**
	 * The type and permissions a listing shows for a directory ("drwxr-xr-x"): as for a file, and
	 * searchable when it can be read.
	 */
	public String getDirectoryPermissions() {
		String r = (flag & ACCESS_READ) != 0 ? "r" : "-";
		String x = (flag & ACCESS_READ) != 0 ? "x" : "-";
		String w = isFlagged() ? "w" : "-";
		return "d" + r + w + x + r + "-" + x + r + "-" + x;
	}
}
