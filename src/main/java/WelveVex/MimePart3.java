package WelveVex;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * MIME part data object.
 */
public class MimePart3 extends ResultBase
{
	/**
	 * Disposition notification text.
	 */
	private String disposition = "";

	/**
	 * MIME part text body.
	 */
	private String textBody = "";

	/**
	 * Received-Content-MIC header value.
	 */
	private String receivedMic = "";

	/**
	 * Original-Message-ID header value.
	 */
	private String originalMessageId = "";

	/**
	 * MIME part header.
	 */
	private String content = "";

	/**
	 * MIME part  body.
	 */
	private byte[] data = MimePart3.EMPTY_BYTES;
	
	/**
	 * MIME headers encoding.
	 */
	private String charset = "";

	/**
	 * Whether the content is multipart/signed.
	 */
	private boolean multipart = false;

	/**
	 * Protocol parameter of a multipart/signed content type.
	 */
	private String protocol = "";
	
	/**
	 * Parsed MIME headers.
	 */
	private Vector headers = new Vector();

	/**
	 * Requested MIME header index.
	 */
	private int index = 0;

	/**
	 * Initialize the object.
	 */
	public MimePart3()
	{
		super();
	}

	/**
	 * Initialize object (shortcut).
	 * 
	 * @param val_content The MIME part header.
	 * @param val_data The MIME part body.
	 */
	public MimePart3(String val_content, byte[] val_data)
	{
		this(val_content, val_data, true);
	}

	/**
	 * Initialize object.
	 * 
	 * @param val_content The MIME part header.
	 * @param val_data The MIME part body.
	 * @param decodeZip whether to decode the Content-Encoding
	 */
	MimePart3(String val_content, byte[] val_data, boolean decodeZip)
	{
		super();

		// The Content-Encoding is undone only when asked and headers exist; if decoding fails, the
		// original data and headers are kept.
		if (decodeZip && !TextCodec.isNullOrEmpty(val_content))
		{
			Vector tmpHeaders = new Vector();

			// decode the Content-Encoding if present
			MimeHeaders.parseHeaderLines(tmpHeaders, val_content);
			MessageHeader hdr = MimeHeaders.findHeader(tmpHeaders, "Content-Encoding");

			if (hdr != null)
			{
				ByteArrayOutputStream bytesDecoded = new ByteArrayOutputStream();

				if (decodeContent(val_data, hdr.getText(), bytesDecoded))
				{
					// adjust headers
					val_data = bytesDecoded.toByteArray();
					// After decoding, Content-Encoding is dropped and Content-Length is set to the
					// decoded size so the headers match the body.
					tmpHeaders.removeElement(hdr);
					hdr = MimeHeaders.findHeader(tmpHeaders, "Content-Length");
					if (hdr != null)
						hdr.setText("" + val_data.length);

					val_content = MimeHeaders.format(tmpHeaders);
				}
			}
		}

		content = val_content;
		data = val_data;
		// parse the entity

		MimeMultipart part = new MimeMultipart(null, new Object());

		part.setHeaders(content);
		part.setBody(data);
		// content is replaced by the headers from the parse.
		part.parse();
		content = part.getHeaders();

		headers.clear();
		headers.addAll(part.getHeaderFields());

		// Check if multipart/signed
		multipart = (content.toLowerCase().indexOf("multipart/signed") != -1);

		if (multipart)
		{
			// get the protocol parameter and the signed part
			protocol = "";
			Vector tmpHeaders = new Vector();

			MimeHeaders.parseHeaderLines(tmpHeaders, content);

			String contentType = MimeHeaders.getHeaderValue(tmpHeaders, "Content-Type");
			// With no ';' indexOf gives -1 and the whole value is parsed as parameters. If
			// protocol appears more than once, the last one wins.
			String contentTypeParams = contentType.substring(contentType.indexOf(";") + 1);
			Vector parameters = HeaderParam.parseHeader(contentTypeParams);

			for (int i = 0; i < parameters.size(); i++)
			{
				final HeaderParam hp = (HeaderParam)parameters.elementAt(i); 

				if (hp.matchesName("protocol"))
				{
					protocol = (hp.getValue());
				}
			}

			// The signed content is part 0; parsing continues inside it so the text and
			// disposition are found in the signed content, not in the signature.
			MimeBodyPart bp = part.getPart(0);

			part.setHeaders(MimeHeaders.format(bp.getHeaders()));
			part.setBody(bp.getBody());
			part.parse();
		}

		for (int i = 0; i < part.getParts().size(); i++)
		{
			if (part.getPart(i).getContentType().toLowerCase().startsWith("text/"))
			{
				textBody = TextCodec.bytesToString(part.getPart(i).getBody());
				break;
			}
		}

		for (int i = 0; i < part.getParts().size(); i++)
		{
			if (part.getPart(i).getContentType().toLowerCase().equals("message/disposition-notification"))
			{
				disposition = TextCodec.bytesToString(part.getPart(i).getBody());
				break;
			}
		}

		Vector dispHdr = new Vector();

		// With no disposition part the text is empty and the MIC and message id come out empty.
		MimeHeaders.parseHeaderLines(dispHdr, disposition);
		receivedMic = MimeHeaders.getHeaderValue(dispHdr, "Received-Content-MIC");

		String hdr1 = MimeHeaders.getHeaderValue(dispHdr, "Original-Message-ID");
		int trim1 = 0;
		int trim2 = hdr1.length();

		// strip the enclosing angle brackets
		if (hdr1.startsWith("<"))
			++trim1;

		if (hdr1.endsWith(">"))
			--trim2;

		// Angle brackets are trimmed separately, so "<abc" gives "abc"; a lone "<" gives an error.
		originalMessageId = hdr1.substring(trim1, trim2);
	}

