/*
 * Holds the attributes of one file being transferred. Text fields such as name, originator,
 * recipient, format, comment and label live in reusable TextBuffer objects, alongside the size and
 * the complete and enabled flags, and a separate set of public SFTP-style fields sits beside them.
 * Both constructors create every buffer and then call reset, which clears the text, zeroes
 * fileSize and restores complete=false and enabled=true. reset leaves the SFTP-style fields and
 * the later-version fields untouched. fileSize is stored apart from size, so setting one does not
 * change the other.
 */
package WelveVex;

public class FileAttributes
    implements Cloneable
{

    /**
     * The buffers must exist before reset runs, because reset calls clear on each of them.
     */
    public FileAttributes()
    {
        originator = new TextBuffer();
        recipient = new TextBuffer();
        fileName = new TextBuffer();
        fileDestination = new TextBuffer();
        userData = new TextBuffer();
        fileFormat = new TextBuffer();
        fileComment = new TextBuffer();
        fileLabel = new TextBuffer();
        reset();
    }

    /**
     * Starts from the reset state and then copies each argument into its buffer. fileLabel is not
     * a parameter, so it stays cleared.
     */
    public FileAttributes(String fileName, String recipient, long fileSize, String fileFormat, String originator, String userData, String fileDestination, String fileComment)
    {
        this.originator = new TextBuffer();
        this.recipient = new TextBuffer();
        this.fileName = new TextBuffer();
        this.fileDestination = new TextBuffer();
        this.userData = new TextBuffer();
        this.fileFormat = new TextBuffer();
        this.fileComment = new TextBuffer();
        fileLabel = new TextBuffer();
        reset();
        setFileName(fileName);
        setRecipient(recipient);
        setFileSize(fileSize);
        setFileFormat(fileFormat);
        setOriginator(originator);
        setUserData(userData);
        setFileDestination(fileDestination);
        setFileComment(fileComment);
    }

    /**
     * Lets one instance be reused for the next file. The buffers are emptied in place rather than
     * replaced, so each field keeps the same TextBuffer object.
     */
    public void reset()
    {
        complete = false;
        enabled = true;
        fileSize = 0L;
        originator.clear();
        recipient.clear();
        fileName.clear();
        fileDestination.clear();
        userData.clear();
        fileFormat.clear();
        fileComment.clear();
        fileLabel.clear();
    }

    /**
     * complete is false after construction or reset, and only setComplete changes it otherwise.
     */
    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public String getOriginator()
    {
        return originator.getText();
    }

    /**
     * The text setters write into the existing buffer through setText instead of replacing the
     * field.
     */
    public void setOriginator(String originator)
    {
        this.originator.setText(originator);
    }

    public String getRecipient()
    {
        return recipient.getText();
    }

    public void setRecipient(String recipient)
    {
        this.recipient.setText(recipient);
    }

    /**
     * enabled is true after construction or reset, and only setEnabled changes it otherwise.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getFileName()
    {
        return fileName.getText();
    }

    public void setFileName(String fileName)
    {
        this.fileName.setText(fileName);
    }

    public String getFileDestination()
    {
        return fileDestination.getText();
    }

    public void setFileDestination(String fileDestination)
    {
        this.fileDestination.setText(fileDestination);
    }

    public String getUserData()
    {
        return userData.getText();
    }

    public void setUserData(String userData)
    {
        this.userData.setText(userData);
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getFileFormat()
    {
        return fileFormat.getText();
    }

    public void setFileFormat(String fileFormat)
    {
        this.fileFormat.setText(fileFormat);
    }

    public String getFileComment()
    {
        return fileComment.getText();
    }

    public void setFileComment(String fileComment)
    {
        this.fileComment.setText(fileComment);
    }

    public String getFileLabel()
    {
        return fileLabel.getText();
    }

    public void setFileLabel(String fileLabel)
    {
        this.fileLabel.setText(fileLabel);
    }

    /**
     * Object.clone copies fields one by one, so the copy refers to the same TextBuffer objects as
     * the original. Text set through either object's setters goes to those shared buffers.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    // The attributes of a remote file as SFTP gives them: type (1 file, 2 directory, 3 link,
    // 4 special, 5 unknown), size, owner and group (names and ids), permission bits, the link
    // count, and the times in seconds since 1970.

    public int type = 5;
    public long size = 0;
    public String userName = "";
    public String groupName = "";
    public int uid = 0;
    public int gid = 0;
    /**
     * The permission bits are kept as a raw int, and setMode applies no masking.
     */
    public int mode = 0;
    public int extraInt = 0;
    /**
     * These times are plain longs with no conversion here. The access and modified times have
     * their nanosecond parts in separate fields further down.
     */
    public long accessTime = 0;
    public long modifiedTime = 0;
    public long changeTime = 0;

    public int getType() { return type; }

    public void setType(int value) { type = value; }

    public long getSize() { return size; }

    public void setSize(long value) { size = value; }

    public String getUserName() { return userName; }

    /**
     * The name setters turn null into an empty string, so a null passed here reads back as "".
     */
    public void setUserName(String value) { userName = value == null ? "" : value; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String value) { groupName = value == null ? "" : value; }

    public int getUid() { return uid; }

    public void setUid(int value) { uid = value; }

    public int getGid() { return gid; }

    public void setGid(int value) { gid = value; }

    public int getMode() { return mode; }

    public void setMode(int value) { mode = value; }

    public long getAccessTime() { return accessTime; }

    public void setAccessTime(long value) { accessTime = value; }

    public long getModifiedTime() { return modifiedTime; }

    public void setModifiedTime(long value) { modifiedTime = value; }

    public long getChangeTime() { return changeTime; }

    public void setChangeTime(long value) { changeTime = value; }

    /**
     * Private transfer state. reset assigns every field in this group.
     */
    private boolean complete;
    private TextBuffer originator;
    private TextBuffer recipient;
    private boolean enabled;
    private TextBuffer fileName;
    private TextBuffer fileDestination;
    private TextBuffer userData;
    private long fileSize;
    private TextBuffer fileFormat;
    private TextBuffer fileComment;
    private TextBuffer fileLabel;
    // The attributes that SFTP version 4 and later add (RFC draft-ietf-secsh-filexfer): the
    // nanoseconds of the times, the creation time's nanoseconds, the ACL, the allocation size, the
    // attribute bits and which of them are valid, the MIME type, the text hint, the untranslated
    // name, the link count and the flags that say which attributes are present. A version 3 server
    // sends none of them; they keep what was set.

    private int accessTimeNanos = 0;
    private int modifiedTimeNanos = 0;
    private int creationTimeNanos = 0;
    private String acl = "";
    private long allocationSize = 0;
    private int attributeBits = 0;
    private int attributeBitsValid = 0;
    private String mimeType = "";
    private int textHint = 0;
    private String untranslatedName = "";
    private int linkCount = 0;
    private int flags = 0;

    public int getAccessTimeNanos() { return accessTimeNanos; }

    public void setAccessTimeNanos(int value) { accessTimeNanos = value; }

    public int getModifiedTimeNanos() { return modifiedTimeNanos; }

    public void setModifiedTimeNanos(int value) { modifiedTimeNanos = value; }

    public int getCreationTimeNanos() { return creationTimeNanos; }

    public void setCreationTimeNanos(int value) { creationTimeNanos = value; }

    public String getAcl() { return acl; }

    /**
     * Like the name setters, setAcl and setMimeType store an empty string in place of null.
     */
    public void setAcl(String value) { acl = value == null ? "" : value; }

    public long getAllocationSize() { return allocationSize; }

    public int getAttributeBits() { return attributeBits; }

    public int getAttributeBitsValid() { return attributeBitsValid; }

    public String getMimeType() { return mimeType; }

    public void setMimeType(String value) { mimeType = value == null ? "" : value; }

    public int getTextHint() { return textHint; }

    public String getUntranslatedName() { return untranslatedName; }

    public int getLinkCount() { return linkCount; }

    public int getFlags() { return flags; }

    public void setFlags(int value) { flags = value; }
}
