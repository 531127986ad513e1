/*
 * Holds named connection settings as six text values in TextBuffer objects plus enabled and
 * read-only flags, read and written through plain getters and setters. clone uses Object.clone,
 * which copies field references, so a clone shares the same TextBuffer instances with its source
 * and a text setter called on either one changes both.
 */
package WelveVex;

public class ConnectionSettings implements Cloneable
{
	private TextBuffer nameSetting = new TextBuffer();
	private TextBuffer valueSetting = new TextBuffer();
	private TextBuffer typeSetting = new TextBuffer();
	private TextBuffer hostSetting = new TextBuffer();
	private TextBuffer portSetting = new TextBuffer();
	private TextBuffer userSetting = new TextBuffer();
	private boolean enabled = false;
	private boolean readOnly = false;
	
	
	public String getName()
	{
		return nameSetting.getText();
	}
	
	public String getValue()
	{
		return valueSetting.getText();
	}
	
	public String getType()
	{
		return typeSetting.getText();
	}
	
	public String getHost()
	{
		return hostSetting.getText();
	}
	
	public String getPort()
	{
		return portSetting.getText();
	}

	public String getUser()
	{
		return userSetting.getText();
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setName(String name)
	{
		this.nameSetting.setText(name);
	}
	
	public void setValue(String value)
	{
		this.valueSetting.setText(value);
	}
	
	public void setType(String type)
	{
		this.typeSetting.setText(type);
	}
	
	public void setHost(String host)
	{
		this.hostSetting.setText(host);
	}
	
	public void setPort(String port)
	{
		this.portSetting.setText(port);
	}
	
	public void setUser(String user)
	{
		this.userSetting.setText(user);
	}
	
	
	public void setEnabled(boolean enable)
	{
		this.enabled = enable;
	}
	
	public void setReadOnly(boolean isReadOnly) {
		this.readOnly = isReadOnly;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
