package WelveVex;

import java.util.Vector;

/**
 * The SoapRequest builds a SOAP request document and sends
 * it to the destination server. The request document is built
 * dynamically from the MethodName, MethodURI and Parameters.
 */
public class SoapRequest extends HttpClientCore {

	// The operation currently running; 0 when idle.
	private int operationState = 0;

	// How parameter values are written into the SOAP body:
	private int parameterEncoding;

	// The value of the envelope's encodingStyle attribute; empty to omit it.
	private String encodingNamespace;

	// The value of any literal XML to include in the Header tag.
	private String headerXml;

	// The name of the method
	private String methodName;

	// The namespace URI of the method.
	private String methodUri;

	// The SOAP Action. Sent as a header in SOAP 1.1, as part of the content type otherwise.
	private String soapAction;

	// The SOAP version. SOAP 1.1 is the default.
	private int soapVersion;

	// All of the incoming parameters for the method.
	private Vector parameters;

	// The namespace prefix for the method name. The default is "m".
	private String methodPrefix;

	// The name of the encoding style attribute. The default is "encodingStyle".
	private String encodingStylePrefix;

	// Fragment of XML with extra attributes to add to the method tag.
	private String methodAttributes;

	// The XML parser for parsing the response.
	private XmlParser parser;

	/**
	 * Stays null unless the constructor's listener object is a ClientEventSink; every event forwarder
	 * below checks for null first.
	 */
	private ClientEventSink listener;

	// Whether the SOAP response needs to be parsed, or will be forwarded on to the client.
	protected boolean parseResponse;

	// The different possible values of the parameterEncoding property:

	// Parameter values are XML escaped.
	private static final int ENCODING_DEFAULT = 0;

	// Parameter values are written as they are.
	private static final int ENCODING_STREAM_CDATA = 1;

	// Parameter values are written as raw XML.
	private static final int ENCODING_RAW_XML = 2;

	/***************************************************************************
	* Constructs a new SoapRequest instance.		                               *
	***************************************************************************/
	public SoapRequest(Object listener, Object ctx)
	{
		super(listener, ctx);
	
		// The default writes parameter bytes unescaped, so callers that pass plain text with '<'
		// or '&' must switch to ENCODING_DEFAULT.
		this.parameterEncoding = ENCODING_STREAM_CDATA;
		this.encodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
		this.headerXml = "";
		this.methodName = "";
		this.methodUri = "";
		this.soapAction = "";
		this.soapVersion = 0;
		this.parameters = new Vector();
		this.methodPrefix = "m";
		this.encodingStylePrefix = "encodingStyle";
		this.methodAttributes = "";
		this.parser = null;
		this.listener = null;
		this.parseResponse = true;

		if (listener instanceof ClientEventSink)
			this.listener = (ClientEventSink) listener;

		// A timeout of zero is handed to the base connection before any request runs.
		this.setTimeout(0);

		// Set up the parser:
		this.parser = new XmlParser(null, ctx);
		// initParameters(0) cannot throw here, so the empty catch only satisfies the checked
		// exception from the parser setters.
		try
        {
			this.parser.setNamespaceAware(true);
			this.parser.setBuildDom(true);
			initParameters(0);
        }
        catch (SqlException ex) { }

		// Auto mode is set last, after the parser and defaults exist.
		this.setAutoRedirect(true);
	}

	/*******************************************************************************
	* Disposes of internal resources on release().                                 *
	*******************************************************************************/
	@Override
	public void release(boolean in)
	{
		// The parser is created in the constructor and owned by this request, so it is disposed
		// here before the base release.
		if (this.parser != null)
			this.parser.dispose();

		super.release(in);
	}

	/***************************************************************************
	* Contains the serialized XML of the method call including envelope and    *
	* method body.                                                             *
	***************************************************************************/
	public String getRequestXml()
	{
		return TextCodec.bytesToStringTrimNul(this.getPayload());
	}

