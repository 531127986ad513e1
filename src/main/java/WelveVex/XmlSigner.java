package WelveVex;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Vector;

/**
 * Creates and verifies digital signatures on XML documents.
 * 
 * 在 XML 文件上创建并添加数字签名
 */
public class XmlSigner extends XmlProcessor implements XmlWriter4 {

	
	/** Signature data: references, SignedInfo and KeyInfo. */
	private XmlSignature context = new XmlSignature();
	
	/** The signature elements found in the document. */
	private StringList signatures = new StringList();

	/** The base path. */
	private TextBuffer basePath = new TextBuffer();

	/** The key data. */
	private ByteBuffer2 keyData = new ByteBuffer2();

	/** Current operation: 1 while verifying, 2 while signing, 0 when finished. */
	private int state2;
	
	/** The signature relationship. */
	private int relationship;
	
	/** The signer cert. */
	private CertificateHolder signerCert;
	
	/** The certificate written into KeyInfo when signing. */
	private CertificateHolder keyInfoCert;

	private Vector references = new Vector();
	
	private boolean initialized;
	
	/** Event listener. */
	private XmlSignerListener signerListener = null;

	/** The error of the signature verified last; empty when it passed. */
	private TextBuffer lastError = new TextBuffer();

	/** Set by the facade while it applies its defaults. */
	public boolean initializing = false;

	/**
	 * Gets the references.
	 * 
	 * @return the references
	 */
	public Vector getReferences() {

		// Returns the reference list held by the signature data, not the separate references field
		// of this class.
		return context.references;

	}

	/**
	 * Gets the signer cert.
	 * 
	 * @return the signer cert
	 */
	public CertificateHolder getSignerCert() {

		return signerCert;

	}

	/**
	 * Sets the signer cert.
	 * 
	 * @param value
	 *          the new signer cert
	 */
	public void setSignerCert(CertificateHolder value) {

		signerCert = value;

	}

	/**
	 * Gets the key info cert.
	 * 
	 * @return the key info cert
	 */
	public CertificateHolder getKeyInfoCert() {

		return keyInfoCert;

	}

	/**
	 * Sets the key info cert.
	 * 
	 * @param value
	 *          the new key info cert
	 */
	public void setKeyInfoCert(CertificateHolder value) {

		keyInfoCert = value;

	}

	/**
	 * Gets the key data.
	 * 
	 * @return the key data
	 */
	public byte[] getKeyData() {

		return keyData.getBytes();

	}

	/**
	 * Creates the signer; an {@link XmlSignerListener} owner receives its events.
	 */
	public XmlSigner(Object obj, Object x) {

		// The owner object is passed to the base class first; only then is it checked for being an
		// event listener.
		super(obj, x);

		if (obj instanceof XmlSignerListener) {
			signerListener = (XmlSignerListener) obj;
		}

		// A failed reset is swallowed here, so construction never throws; state2 may then stay at
		// its field default.
		try {
			resetParser();
		}

		catch (SqlException dex) {
		}

		initialized = false;

	}

	/**
	 * Gets or sets the property entries.
	 * 
	 * @param m_SigId
	 *          the property
	 */
	@Override
	protected String handleProperty(PropertyRequest m_SigId) throws SqlException {
		// A valueless property entry reads the current value, one with a value writes it; a write
		// falls through and returns an empty string.
		if (m_SigId.matchesName("SignatureID")) {
			if (m_SigId.isValueless())
				return getSignatureId();
			else
				makeQName(m_SigId.getValue());
		} else if (m_SigId.matchesName("SignatureXML")) {
			if (m_SigId.isValueless())
				return getSignatureXml();
			else
				resolveAttrNamespace(m_SigId.getValue());
		} else if (m_SigId.matchesName("KeyInfoXML")) {
			if (m_SigId.isValueless())
				return context.validator.keyInfoXml.getText();
			else
				context.validator.keyInfoXml.setText(m_SigId.getValue());
		} else if (m_SigId.matchesName("KeyName")) {
			if (m_SigId.isValueless())
				return context.validator.keyName.getText();
			else
				context.validator.keyName.setText(m_SigId.getValue());
		} else if (m_SigId.matchesName("SignatureRelationship")) {
			if (m_SigId.isValueless())
				return relationship + "";
			else
				relationship = m_SigId.getIntegerValue();
		} else {
			// SignerCertCount and SignerCertEncoded are read-only; a write with a value goes to
			// the base class.
			if (m_SigId.matchesName("SignerCertCount") && m_SigId.isValueless())
				return context.validator.signerCerts.size() + "";
			if (m_SigId.matchesName("SignerCertEncoded") && m_SigId.isValueless()) {
				int i = m_SigId.getIntValue();

				// An index outside the list of signer certificates yields an empty string instead
				// of an exception.
				if ((i >= 0) && (i < context.validator.signerCerts.size()))
					return context.validator.signerCerts.get(i);
				else
					return "";
			}

			return super.handleProperty(m_SigId);
		}

		return "";

	}

