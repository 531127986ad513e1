package WelveVex;

/**
 * One file or directory of a file share listing, or the properties of one: its content MD5,
 * content type, ETag and last modified time (from the headers of a properties request), its name,
 * path and share, its length and its type (0 file, 1 directory).
 *
 * The named getters getUrl, getMethod, getBody, getHeader, getAuthHeader, getCookie, getCharset,
 * getLength and getStatus read them in the same order.
 */
public class FileShareEntry
{
    private String contentMd5 = "";
    private String contentType = "";
    private String eTag = "";
    private String lastModified = "";
    private String name = "";
    private String path = "";
    private String share = "";
    private long length;
    private int type;

    public void setContentMd5(final String value)
        { this.contentMd5 = value; }

    public void setContentType(final String value)
        { this.contentType = value; }

    public void setETag(final String value)
        { this.eTag = value; }

    public void setLastModified(final String value)
        { this.lastModified = value; }

    public void setName(final String value)
        { this.name = value; }

    public void setPath(final String value)
        { this.path = value; }

    public void setShare(final String value)
        { this.share = value; }

    public void setLength(final long value)
        { this.length = value; }

    public void setType(final int value)
        { this.type = value; }

    public String getContentMd5()
        { return this.contentMd5; }

    public String getContentType()
        { return this.contentType; }

    public String getETag()
        { return this.eTag; }

    public String getLastModified()
        { return this.lastModified; }

    public String getName()
        { return this.name; }

    public String getPath()
        { return this.path; }

    public String getShare()
        { return this.share; }

    public long getContentLength()
        { return this.length; }

    public int getType()
        { return this.type; }

    public String getUrl()
        { return getContentMd5(); }

    public String getMethod()
        { return getContentType(); }

    public String getBody()
        { return getETag(); }

    public String getHeader()
        { return getLastModified(); }

    public String getAuthHeader()
        { return getName(); }

    public String getCookie()
        { return getPath(); }

    public String getCharset()
        { return getShare(); }

    public long getLength()
        { return getContentLength(); }

    public int getStatus()
        { return getType(); }
}
