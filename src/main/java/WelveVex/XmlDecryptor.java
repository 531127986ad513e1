/*
 * Decrypts the XML encryption elements of an input document and writes the result out.
 * readAttrName drives a run: it loads the input text, then parseEncryptedData collects the
 * EncryptedData and EncryptedKey elements into lists of CipherValueReader. decryptReferences then
 * hands those lists, with the key store and the certificate resolver, to
 * EncryptedDataParser.decryptAll. Settings such as the key name, hash algorithms and OAEP
 * parameters live in text buffers reached through handleProperty, and resetParser restores their
 * defaults. Progress and error events are forwarded to the parser context when it implements
 * ProgressListener.
 */
package WelveVex;

import java.util.Vector;

public class XmlDecryptor extends XmlProcessor implements ProgressListener
{

	/**
	 * Element strings gathered by collectNamespaces. Each one becomes one reader in
	 * m_coEncryptedData or m_coEncryptedKey.
	 */
	private StringList m_coEncryptedDataElementStrings;
	private StringList m_coEncryptedKeyElementStrings;
	private ByteBuffer2 m_coKeyStore;
	private TextBuffer m_oKeyReference;
	private TextBuffer m_oEncryptedKeyXPathSelector;
	private StringList m_coEncryptedKeyIdList;
	private StringList m_coEncryptedKeyXPaths;
	private TextBuffer m_oDigestTypeToUse;
	private TextBuffer m_oEncryptionAlgorithm;
	private TextBuffer m_oRsaHashAlgorithm;
	private TextBuffer m_oMgf1HashAlgorithm;
	private TextBuffer m_oOaepParams;
	private boolean m_bDecryptionCanceled;
	private boolean m_bProcessingStarted;
	private CertificateInfo m_oCertificateInfo;
	private Vector<Object> m_coEncryptionProperties;
	private Vector<Object> m_coReferenceList;
	private Vector<Object> m_coEncryptedData;
	private Vector<Object> m_coEncryptedKey;
	/**
	 * Null when the parser context is not a ProgressListener, which makes the forwarding callbacks
	 * below do nothing.
	 */
	private ProgressListener m_oProgressSubscriber9;

	public XmlDecryptor(Object parserContext, Object stream)
	{
		super(parserContext, stream);
		m_coEncryptedDataElementStrings = new StringList();
		m_coEncryptedKeyElementStrings = new StringList();
		m_coKeyStore = new ByteBuffer2();
		m_oKeyReference = new TextBuffer();
		m_oEncryptedKeyXPathSelector = new TextBuffer();
		m_coEncryptedKeyIdList = new StringList();
		m_coEncryptedKeyXPaths = new StringList();
		m_oDigestTypeToUse = new TextBuffer();
		m_oEncryptionAlgorithm = new TextBuffer();
		m_oRsaHashAlgorithm = new TextBuffer();
		m_oMgf1HashAlgorithm = new TextBuffer();
		m_oOaepParams = new TextBuffer();
		m_coEncryptionProperties = new Vector<Object>();
		m_coReferenceList = new Vector<Object>();
		m_coEncryptedData = new Vector<Object>();
		m_coEncryptedKey = new Vector<Object>();
		m_oProgressSubscriber9 = null;
		if (parserContext instanceof ProgressListener)
		{
			m_oProgressSubscriber9 = (ProgressListener) parserContext;
		}
		// An ApiException from the reset is ignored, so construction goes on.
		try
		{
			m_bProcessingStarted = false;
			resetParser();
		}
		catch (ApiException e)
		{
		}
	}

	/**
	 * reportError, notify, resolveElementNamespace, onKeyStatus and onProgress only pass their
	 * arguments on to the subscriber.
	 */
	@Override
	public void reportError(int code, String message)
	{
		if (m_oProgressSubscriber9 != null)
		{
			m_oProgressSubscriber9.reportError(code, message);
		}
	}

