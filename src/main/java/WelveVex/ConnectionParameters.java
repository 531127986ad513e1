/*
 * Holds connection settings: six text values and an integer timeout, plus separate owner name and
 * e-mail values. A second set of accessors (name, path, title, description, owner, locale,
 * template) reads and writes the same fields as the connection accessors under other names. For
 * example, setName("x") makes getUrl() return "x", and setTemplate(5) makes getTimeout() return 5.
 * Owner name and e-mail have their own storage and are not aliased to any connection setting.
 */
package WelveVex;

public class ConnectionParameters implements Cloneable
{
    private TextBuffer url = new TextBuffer();
    private TextBuffer user = new TextBuffer();
    private TextBuffer password = new TextBuffer();
    private TextBuffer database = new TextBuffer();
    private TextBuffer charset = new TextBuffer();
    private TextBuffer driver = new TextBuffer();

    /**
     * Defaults to 0 until set; also serves as the template code.
     */
    private int timeout = 0;

    public String getUrl()
    {
        return url.getValue();
    }

    public String getUser()
    {
        return user.getValue();
    }

    public String getPassword()
    {
        return password.getValue();
    }

    public String getDatabase()
    {
        return database.getValue();
    }

    public String getCharset()
    {
        return charset.getValue();
    }

    public String getDriver()
    {
        return driver.getValue();
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setUrl(String s)
    {
        url.setValue(s);
    }

    public void setUser(String s)
    {
        user.setValue(s);
    }

    public void setPassword(String s)
    {
        password.setValue(s);
    }

    public void setDatabase(String s)
    {
        database.setValue(s);
    }

    public void setCharset(String s)
    {
        charset.setValue(s);
    }

    public void setDriver(String s)
    {
        driver.setValue(s);
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    // The same settings as the site information of the directory client, in the same order:
    // name (the site's URL), path, title, description, owner (login), locale and template (code).

    public String getName()
    {
        // Reads the url field, so name and URL are one value and a change through either accessor
        // is seen by both.
        return getUrl();
    }

    public void setName(String s)
    {
        setUrl(s);
    }

    public String getPath()
    {
        return getUser();
    }

    public void setPath(String s)
    {
        setUser(s);
    }

    public String getTitle()
    {
        return getPassword();
    }

    public void setTitle(String s)
    {
        setPassword(s);
    }

    public String getDescription()
    {
        return getDatabase();
    }

    public void setDescription(String s)
    {
        setDatabase(s);
    }

    public String getOwner()
    {
        return getCharset();
    }

    public void setOwner(String s)
    {
        setCharset(s);
    }

    /**
     * Resolves through getOwner to the charset field, so the owner login and charset are the same
     * value.
     */
    public String getOwnerLogin()
    {
        return getOwner();
    }

    public String getLocale()
    {
        return getDriver();
    }

    public void setLocale(String s)
    {
        setDriver(s);
    }

    /**
     * The template code has no field of its own: it is stored in, and read from, the timeout.
     */
    public int getTemplate()
    {
        return getTimeout();
    }

    public void setTemplate(int code)
    {
        setTimeout(code);
    }

    /** The display name and e-mail address of the owner. */
    private TextBuffer ownerName = new TextBuffer();
    private TextBuffer ownerEmail = new TextBuffer();

    public String getOwnerName()
    {
        return ownerName.getValue();
    }

    public void setOwnerName(String s)
    {
        ownerName.setValue(s);
    }

    public String getOwnerEmail()
    {
        return ownerEmail.getValue();
    }

    public void setOwnerEmail(String s)
    {
        ownerEmail.setValue(s);
    }

    /**
     * Object.clone copies field by field, so the copy shares the same TextBuffer instances as the
     * original.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

}