	@Override
	protected String getProperty(AttributeParser c)
		throws SqlException
	{
		/**
		 * @pseudo CacheContent
		 * @pseudo IgnoreBadAttributePrefixes
		 * @pseudo IgnoreBadElementPrefixes
		 * @pseudo PreserveWhitespace
		 */
		if (c.matchesName("IgnoreBadAttributePrefixes") || c.matchesName("IgnoreBadElementPrefixes") ||
			c.matchesName("CacheContent") || c.matchesName("PreserveWhitespace"))
		{
			// These four names are answered by the response parser, not by this request.
			return this.parser.handleProperty(c);
		}

		/**
		 * @pseudo MethodNamespacePrefix
		 */
		else if (c.matchesName("MethodNamespacePrefix"))
		{
			if (c.isValueless())
				return this.methodPrefix;
			else
				this.methodPrefix = c.getRawValue();
		}

		/**
		 * @pseudo EncodingStyleNamespacePrefix
		 */
		else if (c.matchesName("EncodingStyleNamespacePrefix"))
		{
			if (c.isValueless())
				return this.encodingStylePrefix;
			else
				this.encodingStylePrefix = c.getRawValue();
		}

		/**
		 * @pseudo XSubTree
		 */
		else if (c.matchesName("XSubTree") && c.isValueless())
			return this.getXSubTree();

		/**
		 * @pseudo RequestPacket
		 */
		else if (c.matchesName("RequestPacket") && c.isValueless())
			return this.getRequestXml();

		/**
		 * @pseudo MethodAttributes
		 */
		else if (c.matchesName("MethodAttributes"))
		{
			if (c.isValueless())
				return this.methodAttributes;
			else
				this.methodAttributes = c.getRawValue();
		}

		/**
		 * @pseudo ParseResponse
		 */
		else if (c.matchesName("ParseResponse"))
		{
			if (c.isValueless())
				return this.parseResponse + "";
			else
				this.parseResponse = c.getBooleanValue();
		}

		else
			return super.getProperty(c);

		// A property that was set, not read, returns the empty string.
		return "";
	}


	/***************************************************************************
	* Builds the SOAP Envelope from the properties of this SoapRequest.        *
	***************************************************************************/
	public void sendRequest()
		throws SqlException
	{
		// The public operations below map onto runState codes: 3 build only, 5 parse only, 0
		// interrupt, 2 reset, 4 send as is, 1 build, send and parse.
		this.setState(3);
	}

	/***************************************************************************
	* Parses the SOAP envelope of the response.                                *
	***************************************************************************/
	public void readResponse()
		throws SqlException
	{
		this.setState(5);
	}

	/***************************************************************************
	* Interrupts the current operation.                                        *
	***************************************************************************/
	@Override
	public void abort()
		throws SqlException
	{
		// State 0 bypasses the busy check in runState, so abort can interrupt an operation already
		// in progress.
		this.setState(0);
	}

	/***************************************************************************
	* Clears the request data, the parser and the parameters.                  *
	***************************************************************************/
	public void openConnection()
		throws SqlException
	{
		this.setState(2);
	}

	/***************************************************************************
	* Sends the request data that is already set.                              *
	***************************************************************************/
	public void commit()
		throws SqlException
	{
		this.setState(4);
	}

	/***************************************************************************
	* Builds and sends the SOAP envelope and parses the response if enabled.   *
	***************************************************************************/
	public void rollback()
		throws SqlException
	{
		this.setState(1);
	}

	/***************************************************************************
	* Returns the value for a parameter with the supplied name.                *
	***************************************************************************/
	public String getParameterValue(String name)
		throws SqlException
	{
		for (int i = 0 ; i < this.parameters.size() ; i++)
		{
			TextAttachment param = (TextAttachment) this.parameters.elementAt(i);
			if (param.getName().equals(name))
				return param.getText();
		}

		// Matching is exact and case-sensitive; the first parameter with that name wins.
		throw new SqlException(174, "The requested parameter was not found.");
	}

	/***************************************************************************
	* Adds a namespace declaration to the SOAP envelope.					   *
	***************************************************************************/
	public void addHeaderValue(String prefix, String uri)
		throws SqlException
	{
		// Namespaces are kept in the parser's list and are written onto the Envelope by
		// buildEnvelope.
		this.parser.getNamespaces().add(new XmlNamespace(uri, prefix));
	}

	/***************************************************************************
	* Adds a parameter to the request document.								   *
	***************************************************************************/
	public void addParameter(String name, String value)
		throws SqlException
	{
		this.parameters.add(new TextAttachment(name, value));
	}

	/***************************************************************************
	* Adds a parameter to the request document.								   *
	***************************************************************************/
	public void addBinaryParameter(String name, byte[] value, int filestream)
		throws SqlException
	{
		this.parameters.add(new TextAttachment(name, value, filestream));
	}

	/***************************************************************************
	* The value of the SOAPAction: SOAP header. It is sent as a header only    *
	* for SOAP 1.1.															   *
	***************************************************************************/
	public String getSoapActionUri()
	{
		return this.soapAction;
	}