	@Override
	public void notify(String source, int code, String message)
	{
		if (m_oProgressSubscriber9 != null)
		{
			m_oProgressSubscriber9.notify(source, code, message);
		}
	}

	@Override
	public void resolveElementNamespace(String value)
	{
		if (m_oProgressSubscriber9 != null)
		{
			m_oProgressSubscriber9.resolveElementNamespace(value);
		}
	}

	@Override
	public void onKeyStatus(long value, int first, int second, boolean[] flags)
	{
		if (m_oProgressSubscriber9 != null)
		{
			m_oProgressSubscriber9.onKeyStatus(value, first, second, flags);
		}
	}

	@Override
	public void onProgress(long value, int percent)
	{
		if (m_oProgressSubscriber9 != null)
		{
			m_oProgressSubscriber9.onProgress(value, percent);
		}
	}

	public void setKeyResolver(CertificateInfo resolver)
	{
		m_oCertificateInfo = resolver;
	}

	/**
	 * Sets the encryption algorithm text, which resetParser sets back to 3DES.
	 */
	public void appendText(String text)
	{
		m_oEncryptionAlgorithm.setText(text);
	}

	/**
	 * makeQName and init write and read the key name used by the KeyName property.
	 */
	public void makeQName(String text)
	{
		m_oKeyReference.setText(text);
	}

	public String init()
	{
		return m_oKeyReference.getText();
	}

	/**
	 * resolveAttrNamespace and resetState write and read the RSA hash algorithm. stripPrefix and
	 * isUnescapedAllowed do the same for MGF1, and splitAttrQName and beginStartTag for the OAEP
	 * parameters.
	 */
	public void resolveAttrNamespace(String text)
	{
		m_oRsaHashAlgorithm.setText(text);
	}

	public String resetState()
	{
		return m_oRsaHashAlgorithm.getText();
	}

	public String isUnescapedAllowed()
	{
		return m_oMgf1HashAlgorithm.getText();
	}

	public void stripPrefix(String text)
	{
		m_oMgf1HashAlgorithm.setText(text);
	}

	public String beginStartTag()
	{
		return m_oOaepParams.getText();
	}

	public void splitAttrQName(String text)
	{
		m_oOaepParams.setText(text);
	}

	public void readAttrName() throws ApiException
	{
		notifyInfo("Starting to decrypt XML.");
		beginProcessing();
		try
		{
			// Input is read only when a stream is set or text is already present. Otherwise the
			// XML text is left unchanged.
			if (input != null || hasInputText())
			{
				TextBuffer stringBuffer = new TextBuffer();
				readInput(stringBuffer);
				setXmlText(stringBuffer.getText());
			}
			// Parsing must come before decryption, because decryptReferences works on the reader
			// lists that parseEncryptedData fills.
			recordFour(0, 100, 0, 0);
			parseEncryptedData();
			decryptReferences();
			recordFour(0, 100, 100, 0);
		}
		finally
		{
			// Runs even when parsing or decryption throws. Whatever XML text is held is written
			// out and then cleared, so the next run starts empty.
			notifyInfo("Finished decrypting XML.");
			writeOutput(getXmlText());
			setXmlText("");
		}
	}

