package WelveVex;

/**
 * The information an IMAP server gives about a message (FETCH reply), as the message list keeps
 * it: the message id (name), subject (mime), date (type), sender (path), flags (data) and size,
 * and on Gmail the X-GM-MSGID, X-GM-THRID and X-GM-LABELS values.
 */
public class ImapMessageInfo
{
  private final String uid;
  private final String subject;
  private final String date;
  private final String from;
  private final String flags;
  private final long size;
  private final String gmailId;
  private final String gmailThreadId;
  private final String gmailLabels;

  public ImapMessageInfo(String uid, String subject, String date, String from, String flags, long size,
      String gmailId, String gmailThreadId, String gmailLabels)
  {
    this.uid = uid;
    this.subject = subject;
    this.date = date;
    this.from = from;
    this.flags = flags;
    this.size = size;
    this.gmailId = gmailId;
    this.gmailThreadId = gmailThreadId;
    this.gmailLabels = gmailLabels;
  }

  /**
   * The id of the message (its UID in UID mode, else its sequence number).
   */
  public String getName()
  {
    return uid;
  }

  public String getMime()
  {
    return subject;
  }

  public String getType()
  {
    return date;
  }

  public String getPath()
  {
    return from;
  }

  public String getData()
  {
    return flags;
  }

  /**
   * The size of the message in bytes.
   */
  public long getSize()
  {
    return size;
  }

  public String getGmailId()
  {
    return gmailId;
  }

  public String getGmailThreadId()
  {
    return gmailThreadId;
  }

  public String getGmailLabels()
  {
    return gmailLabels;
  }
}
