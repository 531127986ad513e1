package WelveVex;

import java.io.InputStream;

/**
 * An attachment part. Its disposition is set to <i>attachment</i>.
 */
public class DownloadAttachment extends MessagePart
{
    public DownloadAttachment()
    {
        this("", "", null, "");
    }

    public DownloadAttachment(String description)
    {
        this(description, "", null, "");
    }

    public DownloadAttachment(String contentType, String description)
    {
        this(description, contentType, null, "");
    }

    public DownloadAttachment(String contentType, InputStream value)
    {
        this("", contentType, value, "");
    }

    public DownloadAttachment(String contentType, InputStream value, String fileName)
    {
        this("", contentType, value, fileName);
    }

    /**
     * Empty strings leave a header unset; fileName, description and contentType must not be null,
     * because length() is called on them.
     */
    public DownloadAttachment(String description, String contentType, InputStream value, String fileName)
    {
        if (fileName.length() > 0)
            setFileName(fileName);
        if (description.length() > 0)
            setDescription(description);
        if (contentType.length() > 0)
            setContentType(contentType);
        if (value != null)
            setStream(value);

        setDisposition("attachment");
    }

    /**
     * Returns the current value of the file name.
     * 
     * @return current value of the file name
     */
    public String getFileName()
    {
        return super.getFileName();
    }

    /**
     * The text of the Content-Type header, with its parameters.
     */
    public String getText()
    {
        return MimeHeaders.getHeaderValue(getHeaders(), "Content-Type");
    }

    /**
     * Returns the current attachment content.
     * 
     * @return the current content stream
     */
    public InputStream getStream()
    {
        return getContentStream();
    }

    /**
     * Sets the content type attribute for this attachment.
     * 
     * @param value the content type
     */
    @Override
    public void setContentType(String value)
    {
        // The stream's content type is kept in step only when a stream is already set.
        super.setContentType(value);
        if (getStream() != null)
            setStreamContentType(value);
    }

    /**
     * Sets the description of this attachment.
     * 
     * @param value the description
     */
    public void setDescription(String value)
    {
        setContentDescription(value);
    }

    /**
     * Sets the content stream of this attachment.
     * 
     * @param value the content stream
     */
    public void setStream(InputStream value)
    {
        // Copies the current content type to a new stream before it is stored; a null stream is
        // stored without doing so.
        if (value != null)
            setStreamContentType(getContentType());
        setContentStream(value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
