/*
 * Multipart body over the given content whose created parts are Attachment objects.
 */
package WelveVex;

class ObjectBridge extends MimeMultipart {
	public ObjectBridge(Object content) {
		super(null, content);
	}

	@Override
	protected MimeBodyPart createPart() {
		return new Attachment(false, this);
	}
}