	@Override
	public void resetParser() throws ApiException
	{
		super.resetParser();
		// Each field is created here if it is still null, so the reset works whether or not the
		// constructor has assigned it yet.
		if (m_coEncryptedDataElementStrings == null)
		{
			m_coEncryptedDataElementStrings = new StringList();
		}
		if (m_coEncryptedKeyElementStrings == null)
		{
			m_coEncryptedKeyElementStrings = new StringList();
		}
		if (m_coEncryptionProperties == null)
		{
			m_coEncryptionProperties = new Vector<Object>();
		}
		if (m_coReferenceList == null)
		{
			m_coReferenceList = new Vector<Object>();
		}
		if (m_coEncryptedData == null)
		{
			m_coEncryptedData = new Vector<Object>();
		}
		if (m_coEncryptedKey == null)
		{
			m_coEncryptedKey = new Vector<Object>();
		}
		if (m_coKeyStore == null)
		{
			m_coKeyStore = new ByteBuffer2();
		}
		if (m_oKeyReference == null)
		{
			m_oKeyReference = new TextBuffer();
		}
		if (m_coEncryptedKeyIdList == null)
		{
			m_coEncryptedKeyIdList = new StringList();
		}
		if (m_coEncryptedKeyXPaths == null)
		{
			m_coEncryptedKeyXPaths = new StringList();
		}
		if (m_oEncryptedKeyXPathSelector == null)
		{
			m_oEncryptedKeyXPathSelector = new TextBuffer();
		}
		if (m_oDigestTypeToUse == null)
		{
			m_oDigestTypeToUse = new TextBuffer();
		}
		if (m_oEncryptionAlgorithm == null)
		{
			m_oEncryptionAlgorithm = new TextBuffer();
		}
		if (m_oRsaHashAlgorithm == null)
		{
			m_oRsaHashAlgorithm = new TextBuffer();
		}
		if (m_oMgf1HashAlgorithm == null)
		{
			m_oMgf1HashAlgorithm = new TextBuffer();
		}
		if (m_oOaepParams == null)
		{
			m_oOaepParams = new TextBuffer();
		}
		// Clears the key resolver and the cancel flag. The algorithms return to 3DES for
		// encryption and SHA1 for the RSA and MGF1 hashes. m_bProcessingStarted is not touched.
		m_oCertificateInfo = null;
		m_bDecryptionCanceled = false;
		m_oEncryptionAlgorithm.setText("3DES");
		m_coEncryptedDataElementStrings.clear();
		m_coEncryptedKeyElementStrings.clear();
		m_coEncryptionProperties.clear();
		m_coEncryptedKeyIdList.clear();
		m_coEncryptedKeyXPaths.clear();
		m_oRsaHashAlgorithm.setText("SHA1");
		m_oMgf1HashAlgorithm.setText("SHA1");
		m_oOaepParams.clear();
		m_coReferenceList.clear();
		m_coEncryptedData.clear();
		m_coEncryptedKey.clear();
		m_coKeyStore.clear();
		m_oKeyReference.clear();
		m_oEncryptedKeyXPathSelector.clear();
		m_oDigestTypeToUse.clear();
		setMode(2);
	}