	/**
	 * Passes a coded message to the listener.
	 * 
	 * @param progressType
	 *          the progress type
	 * @param text
	 *          the text
	 */
	@Override
	public void reportError(int progressType, String text) {

		// Every event is dropped when the owner did not implement XmlSignerListener.
		if (signerListener != null)
			signerListener.emitCoded(progressType, text);

	}

	/**
	 * Passes the SignatureInfo event to the listener.
	 * 
	 * @param sig
	 *          the sig
	 * @param signatureOk
	 *          the signature ok
	 */
	public void onMessage(String sig, boolean signatureOk) {

		if (signerListener != null)
			signerListener.emitFlag(sig, signatureOk);

	}

	/**
	 * Passes a text event to the listener.
	 * 
	 * @param nameSpace
	 *          the text
	 */
	@Override
	public void setResourceContext(String nameSpace) {

		if (signerListener != null)
			signerListener.emit(nameSpace);

	}

	/**
	 * 事件名称：status.
	 * 
	 * @param bytesProcessed
	 *          the bytes processed
	 * @param bytesRemaining
	 *          the bytes remaining
	 * @param percentageDone
	 *          the percentage done
	 * @param reserved
	 *          the reserved
	 */
	@Override
	public void emitError(long bytesProcessed, int bytesRemaining, int percentageDone, boolean[] reserved) {

		if (signerListener != null)
			signerListener.emitBlock(bytesProcessed, bytesRemaining, percentageDone, reserved);

	}

	/**
	 * Gets the canonicalization method.
	 * 
	 * @return the int
	 */
	public int readAttrName() {

		return c14nModeIndex(context.canonicalizationMethod.getText());

	}

	/**
	 * Gets the signature algorithm.
	 * 
	 * @return the signature algorithm
	 */
	public String getSignatureAlgorithm() {
		
		return context.signatureMethod.getText();
		
	}

	/**
	 * Gets the signature id, an ID which the signer assigns to the entire
	 * signature element.
	 * 
	 * @return the signature id
	 */
	public String getSignatureId() {
		
		return context.signatureId.getText();
		
	}

	/**
	 * Gets the signature XML.
	 * 
	 * @return the signature xml
	 */
	public String getSignatureXml() {
		
		return context.signedInfo.getText();
		
	}

	/**
	 * Gets the base path of the resource to be signed. Defaults to "/".
	 * 
	 * @return the base path
	 */
	public String getBasePath() {
		return basePath.getText();
	}

	/**
	 * Sets the canonicalization method.
	 * 
	 * @param newValue
	 *          the new canonicalization method
	 */
	public void setDigestMethod(int newValue) {
		// The int code is turned into a canonicalization name through the shared scratch buffer, and
		// that text is then stored.
		appendC14nName(newValue, scratch);
		context.canonicalizationMethod.setText(scratch.getText());
	}

	/**
	 * Sets the signature algorithm.
	 * 
	 * @param newValue
	 *          the new signature algorithm
	 */
	public void appendText(String newValue) {
		
		context.signatureMethod.setText(newValue);
		
	}

