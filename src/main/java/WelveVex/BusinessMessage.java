package WelveVex;

/**
 * A RosettaNet business message as it is received: a multipart MIME entity whose parts are
 * attachments, so the service header can match its manifest against their Content-IDs.
 */
public class BusinessMessage extends MimeMultipart {
    public BusinessMessage(Object owner) {
        super(null, owner);
    }

    @Override
    protected MimeBodyPart createPart() {
        return new Attachment(false, this);
    }
}
