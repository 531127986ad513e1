/*
 * Holds connection settings: host, user, password, database and charset each live in a TextBuffer
 * read through getText and written through setText, while timeout and the connected flag are plain
 * fields.
 */
package WelveVex;

public class ConnectionSettings10 implements Cloneable
{

	private TextBuffer host;
	private TextBuffer user;
	private TextBuffer password;
	private TextBuffer database;
	private TextBuffer charset;
	private long timeout;
	private boolean connected;

	/**
	 * Every buffer exists from construction on; timeout starts at zero and connected at false.
	 */
	public ConnectionSettings10()
	{
		host = new TextBuffer();
		user = new TextBuffer();
		password = new TextBuffer();
		database = new TextBuffer();
		charset = new TextBuffer();
		timeout = 0L;
		connected = false;
	}

	/**
	 * Object.clone is shallow: the copy shares the same TextBuffer instances.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String getHost()
	{
		return host.getText();
	}

	public String getUser()
	{
		return user.getText();
	}

	public String getPassword()
	{
		return password.getText();
	}

	public String getCharset()
	{
		return charset.getText();
	}

	public String getDatabase()
	{
		return database.getText();
	}

	public long getTimeout()
	{
		return timeout;
	}

	public boolean getConnected()
	{
		return connected;
	}

	/**
	 * Setters write into the existing buffer instead of replacing it, so a clone sharing that
	 * buffer sees the change too.
	 */
	public void setHost(String value)
	{
		host.setText(value);
	}

	public void setUser(String value)
	{
		user.setText(value);
	}

	public void setPassword(String value)
	{
		password.setText(value);
	}

	public void setDatabase(String value)
	{
		database.setText(value);
	}

	public void setCharset(String value)
	{
		charset.setText(value);
	}

	public void setTimeout(long value)
	{
		timeout = value;
	}

	public void setConnected(boolean value)
	{
		connected = value;
	}
}
