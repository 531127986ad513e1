/*
 * Holds document metadata as plain fields: a byte array of content, an enabled flag and string
 * properties such as name, title, author and version. Every field starts as null or false, and
 * each setter stores its argument as given with no checks. setContent keeps the caller's array
 * itself, so later changes to that array show through getContent.
 */
package WelveVex;

public class DocumentHeader 
	extends AbstractOptions
{

	/**
	 * Null until setContent is called, and getContent returns that null as is.
	 */
	private byte[] content = null;
	private String name = null;
	private String description = null;
	private boolean enabled = false;
	private String title = null;
	private String subject = null;
	private String author = null;
	private String version = null;
	private String keywords = null;
	private String comment = null;
	private String source = null;
	
	public byte[] getContent()
	{
		return content;
	}
	
	public void setContent(byte[] value)
	{
		content = value;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String value)
	{
		name = value;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String value)
	{
		description = value;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String value)
	{
		title = value;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public void setSubject(String value)
	{
		subject = value;
	}
	
	public String getAuthor()
	{
		return author;
	}
	
	public void setAuthor(String value)
	{
		author = value;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String value)
	{
		version = value;
	}
	
	public String getKeywords()
	{
		return keywords;
	}
	
	public void setKeywords(String value)
	{
		keywords = value;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public void setComment(String value)
	{
		comment = value;
	}
	
	public String getSource()
	{
		return source;
	}
	
	public void setSource(String value)
	{
		source = value;
	}
}
