package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A server side Web Service message.
 */
public class As4ServerMessage extends EbmsMessageComponent
{
	/**
	 * Determines whether to use the PrintWriter to write the response to the client.
	 */
	private boolean usePrintWriter = true;

	/**
	 * If present, the name of the file to which to write the response.
	 */
	private String responseFile = "";

	/**
	 * If true, the response is written to a string.
	 */
    private boolean responseToString = false;

    /**
     * If writing to a string, this stores the HTTP response headers.
     */
    private String responseHeaders = "";

    /**
     * If writing to a string, this stores the HTTP response body.
     */
    private String responseBody = "";

	/**
	 * If present, the name of the file to read as the request.
	 */
	private String requestFile = "";

	/**
	 * Whether to update the original SOAP Message property with the as4 message when it sends a response.
	 */
	private boolean updateOriginalSoapMessage = false;

	/**
	 * Declared but never read or written.
	 */
	private boolean unusedFlag = false;

	private DataSink listener = null;

	/**
	 * Creates a new instance of Message.
	 * @param owner The owner; used as listener if it is a <B>DataSink</B>.
	 * @param progress Passed on to the base message.
	 */
	public As4ServerMessage(Object owner, Object progress)
	{
		super("AS4Server", owner, progress);

		if (owner instanceof DataSink)
		{
			this.listener = (DataSink)owner;
		}
	}

	/**
	 * Reads a request.
	 */
	public void readRequest(HttpServletRequest request)
	{
		// A request already read or further along is never read again, so repeated calls are
		// harmless.
		if (processingState >= 1)
			return;

		enableLogging();
		log(1, "Reading request.");

		// The flag records whether the request came from a file; only then are MIME headers parsed
		// from the stream itself.
		this.receiptFlag = false;

		if (!TextCodec.isNullOrEmpty(this.requestFile))
		{
			try { inputStream = new FileInputStream(this.requestFile); this.receiptFlag = true; }
			catch (IOException e) { throw new SqlException(751, SqlException.getMessageText(e)); }
		}

		// The file input takes precedence; the HTTP request is read only when no stream was set by
		// a file or by setInputStream.
		if (inputStream == null)
		{
			log(2, "Getting request stream from HTTP context.");

			if (request == null) throw new SqlException(704, "There is no valid HTTP session from which to read a request.");

			try { inputStream = ServletHelper.getRequestStream(request); }
			catch(Exception e) { throw new SqlException(e, 703, SqlException.getMessageText(e)); }
		}

		// Headers already supplied by the caller are kept and never replaced by file or HTTP
		// headers.
		if (customHeaders.size() <= 0)
		{
			if (this.receiptFlag)
			{
				StringBuilder headers = new StringBuilder();

				try
				{
					// Read lines until we find a blank one (end of MIME headers).
					while (true)
					{
						String headerLine = readLine(inputStream);
						if (headerLine.length() > 0)
							headers.append(headerLine).append("\r\n");
						else
							break;

						// Stops early when the stream has no more bytes, so a file with headers
						// but no blank line and no body does not block.
						if (inputStream.available() <= 0)
							break;
					}
				}
				catch(Exception e)
				{
					throw new SqlException(e);
				}

				updateMessageId(headers.toString());
			}
			else
			{
				try
				{
					log(2, "Reading request headers from HTTP context.");

					Enumeration headerNames = ServletHelper.getHeaderNames(request);
					while (headerNames.hasMoreElements())
					{
						String name = (String) headerNames.nextElement();
						String value = ServletHelper.getHeader(request, name);
						customHeaders.add(new HeaderField(name, value));
					}
				}
				catch(Exception e) { throw new SqlException(e, 703, SqlException.getMessageText(e)); }
			}
		}

		readMessage();

		log(1, "Finished reading request.");
	}