	/**
	 * Initialize object.
	 * 
	 * @param val_content The MIME part header.
	 * @param val_data The MIME part body.
	 * @param val_disposition Disposition message.
	 * @param val_textBody Text part.
	 * @param val_receivedMic MIC.
	 */
	public MimePart3(String val_content, byte[] val_data,
			String val_disposition, String val_textBody, String val_receivedMic)
	{
		// No parsing is done here; originalMessageId stays empty and only the header list is
		// built.
		super();

		content = val_content;
		data = val_data;
		disposition = val_disposition;
		textBody = val_textBody;
		receivedMic = val_receivedMic;

		parseHeaders();
	}

	/**
	 * Returns the MIME part header.
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * Sets the MIME part header.
	 */
	public void setContent(String newVal)
	{
		content = newVal;
	}

	/**
	 * Returns the MIME part body.
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Sets the MIME part body.
	 */
	public void setData(byte[] newVal)
	{
		data = newVal;
	}

	/**
	 * Returns the Disposition message.
	 */
	public String getDisposition()
	{
		return disposition;
	}

	/**
	 * Returns the Original Text.
	 */
	public String getTextBody()
	{
		return textBody;
	}

	/**
	 * Returns the OriginalMessageId.
	 */
	public String getOriginalMessageId()
	{
		return originalMessageId;
	}

	/**
	 * Returns the ReceivedMic.
	 */
	public String getReceivedMic()
	{
		return receivedMic;
	}

	/**
	 * Is multipart.
	 */
	public boolean isMultipart()
	{
		return multipart;
	}

	/**
	 * Get protocol parameter.
	 */
	public String getProtocol()
	{
		return protocol;
	}

	/**
	 * Sets MIME headers encoding.
	 */
	public void setCharset(String val)
	{
		charset = val;
	}

	/**
	 * Returns MIME headers encoding.
	 */
	public String getCharset()
	{
		return charset;
	}

	/**
	 * Returns number of MIME headers.
	 */
	public int getHeaderCount()
	{
		return headers.size();
	}

	/**
	 * Returns requested header index.
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * Sets requested header index.
	 */
	public void setIndex(int val)
	{
		index = val;
	}

	/**
	 * Returns requested header name.
	 */
	public String getHeaderName()
	{
		// An index out of range gives "" instead of an error, for both name and value.
		if (index < 0 || index >= headers.size())
			return "";

		return ((MessageHeader)headers.get(index)).getName();
	}

	/**
	 * Returns requested header value.
	 */
	public String getHeaderValue()
	{
		if (index < 0 || index >= headers.size())
			return "";

		return ((MessageHeader)headers.get(index)).getText();
	}

	/**
	 * Parse MIME headers.
	 */
	private void parseHeaders()
	{
		headers.clear();

		if (TextCodec.isNullOrEmpty(content))
			return;

		MimeHeaders.parseHeaderLines(headers, content);	
	}

	/**
	 * Undoes a "gzip" or "deflate" Content-Encoding into out; false when the encoding is another
	 * one or the data cannot be inflated.
	 */
	private static boolean decodeContent(byte[] data, String encoding, ByteArrayOutputStream out)
	{
		ContentDecoder decoder = new ContentDecoder();
		decoder.setContentEncoding(encoding.trim().toLowerCase());
		if (decoder.getContentEncoding() == null)
			return false;
		try
		{
			if (!decoder.decode(data, 0, data.length))
				return false;
		}
		catch (RuntimeException ex)
		{
			return false;
		}
		out.write(decoder.getDecodedData(), 0, decoder.getDecodedLength());
		return true;
	}
} // end of MimePart3
