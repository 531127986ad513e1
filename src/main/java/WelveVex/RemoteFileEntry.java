package WelveVex;

/**
 * One entry of a remote directory listing: the directory it was listed in, its name, kind, size,
 * time text and permissions.
 */
class RemoteFileEntry {
    private String path;
    private String name;
    private boolean directory;
    private boolean link;
    private long size;
    private String date;
    private String permissions;

    public RemoteFileEntry(String path, String name, boolean directory, boolean link, long size, String date) {
        this(path, name, directory, link, size, date, "");
    }

    public RemoteFileEntry(String path, String name, boolean directory, boolean link, long size, String date,
            String permissions) {
        this.path = path == null ? "" : path;
        this.name = name == null ? "" : name;
        this.directory = directory;
        this.link = link;
        this.size = size;
        this.date = date == null ? "" : date;
        this.permissions = permissions == null ? "" : permissions;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public boolean isLink() {
        return this.link;
    }

    public long getSize() {
        return this.size;
    }

    public String getDate() {
        return this.date;
    }

    public String getPermissions() {
        return this.permissions;
    }

    /**
     * Remote (Unix style) entries whose name starts with a dot are hidden; "." and ".." are not
     * counted as hidden.
     */
    public boolean isHidden() {
        return this.name.startsWith(".") && !this.name.equals(".") && !this.name.equals("..");
    }
}
