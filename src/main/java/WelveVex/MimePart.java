/*
 * Holds a MIME attachment's headers and content and produces its serialized form, digests, and
 * encrypted or decrypted content. Content lives in up to three temp-file buffers. current holds
 * the raw content. savedBuffer holds content set aside by encryption, or the output of decryption.
 * workBuffer holds the transfer-encoded body. A source stream, when set, is drained into an empty
 * current once content is needed for canonicalizing, encoding or decryption. Header bytes are
 * built once into headerBuffer and reused until setContentType or setHeaders clears it.
 * writeContent then writes them with the body, or read returns them byte by byte.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Holds basic information about a MIME attachment.
*/
public class MimePart extends MimeEntity
{

	//instance fields
	private TextBuffer description = new TextBuffer();
	private TextBuffer disposition = new TextBuffer();
	private TextBuffer contentId = new TextBuffer();
	private TextBuffer location = new TextBuffer();
	private TextBuffer contentType = new TextBuffer();
	private TextBuffer name = new TextBuffer();
	private TextBuffer fileName = new TextBuffer();
	private TextBuffer language = new TextBuffer();
	/**
	 * A value of 2 means base64, both in the Content-Transfer-Encoding header and in body coding.
	 * Any other value, -1 by default, labels the body binary and copies it unchanged.
	 */
	private int encoding = -1;
	private TextBuffer digestAlgorithm = new TextBuffer();
	private TextBuffer transform = new TextBuffer();
	private TextBuffer profile = new TextBuffer();
	private boolean signed = false;

	/**
	 * Holds the temp directory passed to initContent, not content bytes. Every lazily created
	 * buffer uses it as its directory.
	 */
	private TextBuffer content = new TextBuffer();

	private TempFileBuffer current = null;
	/**
	 * When non-empty, this buffer, rather than current, is the source of the encoded body built by
	 * drainSavedBuffer.
	 */
	private TempFileBuffer savedBuffer = null;
	/**
	 * Holds the transfer-encoded body. It is filled on first use by writeContent or read, and
	 * writeBodyBytes can write to it directly.
	 */
	private TempFileBuffer workBuffer = null;
	/**
	 * Drained into current only while current is empty, so bytes already written to current take
	 * precedence over the stream.
	 */
	private InputStream sourceStream = null;
	/**
	 * When false, closeSourceStream does nothing and the caller's stream stays open.
	 */
	private boolean closeSource = true;

	private OutputStream outputStream = null;
	private boolean pending = false;
	private boolean enabled = true;
	private boolean detached = false;

	/**
	 * If this is non-empty when initContent runs, current is opened from this uri instead of a
	 * fresh temp file.
	 */
	private TextBuffer uri = new TextBuffer();

	//internal fields
	private TextBuffer headerBuffer = new TextBuffer();
	/**
	 * Position of the next byte read returns. It indexes headerBuffer first and keeps counting
	 * past it through the body.
	 */
	private long readPosition = 0;
	private InputStream bodyStream = null;
	private TextBuffer alias = new TextBuffer();

	/**
	 * Set by initContent, so later calls keep the first temp directory and buffer.
	 */
	private boolean started = false;
	/**
	 * Controls whether buildDisposition wraps the name and filename values in double quotes.
	 */
	private boolean quoteNames = true;

	/**
	* Initializes a new instance of the MimePart class.
	*/
	public MimePart()
	{
		// Defaults for signing: the content-signature transform, the content-only profile and a
		// sha256 digest.
		setTransformType(0);
		profile.setText("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Only");
		digestAlgorithm.setText("sha256");
	}

	/**
	* Initializes a new instance with the given uri.
	* @param uri The uri of the attachment.
	*/
	public MimePart(String uri)
	{
		this();
		this.uri.setText(uri);
	}

	/**
	* Initializes a new instance with the given uri and content type.
	* @param uri The uri of the attachment.
	* @param contentType The content type.
	*/
	public MimePart(String uri, String contentType)
	{
		this(uri);
		setContentType(contentType);
	}