	/**
	 * Sets the signature id, an ID which the signer assigns to the entire
	 * signature element.
	 * 
	 * @param newValue
	 *          the new signature id
	 */
	public void makeQName(String newValue) {
		
		context.signatureId.setText(newValue);
		
	}

	/**
	 * Sets the signature XML.
	 * 
	 * @param newValue
	 *          the new signature xml
	 */
	public void resolveAttrNamespace(String newValue) {
		
		context.signedInfo.setText(newValue);
		
	}

	/**
	 * Sets the base path of the resource to be signed. Defaults to "/".
	 * 
	 * @param newValue
	 *          the new base path
	 */
	public void stripPrefix(String newValue) {
		basePath.setText(newValue);
	}

	/**
	 * Sets the key data.
	 * 
	 * @param newValue
	 *          the new key data
	 */
	public void setKeyData(byte[] newValue) {
		
		keyData.setBytes(newValue);
		
	}

	/**
	 * The references of the signature (SignatureReference), as getReferences.
	 */
	public Vector getEntries() {
		return getReferences();
	}

	/**
	 * The certificate written into KeyInfo, as getKeyInfoCert.
	 */
	public CertificateHolder getPrimary() {
		return keyInfoCert;
	}

	/**
	 * The signer certificate, as getSignerCert.
	 */
	public CertificateHolder getSecondary() {
		return signerCert;
	}

	/** The HMAC key, as getKeyData. */
	public byte[] getDefaultBytes() {
		return getKeyData();
	}

	public void setDefaultBytes(byte[] value) {
		setKeyData(value);
	}

	/** The input file. */
	public String getDefaultFormat() {
		return getPrimaryFiles();
	}

	public void setDefaultFormat(String value) {
		setPrimaryFiles(value);
	}

	/** The input XML. */
	public String getDefaultAlgorithm() {
		return getPendingText();
	}

	public void setDefaultAlgorithm(String value) {
		setPendingText(value);
	}

	/** The output file. */
	public String getDefaultName() {
		return getOutputFiles();
	}

	public void setDefaultName(String value) {
		setOutputFiles(value);
	}

	/** The output XML. */
	public String getDefaultLabel() {
		return getOutputBuffer();
	}

	public void setDefaultLabel(String value) {
		setOutputBuffer(value);
	}

	/** Whether an existing output file may be overwritten. */
	public boolean isDefaultEnabled() {
		return isOverwrite();
	}

	/** The character encoding text is converted with. */
	public String getCharset() {
		return getEncoding();
	}

	/** The value of a setting, as config. */
	public String getValueByName(String name) {
		return config(name);
	}

	/** Dispatches the events that are waiting, while an operation is pending. */
	public void reload() {
		processEvents();
	}

	/** Sets the stream the document is read from. */
	public void setInput(InputStream input) {
		detectEncoding(input);
	}

	/** Sets the signature XML, as resolveAttrNamespace. */
	public void setSignatureNode(String signatureXml) {
		resolveAttrNamespace(signatureXml);
	}

	/** The error of the signature verified last; empty when it passed. */
	public String getLastError() {
		return lastError.getText();
	}

	public void setLastError(String value) {
		lastError.setText(value);
	}

	/**
	 * Clears the results of an earlier verify: the signatures found, the certificates read from
	 * their KeyInfo and the last error.
	 */
	private void resetResults() {
		signatures.clear();
		context.validator.signerCerts.clear();
		context.validator.certVerified = false;
		lastError.clear();
	}

	/**
	 * Resets the signer to its initial state.
	 * 
	 * @throws SqlException
	 *           the dex
	 */
	@Override
	public void resetParser() throws SqlException {
		super.resetParser();

		// A reset leaves the signer in the verifying state with relationship 0 and the base path
		// "/".
		state2 = 1;
		relationship = 0;

		// The fields may be null when the base constructor calls this override before the field
		// initializers have run, so they are created here.
		if (context == null)
			context = new XmlSignature();
		if (signatures == null)
			signatures = new StringList();
		if (keyData == null)
			keyData = new ByteBuffer2();
		if (basePath == null)
			basePath = new TextBuffer();

		signatures.clear();
		keyData.clear();

		// setMode and the SignedInfo defaults come after the buffers exist, because they rely on
		// the cleared state.
		setMode(2);
		context.resetParse();

		basePath.setText("/");
	}

