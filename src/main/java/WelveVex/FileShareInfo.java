package WelveVex;

/**
 * One share of a file share account: its ETag, last modified time and name, its quota and its
 * usage, in GiB.
 *
 * The named getters getName, getValue, getType, getCount and getLimit read them in the same order.
 */
public class FileShareInfo
{
    private String eTag = "";
    private String lastModified = "";
    private String name = "";
    private int quota;
    private int usage;

    public void setETag(final String value)
        { this.eTag = value; }

    public void setLastModified(final String value)
        { this.lastModified = value; }

    public void setShareName(final String value)
        { this.name = value; }

    public void setQuota(final int value)
        { this.quota = value; }

    public void setUsage(final int value)
        { this.usage = value; }

    public String getETag()
        { return this.eTag; }

    public String getLastModified()
        { return this.lastModified; }

    public String getShareName()
        { return this.name; }

    public int getQuota()
        { return this.quota; }

    public int getUsage()
        { return this.usage; }

    public String getName()
        { return getETag(); }

    public String getValue()
        { return getLastModified(); }

    public String getType()
        { return getShareName(); }

    public int getCount()
        { return getQuota(); }

    public int getLimit()
        { return getUsage(); }
}
