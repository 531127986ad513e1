package WelveVex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * A part of a mail message: a MIME body part with its part number and size in the message, as
 * an IMAP server describes the parts of a message (BODYSTRUCTURE), or a part that is built to be
 * sent (an attachment). The content can come from a stream, from bytes or from a file
 * (setFilePath), read when the content is first asked for.
 */
public class MessagePart extends MimeBodyPart implements Cloneable
{
    private String index = "";
    private long size = 0;
    private String partType = "";
    private String sourcePath = "";
    // the media type given with the content stream; used when the part has no Content-Type header
    private String streamContentType = "";

    public MessagePart()
    {
    }

    /**
     * A part as the server described it: its part number ("1.2"), its size in bytes, its media
     * type and parameters (name="value" pairs separated by ';'), the file name, the transfer
     * encoding, the part type (the kind of part: text, attachment...), the content id and the
     * disposition.
     */
    public MessagePart(String index, long size, String type, String filename, String encoding, String parameters,
            String partType, String contentId, String disposition)
    {
        this.index = index != null ? index : "";
        this.size = size;
        this.partType = partType != null ? partType : "";
        String contentType = type != null ? type : "";
        if (parameters != null && parameters.trim().length() > 0)
        {
            String trimmed = parameters.trim();
            contentType = contentType + (trimmed.startsWith(";") ? "" : "; ") + trimmed;
        }
        putHeader("Content-Type", contentType);
        if (encoding != null && encoding.length() > 0)
        {
            putHeader("Content-Transfer-Encoding", encoding);
            setEncoding(encodingCode(encoding));
        }
        if (contentId != null)
            putHeader("Content-ID", contentId);
        if (disposition != null && disposition.length() > 0)
            setDisposition(disposition);
        if (filename != null && filename.length() > 0)
            setFileNameParameter(filename);
    }

    /**
     * The part number in the message, as "1.2".
     */
    public String getIndex()
    {
        return index;
    }

    /**
     * The size of the part in the message, in bytes.
     */
    public long getSize()
    {
        return size;
    }

    public String getPartType()
    {
        return partType;
    }

    /**
     * The media type of the Content-Type header; the type given with the content stream when the
     * part has no Content-Type header.
     */
    @Override
    public String getContentType()
    {
        if (headerValue("Content-Type").length() == 0 && streamContentType.length() > 0)
            return streamContentType;
        return super.getContentType();
    }

    /**
     * Sets the media type and keeps the parameters the Content-Type header had.
     */
    public void setContentType(String value)
    {
        String old = headerValue("Content-Type");
        int semi = old.indexOf(';');
        if (value == null || value.length() == 0)
            putHeader("Content-Type", semi < 0 ? "" : "application/octet-stream" + old.substring(semi));
        else
            putHeader("Content-Type", value + (semi < 0 ? "" : old.substring(semi)));
    }

    /**
     * The media type of the content stream: the part's type when it has no Content-Type header.
     */
    public void setStreamContentType(String value)
    {
        streamContentType = value != null ? value : "";
    }

    /**
     * Sets the file name: the filename parameter of the Content-Disposition header.
     */
    public void setFileName(String value)
    {
        setFileNameParameter(value);
    }

    /**
     * The file name without its directories.
     */
    public String getShortFileName()
    {
        String name = getFileName();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash < 0 ? name : name.substring(slash + 1);
    }

    /**
     * Takes the content from the file at path, read when the content is first asked for; the file
     * name becomes the path unless a file name was set.
     */
    public void setFilePath(String path)
    {
        sourcePath = path != null ? path : "";
        if (getFileName().length() == 0 && sourcePath.length() > 0)
            setFileNameParameter(sourcePath);
    }

    @Override
    public byte[] getContent()
    {
        if (sourcePath.length() > 0 && getContentStream() == null)
        {
            String path = sourcePath;
            sourcePath = "";
            try
            {
                setContent(Files.readAllBytes(Paths.get(path)));
            }
            catch (IOException e)
            {
                sourcePath = path;
                throw new ApiException(e, 1224, "Cannot read the attachment file '" + path + "': " + e.getMessage());
            }
        }
        return super.getContent();
    }

    private static int encodingCode(String name)
    {
        String v = name.trim().toLowerCase();
        if (v.equals("quoted-printable")) return 1;
        if (v.equals("base64")) return 2;
        if (v.equals("8bit")) return 3;
        if (v.equals("binary")) return 4;
        return 0;
    }

    private String headerValue(String name)
    {
        return MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(getHeaders(), name));
    }

    private void putHeader(String name, String value)
    {
        Vector headers = getHeaders();
        MessageHeader h = MimeHeaders.findHeader(headers, name);
        if (value == null || value.length() == 0)
        {
            if (h != null)
                headers.removeElement(h);
        }
        else if (h != null)
            h.setText(value);
        else
            headers.addElement(new MessageHeader(name, value));
    }
}