	/**
	 * Signs the XML document.
	 * 
	 * @throws SqlException
	 *           the dex
	 */
	public void sign() throws SqlException {
		state2 = 2;
		notifyInfo("Starting to sign XML.");

		boolean bAddTmpSI = false;
		try {
			// without references a temporary one is added for this run only
			bAddTmpSI = context.references.size() == 0;
			if (bAddTmpSI) {
				SignatureReference si = new SignatureReference();
				context.references.add(si);
			}

			// Input from a source or text replaces the stored XML before digests are computed.
			if ((input != null) || hasInputText()) {
				TextBuffer tb = new TextBuffer();
				readInput(tb);
				setXmlText(tb.getText());
			}

			recordFour(0, 100, 0, 0);

			// Digests must be computed before SignedInfo is serialized, because SignedInfo carries
			// the digest values.
			calculateReferenceDigests();

			// 准备 SignedInfo 中的元素
			prepareSignedInfo();

			// 构建并追加到存储的 xml 文件中
			buildSignature();

			recordFour(0, 100, 100, 0);
		}

		finally {
			notifyInfo("Finished signing XML.");
			state2 = 0;
			if (bAddTmpSI) {
				context.references.clear();
			}
			// Output is written even after a failure, and the stored XML is then cleared so the
			// next run starts empty.
			writeOutput(getXmlText());
			setXmlText("");
		}
	}

	/**
	 * 验证存储的 XML 文档中的每个签名。
	 * 
	 * @throws SqlException
	 *           the dex
	 */
	public void verify() throws SqlException {
		state2 = 1;
		notifyInfo("Starting to verify signature(s).");

		// Earlier results are cleared so the outcome reflects this run only.
		resetResults();

		try {
			if ((input != null) || hasInputText()) {
				TextBuffer tb = new TextBuffer();
				readInput(tb);
				setXmlText(tb.getText());
			}

			recordFour(0, 100, 0, 0);
			// 在存储的 XML 文档中找到所有 Signature 元素
			findSignatures();

			a_progress:
			{
				recordFour(50, 95, 0, 0);
			}
			for (int i = 0; i < signatures.size(); i++) {
				int progressEntry = i;
				// The range 50 to 95 is split evenly among the signatures; for 3 signatures,
				// signature 1 covers 65 to 80.
				int firstvalue = 50 + (((45 * progressEntry) / signatures.size()));
				int secondvalue = 50 + (((45 * (progressEntry + 1)) / signatures.size()));
				notifyInfo(formatIndex("Verifying signature {0}:", progressEntry));
				this.scanUpTo(firstvalue);
				this.onState(secondvalue);
				try {
					verifySignature(signatures.get(i));
				} catch (SqlException e) {
					setLastError(e.getMessage());
					throw e;
				}
			}

			recordFour(50, 95, 100, 0);
			recordFour(0, 100, 100, 0);
		}

		finally {
			notifyInfo("Finished verify signature(s).");

			state2 = 0;
			writeOutput(getXmlText());
			setXmlText("");
		}

	}

	/**
	 * 该方法找到所有“签名”元素。
	 */
	private void findSignatures() {
		SignatureCollector find = new SignatureCollector();
		notifyProgress(5);
		notifyLevel(45);
		find.setSettings(getSettings());
		find.setProcessor(this);
		find.findSignatureElements(signatures);
		// A document without any signature is an error, not a pass.
		if (signatures.size() == 0)
			throw new SqlException(606, "Cannot find a valid signature in the XML document.");
	}

