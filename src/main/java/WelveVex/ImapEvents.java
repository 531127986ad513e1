package WelveVex;

/**
 * The events of the IMAP engine (ImapEngine) as its facade receives them: connection status,
 * transfers, headers, IDLE information, mailbox ACLs and lists, message information and parts,
 * the protocol trace, the server certificate check and TLS status, and errors.
 */
public interface ImapEvents
{
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  void fireEndTransfer(int direction);

  void fireError(int errorCode, String description);

  void fireHeader(String field, String value);

  void fireIdleInfo(String message, boolean[] cancel);

  void fireMailboxAcl(String mailbox, String user, String rights);

  void fireMailboxList(String mailbox, String separator, String flags);

  void fireMessageInfo(String messageId, String subject, String date, String from, String flags, long size);

  void fireMessagePart(String partId, long size, String contentType, String fileName, String contentEncoding,
      String parameters, String multipartMode, String contentId, String contentDisposition);

  void fireProtocolTrace(int direction, String message);

  void fireSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status,
      boolean[] accept);

  void fireSslStatus(String message);

  void fireStartTransfer(int direction);

  void fireTransfer(int direction, long bytesTransferred, int percentDone, String text);
}
