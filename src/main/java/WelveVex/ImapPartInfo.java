package WelveVex;

/**
 * A part of a message as the IMAP server describes it (a MessagePart of ImapClient's part list),
 * read through the names the IMAP facade uses: the disposition (name), the transfer encoding
 * (value), the content id (type), the media type (file), the file name (alias), the part number
 * (kind), the part type (dn), the Content-Type parameters (san) and the size (time).
 */
public class ImapPartInfo
{
  private final MessagePart part;

  public ImapPartInfo(MessagePart part)
  {
    this.part = part;
  }

  public String getName()
  {
    return part.getDisposition();
  }

  public String getValue()
  {
    return MimeHeaders.getHeaderValue(part.getHeaders(), "Content-Transfer-Encoding");
  }

  public String getType()
  {
    return part.getContentId();
  }

  public String getFile()
  {
    return part.getContentType();
  }

  public String getAlias()
  {
    return part.getFileName();
  }

  public String getKind()
  {
    return part.getIndex();
  }

  public String getDn()
  {
    return part.getPartType();
  }

  public String getSan()
  {
    String type = MimeHeaders.getHeaderValue(part.getHeaders(), "Content-Type");
    int semi = type.indexOf(';');
    return semi < 0 ? "" : type.substring(semi + 1).trim();
  }

  public long getTime()
  {
    return part.getSize();
  }
}