	/**
	 * Verifies if the given signature is valid.
	 * 
	 * @param sig
	 *          the sig
	 */
	private void verifySignature(String sig) {

		int currentProgress, nextProgress; // 当前和下一个进展条目

		currentProgress = getPosition2();
		nextProgress = getIndex();

		// A signer cert object must exist because the value check below reads it.
		if (signerCert == null)
			signerCert = new CertificateHolder();

		CertificateHolder kiCert = new CertificateHolder();
		context.openElement(true);
		setLastError("");
		context.signedInfo.setText(sig);
		recordRange(10, 0);
		context.verify(this, kiCert);
		recordRange(30, 0);

		// 如果验证 signer cert, 更新 Signer.Cert
		if (context.validator.certVerified)
			signerCert = kiCert;

		logDebug("Firing SignatureInfo event.");
		onMessage(getSignatureId(), context.validator.certVerified);
		logDebug("SignatureInfo event has returned. The current references are:");
		context.logReferences();
		// References use the 35 to 65 percent part of this signature's range; with 50 to 65 that
		// gives 55 to 59.
		notifyProgress(currentProgress + (((nextProgress - currentProgress) * 35) / 100));
		notifyLevel(currentProgress + (((nextProgress - currentProgress) * 65) / 100));

		// 检查 SignedInfo 中所有引用的摘要值
		verifyReferences();

		// Return progress zone to previous values
		notifyProgress(currentProgress);
		// The range is restored so verifySignatureValue reports inside the whole signature range.
		notifyLevel(nextProgress);

		// Calculate & verify signature value
		verifySignatureValue();
	}

	/**
	 * 该方法验证 SignedInfo 内的所有引用。
	 */
	private void verifyReferences() {
		notifyInfo("Verifying digest value for all references.");
		ReferenceValidator hooker = new ReferenceValidator();
		hooker.setSettings(getSettings());
		hooker.setProcessor(this);
		hooker.verifyDigests(context, getPrimaryFiles(), getXmlText());
		notifyInfo("Finished verifying digest value for all references.");
	}

	/**
	 * Verifies the signature value.
	 */
	private void verifySignatureValue() {

		notifyInfo("Starting to verify signature value.");
		RsaCryptoProcessor aRsa = new RsaCryptoProcessor(null, new Object());
		DsaCryptoProcessor aDsa = new DsaCryptoProcessor(null, new Object());
		HashEngine aHmac = new HashEngine(null, new Object());
		TextBuffer sXmlPartStr = new TextBuffer();
		CanonicalizationPipe aSigInfoHooker = new CanonicalizationPipe();
		int sigAlg = -1;

		recordRange(70, 0);

		// Extract SignedInfo XML
		aSigInfoHooker.setSettings(getSettings());
		aSigInfoHooker.configure(context.canonicalizationMethod.getText(), "SignedInfo",
				getPrimaryFiles(), getXmlText(), context.prefixList.getText());

		// The SignedInfo text is canonicalized with the same method and prefix list that the
		// signature declares.
		aSigInfoHooker.matchElement(context.signedInfo.getText(), true);

		sXmlPartStr.setText(aSigInfoHooker.beginStartTag());

		// Only these four algorithms are accepted; any other signature method fails with error
		// 602.
		if (matches(context.signatureMethod.getText(),
				"RSA-SHA256")) {
			aRsa.setHashAlgorithm(2);
			sigAlg = 0;
		}

		else if (matches(context.signatureMethod.getText(),
				"RSA-SHA1")) {
			aRsa.setHashAlgorithm(0);
			sigAlg = 0;
		} else if (matches(context.signatureMethod.getText(),
				"DSA-SHA1")) {
			aDsa.setHashAlgorithm(0);
			sigAlg = 1;
		} else if (matches(context.signatureMethod.getText(),
				"HMAC-SHA1"))

		{
			sigAlg = 2;
		}

		else {
			throw new SqlException(602, formatOne(
					"Signature algorithm '{0}' is not supported.",
					context.signatureMethod.getText()));
		}

		byte[] aBytes = TextCodec.stringToUtf8Bytes(sXmlPartStr.getText());

		byte[] rgbSig2 = TextCodec.decodeBase64Latin1(context.signatureValue.getText());

		// RSA and DSA need a certificate; HMAC uses keyData instead.
		if ((sigAlg == 0 || sigAlg == 1)
				&& (hasContent(signerCert) == false)) {
			throw new SqlException(611,
					"Failed to parse certificate: KeyInfo does not contain X509Data or KeyValue.");
		}
		if (sigAlg == 0) {
			aRsa.setSignerCertificate(new CertificateInfo(signerCert.getEncoded()));
			aRsa.setSignature(rgbSig2);
			aRsa.setInputData(aBytes);
			if (aRsa.verify() == false) {
				throw new SqlException(604, "Failed to verify signature using SignerCert.");
			}
		}

		else if (sigAlg == 1) {
			aDsa.setSignerCertificate(signerCert);
			aDsa.setSignature(rgbSig2);
			aDsa.setInputData(aBytes);
			if (aDsa.verify() == false)
				throw new SqlException(604, "Failed to verify signature using SignerCert.");
		} else // HMAC
		{
			TextBuffer sigBuf = new TextBuffer();
			aHmac.setKeyedOutput(false);
			aHmac.setAlgorithm(11);
			aHmac.setInput(aBytes);
			// With no key data the HMAC is computed without setting a key.
			if (keyData.length() > 0)
				aHmac.setKey(keyData.getBytes());
			aHmac.processStream();
			// get raw base-64 sig:
			sigBuf.setText(TextCodec.bytesToLatin1String(TextCodec
					.encodeBase64Option(aHmac.getOutput(), false)));

			// The base-64 text is compared with MessageDigest.isEqual, which takes time
			// independent of where the bytes differ.
			if (MessageDigest.isEqual(TextCodec.stringToUtf8Bytes(sigBuf.getText()),
					TextCodec.stringToUtf8Bytes(context.signatureValue.getText())) == false)
				throw new SqlException(604, "Failed to verify signature.");
		}

		notifyInfo("Finished verifying signature value.");
		recordRange(90, 0);
	}