    /**
     * Sends an acknowledgement code to the request.
     * @throws SqlException 
     */
    public void sendAcknowledgement(HttpServletResponse response) throws SqlException
    {
        // State 4 marks an acknowledgement already written; a second call only logs.
        if (processingState >= 4)
        {
            log(2, "Request was already acknowledged, no Ack will be sent.");
            return;
        }

        // Mode 0 sends no acknowledgement here.
        if (operationMode == 0)
        	return;

		if (operationMode == 2)
			log(1, "200 OK returned to client (no receipt requested).");
		else if (operationMode == 1)
			log(1, "200 OK returned to client.\r\nAsynchronous receipt to sender requested.");

        try
        {
            writeAcknowledgement(response);
        }
        finally
        {
            // The state is set to 4 even when writing fails, so no retry of the acknowledgement is
            // attempted.
            processingState = 4;
            this.logger.flush();
        }
    }

    /**
	 * Reads the request if that has not happened yet, then verifies the receipt it carried against
	 * the original message (see verifyReceipt).
     */
    public void throwGzipError()
    {
    	// Below state 2 the request has not been read and parsed, which is done first without an
    	// HTTP context.
    	if (processingState < 2)
    		this.generateMessageId();

    	verifyReceipt(receivedReceipt);
    }

    public void setInputStream(InputStream errorText)
    {
    	this.inputStream = errorText;
    }

	/**
	 * @return the custom headers.
	 */
	public Vector parseMessagingHeader()
	{
		return customHeaders;
	}

	/**
	 * Resolves a property name in this class.
	 * @param property An <B>AttributeParser</B> containing the property name and value.
	 * @return The property value if the property is valueless, else an empty string.
	 * @throws SqlException
	 */
	@Override
	protected String accessAttribute(AttributeParser property) throws SqlException
	{
		// Each branch returns the current value when the property has no value, otherwise sets it
		// and falls through to return an empty string.
		if (property.matchesName("UsePrintWriter"))
		{
			if (property.isValueless()) return "" + this.usePrintWriter;
			this.usePrintWriter = property.getBooleanValue();
		}
		else if (property.matchesName("responseToFile"))
		{
			if (property.isValueless()) return "" + this.responseFile;
			this.responseFile = property.getRawValue();
		}
        else if (property.matchesName("responseToString"))
        {
            if (property.isValueless()) return "" + this.responseToString;
            this.responseToString = property.getBooleanValue();
            
            // Writing the response to a string selects transfer encoding 2 on the message.
            if (this.responseToString)
            {
            	setContentTransferEncoding(2);
            }
        }
        else if (property.matchesName("responseHeaders"))
        {
            if (property.isValueless()) return "" + this.responseHeaders;
            this.responseHeaders = property.getRawValue();
        }
        else if (property.matchesName("responseBody"))
        {
            if (property.isValueless()) return "" + this.responseBody;
            this.responseBody = property.getRawValue();
        }
		else if (property.matchesName("RequestFile"))
		{
			if (property.isValueless()) return "" + this.requestFile;
			this.requestFile = property.getRawValue();
		}
        else if (property.matchesName("updateOriginalSoapMessage"))
		{
			if (property.isValueless()) return "" + this.updateOriginalSoapMessage;
			this.updateOriginalSoapMessage = property.getBooleanValue();
		}
        else
			return super.accessAttribute(property);

	    return "";
	}

