package WelveVex;

/**
 * Holds connection settings. The string values are kept in TextBuffer holders.
 */
public class ConnectionParameters
{
    private TextBuffer url = new TextBuffer();
    private TextBuffer user = new TextBuffer();
    private TextBuffer password = new TextBuffer();
    private TextBuffer database = new TextBuffer();
    private TextBuffer charset = new TextBuffer();
    private TextBuffer driver = new TextBuffer();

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

    /**
     * This is a shallow copy. The clone shares the same TextBuffer objects, so setters on either
     * copy change both.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

}