	/**
	* Initializes a new instance with the given uri, content type and alias.
	* @param uri The uri of the attachment.
	* @param contentType The content type.
	* @param alias An alias for the attachment.
	*/
	public MimePart(String uri, String contentType, String alias)
	{
		this(uri, contentType);
		this.alias.setText(alias);
	}

	/**
	 * Runs once per instance: it stores tempDir and opens current, either from the uri or as a new
	 * temp buffer. A second call returns at once, even with a different tempDir.
	 */
	public void initContent(String tempDir) throws IOException
	{
		if(started)
			return;

		started = true;
		content.setText(tempDir);

		if(uri.length() > 0)
		{
			current = new TempFileBuffer(uri.toString());
			current.setTempDir(content.getText());
		}
		else
		{
			current = new TempFileBuffer(content.getText(), "");
		}
	}

	/**
	* Gets the out stream.
	* <value>The out stream.</value>
	*/
	public OutputStream getOutputStream()
	{
		return this.outputStream;
	}

	/**
	* Sets the out stream.
	* <value>The out stream.</value>
	*/
	public void setOutputStream(OutputStream value)
	{
		this.outputStream = value;
	}

	public void setQuoteNames(boolean value) { this.quoteNames = value; }

	public void copyDescription(TextBuffer dest)
	{
		dest.appendBuffer(description);
	}

	/**
	* Gets the Content-Description value.
	*/
	public String getDescription()
	{
		return description.getText();
	}

	public void setDescription(String value)
	{
		description.setText(value);
	}

	/**
	* The number of content bytes the part holds (a stream set on it is not counted until it is
	* read).
	*/
	public int getSize()
	{
		return current == null ? 0 : (int) current.length();
	}

	/**
	* Copies the disposition.
	* @param dest Receives the disposition copy.
	*/
	public void copyDisposition(TextBuffer dest)
	{
		dest.appendBuffer(disposition);
	}

	/**
	* Gets the disposition.
	* <value>The disposition.</value>
	*/
	public String getDisposition()
	{
		return disposition.getText();
	}
	public void setDisposition(String value)
	{
		disposition.setText(value);
	}

	/**
	* Copies the location.
	* @param dest Receives the location copy.
	*/
	public void copyLocation(TextBuffer dest)
	{
		dest.appendBuffer(location);
	}

	/**
	* Gets the Content-Location value.
	* <value>The location.</value>
	*/
	public String getLocation()
	{
		return location.getText();
	}
	public void setLocation(String value)
	{
		location.setText(value);
	}

	/**
	* Copies the Content-ID value.
	* @param dest Receides the Content-ID value copy.
	*/
	public void copyContentId(TextBuffer dest)
	{
		dest.appendBuffer(contentId);
	}

	/**
	* Gets the Content-ID value.
	* <value>The Content-ID value.</value>
	*/
	public String getContentId()
	{
		return contentId.getText();
	}
	public void setContentId(String value)
	{
		contentId.setText(value);
	}

	/**
	* Copies the content type.
	* @param dest Receives the content type copy.
	*/
	public void copyContentType(TextBuffer dest)
	{
		dest.appendBuffer(contentType);
	}
	
	public String getContentType()
	{
		return contentType.getText();
	}
	
	public void setContentType(String value)
	{
		contentType.setText(value);
		// Clearing the cache makes the next prepareHeaderBytes pick up the new type.
		headerBuffer.clear();
	}

	public void setUri(String value) { uri.setText(value); }
	public String getUri() { return uri.getText(); }

