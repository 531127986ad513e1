/*
 * Multipart container whose createPart makes each new body part a FileAttachment linked back to
 * this container.
 */
package WelveVex;

class MessageWrapper extends MimeMultipart {
  public MessageWrapper(Object content) {
    super(null, content);
  }
  
  @Override
  protected MimeBodyPart createPart() {
    return new FileAttachment(false, this);
  }
}
