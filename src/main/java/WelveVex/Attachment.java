package WelveVex;

import java.util.Vector;

/**
 * An attachment of a message: a file attachment whose Content-Type, Content-ID and transfer
 * encoding can be set as well. The content id is kept in the Content-ID header in angle brackets
 * and read back without them.
 */
public class Attachment extends FileAttachment {

	public Attachment() {
		super();
	}

	/**
	 * The file to attach; its content is read when the attachment is written.
	 */
	public Attachment(String fileName) {
		this(fileName, "", "", "");
	}

	public Attachment(String fileName, String contentType) {
		this(fileName, contentType, "", "");
	}

	public Attachment(String fileName, String contentType, String contentId) {
		this(fileName, contentType, contentId, "");
	}

	/**
	 * The encoding is a Content-Transfer-Encoding name ("7bit", "quoted-printable", "base64",
	 * "8bit", "binary"); an empty one keeps base64.
	 */
	public Attachment(String fileName, String contentType, String contentId, String encoding) {
		super();
		if (fileName != null && fileName.length() > 0) {
			setLocalPath(fileName);
			setFileName(fileName);
			setName(new java.io.File(fileName).getName());
		}
		setContentType(contentType);
		setContentId(contentId);
		if (encoding != null && encoding.length() > 0) {
			setEncoding(encodingCode(encoding));
		}
	}

	public Attachment(boolean useTempFile, MimeContainer container) {
		super(useTempFile, container);
	}

	/**
	 * Sets the media type and keeps the parameters the Content-Type header had.
	 */
	public void setContentType(String value) {
		String old = headerValue("Content-Type");
		int semi = old.indexOf(';');
		if (value == null || value.length() == 0) {
			putHeader("Content-Type", semi < 0 ? "" : "application/octet-stream" + old.substring(semi));
		} else {
			putHeader("Content-Type", value + (semi < 0 ? "" : old.substring(semi)));
		}
	}

	/** The content id without the angle brackets of the header. */
	@Override
	public String getContentId() {
		String id = getContentIdHeader().trim();
		if (id.startsWith("<") && id.endsWith(">")) {
			id = id.substring(1, id.length() - 1);
		}
		return id;
	}

	public void setContentId(String value) {
		if (value == null || value.length() == 0) {
			putHeader("Content-ID", "");
		} else {
			putHeader("Content-ID", value.startsWith("<") ? value : "<" + value + ">");
		}
	}

	/** The Content-ID header as it stands. */
	public String getContentIdHeader() {
		return headerValue("Content-ID");
	}

	/** The charset parameter of the Content-Type header. */
	public String getCharset() {
		String value = MailPart.paramOf(headerValue("Content-Type"), "charset");
		return value != null ? value : "";
	}

	public void setCharset(String value) {
		String type = headerValue("Content-Type");
		int semi = type.indexOf(';');
		StringBuffer sb = new StringBuffer(semi < 0 ? type : type.substring(0, semi));
		if (sb.length() == 0) {
			sb.append("text/plain");
		}
		if (semi >= 0) {
			Vector params = HeaderParam.parseHeader(type.substring(semi + 1));
			for (int i = 0; i < params.size(); i++) {
				HeaderParam p = (HeaderParam) params.elementAt(i);
				if (!p.matchesName("charset")) {
					sb.append("; ").append(p.getName()).append("=\"").append(p.getValue()).append('"');
				}
			}
		}
		if (value != null && value.length() > 0) {
			sb.append("; charset=\"").append(value).append('"');
		}
		putHeader("Content-Type", sb.toString());
	}

	private static int encodingCode(String name) {
		String v = name.trim().toLowerCase();
		if (v.equals("7bit")) return 0;
		if (v.equals("quoted-printable")) return 1;
		if (v.equals("base64")) return 2;
		if (v.equals("8bit")) return 3;
		if (v.equals("binary")) return 4;
		throw new ApiException(1224, "Unsupported Content-Transfer-Encoding '" + name + "'.");
	}

	private String headerValue(String name) {
		return MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(getHeaders(), name));
	}

	private void putHeader(String name, String value) {
		Vector headers = getHeaders();
		MessageHeader h = MimeHeaders.findHeader(headers, name);
		if (value == null || value.length() == 0) {
			if (h != null) {
				headers.removeElement(h);
			}
		} else if (h != null) {
			h.setText(value);
		} else {
			headers.addElement(new MessageHeader(name, value));
		}
	}
}
