package WelveVex;

/**
 * One entry of a remote directory listing as the SSH file protocol delivers it: the file name,
 * the directory it was listed in, the long listing text and the attributes. The type follows the
 * SSH file protocol: 1 regular file, 2 directory, 3 symbolic link.
 */
class DirectoryEntry
{
  private String name;
  private String path;
  private String entryText;
  private long size;
  private int type;
  private String owner;
  private String group;
  private String permissions;
  private long modifiedTime;
  private long accessTime;
  private int flags;

  public DirectoryEntry(String name, String path, String entryText, long size, int type, String owner,
      String group, String permissions, long modifiedTime, long accessTime, int flags)
  {
    this.name = name == null ? "" : name;
    this.path = path == null ? "" : path;
    this.entryText = entryText == null ? "" : entryText;
    this.size = size;
    this.type = type;
    this.owner = owner == null ? "" : owner;
    this.group = group == null ? "" : group;
    this.permissions = permissions == null ? "" : permissions;
    this.modifiedTime = modifiedTime;
    this.accessTime = accessTime;
    this.flags = flags;
  }

  public String getName()
  {
    return name;
  }

  public String getFileName()
  {
    return name;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * The long listing line of the entry, as the server sent it.
   */
  public String getEntryText()
  {
    return entryText;
  }

  public long getSize()
  {
    return size;
  }

  public long getFileSize()
  {
    return size;
  }

  /**
   * The length of the file; the same value as the size.
   */
  public long getLength()
  {
    return size;
  }

  public int getType()
  {
    return type;
  }

  public boolean isDirectory()
  {
    return type == 2;
  }

  public boolean isSymlink()
  {
    return type == 3;
  }

  public String getOwner()
  {
    return owner;
  }

  public String getGroup()
  {
    return group;
  }

  public String getPermissions()
  {
    return permissions;
  }

  /**
   * Milliseconds since the epoch.
   */
  public long getModifiedTime()
  {
    return modifiedTime;
  }

  /**
   * The modified time as local "MM/dd/yyyy HH:mm:ss" text.
   */
  public String getFileTime()
  {
    return new DateTimeUtil(modifiedTime).toString();
  }

  public long getAccessTime()
  {
    return accessTime;
  }

  public int getFlags()
  {
    return flags;
  }
}
