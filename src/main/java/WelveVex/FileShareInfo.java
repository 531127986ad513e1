package WelveVex;

/**
 * One share of a file share account: its ETag, last modified time and name, its quota and its
 * usage, in GiB.
 *
 * The file share client sets the texts with a to c, in that order, and the quota and the usage
 * with a(int) and b(int); it reads them back with b to f, in the same order. The named getters read
 * them in the same order too.
 */
public class FileShareInfo
{
    private String eTag = "";
    private String lastModified = "";
    private String name = "";
    private int quota;
    private int usage;

    public void a(final String value)
        { this.eTag = value; }

    public void b(final String value)
        { this.lastModified = value; }

    public void c(final String value)
        { this.name = value; }

    public void a(final int value)
        { this.quota = value; }

    public void b(final int value)
        { this.usage = value; }

    public String b()
        { return this.eTag; }

    public String c()
        { return this.lastModified; }

    public String d()
        { return this.name; }

    public int e()
        { return this.quota; }

    public int f()
        { return this.usage; }

    public String getName()
        { return b(); }

    public String getValue()
        { return c(); }

    public String getType()
        { return d(); }

    public int getCount()
        { return e(); }

    public int getLimit()
        { return f(); }
}