	public void setSoapActionUri(String uri)
		throws SqlException
	{
		this.soapAction = (uri != null) ? uri : "";
	}

	/***************************************************************************
	* The local name of the SOAP method used. For example:  HelloWorld is the  *
	* MethodName in the following example:                                     *
	*    < m:HelloWorld>Tim                                                    *
	***************************************************************************/
	public String getMethodName()
	{
		return this.methodName;
	}

	public void setMethodName(String name)
		throws SqlException
	{
		this.methodName = (name != null) ? name : "";

		if ((this.methodUri.length() > 0) || (this.methodName.length() > 0))
			this.soapAction = this.methodUri + "#" + this.methodName;
	}

	/***************************************************************************
	* The XML namespace qualifier for the local SOAP Body method name. For      *
	* example:  http://test.org is the MethodURI in the following example:     *
	*    < m:HelloWorld xmlns:m="http://test.org">Tim								   *
	***************************************************************************/
	public String getMethodUri()
	{
		return this.methodUri;
	}

	public void setMethodUri(String uri)
		throws SqlException
	{
		this.methodUri = (uri != null) ? uri : "";

		if ((this.methodUri.length() > 0) || (this.methodName.length() > 0))
			this.soapAction = this.methodUri + "#" + this.methodName;
	}

	/***************************************************************************
	* The SOAP version used by the SoapRequest. SOAP 1.1 is the default.       *
	***************************************************************************/
	public int getSoapVersion()
	{
		return this.soapVersion;
	}

	/***************************************************************************
	* The sub-tree of the XML that is processed.                               *
	***************************************************************************/
	public String getXSubTree()
	{
		return this.parser.getCurrentTag();
	}

	public String getResponseXmlPath()
	{
		return this.parser.getCurrentContent();
	}

	/***************************************************************************
	* The namespaces declared on the SOAP envelope.                            *
	***************************************************************************/
	public Vector getHeaders()
	{
		return this.parser.getNamespaces();
	}

	/***************************************************************************
	* The parameters to be used with the request.                              *
	***************************************************************************/
	public Vector getParameters()
	{
		return this.parameters;
	}

	private void initParameters(int count)
		throws SqlException
	{
		if (count < 0)
			throw new SqlException(202, "SOAPParamCount must be greater than or equal to 0.");

		// Vector.setSize(0) empties the list; a positive count would pad it with nulls, which
		// buildEnvelope and getFirstParameterValue skip.
		this.parameters.setSize(count);
	}

	/***************************************************************************
	* Adds a parameter object to the request.                                  *
	***************************************************************************/
	public void addParameterObject(TextAttachment p)
	{
		this.parameters.add(p);
	}

	/***************************************************************************
	* Returns the namespace URI associated with the specified prefix.          *
	***************************************************************************/
	public String getNamespaceUri(String prefix)
	{
		return this.parser.getAttributeValue(prefix);
	}

	public boolean hasNode(String xp)
	{
		return this.parser.exists2(xp);
	}

	public boolean hasNodeValue(String xp)
	{
		return this.parser.trySelectPath(xp);
	}

	/***************************************************************************
	* Returns the text of the first parameter.								   *
	***************************************************************************/
	public String getFirstParameterValue()
	{
		if (this.parameters.size() == 0)
			return "";

		TextAttachment param = (TextAttachment) this.parameters.elementAt(0);
		return (param != null) ? param.getText() : "";
	}

	/******************************************************************************
	* The value of the envelope's encodingStyle attribute.                        *
	******************************************************************************/
	public String getEncodingNamespace()
	{
		return this.encodingNamespace;
	}

	public void setEncodingNamespace(String uri)
		throws SqlException
	{
		this.encodingNamespace = (uri != null) ? uri : "";
	}

	/***************************************************************************
	* The literal XML placed in the Header element of the envelope.            *
	***************************************************************************/
	public String getHeaderXml()
	{
		return this.headerXml;
	}

	/**
	 * Sets the literal XML written inside the envelope Header element.
	 */
	public void setHeaderXml(String value)
		throws SqlException
	{
		this.headerXml = (value != null) ? value : "";
	}

	/***************************************************************************
	* The received data if there is any, otherwise the request data, as text.  *
	***************************************************************************/
	public String getRequestBody()
	{
		byte[] bytes = this.getResponseBytes();
		// Data received from the server takes priority, so after a send this returns the response,
		// not the request.
		if (bytes.length == 0)
			bytes = this.getPayload();

		return TextCodec.bytesToStringTrimNul(bytes);
	}

