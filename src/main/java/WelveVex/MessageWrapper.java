package WelveVex;

/**
 * Builds its parts as FileAttachment objects that point back to this message.
 */
class MessageWrapper extends MimeMessage {
  public MessageWrapper(Object content) {
    super(null, content);
  }
  
  @Override
  protected MimePart createPart() {
    return new FileAttachment(false, this);
  }
}
