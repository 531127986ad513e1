package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Represents a single MIME attachment.
 */
public class MimeAttachment extends ResultBase {

	/**
	 * Content defaults to EMPTY_BYTES, and setContent(null) goes back to it.
	 */
	private byte[] content = EMPTY_BYTES;
	private String contentType = "application/edi-x12";
	private String contentId = "";
	private String fileName = "rfc1767.edi";
	private String description = "";
	private String charset = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	/**
	 * Creates a MimeAttachment with default values.
	 */
	public MimeAttachment() {
		super();
	}

	/**
	 * Constructs a MimeAttachment object based on a buffer containing the contents of the attachment,
	 * and the attachment's content type.
	 *
	 * @param content           The content buffer.
	 * @param contentType       The content type of the buffer.
	 */
	public MimeAttachment(byte[] content, String contentType) {
		super();
		// The content type is set after the content so that a charset parameter in it is picked
		// up.
		setContent(content);
		setContentType(contentType);
	}

	/**
	 * Constructs a MimeAttachment object around a buffer containing the attachment's contents, the file's name,
	 * and the attachment's content type.
	 *
	 * @param content           The content buffer.
	 * @param contentType       The content type of the buffer.
	 * @param contentId         The attachment's name, or <code>null</code>.
	 */
	public MimeAttachment(byte[] content, String contentType, String contentId) {
		this(content, contentType);
		// The third argument sets the file name, not the content id.
		setFileName(contentId);
	}

	/**
	 * Constructs a MimeAttachment object around a file path and the attachment's content type.
	 *
	 * @param filePath          The path of the file to use as the contents of this MIME attachment.
	 * @param contentType       The content type of the buffer.
	 */
	public MimeAttachment(String filePath, String contentType) {
		super();
		// Sets both the content id (the full path) and the file name (its last path part).
		setFilePath(filePath);
		setContentType(contentType);
	}

	/**
	 * Constructs a MimeAttachment object around a file path, the file's name,
	 * and the attachment's content type.
	 *
	 * @param filePath          The path of the file to use as the contents of this MIME attachment.
	 * @param contentType       The content type of the buffer.
	 * @param contentId         The attachment's name, or <code>null</code>.
	 */
	public MimeAttachment(String filePath, String contentType, String contentId) {
		this(filePath, contentType);
		setFileName(contentId);
	}

	/**
	 * Retrieves the contents of the attachment.
	 *
	 * @return A byte buffer representing the contents of the file.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * Sets the contents of the attachment.
	 *
	 * @param content A byte buffer representing the contents of the file.
	 */
	public void setContent(byte[] content) {

		this.content = (content == null ? EMPTY_BYTES : content);
	}

	/**
	 * Retrieves the attachment's content type.
	 *
	 * @return The content type, such as <code>text/plain</code>.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets the attachment's content type.
	 *
	 * @param contentType The content type, such as <code>text/plain</code>.
	 */
	public void setContentType(String contentType) {
		// When several charset parameters appear, the last one wins. A type without a charset
		// leaves the earlier charset as it was.
		this.contentType = contentType;
		Vector parms = HeaderParam.parseHeader(contentType);
		for (int i = 0; i < parms.size(); i++) {
			HeaderParam param = (HeaderParam) parms.elementAt(i);
			if (param.matchesName("charset"))
				this.charset = param.getValue();
		}
	}

	/*
	 * Gets the attachment's ID value.
	 * @return The attachment's ID value.
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * Stores the given file path and takes the attachment's file name from it,
	 * without any path information.
	 *
	 * @param filePath The on-disk filename containing the attachment contents.
	 */
	public void setFilePath(String filePath) {
		// The full path is kept as the content id; only the name part becomes the file name.
		this.contentId = filePath;
		File file = new File(filePath);
		setFileName(file.getName());
	}

	/**
	 * Sets the attachment's content ID.
	 *
	 * @param contentId The new content id.
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * Retrieves the attachment's description.
	 *
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the attachment's description.
	 *
	 * @param description The new description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Retrieves a reference to the attachment's <code>InputStream</code>.
	 *
	 * @return Reference to the attachment's <code>InputStream</code>.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Associates an <code>InputStream</code> with the attachment.
	 *
	 * @param inputStream An <code>InputStream</code> with which this attachment may be associated.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Retrieves a reference to the attachment's <code>OutputStream</code>.
	 *
	 * @return A reference to the attachment's <code>OutputStream</code>, or <code>null</code> if none has been set.
	 */
	public OutputStream getOutputStream() {
		return this.outputStream;
	}

	/**
	 * Associates an <code>OutputStream</code> with the attachment.
	 *
	 * @param outputStream The reference to the <code>OutputStream</code> to associate with this attachment.
	 */
	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/**
	 * The filename of this attachment.
	 *
	 * @return The MIME attachment's name as a string.
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Sets the filename of this attachment, stripping surrounding quotes.
	 *
	 * @param fileName The new filename for this attachment.
	 */
	public void setFileName(String fileName) {
		// Null or empty input keeps the current file name. Quotes are stripped from both ends, so
		// "\"a.edi\"" becomes a.edi, and a string of only quotes becomes empty.
		if (fileName == null || fileName.equals("")) return;
		int i = 0, j = fileName.length();
		for (; i < fileName.length() && fileName.charAt(i) == '"'; i++) ;
		for (; j > i && fileName.charAt(j - 1) == '"'; j--) ;
		this.fileName = fileName.substring(i, j);
	}

	/**
	 * Set the character set for this attachment.
	 *
	 * @param aCharset Characters set.
	 */
	public void setCharset(String aCharset) {
		charset = aCharset;
	}

	/**
	 * Attachment's character set.
	 *
	 * @return Character set, or empty string, or null.
	 */
	@Override
	public String getCharset() {

		return charset;
	}
}
