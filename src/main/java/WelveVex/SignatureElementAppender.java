package WelveVex;

/**
 * Copies the XML input to outputHandler and inserts the signature element once, at the first
 * element that matches the XPath.
 */
class SignatureElementAppender extends XmlCipherBase
{
	private XmlElementSource outputHandler;
	private XmlSignature context;
	private TextBuffer xpathBuffer = new TextBuffer();
	private CertificateInfo namespaceSource;
	private ByteBuffer2 attributeBuffer = new ByteBuffer2();
	private boolean signatureAppended = false;
	private int insertPosition;
	private boolean keepComments = false;
	private boolean inclusive = true;
	
	public SignatureElementAppender()
	{
		super(null, new Object());
		
		attributeBuffer.clear();
		insertPosition = 0;
	}
	
	public void appendSignature(XmlElementSource outputHandler,
								String signatureXPath, 
								int insertPosition, 
								boolean keepComments,
								boolean inclusive,
								XmlSignature context, 
								CertificateInfo namespaceSource, 
								ByteBuffer2 attributeBuffer)
	{
		this.outputHandler = outputHandler;
		this.namespaceSource = namespaceSource;
		this.context = context;
		this.signatureAppended = false;
		this.insertPosition = insertPosition;
		this.keepComments = keepComments;
		this.inclusive = inclusive;
		this.attributeBuffer.setBytes(attributeBuffer.getBytes(), attributeBuffer.length());
		
		// set the root xpath.
		setFilterList(signatureXPath);
		
		// set processing mode.
		setMode(2);
		xpathBuffer.setText(signatureXPath);
		
		notifyInfo("Starting to append Signature XML element.");
		logDebug(formatOne("XPath: {0}", signatureXPath));
		
		recordRange(0, 0);
		
		flushPending();
		
		recordRange(100, 0);
		
		notifyInfo("Append of Signature XML element done.");
		
		// The signature is not placed if no element matched.
		if (!signatureAppended)
			throw new SqlException(608, "Invalid SignatureXPath value.");
	}
	
	@Override
	protected void emitEvent(int eventType, String name, String s1, String s2, String s3)
	{
		advanceAndRecord((long) StringUtil.stringToUtf8Bytes(name).length, 0);
		if (!this.signatureAppended)
		{
			// An empty XPath or "/" inserts the signature as the first child element at depth 1.
			if (xpathBuffer.length() == 0 || xpathBuffer.textEquals("/"))
			{
				if (eventType == 2 && getDepth() == 1)
				{
					this.signatureAppended = true;
					logDebug("XPath found, appending signature element.");
					
					init();
					
					// emit the <Signature ...> element.
					logDebug(formatOne("Signature element: {0}", context.signedInfo.getText()));
					
					// emit directly to the output stream.
					emitRaw(0, context.signedInfo.getText());
				}
			}
			else
			{
				// insertPosition 0 writes the signature before the matched element and 1 writes it
				// after. Any other value writes the element with no signature.
				if (eventType == 2 && currentScope().isChanged())
				{
					this.signatureAppended = true;
					logDebug("XPath found, appending signature element.");
					
					init();
					
					// emit the <Signature ...> element.
					logDebug(formatOne("Signature element: {0}", context.signedInfo.getText()));
					
					if (insertPosition == 0)
					{
						// emit directly to the output stream.
						emitRaw(0, context.signedInfo.getText());

						super.emitEvent(eventType, name, s1, s2, s3);
					}
					else if (insertPosition == 1)
					{
						super.emitEvent(eventType, name, s1, s2, s3);
						
						// emit directly to the output stream.
						emitRaw(0, context.signedInfo.getText());
					}
					else
					{
						super.emitEvent(eventType, name, s1, s2, s3);
					}
					// Returns so the matched element is not emitted a second time below.
					return;
				}
			}
		}
		
		// call super to emit other existing elements.
		super.emitEvent(eventType, name, s1, s2, s3);
	}
	
	private void init()
	{
		StringList prefixes = new StringList();
		TextBuffer text = new TextBuffer();
		NamespaceFrame context = this.currentScope();
		
		// 1. get all prefixes from source
		recordRange(40, 0);
		
		applyNamespaces(prefixes);
		
		// 2. copy these namespaces
		context.copyAliases(prefixes);

		// 3. compile the namespace string.
		if (prefixes.size() > 0)
		{
			text.append("<doc ");
			for (int i=0; i<prefixes.size(); i++)
			{
				String prefix = prefixes.get(i);
				// Redeclares the in-scope namespaces on a wrapper element so that canonicalization
				// sees the same prefixes as in the document.
				text.append(formatTwo("{0}=\"{1}\" ", prefix, matchElement(prefix, true)));
			}
			
			text.append(">");
			text.append(this.context.signedInfo.getText());
			text.append("</doc>");
		}
		else
		{
			text.append(this.context.signedInfo.getText());
		}
		
		// 4. calculate the signature with the new tag.
		TextBuffer signature = new TextBuffer();
		SignatureCalculator calculator = new SignatureCalculator();

		// Save the current stream flag so it can be restored afterwards.
		StreamState handler = getListener();
		boolean isWriterHandler = false;
		if (handler != null)
		{
			isWriterHandler = handler.compactBuffer();
			// Output to the handler is turned off while the signature is calculated and restored afterwards,
			// even if it was already off.
			handler.openElement(false);
		}
		calculator.setListener(handler);
		calculator.calculateSignature(text.getText(),
									  this.context.canonicalizationMethod.getText(),
									  this.keepComments,
									  this.inclusive,
									  this.context.signatureMethod.getText(), 
									  this.namespaceSource, 
									  this.attributeBuffer, 
									  signature);
		
		// 5. update signature value;
		this.context.signatureValue.setText(signature.getText());
		
		// 6. reinit the signature.
		this.context.init();
		
		recordRange(80, 0);
		
		if (handler != null)
			handler.openElement(isWriterHandler);
	}
	
	@Override
	protected void finishDocument()
	{
		super.finishDocument();
		outputHandler.finishDocument();
	}
	
	@Override
	protected void emitRaw(int depth, String raw)
	{
		outputHandler.emitRaw(depth, raw);
	}
}