	/**
	 * Calculates digests for all SignedInfo references.
	 */
	private void calculateReferenceDigests() {

		ReferenceValidator hooker = new ReferenceValidator();
		notifyProgress(5);
		notifyLevel(45);
		hooker.setSettings(getSettings());
		hooker.setProcessor(this);
		hooker.calculateDigests(context, getPrimaryFiles(), getXmlText());
	}

	/**
	 * Prepare content inside SignedInfo element.
	 */
	private void prepareSignedInfo() {
		recordFour(50, 70, 0, 0);
		// 保存接收方 cert:
		setKeyInfoData();
		// 序列化 SignedInfo
		context.init();

		recordFour(50, 70, 100, 0);
	}

	/**
	 * 用于设置 x509data 映射。
	 */
	private void setKeyInfoData() {

		// With no KeyInfo cert nothing is written; a certificate whose XML lacks X509Data is
		// stored as KeyValue.
		if (keyInfoCert != null) {
			TextBuffer kiStr = new TextBuffer();
			kiStr.setText(keyInfoCert.toXml(false));
			// Line breaks are removed so the XML fits inline in KeyInfo.
			kiStr.replace("\r\n", "");
			if (kiStr.contains("<X509Data>"))
				context.validator.x509Data.setText(kiStr.getText());
			else {
				context.validator.keyValue.setText(kiStr.getText());

			}
		}

	}

	/**
	 * Builds the signature element with its references and key info and
	 * appends it to the document.
	 */
	private void buildSignature() {
		SignatureElementAppender aHooker = new SignatureElementAppender();
		notifyProgress(75);
		notifyLevel(95);

		// The element is opened before appending, and the progress range 75 to 95 is set first so
		// the appender reports inside it.
		openElement(true);
		aHooker.setSettings(getSettings());
		aHooker.setProcessor(this);
		int c14nMode = readAttrName();
		aHooker.appendSignature(this, basePath.getText(),
				relationship, c14nMode % 2 == 1, c14nMode >= 4, context,
				keyInfoCert == null ? null : new CertificateInfo(keyInfoCert), keyData);
	}

}
