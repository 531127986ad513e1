package WelveVex;

public class FileAttributes
    implements Cloneable
{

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
        // Sets complete false, enabled true and size 0 on top of the empty buffers.
        reset();
    }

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
        // reset must run before the setters, or it would clear the values they store.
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
     * A shallow copy: the clone shares the same TextBuffer instances, so a setter on one copy
     * changes the text seen by the other.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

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
}
