package WelveVex;

/**
 * One file or directory of a file share listing, or the properties of one: its content MD5,
 * content type, ETag and last modified time (from the headers of a properties request), its name,
 * path and share, its length and its type (0 file, 1 directory).
 *
 * The file share client sets the texts with a to g, in that order, and the length and the type
 * with a(long) and a(int); it reads them back with b to j, in the same order. The named getters
 * read them in the same order too.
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

    public void a(final String value)
        { this.contentMd5 = value; }

    public void b(final String value)
        { this.contentType = value; }

    public void c(final String value)
        { this.eTag = value; }

    public void d(final String value)
        { this.lastModified = value; }

    public void e(final String value)
        { this.name = value; }

    public void f(final String value)
        { this.path = value; }

    public void g(final String value)
        { this.share = value; }

    public void a(final long value)
        { this.length = value; }

    public void a(final int value)
        { this.type = value; }

    public String b()
        { return this.contentMd5; }

    public String c()
        { return this.contentType; }

    public String d()
        { return this.eTag; }

    public String e()
        { return this.lastModified; }

    public String f()
        { return this.name; }

    public String g()
        { return this.path; }

    public String h()
        { return this.share; }

    public long i()
        { return this.length; }

    public int j()
        { return this.type; }

    public String getUrl()
        { return b(); }

    public String getMethod()
        { return c(); }

    public String getBody()
        { return d(); }

    public String getHeader()
        { return e(); }

    public String getAuthHeader()
        { return f(); }

    public String getCookie()
        { return g(); }

    public String getCharset()
        { return h(); }

    public long getLength()
        { return i(); }

    public int getStatus()
        { return j(); }
}
