package WelveVex;

/**
 * The information an IMAP server gives about a message (FETCH reply), as the message list keeps
 * it: the size, and on Gmail the X-GM-MSGID, X-GM-THRID and X-GM-LABELS values. The UID, subject,
 * date, sender and flags go to the MessageInfo event only.
 */
public class MailRecipient
{
  private final long size;
  private final String gmailId;
  private final String gmailThreadId;
  private final String gmailLabels;

  public MailRecipient(String uid, String subject, String date, String from, String flags, long size,
      String gmailId, String gmailThreadId, String gmailLabels)
  {
    this.size = size;
    this.gmailId = gmailId;
    this.gmailThreadId = gmailThreadId;
    this.gmailLabels = gmailLabels;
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