	private void parseEncryptedData()
	{
		CipherValueReader encryptedData;
		CipherValueReader encryptionKey;
		int progressStart;
		int progressEnd;
		int dataIndex;
		int keyIndex;
		EncryptedDataParser parser;
		parser = new EncryptedDataParser();
		notifyProgress(5);
		notifyLevel(20);
		parser.setContext(getContext());
		parser.setSource((XmlElementSource) this);
		parser.collectNamespaces(m_coEncryptedDataElementStrings, m_coEncryptedKeyElementStrings);
		// A document without EncryptedData fails with error 609, while EncryptedKey elements are
		// optional.
		if (m_coEncryptedDataElementStrings.size() == 0)
		{
			throw new ApiException(609, "Required element \"<EncryptedData>\" is missing.");
		}
		m_coEncryptedData.clear();
		m_coEncryptedKey.clear();
		notifyProgress(25);
		notifyLevel(40);
		dataIndex = 0;
		while (dataIndex < m_coEncryptedDataElementStrings.size())
		{
			CipherValueReader dataReader = new CipherValueReader();
			m_coEncryptedData.add(dataReader);
			// Reads back the reader just added, which is the same object as dataReader.
			encryptedData = (CipherValueReader) m_coEncryptedData.get(m_coEncryptedData.size() - 1);
			// Data elements share 15 progress steps by integer division. With 4 elements the
			// ranges are 0-3, 3-7, 7-11 and 11-15.
			progressStart = 15 * dataIndex / m_coEncryptedDataElementStrings.size();
			progressEnd = 15 * (dataIndex + 1) / m_coEncryptedDataElementStrings.size();
			recordRange(progressStart, 0);
			encryptedData.matchElement(m_coEncryptedDataElementStrings.get(dataIndex), false);
			recordRange(progressEnd, 0);
			dataIndex++;
		}
		notifyProgress(45);
		notifyLevel(55);
		keyIndex = 0;
		while (keyIndex < m_coEncryptedKeyElementStrings.size())
		{
			CipherValueReader keyReader = new CipherValueReader();
			m_coEncryptedKey.add(keyReader);
			encryptionKey = (CipherValueReader) m_coEncryptedKey.get(m_coEncryptedKey.size() - 1);
			// Keys share 10 steps the same way. With 3 keys the ranges are 0-3, 3-6 and 6-10.
			progressStart = 10 * keyIndex / m_coEncryptedKeyElementStrings.size();
			progressEnd = 10 * (keyIndex + 1) / m_coEncryptedKeyElementStrings.size();
			recordRange(progressStart, 0);
			// Keys pass true as the second argument, where data elements pass false.
			encryptionKey.matchElement(m_coEncryptedKeyElementStrings.get(keyIndex), true);
			recordRange(progressEnd, 0);
			keyIndex++;
		}
	}

	private void decryptReferences()
	{
		EncryptedDataParser referenceList;
		referenceList = new EncryptedDataParser();
		notifyProgress(60);
		notifyLevel(95);
		setBusy(true);
		referenceList.setContext(getContext());
		referenceList.setSource((XmlElementSource) this);
		// m_oCertificateInfo is whatever setKeyResolver last gave, or null after a reset.
		referenceList.decryptAll(this, m_coEncryptedData, m_coEncryptedKey, m_coKeyStore, m_oCertificateInfo);
	}

	@Override
	protected String handleProperty(PropertyRequest request) throws ApiException
	{
		String result;
		result = "";
		// A known property is set when the request carries a value, which returns an empty string,
		// and is read back otherwise. KeyName and EncryptedKeyXPath take getValue, while the hash
		// and OAEP settings take getRawValue.
		if (request.matchesName("KeyName") == true)
		{
			if (request.isValueless() == false)
			{
				makeQName(request.getValue());
			}
			else
			{
				return init();
			}
		}
		else if (request.matchesName("EncryptedKeyXPath") == true)
		{
			if (request.isValueless() == false)
			{
				m_oEncryptedKeyXPathSelector.setText(request.getValue());
			}
			else
			{
				return m_oEncryptedKeyXPathSelector.getText();
			}
		}
		else if (request.matchesName("RSAHashAlgorithm") || request.matchesName("OAEPRSAHashAlgorithm") == true)
		{
			// The plain and the OAEP-prefixed names both reach this branch and share one setting.
			// The MGF1 branch below works the same way.
			if (request.isValueless() == false)
			{
				resolveAttrNamespace(request.getRawValue());
			}
			else
			{
				result = "" + resetState();
				return result;
			}
		}
		else if (request.matchesName("MGF1HashAlgorithm") || request.matchesName("OAEPMGF1HashAlgorithm") == true)
		{
			if (request.isValueless() == false)
			{
				stripPrefix(request.getRawValue());
			}
			else
			{
				result = "" + isUnescapedAllowed();
				return result;
			}
		}
		else if (request.matchesName("OAEPParams") == true)
		{
			if (request.isValueless() == false)
			{
				splitAttrQName(request.getRawValue());
			}
			else
			{
				result = "" + beginStartTag();
				return result;
			}
		}
		else
		{
			// Names not handled here go to XmlProcessor.
			result = super.handleProperty(request);
			return result;
		}
		return result;
	}

}
