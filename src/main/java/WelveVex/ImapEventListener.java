package WelveVex;

/**
 * Receives the events of the IMAP client (ImapClient): the connection status, the idle
 * notifications, the start, progress and end of a transfer, the header lines, the log, and the
 * entries of the mailbox lists, access control lists, message lists and part lists it reads.
 */
public interface ImapEventListener
{
  void onConnectionStatus(String connectionEvent, int statusCode, String description);

  /** A line the server sent while idle; term[0] set to true ends the idle. */
  void onIdleInfo(String message, boolean[] term);

  /** direction: 0 client to server, 1 server to client. */
  void onStartTransfer(int direction);

  /** Data of a transfer: the bytes so far, the percent done and the text. */
  void onTransfer(int direction, long bytesTransferred, int percentDone, String text);

  void onEndTransfer(int direction);

  void onHeader(String field, String value);

  void onLog(int logLevel, String message);

  void onMailboxACL(String mailbox, String user, String rights);

  void onMailboxList(String mailbox, String separator, String flags);

  void onMessageInfo(String messageId, String subject, String messageDate, String from, String flags, long size);

  void onMessagePart(String partId, long size, String contentType, String fileName, String contentEncoding,
      String parameters, String multipartMode, String contentId, String contentDisposition);
}
