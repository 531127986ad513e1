package WelveVex;

/**
 * One entry of a file listing: its name and path, its type, owner, group and mode, its date and
 * time, its size (as text and as a number), the link and target of a symbolic link, and the
 * checksum, flags, order, comment, lock, owner name and group id and label a server may give.
 */
public class FileEntry {
    private String name = "";
    private String path = "";
    private String type = "";
    private String owner = "";
    private String group = "";
    private String mode = "";
    private String date = "";
    private String time = "";
    private String link = "";
    private String target = "";
    private String checksum = "";
    private String comment = "";
    private String ownerName = "";
    private String label = "";
    private long length;
    private int flags;
    private int order;
    private int ownerGroup;
    private boolean hidden;
    private boolean locked;

    public FileEntry() {
    }

    /**
     * An entry of a local listing: its name, path, type, length, date, time and whether it is
     * hidden.
     */
    public FileEntry(String name, String path, String type, long length, String date, String time, boolean hidden) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.length = length;
        this.date = date;
        this.time = time;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        path = value == null ? "" : value;
    }

    public String getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        group = value == null ? "" : value;
    }

    public String getMode() {
        return mode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String value) {
        date = value == null ? "" : value;
    }

    public String getTime() {
        return time;
    }

    /**
     * The size as text: the length in bytes.
     */
    public String getSize() {
        return String.valueOf(length);
    }

    public long getLength() {
        return length;
    }

    public String getLink() {
        return link;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        target = value == null ? "" : value;
    }

    public String getChecksum() {
        return checksum;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int value) {
        order = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        comment = value == null ? "" : value;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getOwnerGroup() {
        return ownerGroup;
    }

    public String getLabel() {
        return label;
    }
}