	public void setRequestBody(String body)
		throws SqlException
	{
		// The body is stored as UTF-8 bytes; null stores an empty body.
		byte[] bytes = body != null ? TextCodec.stringToUtf8Bytes(body) : EMPTY_BYTES;
		this.setPostData(bytes);
	}

	/***************************************************************************
	* Controls the way parameters are included in the SOAP document.           *
	***************************************************************************/
	public int getParameterStyle()
	{
		return this.parameterEncoding;
	}

	public void setParameterStyle(int value)
		throws SqlException
	{
		this.parameterEncoding = value;
	}

	public Vector getHeaderNodes()
	{
		return this.parser.getAttributes();
	}

	public Vector getBodyNodes()
	{
		return this.parser.getChildren();
	}

	/***************************************************************************
	* Returns the current node index.										   *
	***************************************************************************/
	public int getNodeCount()
	{
		return this.parser.getNodeIndex();
	}

	/***************************************************************************
	* Returns the name of the current element.								   *
	***************************************************************************/
	public String getNodeName()
	{
		return this.parser.getCurrentPrefix();
	}

	public String getNodeText()
	{
		return this.parser.getCurrentText();
	}

	public String getNodeNamespace()
	{
		return this.parser.getParentText();
	}

	public boolean hasFault(String xp)
	{
		return this.parser.hasPath(xp);
	}

	public String getFaultValue()
	{
		return this.parser.getCurrentXPath();
	}

	public void selectNode(String xp)
		throws SqlException
	{
		this.parser.selectPathStrict(xp);
	}

	public String selectFaultNode()
	{
		return this.parser.getCurrentNamespace();
	}

	/***************************************************************************
	* Returns the text of the current element, depending on ParameterStyle.    *
	***************************************************************************/
	public String getResultText()
	{
		String output = "";
		switch (this.parameterEncoding)
		{
			case ENCODING_DEFAULT:
				output = SoapRequest.escapeXml(this.parser.getCurrentTextBuffer(), false);
				break;

			case ENCODING_STREAM_CDATA:
				output = this.parser.getCurrentTextBuffer();
				break;

			case ENCODING_RAW_XML:
				output = this.buildXmlFragment();
				break;

			default:
				break;
		}

		return output;
	}
	
	/***************************************************************************
	* Returns the value associated with the attribute; otherwise, an empty	   *
	* string if the name does not exist.									   *
	***************************************************************************/
	public String getNodeValue(String name)
	{
		return this.parser.findAttributeValue(name);
	}

	/***************************************************************************
	* Returns the number of attributes in the current tag.					   *
	***************************************************************************/
	public int getNodeTotal()
	{
		return this.parser.getAttributeCount();
	}

	/***************************************************************************
	* Returns the name of the attribute at the specified index of the current  *
	* tag.																	   *
	***************************************************************************/
	public String getNodeNameAt(int index)
	{
		return this.parser.getAttributeName(index);
	}

	/***************************************************************************
	* Returns the value of the attribute at the specified index of the current *
	* tag.																	   *
	***************************************************************************/
	public String getNodeValueAt(int index)
	{
		return this.parser.getAttributeValueAt(index);
	}

	public String buildXmlFragment()
	{
		// Builds "<name>text</name>", or "<name/>" when the current element has no text.
		if (this.parser.getCurrentTextBuffer().length() > 0)
			return("<" + this.parser.getCurrentPrefix() + ">" + this.parser.getCurrentTextBuffer() + "</" + this.parser.getCurrentPrefix() + ">");

		return("<" + this.parser.getCurrentPrefix() + "/>");
	}

	/***************************************************************************
	* The namespace URI used with Envelope. The URI depends on SoapVersion.    *
	***************************************************************************/
	public String getEnvelopeNamespace()
	{
		String uri = "";

		switch (this.getSoapVersion())
		{
		// Version 1 selects the SOAP 1.2 envelope namespace; any other value, including the
		// default 0, uses SOAP 1.1.
		case 1:
			uri = "http://www.w3.org/2003/05/soap-envelope";
			break;
		default:
			uri = "http://schemas.xmlsoap.org/soap/envelope/";
			break;
		}

		return uri;
	}