	/**
	 * Send the response to the client.
	 */
	private void sendResponse(HttpServletResponse response)
	{
		this.action = "";

		// We need this because ProcessingState is reset in the next line
		boolean syncPullRequest = (processingState == 2);
		// The state is reset before building the response, so the pull check must be captured
		// first.
		this.processingState = 0;

		// Check if any payloads have been specified
		boolean hasPayload = false;

		// Cater for the case where no payloads are specified
		if (payloadParts != null)
		{
			for (int i = 0; i < payloadParts.size(); i++)
			{
				EbmsPayload payloadPart = (EbmsPayload)payloadParts.get(i);
				
				if (payloadPart.hasContent())
				{
					hasPayload = true;
					break;
				}
			}
		}

		// A pull request answered with no content in any payload records EBMS:0006 for the empty
		// MPC.
		if (syncPullRequest && !hasPayload && (getMessageType() & 1) == 1)
		{
			// Record an error if the MPC is specified and no payload is sent out
			EbmsError err = new EbmsError("EBMS:0006", 0, "The MPC " + this.mpc + " is empty!", "EmptyMessagePartitionChannel");
			err.setDetails(getPullMessageId());
			errors.add(err);
		}

		String querySourceName = "";
		String queryId = "";
		// Only in mode 0 does the outgoing message refer to the receipt already sent.
		if (this.operationMode == 0)
		{
			if (sentReceipt != null && !sentReceipt.isEmpty())
			{
				querySourceName = sentReceipt.getKey();
				queryId = sentReceipt.getValue();
			}
		}

		// Need to create a fresh SoapSecurityClient object
		SoapSecurityClient outboundMessage = buildSoapContext(this.messageIdSource, querySourceName, queryId, false, hasPayload);
		TempFileBuffer messageFile = null;

		try
		{
			TextBuffer headers = new TextBuffer();

			outboundMessage.writeContentType(headers);

			messageFile = new TempFileBuffer(this.tempPath, "");

			outboundMessage.setOutputStream(messageFile.getOutputStream());

			// Write the message into the buffer.
			outboundMessage.writeMessage();

			// The buffer is rewound so writeResponse reads it from the start.
			messageFile.rewind();

			if (operationMode == 1)
	        	saveOriginalMessage(outboundMessage.getSoapContent());

			// Send it back straight away
			String contentType = headers.toString();

			writeResponse(response, contentType, messageFile);

			if (this.updateOriginalSoapMessage)
				setOriginalSoapMessage(outboundMessage.getSoapContent());
		}
		catch (Exception e)
		{
			String errMsg = "Could not send response: " + SqlException.getMessageText(e);
			log(0, errMsg);
			throw new SqlException(1206, errMsg);
		}
		finally
		{
			// Runs on success and failure, clearing the builder state and releasing the temporary
			// buffer.
			if (outboundMessage != null)
			{
				outboundMessage.clearState();
			}
			if (messageFile != null)
			{
				messageFile.close();
			}
		}
	}

	/**
	 * Resets this object's receipt state to prepare it to receive another one.
	 */
	@Override
	protected void resetSignalInfo()
	{
		super.resetSignalInfo();

		this.pullMessageId = "";
		this.pullTimestamp = "";
	}

    @Override
    public void fireLogEvent(String valueName, String value)
    {
        super.fireLogEvent(valueName, value);
        if (this.listener != null) this.listener.handlePair(valueName, value);
    }

    @Override
    public void onVerifyingCertificate(String mimeHeaders, String soap, String decrypted, String payloads)
    {
    	if (this.listener != null) this.listener.handleElement(mimeHeaders, soap, decrypted, payloads);
    	super.onVerifyingCertificate(mimeHeaders, soap, decrypted, payloads);
    }

    @Override
    public void onDecryptionCertificate(String name, String cid, String href, byte[] data)
    {
    	if (this.listener != null) this.listener.handleBinaryElement(name, cid, href, data);
    	super.onDecryptionCertificate(name, cid, href, data);
    }

    @Override
    public void fireError(int errorNumber, String messageText)
    {
        if (this.listener != null) this.listener.handleCode(errorNumber, messageText);
    }

    @Override
    public void onHeaders(String prefix, String[] lKeys, String lVal, boolean[] baVals)
    {
        if (this.listener != null) this.listener.handleArrayElement(prefix, lKeys, lVal, baVals);
    }

    /**
     * The name Java gives the charset with this (MIME) name, as the message text is decoded with.
     */
    public String getBytesCharset(String charset)
    {
        try
        {
            return java.nio.charset.Charset.forName(charset).name();
        }
        catch (Exception e)
        {
            throw new SqlException(e, 1224, "Unsupported charset: " + charset);
        }
    }