	/**
	* Dumps the MIME part to a buffer.
	* @param dest Receives the content bytes.
	*/
	public void writeTo(ByteBuilder dest)
	{
		// Check to see if the Content Stream was set and then stream out if it's there
		// otherwise just copy out whatever we have
		if(sourceStream != null)
		{
			WssUtils.pumpStream(sourceStream, dest);
		}
		else
		{
			try
			{
				// getCurrentBuffer creates an empty buffer when none exists, so a part with no
				// content still has something to copy from.
				getCurrentBuffer().copyTo(dest);
			}
			catch (IOException e)
			{
				// writeTo declares no checked exceptions, so IOException is wrapped in
				// SqlException.
				throw new SqlException(e);
			}
		}
	}

	/**
	* Converts an instance to a byte array.
	* @return A byte array representing an instance.
	*/
	public byte[] toBytes()
	{
		ByteBuilder temp = new ByteBuilder();
		writeTo(temp);
		return temp.toByteArray();
	}

	public void writeBytes(byte[] bytes)
	{
		writeBytes(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] data, int offset, int length)
	{
		try
		{
			// Sets the current buffer's content from the given slice. The source stream is not
			// consulted.
			getCurrentBuffer().setContent(data, offset, length);
		}
		catch(IOException e)
		{
			throw new SqlException(e);
		}
	}

	public void setAlias(String value) { alias.setText(value); }
	public String getAlias() { return alias.getText(); }

	public void writeBodyBytes(byte[] buffer, int offset, int amount) throws IOException
	{
		// Writes straight into the encoded body. Passing false stops saved or current content from
		// being drained into it first.
		getWorkBuffer(false).getOutputStream().write(buffer, offset, amount);
	}

	public boolean contentIdMatches(String id)
	{
		// A null or empty id matches any part.
		if(StringUtil.isNullOrEmpty(id))
			return true;

		String thisid = contentId.getText();

		// Both ids get angle brackets when they do not start with one, then are compared ignoring
		// case. For example, "a@b" and "<A@B>" both become "<a@b>" and match.
		if(!thisid.startsWith("<"))
			thisid = "<"+thisid+">";

		if(!id.startsWith("<"))
			id = "<"+id+">";

		return thisid.equalsIgnoreCase(id);
	}

	/**
	 * Appends each non-empty header as "Name: value" and LINE_END. The order is description,
	 * disposition, ID, location, type.
	 */
	public void writeHeaders(TextBuffer dest)
	{
		TextBuffer tempBuffer = new TextBuffer();

		// Add the Content-Description
		copyDescription(tempBuffer);

		tempBuffer.setText(MimeHeaders.unfoldLines(tempBuffer.getText()));

		if(tempBuffer.length() > 0)
		{
			dest.append("Content-Description: ");
			dest.appendBytes(tempBuffer.toBytes());
			dest.append(LINE_END);
		}

		tempBuffer.clear();

		// Add the Content-Disposition
		copyDisposition(tempBuffer);
		if(tempBuffer.length() > 0)
		{
			dest.append("Content-Disposition: ");
			dest.appendBytes(tempBuffer.toBytes());
			dest.append(LINE_END);
		}
		
		tempBuffer.clear();

		// Add the Content-ID if present
		copyContentId(tempBuffer);
		if(tempBuffer.length() > 0)
		{
			// Brackets are added only when the ID has neither. "x@y" becomes "<x@y>", but "<x@y"
			// is written as it is.
			if(!tempBuffer.startsWith("<") && !tempBuffer.endsWith(">"))
			{
				TextBuffer wrapped = new TextBuffer();
				wrapped.append("<");
				wrapped.append(tempBuffer.getText());
				wrapped.append(">");
				tempBuffer.setText(wrapped.getText());
			}

			dest.append("Content-ID: ");
			dest.appendBytes(tempBuffer.toBytes());
			dest.append(LINE_END);
		}

		tempBuffer.clear();

		// Add the Content-Location value if present
		copyLocation(tempBuffer);
		if(tempBuffer.length() > 0)
		{
			tempBuffer.setText(MimeHeaders.unfoldLines(tempBuffer.getText()));
			dest.append("Content-Location: ");
			dest.appendBytes(tempBuffer.toBytes());
			dest.append(LINE_END);
		}
		
		tempBuffer.clear();

		// Content-Type of the attachment
		copyContentType(tempBuffer);
		if(tempBuffer.length() > 0)
		{
			dest.append("Content-Type: ");
			dest.appendBytes(tempBuffer.toBytes());
			dest.append(LINE_END);
		}
	}