	/***************************************************************************
	* The Content-Type HTTP header. The value depends on SoapVersion.          *
	***************************************************************************/
	public String getContentType()
	{
		String type = "";

		switch (this.getSoapVersion())
		{
		case 1:
			// SOAP 1.2 carries the action inside the content type instead of a SOAPAction header.
			type = "application/soap+xml; action=\"" + this.soapAction + "\";charset=UTF-8";
			break;
		default:
			type = "text/xml;charset=UTF-8";
			break;
		}

		return type;
	}

	public void setState(int state) throws SqlException
	{
		this.runState(state);
	}

	// Returns an XML escaped string
	private static String escapeXml(String in , boolean useQuot)
	{
		// Double quotes are escaped only when useQuot is true, which is needed inside attribute
		// values but not in element text.
		StringBuffer sb = new StringBuffer();

		for(int i = 0 ; i < in.length() ; i++)
		{
			char ch = in.charAt(i);
			switch(ch)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					if (useQuot)
						sb.append("&quot;");
					else
						sb.append(ch);
					break;
				case '\t':
				case '\r':
				case '\n':
				case ' ':
					sb.append(ch);
					break;
				default:
					sb.append(ch);
			}
		}

		return(sb.toString());
	}

	/**
	 * Sends the post data to the URL, with the SOAPAction header that appendSoapAction gives (SOAP
	 * 1.1 only). An HTTP error status is reported as error 163 (the response is kept), so that a
	 * fault in the response is still read.
	 */
	private void postRequest()
		throws SqlException
	{
		StringBuffer action = new StringBuffer();
		this.appendSoapAction(action);
		this.setHeader("SOAPAction", "");
		this.setHeaderRaw(action.toString());
		try
		{
			this.post(this.getUrl());
		}
		catch (ApiException e)
		{
			if ((e.getErrorCode() >= 300) && (e.getErrorCode() < 600))
				throw new SqlException(e, 163, e.getMessage());
			throw e;
		}
	}

	// The Content-Type of the last response; empty when it had none.
	private String getResponseContentType()
	{
		for (int i = 0 ; i < this.getResponseHeaders().size() ; i++)
		{
			NamedText header = (NamedText) this.getResponseHeaders().elementAt(i);
			if (header.getName().equalsIgnoreCase("Content-Type"))
				return header.getText();
		}
		return "";
	}

	// The error of the operation under way, raised when it ends.
	private SqlException lastError = null;

	private void clearError()
	{
		this.lastError = null;
	}

	private void recordError(Exception e)
	{
		this.lastError = (e instanceof SqlException) ? (SqlException) e : new SqlException(e);
	}

	private void throwPendingError()
		throws SqlException
	{
		SqlException e = this.lastError;
		this.lastError = null;
		throw e;
	}

	private void runState(int state)
		throws SqlException
	{
		// Interrupt does not take the lock or the busy check, so it can run while another
		// operation holds operationState.
		if (state == 0)
		{
			this.interrupt();
			return;
		}

		// Only one operation may run at a time; a second call while one is active fails with error
		// 168 instead of waiting.
		synchronized (this.lock)
		{
			if (this.operationState != 0)
				throw new SqlException(168, "Busy performing current operation.");

			this.clearError();
			this.operationState = state;
		}

		try
		{
			switch (state)
			{
			case 1:   // Build and send the request, then parse the response if enabled.
				this.buildEnvelope();
				try
				{
					this.postRequest();
				}
				catch (SqlException se)
				{
					// On errors 151 or 163 with an XML response, the response is parsed anyway so
					// a SOAP fault body is still read before the error is rethrown.
					if (((se.getErrorCode() == 151) || (se.getErrorCode() == 163)) && (this.getResponseContentType().indexOf("xml") >= 0))
					{
						// The received bytes are copied into the post data before parseFaults.
						this.setPostData(this.getResponseBytes());
					    this.parseFaults();
					}
					throw se;
				}

				// When parseResponse is false the raw response is left for the caller and
				// parameters keep their request values.
				if (this.parseResponse)
					this.parseFaults();
				break;

			case 2:   // Clear the request data, the parser and the parameters.
				// Reset order: clear the body, then the parser state, then the parameters, and
				// only then the base reset.
				this.setPostData(EMPTY_BYTES);
				this.parser.resetParse();
				initParameters(0);
				super.reset();
				break;

			case 3:   // Build the request only.
				this.buildEnvelope();
				break;

			case 4:   // Send the request data as it is.
				try
				{
					this.postRequest();
				}
				catch (SqlException se)
				{
					if (((se.getErrorCode() == 151) || (se.getErrorCode() == 163)) && (this.getResponseContentType().indexOf("xml") >= 0))
					{
						this.setPostData(this.getResponseBytes());
					    this.parseFaults();
					}
					throw se;
				}
				// Post data is cleared after a successful send so the same bytes are not resent by
				// accident.
				this.setPostData(EMPTY_BYTES);
				break;

			case 5:   // Parse the response only.
                this.parseFaults();
				break;

			default:
				// Do nothing.
				break;
			}
		}
		catch (SqlException ex)
		{
			// Always clear the request data.
			this.setPostData(EMPTY_BYTES);
			// Errors are recorded, not thrown here, so the finally block can first return the
			// state to idle.
			this.recordError((Exception) ex);
		}
		finally
		{
			synchronized (this.lock)
			{
				// Always reset the state to idle at the end of an operation.
				this.operationState = 0;

				// Error 201 also drops the connection before the recorded error is raised to the
				// caller.
				if (this.lastError != null)
				{
					if (this.lastError.getErrorCode() == 201)
						this.disconnect();
					this.throwPendingError();
				}
			}
		}
	}

	protected void appendSoapAction(StringBuffer sb)
	{
		// In SOAP 1.1, the SOAPAction HTTP header needs to be sent.
		if (this.getSoapVersion() == 0)
			sb.append("SOAPAction: " + this.soapAction + "\r\n");
	}

	// Retrieves the prefix associated with the envelope namespace
	public String getEnvelopePrefix()
	{
		String uri = this.getEnvelopeNamespace();
		// Reuses a prefix the caller declared for the envelope namespace, matched
		// case-insensitively; otherwise "SOAP-ENV".
		for (int i = 0 ; i < this.getHeaders().size() ; i++)
		{
			XmlNamespace ns = (XmlNamespace) this.getHeaders().get(i);
			if (uri.equalsIgnoreCase(ns.getUri()))
				return ns.getPrefix();
		}
		return "SOAP-ENV";
	}

	/***************************************************************************
	* Declares the envelope namespace under the given prefix, in place of any  *
	* prefix declared for it before.                                           *
	***************************************************************************/
	public void setEnvelopePrefix(String prefix)
		throws SqlException
	{
		String uri = this.getEnvelopeNamespace();
		for (int i = this.getHeaders().size() - 1 ; i >= 0 ; i--)
		{
			if (uri.equalsIgnoreCase(((XmlNamespace) this.getHeaders().get(i)).getUri()))
				this.getHeaders().removeElementAt(i);
		}
		if ((prefix != null) && (prefix.length() > 0))
			this.addHeaderValue(prefix, uri);
	}

	protected void addParameterWithAttributes(String name, String attributes, String value)
	{
		addParameterObject(new TextAttachment(name, value, attributes));
	}

	protected void buildEnvelope()
		throws SqlException
	{
		if (this.methodName.length() == 0)
			throw new SqlException(171, "No method name. Please specify a valid MethodName.");

		if (this.methodUri.length() == 0)
			throw new SqlException(172, "No method URI. Please specify a valid MethodURI.");

		// A content type set by the caller is kept; only an empty one is replaced by the
		// version-specific default.
		if (TextCodec.isNullOrEmpty(super.getContentType()))
			this.setContentType(this.getContentType());

		// Get the prefix for the SOAP Envelope's namespace.
		String prefix = this.getEnvelopePrefix();
		String uri = this.getEnvelopeNamespace();

		ByteBuilder3 buffer = new ByteBuilder3();
		buffer.setCharset("UTF8");

		buffer.appendString("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		buffer.appendString("<" + prefix + ":Envelope xmlns:" + prefix + "=\"" + uri + "\"");

		// Write the encoding style attribute, if any.
		if (this.encodingNamespace.length() > 0)
			buffer.appendString(" " + prefix + ":" + this.encodingStylePrefix + "=\"" + this.encodingNamespace + "\"");

		// Write any namespaces (except for the soapenv namespace, which was already written):
		for (int i = 0 ; i < this.parser.getNamespaceCount() ; i++)
		{
			XmlNamespace ns = this.parser.getNamespaceAt(i);
			// A declaration for the envelope namespace is skipped because the Envelope tag already
			// declares it with its own prefix.
			if (!ns.matchesUri(uri))
				buffer.appendString(" xmlns:" + ns.getPrefix() + "=\"" + ns.getUri() + "\"");
		}
		buffer.appendString(">");

		if (this.headerXml.length() > 0)
			buffer.appendString(("<" + prefix + ":Header>" + this.headerXml + "</" + prefix + ":Header>"));

		buffer.appendString(("<" + prefix + ":Body>" + "<"));
		// An empty methodPrefix writes the method element unprefixed and declares methodUri as the
		// default namespace.
		if (this.methodPrefix.length() > 0)
			buffer.appendString((this.methodPrefix + ":"));
		buffer.appendString((this.methodName));

		if (this.methodUri.length() > 0)
		{
			buffer.appendString(" xmlns");
			if (this.methodPrefix.length() > 0)
				buffer.appendString(":" + this.methodPrefix);
			buffer.appendString("=\"" + this.methodUri + "\"");
		}

		if ((this.methodAttributes != null) && (this.methodAttributes.length() > 0))
		{
			// A leading space is added only if the caller's attribute fragment lacks one.
			if (!this.methodAttributes.startsWith(" "))
				buffer.appendString(" ");
			buffer.appendString(this.methodAttributes);
		}

		buffer.appendString(">");

		String name = "";
		String contentType = "";
		int length = 0;
		for (int i = 0 ; i < this.parameters.size() ; i++)
		{
			TextAttachment param = (TextAttachment) this.parameters.elementAt(i);

			if (param != null)
			{
				name = param.getName();
				name = (name != null) ? name : "";

				contentType = param.getContentType();
				if (contentType == null)
					contentType = "";
				else if (contentType.length() > 0)
				{
					// Include the attributes in the parameter tag
					if (this.parameterEncoding == ENCODING_STREAM_CDATA)
						contentType = SoapRequest.escapeXml(contentType, false);
					contentType = " " + contentType;
				}
				buffer.appendString(("<" + name + contentType + ">"));

				length = param.getLength();

				// A zero-length parameter still produces an empty open and close tag pair.
				if (length == 0)
					buffer.appendString("");
				else
				{
					if (this.parameterEncoding == ENCODING_DEFAULT)
						buffer.appendString(SoapRequest.escapeXml(param.getText(), false));
					else
					{
						// Non-default encodings copy the raw bytes in blocks of at most 65536;
						// 150000 bytes go as 65536, 65536 and 18928.
						int block = 0;
						int pos = 0;
						int size = length;
						while (size > 0)
						{
							block = size > 65536 ? 65536 : size;
							buffer.appendBytes(param.getBytes(pos, block));
							size -= block;
							pos += block;
						}
					}
				}
				buffer.appendString(("</" + name + ">"));
			}
		}

		if (this.methodPrefix.length() > 0)
			buffer.appendString("</" + this.methodPrefix + ":");
		else
			buffer.appendString("</");
		buffer.appendString(this.methodName + ">" +
			   "</" + prefix + ":Body>");

		buffer.appendString("</" + prefix + ":Envelope>");

		// The finished envelope replaces the post data; nothing is sent here.
		this.setPostData(buffer.toByteArray());
	}

	protected void parseBody()
		throws SqlException
	{
		this.parser.parseFragment(this.getRequestBody(), false);
	}

	protected void parseFaults()
		throws SqlException
	{
		this.parseBody();

		// There is a fault, so extract the information from the fault node.
		if (this.parser.hasPath("/Envelope/Body/Fault"))
		{
			this.parser.selectPathStrict("/Envelope/Body/Fault");
			// The parser is left positioned on the Fault node, where the fault getters read their
			// details.
			throw new SqlException(173, "SOAP Fault. See the FaultCode or FaultString property for details.");
		}

		// There was no fault, so load the parameter results into the parameters:
		initParameters(0);
		if (!this.parser.trySelectPath("/Envelope/Body/[1]"))
			return;

		int i = 0;

		int j = this.parser.getChildren().size();
		// Each child of the first Body element becomes one parameter, with its attributes joined
		// as name="value" by local name.
		while ((i < j) && this.parser.trySelectPath("/Envelope/Body/[1]/[" + (i+1) + "]"))
		{
			StringBuffer attrs = new StringBuffer();
			boolean first = true;

			for (int k = 0 ; k < this.parser.attributes.size() ; k++)
			{
				QualifiedAttribute attr = (QualifiedAttribute) this.parser.attributes.elementAt(k);
				if (!first)
					attrs.append(' ');

				attrs.append(attr.getLocalName()).append("=\"").append(attr.getValue()).append("\"");
				first = false;
			}

			this.parameters.add(new TextAttachment(this.parser.getCurrentPrefix(), this.parser.getCurrentTextBuffer(), attrs.toString()));

			i++;
		}
	}

	public String getFaultCode()
	{
		String ret = "";
		switch (this.getSoapVersion())
		{
		case 1:
			if (this.parser.hasPath("/Envelope/Body/Fault/Code/Value"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/Code/Value");
				ret = this.parser.getCurrentTextBuffer();
				// The Subcode path is relative to the selected Code/Value node, so this must
				// follow the select above.
				if (this.parser.hasPath("../Subcode/Value"))
				{
					this.parser.selectPathStrict("../Subcode/Value");
					ret += " " + this.parser.getCurrentTextBuffer();
				}
			}
			break;
		default:
			if (this.parser.hasPath("/Envelope/Body/Fault/faultcode"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/faultcode");
				ret = this.parser.getCurrentTextBuffer();
			}
			break;
		}

		return ret;
	}

	public String getFaultString()
	{
		switch (this.getSoapVersion())
		{
		case 1:
			if (this.parser.hasPath("/Envelope/Body/Fault/Reason/Text"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/Reason/Text");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		default:
			if (this.parser.hasPath("/Envelope/Body/Fault/faultstring"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/faultstring");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		}

		return "";
	}

	public String getFaultActor()
	{
		switch (this.getSoapVersion())
		{
		case 1:
			if (this.parser.hasPath("/Envelope/Body/Fault/Role"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/Role");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		default:
			if (this.parser.hasPath("/Envelope/Body/Fault/faultactor"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/faultactor");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		}

		return "";
	}

	public String getFaultErrorCode()
	{
		switch (this.getSoapVersion())
		{
		case 1:
			if (this.parser.hasPath("/Envelope/Body/Fault/Detail/errorcode"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/Detail/errorcode");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		default:
			if (this.parser.hasPath("/Envelope/Body/Fault/detail/errorcode"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/detail/errorcode");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		}

		return "";
	}

	public String getFaultErrorString()
	{
		switch (this.getSoapVersion())
		{
		case 1:
			if (this.parser.hasPath("/Envelope/Body/Fault/Detail/errorstring"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/Detail/errorstring");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		default:
			if (this.parser.hasPath("/Envelope/Body/Fault/detail/errorstring"))
			{
				this.parser.selectPathStrict("/Envelope/Body/Fault/detail/errorstring");
				return this.parser.getCurrentTextBuffer();
			}
			break;
		}

		return "";
	}

	@Override
	protected void notifyCode(int index, String value)
	{
		if (this.listener != null)
			this.listener.fireError(index, value);
	}

	@Override
	protected void notifyWithIndex(String name, int index, String value, String alias)
	{
		if (this.listener != null)
			this.listener.fireConnectionStatus(name, index, value);
	}

	@Override
	protected void notifyFlags(String s, boolean[] flags)
	{
		if (this.listener != null)
			this.listener.fireRedirect(s, flags);
	}

	@Override
	protected void notifyCodeText(int index, String value)
	{
		super.notifyCodeText(index, value);

		if (this.listener != null)
			this.listener.fireDisconnected(index, value);
	}

	@Override
	protected void notifyPair(String name, String type)
	{
		if (this.listener != null)
			this.listener.fireHeader(name, type);
	}

	@Override
	protected void notifyResource(String name, String type, String length, String precision, String scale, boolean nullable)
	{
		if (this.listener != null)
			this.listener.fireSetCookie(name, type, length, precision, scale, nullable);
	}

	@Override
	protected void notifyStart(int index)
	{
		if ((index == 1) && (this.listener != null))
			this.listener.fireStartTransfer(index);
	}

	@Override
	protected void notifyData(int index, long length, byte[] bytes)
	{
		// The base counts the block. Only stream 1 (the response) is forwarded, with the bytes
		// received so far and the percent done.
		super.notifyData(index, length, bytes);
		if ((index == 1) && (this.listener != null))
			this.listener.fireTransfer(index, this.counters[index].total(), this.counters[index].percent());
	}

	@Override
	protected void notifyEnd(int index)
	{
		if ((index == 1) && (this.listener != null))
			this.listener.fireEndTransfer(index);
	}

	@Override
	protected void notifyText(int index, String colname)
	{
		if (this.listener != null)
			this.listener.fireConnected(index, colname);
	}

	@Override
	protected void notifyTriple(int index, String value, String length)
	{
		if (this.listener != null)
			this.listener.fireLog(index, value, length);
	}

	@Override
	protected void notifyMessage(String message)
	{
		if (this.listener != null)
			this.listener.fireSslStatus(message);
	}
}
