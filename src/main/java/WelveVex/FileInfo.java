package WelveVex;

/**
 * One resource a WebDAV PROPFIND listed: its URI, display name, content language, length and
 * type, last-modified date, and whether it is a collection. The client facade reads the same
 * fields under its file names: target is the URI, label the display name, owner the content
 * language, size the content length, mode the content type and date the last-modified date.
 */
public class FileInfo
{
    private String uri = "";
    private String displayName = "";
    private String contentLanguage = "";
    private String contentLength = "";
    private String contentType = "";
    private String lastModified = "";
    private boolean directory = false;

    public FileInfo()
    {
    }

    public FileInfo(String uri, String displayName, String contentLanguage, String contentLength,
            String contentType, String lastModified, boolean directory)
    {
        this.uri = uri == null ? "" : uri;
        this.displayName = displayName == null ? "" : displayName;
        this.contentLanguage = contentLanguage == null ? "" : contentLanguage;
        this.contentLength = contentLength == null ? "" : contentLength;
        this.contentType = contentType == null ? "" : contentType;
        this.lastModified = lastModified == null ? "" : lastModified;
        this.directory = directory;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public String getTarget()
    {
        return uri;
    }

    public String getLabel()
    {
        return displayName;
    }

    public String getOwner()
    {
        return contentLanguage;
    }

    public String getSize()
    {
        return contentLength;
    }

    public String getMode()
    {
        return contentType;
    }

    public String getDate()
    {
        return lastModified;
    }
}