    public String getHeaderString()
    {
        return getCustomHeaders();
    }

    public void updateMessageId(String headers)
    {
        setCustomHeaders(headers);
    }

    /**
     * Sends the response message to the client.
     */
    public void sendResponseMessage(HttpServletResponse response)
    {
        try
        {
            sendResponse(response);
        }
        finally
        {
            this.logger.flush();
        }
    }

	protected void writeResponse(HttpServletResponse response, String headers, TempFileBuffer messageFile)
	{
		SqlException pendingException = null;

		// Destinations are tried in order: response file, then string, then the HTTP response.
		if (!TextCodec.isNullOrEmpty(this.responseFile))
		{
			// Save the response to a file instead of sending it
			ByteBuilder3 messageBytes = new ByteBuilder3();
			
			try
			{
				messageFile.copyTo(messageBytes);

				StringUtil3.writeHttpResponseFile(headers, messageBytes.toByteArray(), this.responseFile);
			}
			catch(Exception e) { throw new SqlException(e); }
		}
        else if (this.responseToString)
        {
            this.responseHeaders = headers;
            
			ByteBuilder3 messageBytes = new ByteBuilder3();
			
			try
			{
				messageFile.copyTo(messageBytes);
				
				this.responseBody = TextCodec.toString(messageBytes.toByteArray());
			}
			catch(Exception e) { throw new SqlException(e); }
        }
		else
		{
			if (response == null) throw new SqlException(721, "There is no HTTP session in which to send a response.");

			try
			{
				MimeHeaders headerSet = new MimeHeaders();
				headerSet.setText(headers);
				headerSet.parse();

				for (int i = 0; i < headerSet.count(); i++)
					ServletHelper.addHeader(response, headerSet.getName(i), headerSet.getValue(i));

				// The content length is cast to int, so a buffer over 2 GB would report a wrong
				// length.
				ServletHelper.setContentLength(response, (int)messageFile.length());

				ServletHelper.writeStream(response, messageFile.getInputStream());
			}
			catch(Exception e)
			{
				log(0, SqlException.getMessageText(e));

				// Save the exception, then throw the stored SqlException.
				if (e instanceof SqlException)
					pendingException = (SqlException)e;
				else
				{
					String errMsg = "Cannot send response: " + SqlException.getMessageText(e);
					pendingException = new SqlException(e, 771, errMsg);
				}
			}

			// The stored exception is thrown only after logging, keeping the original SqlException
			// when there was one.
			if (pendingException != null)
			{
				throw pendingException;
			}
		}
	}

    protected void writeAcknowledgement(HttpServletResponse response)
    {
        // Same destination order as writeResponse: file, then string, then HTTP.
        boolean responseUsingFile = !TextCodec.isNullOrEmpty(this.responseFile);

		String messageBody = "200 OK";

		if (responseUsingFile)
		{
			StringUtil3.writeHttpResponseFile("", TextCodec.stringToPlatformBytes(messageBody), this.responseFile);
		}
        else if (this.responseToString)
        {
            // For the "200 OK" body this gives "Content-Length: 6".
            this.responseHeaders = "Content-Length: " + messageBody.length();
            this.responseBody = messageBody;
        }
		else
		{
	        if (response == null) throw new SqlException(721, "There is no HTTP session in which to send a response.");

			try
			{
				ServletHelper.setStatus(response, 200);

				// With status code only, the body is omitted and the length set to 0.
				if (!this.useStatusCodeOnly)
				{
					ServletHelper.setContentLength(response, messageBody.length());
					ServletHelper.writeResponse(response, messageBody, this.usePrintWriter);
				}
				else
				{
					ServletHelper.setContentLength(response, 0);
				}
			}
			catch(Exception e) { throw new SqlException(771, SqlException.getMessageText(e)); }
		}
    }

    /**
	 * Reads the request without an HTTP context and parses it.
	 */
	public void generateMessageId()
	{
		this.readRequest((HttpServletRequest)null);
		this.parseMessage();
	}
}