	public boolean isSigned() { return this.signed; }
	public void setSigned(boolean value) { this.signed = value; }

	public void setDigestAlgorithm(String value) { this.digestAlgorithm.setText(value); }

	public void setTransform(String uri) { transform.setText(uri); }
	public String getTransform() { return transform.getText(); }

	public int getTransformType()
	{
		// Only the complete-signature transform reports 1. Any other transform text, including one
		// set through setTransform, reports 0.
		if(transform.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform"))
			return 0;
		else if(transform.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform"))
			return 1;
		else
			return 0;
	}

	public void setTransformType(int value)
	{
		// Every value except 1 selects the content-signature transform.
		switch(value)
		{
			case 0:
				transform.setText("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
				break;
			case 1:
				transform.setText("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform");
				break;
			default:
				transform.setText("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
				break;
		}
	}

	public void setProfile(String uri) { profile.setText(uri); }

	public InputStream prepareStream(boolean doCanonicalization, ByteBuilder works) throws IOException
	{
		/*
		* XML content is canonicalized into the current buffer;
		* other content is returned as stored.
		*/

		InputStream inputStream = null;

		TempFileBuffer buffer = getCurrentBuffer();

		// The source stream is drained only when canonicalizing and current is empty. Otherwise
		// the returned stream reads only what current already holds.
		if(doCanonicalization && getSourceStream() != null && current.isEmpty())
			drainSourceStream();

		buffer.rewind();

		inputStream = buffer.getInputStream();

		// XML content is read fully into works and canonicalized with exclusive XML
		// canonicalization. The result is written back over current, so current keeps the
		// canonical form while works keeps the original bytes.
		if(isXmlContent(contentType.getText()))
		{
			WssUtils.pumpStream(inputStream, works);

			buffer.setContent(StringUtil.stringToPlatformBytes(
				WssUtils.canonicalize(works.decode(), "", "http://www.w3.org/2001/10/xml-exc-c14n#", "")));

			buffer.rewind();
			inputStream = buffer.getInputStream();
		}
		else if(contentType.equals("text/plain"))
		{
			// plain text is left unchanged
		}

		return inputStream;
	}

	public boolean computeDigests(TextBuffer outer, boolean canonicalize, TextBuffer inner) throws IOException
	{
		// Building the header bytes also rebuilds the disposition from name and filename. That
		// changes what writeHeaders emits for the complete-signature transform below.
		if(canonicalize) prepareHeaderBytes();

		ByteBuilder works = new ByteBuilder();

		InputStream imStream = prepareStream(canonicalize, works);

		AbstractDigest outerDigest = null;
		AbstractDigest innerDigest = null;

		try
		{
			outerDigest = CryptoUtil2.createMac(digestAlgorithm.getText());

			// An inner digest exists only when prepareStream filled works, which happens only for
			// non-empty XML content. It covers the bytes before canonicalization, while the outer
			// digest covers the prepared stream.
			if(works.size() > 0)
				innerDigest = CryptoUtil2.createMac(digestAlgorithm.getText());

			// Under the complete-signature transform, the headers and a line break are hashed
			// before the content.
			if(transform.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform"))
			{
				// Include the MIME headers in the digest.
				TextBuffer mimeData = new TextBuffer();
				writeHeaders(mimeData);

				outerDigest.digestAll(mimeData.toBytes());
				outerDigest.digestAll(Constants.LINE_BREAK);

				if(innerDigest != null)
				{
					innerDigest.digestAll(mimeData.toBytes());
					innerDigest.digestAll(Constants.LINE_BREAK);
				}
			}
		}
		catch(ProviderException e)
		{
			// If either MAC cannot be created, the result is false and outer and inner are left
			// untouched.
			return false;
		}

		try
		{
			outerDigest.digestStream(imStream);
			if(innerDigest != null) innerDigest.digestAll(works.toByteArray());
		}
		catch(Exception e)
		{
			return false;
		}

		// inner is set only when an inner digest was computed and the caller passed a buffer for
		// it.
		outer.setText(CryptoUtil2.finishMac(outerDigest));

		if(innerDigest != null && inner != null)
			inner.setText(CryptoUtil2.finishMac(innerDigest));

		return true;
	}

	/**
	 * Copies fields from a parsed body part. Header names are compared case-sensitively, the last
	 * matching header wins, and the cached header bytes are not cleared here.
	 */
	public void loadFrom(MimeBodyPart part)
	{
		contentType.setText(part.getContentType());
		contentId.setText(part.getContentId());
		disposition.setText(part.getDisposition());
		
		for(int x = 0; x < part.getHeaders().size(); x++)
		{
			MessageHeader header = (MessageHeader)part.getHeaders().get(x);
			if(header.getName().equals("Content-Location"))
				location.setText(header.getText());
			else if(header.getName().equals("Content-Description"))
				description.setText(header.getText());
		}
		
		language.setText(part.getLanguage());

		encoding = part.getEncoding();

		name.setText(part.getName());
		fileName.setText(part.getFileName());
	}

	/**
	* Takes the part's fields from its parsed MIME headers, as loadFrom does from a body part.
	* The encoding becomes 2 for base64 and -1 (written as binary) for any other transfer encoding.
	*/
	public void setHeaders(MimeHeaderList headers)
	{
		for(int x = 0; x < headers.size(); x++)
		{
			MessageHeader header = (MessageHeader)headers.get(x);
			String value = header.getText();

			if(header.matchesName("Content-Type"))
			{
				contentType.setText(value);
				// A name parameter on Content-Type overrides the part name. In the same way, a
				// filename parameter on Content-Disposition sets the file name.
				String n = MailPart.paramOf(value, "name");
				if(n != null) name.setText(n);
			}
			else if(header.matchesName("Content-ID"))
				contentId.setText(value);
			else if(header.matchesName("Content-Disposition"))
			{
				disposition.setText(value);
				String f = MailPart.paramOf(value, "filename");
				if(f != null) fileName.setText(f);
			}
			else if(header.matchesName("Content-Location"))
				location.setText(value);
			else if(header.matchesName("Content-Description"))
				description.setText(value);
			else if(header.matchesName("Content-Language"))
				language.setText(value);
			else if(header.matchesName("Content-Transfer-Encoding"))
				encoding = value.trim().equalsIgnoreCase("base64") ? 2 : -1;
		}

		// the cached header bytes are rebuilt from the new values
		headerBuffer.clear();
	}

	public void copyLanguage(TextBuffer dest)
	{
		dest.appendBuffer(language);
	}

	public String getLanguage()
	{
		return language.getText();
	}

	public void setEncoding(int value)
	{
		encoding = value;
	}

	public int getEncoding()
	{
		return encoding;
	}

	/**
	 * Creates current on first use in the stored directory. The same buffer is then returned until
	 * setCurrentBuffer, initContent or encryption replaces it.
	 */
	public TempFileBuffer getCurrentBuffer() throws IOException
	{
		if(current == null)
			current = new TempFileBuffer(content.getText(), "");

		return current;
	}

	public void setCurrentBuffer(TempFileBuffer value)
	{
		// The old buffer is closed unless it is the same object, so passing current back in keeps
		// it open.
		if(current != null && current != value)
			current.close();

		current = value;
	}

	/**
	 * Reads the whole source stream into memory and stores it as current's content. current must
	 * already exist, and the stream is left open.
	 */
	private void drainSourceStream() throws IOException
	{
		ByteBuilder temp = new ByteBuilder();
		WssUtils.pumpStream(getSourceStream(), temp);
		current.setContent(temp.toByteArray());
	}

	private TempFileBuffer getSavedBuffer() throws IOException
	{
		if(savedBuffer == null)
			savedBuffer = new TempFileBuffer(content.getText(), "");

		return savedBuffer;
	}

	/**
	 * Fills workBuffer with the transfer-encoded body. The source is savedBuffer when it holds
	 * data; otherwise it is current, after any source stream is drained into an empty current.
	 * Encoding 2 base64-encodes, and any other value copies the bytes in 4096-byte chunks.
	 * workBuffer must exist, which getWorkBuffer ensures.
	 */
	private void drainSavedBuffer() throws IOException
	{
		InputStream src = null;

		TempFileBuffer buffer = getSavedBuffer();

		if(!buffer.isEmpty())
		{
			buffer.rewind();
			src = buffer.getInputStream();
		}

		if(src == null)
		{
			if(getSourceStream() != null && getCurrentBuffer().isEmpty())
				drainSourceStream();

			current.rewind();
			src = current.getInputStream();
		}

		OutputStream dst = workBuffer.getOutputStream();
		workBuffer.clear();

		Base64Engine b64 = new Base64Engine(null, new Object());
		b64.setInputStream(src);

		b64.setOutputStream(dst);

		switch(encoding)
		{
			case 2:
				b64.setOperation(1);
				b64.encode();
				break;

			default:
				byte[] buff = new byte[4096];
				for(int n; (n = src.read(buff)) > 0; )
					dst.write(buff, 0, n);
		}
	}

	/**
	 * Reverses the body encoding. It reads workBuffer from the start and replaces current's
	 * content with base64-decoded bytes when encoding is 2, or a plain copy otherwise. workBuffer
	 * must already exist.
	 */
	public void decodeWorkToCurrent() throws IOException
	{
		workBuffer.rewind();

		InputStream src = workBuffer.getInputStream();
		OutputStream dst = getCurrentBuffer().getOutputStream();

		// getCurrentBuffer on the line above guarantees current is non-null here.
		current.clear();

		Base64Engine b64 = new Base64Engine(null, new Object());
		b64.setInputStream(src);
		b64.setOutputStream(dst);

		switch(encoding)
		{
			case 2:
				b64.setOperation(1);
				b64.decode();
				break;

			default:
				byte[] buff = new byte[4096];
				for(int n; (n = src.read(buff)) > 0; )
					dst.write(buff, 0, n);
		}
	}

	/**
	 * When a name or file name is set, replaces any disposition with "attachment" plus those
	 * parameters. With quoting, name a and file name a.txt give attachment; name="a";
	 * filename="a.txt". When both are empty, the existing disposition is kept.
	 */
	private void buildDisposition()
	{
		if(name.length() > 0 || fileName.length() > 0)
		{
			disposition.setText("attachment");

			if(name.length() > 0)
			{
				if(quoteNames) disposition.append("; name=\"" + name.getText() + '"');
				else disposition.append("; name=" + name.getText());
			}

			if(fileName.length() > 0)
			{
				if(quoteNames) disposition.append("; filename=\"" + fileName.getText() + '"');
				else disposition.append("; filename=" + fileName.getText());
			}
		}
	}

	/**
	 * Builds headerBuffer only when it is empty, so repeated calls reuse it. The block is the
	 * writeHeaders output, a Content-Transfer-Encoding line (base64 for encoding 2, binary
	 * otherwise) and a blank line ending the headers.
	 */
	private void prepareHeaderBytes()
	{
		if(headerBuffer.length() == 0)
		{
			buildDisposition();

			writeHeaders(headerBuffer);

			headerBuffer.appendBytes(StringUtil.stringToPlatformBytes("Content-Transfer-Encoding: "));

			switch(encoding)
			{
				case 2:
					headerBuffer.appendBytes(StringUtil.stringToPlatformBytes("base64"));
					break;

				default:
					headerBuffer.appendBytes(StringUtil.stringToPlatformBytes("binary"));
					break;
			}

			headerBuffer.append(LINE_END);
			headerBuffer.append(LINE_END);
		}
	}

	private TempFileBuffer getWorkBuffer(boolean load) throws IOException
	{
		if(workBuffer == null)
			workBuffer = new TempFileBuffer(content.getText(), "");

		// An empty work buffer is filled from saved or current content. A non-empty one is
		// returned unchanged.
		if(load && workBuffer.isEmpty())
			drainSavedBuffer();

		return workBuffer;
	}
	
	/**
	 * Writes the header block and then the encoded body, and closes the work buffer after copying
	 * it.
	 */
	public void writeContent(OutputStream destStream) throws IOException
	{
		prepareHeaderBytes();

		destStream.write(headerBuffer.toBytes());

		TempFileBuffer buffer = getWorkBuffer(true);

		int nbytes = 0;
		byte[] buff = new byte[4096];

		buffer.rewind();
		InputStream from = buffer.getInputStream();

		for(; (nbytes = from.read(buff)) > 0; )
			destStream.write(buff, 0, nbytes);

		buffer.close();
	}

	/**
	 * Returns one byte at a time in the range 0..255: header bytes first, then the encoded body.
	 * With a 50-byte header, positions 0 to 49 return header bytes. The call at position 50 opens
	 * the body stream and returns its first byte. Later calls keep reading that stream until it
	 * returns -1.
	 */
	public int read() throws IOException
	{
		prepareHeaderBytes();

		if(readPosition >= 0 && readPosition < headerBuffer.length())
		{
			byte b = headerBuffer.toBytes()[(int)readPosition];
			readPosition++;
			return b & 0xFF;
		}
		else if(readPosition == headerBuffer.length())
		{
			TempFileBuffer buffer = getWorkBuffer(true);
		
			buffer.rewind();
			bodyStream = buffer.getInputStream();
		}

		readPosition++;

		if(bodyStream != null)
			return bodyStream.read();
		else
			return -1;
	}

	/**
	 * Encrypts current's content, and current must exist. For the attachment-complete profile, the
	 * encrypted bytes are parsed as headers plus body. The headers are applied to this part, and
	 * the body is read into a new buffer that becomes current, while the previous work buffer is
	 * restored. Failures raise SqlException, with code 1224 when headers or content cannot be
	 * parsed.
	 */
	public void encryptAttachment(ByteBuffer2 key, String algorithm, TextBuffer errors) throws IOException
	{
		if(savedBuffer != null) savedBuffer.close();

		// The current content is held in the saved buffer while it is encrypted, and the encrypted
		// bytes become the new current buffer.
		savedBuffer = current;
		savedBuffer.rewind();

		TempFileBuffer temp = new TempFileBuffer(content.getText(), "");

		try
		{
			WssUtils.encryptStream(savedBuffer.getInputStream(), temp.getOutputStream(), algorithm, key);
		}
		catch(Exception e)
		{
			temp.close();
			throw new SqlException(e);
		}

		if(profile.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete"))
		{
			temp.rewind();

			try
			{
				BoundaryInputStream bis = new BoundaryInputStream(temp.getInputStream(), HEADER_END);
				bis.setCheckBoundary(false);
				bis.resetDelimiter(HEADER_END);

				byte[] data = bis.readAll();
				HeaderHandler hh = new HeaderHandler(false);

				if(data == null || !WssUtils.parseAndDispatch(this, data, hh))
					throw new SqlException(1224, "Cannot parse the decrypted attachment heaaders.");

				try
				{
					TempFileBuffer swap = workBuffer;

					workBuffer = new TempFileBuffer(content.getText(), "");
					SoapSecurityClient.readMimePart(this, bis, errors);
					current = workBuffer;
					workBuffer = swap;
				}
				catch(IOException e)
				{
					throw new SqlException(1224, "Cannot parse the decrypted attachment content.");
				}
			}
			finally
			{
				temp.close();
			}
		}
		else
		{
			this.current = temp;
		}

		// Clearing the saved content makes drainSavedBuffer encode the new current rather than the
		// old bytes.
		savedBuffer.clear();
	}

	/**
	 * Decrypts current into savedBuffer and leaves current as it is. Because savedBuffer is then
	 * non-empty, the encoded body built later comes from the decrypted bytes. current must exist.
	 */
	public void decryptAttachment(ByteBuffer2 key, String algorithm) throws IOException
	{
		if(getSourceStream() != null && current.isEmpty())
			drainSourceStream();

		current.rewind();

		WssUtils.decryptStream(current.getInputStream(), getSavedBuffer().getOutputStream(), algorithm, key);
	}

	public boolean isPending() { return pending; }
	public void setPending(boolean value) { pending = value; }

	public boolean isEnabled() { return enabled; }

	public void setDetached(boolean value) { detached = value; }

	public InputStream getSourceStream() { return sourceStream; }

	public void setSourceStream(InputStream value) 
	{ 
		sourceStream = value; 
	}

	public void writeRaw(byte[] buff) throws IOException
	{
		// The ByteBuilder overload below reads rather than writes: it copies current's content
		// into dest.
		current = getCurrentBuffer();
		current.setContent(buff);
	}

	public void writeRaw(ByteBuilder dest) throws IOException
	{
		current = getCurrentBuffer();
		current.copyTo(dest);
	}

	public void closeSourceStream()
	{
		if(!closeSource)
			return;

		// Close errors are ignored and the reference is dropped, so a second call does nothing.
		if(sourceStream != null)
		{
			try
			{
				sourceStream.close();
			}
			catch(IOException e) {}

			sourceStream = null;
		}
	}

	public String toString()
	{
		return contentId.getText() + ":" + contentType.getText();
	}

	/**
	 * Closes every buffer that exists. The source stream is closed too, unless
	 * setCloseSource(false) was called.
	 */
	public void close()
	{
		if(current != null)
			current.close();

		if(savedBuffer != null)
			savedBuffer.close();

		if(workBuffer != null)
			workBuffer.close();

		closeSourceStream();
	}

	public void copyName(TextBuffer dest) { dest.appendBuffer(name); }

	public String getName() { return name.getText(); }

	public void setName(String value) { name.setText(value); }

	public void copyFileName(TextBuffer dest) { dest.appendBuffer(fileName); }

	public String getFileName() { return fileName.getText(); }

	public void setFileName(String value) { fileName.setText(value); }

	/**
	* Checks to see if XML content.
	* @param content The content type
	* @return the result if text/xml or application/xml due to ignored case
	*/
	public static boolean isXmlContent(String content)
	{
		return StringUtil.equalsIgnoreCaseStr(content, "text/xml") || 
			StringUtil.equalsIgnoreCaseStr(content, "application/xml");
	}

	public void setCloseSource(boolean value) { closeSource = value; }

	/**
	* Gets the Content-Type and Content-Transfer-Encoding for a file from its name.
	* @param fileName The file name
	* @return the content type and transfer encoding, or null when the type is not known
	*/
	public static String[] headersOf(String fileName)
	{
		// The type is guessed from the file name's extension. For example, "a.txt" gives
		// text/plain with 8bit, and "a.png" gives image/png with binary.
		String type = java.net.URLConnection.guessContentTypeFromName(fileName);
		if(StringUtil.isNullOrEmpty(type))
			return null;

		// Text is sent as it is; any other content is sent as raw bytes.
		String transferEncoding = type.toLowerCase().startsWith("text/") ? "8bit" : "binary";
		return new String[] { type, transferEncoding };
	}
}
