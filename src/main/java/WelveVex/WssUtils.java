/*
 * Static helpers for WS-Security SOAP messages: they edit and search XML text, compare element
 * trees, canonicalize, hash, sign and verify with RSA, encrypt and decrypt content, and assemble
 * XML Signature, XML Encryption and WS-Security fragments as strings. Fragments are built from
 * string templates filled by fillTemplate, so pieces such as references and key info are made
 * separately and handed to buildSignedInfo or buildEncryptedKey to be nested. Every RSA operation
 * gets its processor from createRsaSigner, which picks the hash from the end of an algorithm name
 * or URI. Two XML models are used side by side: XmlPathReader and XmlElement for raw text edits
 * and searches, and a standard DOM for picking an element by path and canonicalizing it together
 * with its in-scope namespaces.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * All members are static, so the class is used without an instance.
 */
class WssUtils
{
	/**
	 * Size in bytes of the array pumpStream allocates on each call; it is public and not final, so
	 * a change affects every later call. A value of 0 makes read return 0 at once, and pumpStream
	 * then copies nothing.
	 */
	public static int bufferSize = 4096;

	/**
	 * Replaces the part of node between two offsets of the element the path names: the text before
	 * tag.maxCount and the text from tag.flags to the end are kept, and value goes between them.
	 * When the reader does not find the path, the input comes back unchanged. value is inserted as
	 * given, so it must already be valid XML text.
	 */
	public static String replaceElementValue(String node, String xpath, String value)
	{
		XmlPathReader reader = new XmlPathReader(null, new Object());
		reader.setBuildDom(true);
		reader.feedString(node);

		if (reader.hasPath(xpath))
		{
			XmlElement tag = reader.evaluatePath(xpath);

			String part1 = reader.getRawSlice(0, tag.maxCount);
			String part2 = reader.getRawSlice(tag.flags, node.length());

			return part1 + value + part2;
		}

		return node;
	}

	// Parses both documents and compares their root trees.
	public static boolean xmlEquals(String xml1, String xml2)
	{
		XmlPathReader reader1 = new XmlPathReader(null, new Object());
		reader1.setBuildDom(true);
		reader1.parseXml(xml1);
		XmlElement root1 = reader1.evaluatePath("/");

		XmlPathReader reader2 = new XmlPathReader(null, new Object());
		reader2.setBuildDom(true);
		reader2.parseXml(xml2);
		// Both roots come from the path "/", and the comparison ignores the order of namespaces,
		// attributes and children (see treesEqual).
		return treesEqual(root1, reader2.evaluatePath("/"));
	}

	/**
	 * Compares two element trees without regard to order. Qualified names must match, namespaces
	 * are paired by URI alone with case ignored, and attributes by local name (case ignored),
	 * namespace URI and value. Text must then match exactly, and children are paired recursively.
	 * For example <a x="1" y="2"><b/><c/></a> equals <a y="2" x="1"><c/><b/></a>. At each level
	 * the work grows with the product of the child counts, because any child of the first tree may
	 * be compared with every unmatched child of the second.
	 */
	public static boolean treesEqual(XmlElement tree1, XmlElement tree2)
	{
		if (!tree1.getQualifiedName().equals(tree2.getQualifiedName()))
			return false;

		// Copies are taken because matched entries are removed while pairing; the elements' own
		// lists stay as they were.
		Vector ns1 = new Vector(tree1.getNamespaces());
		Vector ns2 = new Vector(tree2.getNamespaces());

		if (ns1.size() != ns2.size())
			return false;


		// A higher level check: Check to see if they "belong".
		int i, count = ns1.size();
		// Because i counts downward, removeElementAt(i) only shifts entries that were already
		// visited, so no entry of ns1 is skipped.
		for (i = count - 1; i >= 0; i--)
		{
			String uri1 = ((XmlNamespace) ns1.get(i)).getUri();
			int count2 = ns2.size();
			for (int j = count2 - 1; j >= 0; j--)
			{
				String uri2 = ((XmlNamespace) ns2.get(j)).getUri();
				if (StringUtil.equalsNoCase(uri1, uri2))
				{
					// Both sides drop the matched entry, so duplicates pair one to one. Comparing
					// {A, A} with {A, B} leaves one A in ns1 and B in ns2, and the trees differ.
					ns2.removeElementAt(j);
					ns1.removeElementAt(i);
					break;
				}
			}
		}

		// Now they are not equal.
		if (ns1.size() != 0 || ns2.size() != 0)
			return false;

		Vector attrs1 = new Vector(tree1.getAttributes());
		Vector attrs2 = new Vector(tree2.getAttributes());

		if (attrs1.size() != attrs2.size())
			return false;

		count = attrs1.size();
		for (i = count - 1; i >= 0; i--)
		{
			QualifiedAttribute attr1 = (QualifiedAttribute) attrs1.get(i);
			int count2 = attrs2.size();
			for (int j = count2 - 1; j >= 0; j--)
			{
				QualifiedAttribute attr2 = (QualifiedAttribute) attrs2.get(j);
				// Local names ignore case here, while namespace URI and value must match exactly.
				// An attribute with no partner stays in its list and fails the check below.
				if (StringUtil.equalsNoCase(attr1.getLocalName(), attr2.getLocalName()) && attr1.getNamespaceUri().equals(attr2.getNamespaceUri()) && attr1.getValue().equals(attr2.getValue()))
				{
					attrs2.removeElementAt(j);
					attrs1.removeElementAt(i);
					break;
				}
			}
		}

		if (attrs1.size() != 0 || attrs2.size() != 0)
			return false;

		// Check if the text are equal.
		if (!tree1.getText().equals(tree2.getText()))
			return false;


		// Check if the children size are equal.
		if (tree1.getChildCount() != tree2.getChildCount())
			return false;


		// Children of the first tree are taken in order, and each is paired with the first
		// still-unmatched equal child of the second. Matched children are removed from this copy
		// so that none is used twice.
		Vector children2 = new Vector(tree2.getChildren());

		// Remove all children and check if they are equal with each other.
		for (i = 0; i < tree1.getChildCount(); i++)
		{
			// Find the child in the second tree with the same name.
			boolean foundSame = false;
			XmlElement child1 = tree1.getChild(i);
			int count2 = children2.size();
			for (int j = 0; j < count2; j++)
			{
				XmlElement child2 = (XmlElement) children2.get(j);

				// Check if they are the same recursively.
				if (treesEqual(child1, child2))
				{
					// Found a equivalent tree. Remove both of them.
					foundSame = true;
					children2.removeElementAt(j);
					break;
				}
			}

			// This child in the first tree doesn't have a matching one in the
			// second tree.
			if (!foundSame)
				return false;
		}

		// They should have the same children in the same number.
		if (children2.size() != 0)
			return false;

		// All checks pass. They are equal!
		return true;
	}

	/**
	 * Hashes the whole array in one update and returns the digest as Base64 text. The algorithm
	 * name goes to CryptoFactory.createHasher, and the declared NoSuchAlgorithmException reaches
	 * the caller.
	 */
	public static String computeDigest(byte[] data, String algorithm) throws NoSuchAlgorithmException
	{
		MessageDigest hasher = CryptoFactory.createHasher(algorithm);
		hasher.update(data);
		return StringUtil.toBase64(hasher.digest());
	}

	/**
	 * Same as the seven-argument form with bKeepUnusedNS false.
	 */
	public static String canonicalize(String rootPath, String rootUri, String dataPath, String dataUri, boolean isExc, boolean withComments)
	{
		return canonicalize(rootPath, rootUri, dataPath, dataUri, isExc, withComments, false);
	}

	/**
	 * Runs the canonicalization pipe over XML text. Callers in this class pass the XML text as
	 * rootPath, "" as rootUri, the method name or URI as dataPath and the inclusive prefix list as
	 * dataUri. dataPath is first mapped by mapC14nUri into a TextBuffer, and that mapped text
	 * configures the pipe. The text is then fed with matchElement, and the result is read back
	 * from beginStartTag, in that order.
	 */
	public static String canonicalize(String rootPath, String rootUri, String dataPath, String dataUri, boolean isExc, boolean withComments, boolean bKeepUnusedNS)
	{
		// Canonicalization for Body IDs.
		CanonicalizationPipe canonicalizationPipe = new CanonicalizationPipe();
		TextBuffer canonicalizationOutput = new TextBuffer();
		canonicalizationPipe.mapC14nUri(dataPath, canonicalizationOutput);
		canonicalizationPipe.configure(canonicalizationOutput.getString(), rootUri, isExc, withComments, dataUri, bKeepUnusedNS);
		// Feed the body
		canonicalizationPipe.matchElement(rootPath, true);
		return canonicalizationPipe.beginStartTag();
	}

	/**
	 * Fixes isExc and withComments to true, whereas canonicalizePath passes false for both.
	 */
	public static String canonicalize(String rootPath, String rootUri, String dataPath, String dataUri, boolean bKeepUnusedNS)
	{
		return canonicalize(rootPath, rootUri, dataPath, dataUri, true, true, bKeepUnusedNS);
	}

	/**
	 * Both flags are true and unused namespaces are dropped; this is the five-argument form with
	 * bKeepUnusedNS false.
	 */
	public static String canonicalize(String rootPath, String rootUri, String dataPath, String dataUri)
	{
		return canonicalize(rootPath, rootUri, dataPath, dataUri, true, true, false);
	}

	/**
	 * Takes the part after the first '#' and splits it at its first '-'. For example
	 * "...#rsa-sha1" gives type "rsa" and hash "sha1", and "...#rsa-sha256" gives "rsa" and
	 * "sha256". Without a '#' the whole string is split. That part must contain a '-', or
	 * substring throws. Success shows only as a normal return: a failed check or a non-RSA type
	 * throws ApiException.
	 */
	public static void verifySignature(String plainText, CertificateInfo cert, String signatureMethod, String signedSignature)
	{
		byte[] plainToSign = StringUtil.toBytes(plainText);
		// Convert the signature back into binaries.
		byte[] binSignature = StringUtil.fromBase64(signedSignature);
		String signPrefixed = signatureMethod.substring(signatureMethod.indexOf('#') + 1);
		String signType = signPrefixed.substring(0, signPrefixed.indexOf('-'));
		String hashType = signPrefixed.substring(signPrefixed.indexOf('-') + 1);
		if (signType.equals("rsa"))
		{
			// Use the wrapper API.
			RsaCryptoProcessor rsa = createRsaSigner(hashType);
			// The public key comes from the signer certificate; the signature and the signed bytes
			// are both set before verify runs.
			rsa.setSignerCertificate(cert);
			// Feed the signature
			rsa.setSignature(binSignature);
			rsa.setInputData(plainToSign);
			if (!rsa.verify())
				throw new ApiException("Failed to verify signature using SignerCert.");
		}
		else
			throw new ApiException("Not supported for:" + signatureMethod);
	}

	/**
	 * Parses signatureMethod the same way as verifySignature, signs the bytes of plainText with
	 * the certificate's key, and returns the signature encoded by StringUtil.encodeBase64 and
	 * passed through StringUtil.normalize. Any type other than "rsa" throws ApiException.
	 */
	public static String signWithRsa(String plainText, CertificateInfo cert, String signatureMethod)
	{
		String signPrefixed = signatureMethod.substring(signatureMethod.indexOf('#') + 1);
		String signType = signPrefixed.substring(0, signPrefixed.indexOf('-'));
		String hashType = signPrefixed.substring(signPrefixed.indexOf('-') + 1);
		if (signType.equals("rsa"))
		{
			RsaCryptoProcessor rsa = createRsaSigner(hashType);
			// Convert the plain text to be signed into binaries.
			byte[] plainToSign = StringUtil.toBytes(plainText);
			// Use the wrapper API.
			rsa.setKeyCertificate(cert);
			rsa.setInputData(plainToSign);
			rsa.sign();
			return StringUtil.normalize(StringUtil.encodeBase64(rsa.getSignature(), false));
		}
		else
			throw new ApiException("Not support signature method:" + signatureMethod);
	}

	/**
	 * The hash is chosen by the ending of hashType after lower-casing. That means both a bare name
	 * such as "SHA256" and a whole URI ending in one, such as "...#rsa-sha256", work. The names
	 * map to the codes 2, 3, 4, 0, 1 and 7 as written below. An empty name falls back to code 0,
	 * the same code as sha1, and any other name throws ApiException.
	 */
	private static RsaCryptoProcessor createRsaSigner(String hashType)
	{
		RsaCryptoProcessor rsa = new RsaCryptoProcessor(null, new Object());
		hashType = hashType.toLowerCase();
		if (hashType.endsWith("sha256"))
		{
			rsa.setHashAlgorithm(2);
		}
		else if (hashType.endsWith("sha384"))
		{
			rsa.setHashAlgorithm(3);
		}
		else if (hashType.endsWith("sha512"))
		{
			rsa.setHashAlgorithm(4);
		}
		else if (hashType.endsWith("sha1"))
		{
			rsa.setHashAlgorithm(0);
		}
		else if (hashType.endsWith("sha224"))
		{
			rsa.setHashAlgorithm(1);
		}
		else if (hashType.endsWith("md5"))
		{
			rsa.setHashAlgorithm(7);
		}
		else if (StringUtil.isEmpty(hashType))
		{
			// Default: SHA1
			rsa.setHashAlgorithm(0);
		}
		else
		{
			throw new ApiException("Unsupported RSA hash algorithm: " + hashType);
		}
		return rsa;
	}


	/**
	 * Encrypts content in one pass: init with the key and the algorithm that algorithmOf picks for
	 * keyName, then update, finish and getOutput, in that order. The encrypting helpers use the
	 * no-argument XmlEncryptor constructor; the decrypting ones pass true.
	 */
	public static byte[] encryptToBytes(String content, String keyName, ByteBuffer2 cipherKey)
	{
		XmlEncryptor enc = new XmlEncryptor();
		enc.init(null, cipherKey, enc.algorithmOf(keyName));
		enc.update(content);
		enc.finish();
		return enc.getOutput();
	}

	/**
	 * Same setup as encryptToBytes, but the data moves from sourceStream to targetStream through
	 * process rather than through update and finish.
	 */
	public static void encryptStream(InputStream sourceStream, OutputStream targetStream, String keyName, ByteBuffer2 cipherKey) throws IOException
	{
		XmlEncryptor enc = new XmlEncryptor();
		enc.init(null, cipherKey, enc.algorithmOf(keyName));
		enc.process(sourceStream, targetStream);
	}

	/**
	 * Counterpart of encryptToBytes that takes bytes in and gives text out: init, update, finish,
	 * then getText.
	 */
	public static String decryptToString(byte[] sourceStream, String keyName, ByteBuffer2 cipherKey)
	{
		XmlEncryptor enc = new XmlEncryptor(true);
		enc.init(null, cipherKey, enc.algorithmOf(keyName));
		enc.update(sourceStream);
		enc.finish();
		return enc.getText();
	}

	/**
	 * Stream form of decryptToString. It calls the three-argument process with true, where
	 * encryptStream uses the two-argument form.
	 */
	public static void decryptStream(InputStream encryptedStream, OutputStream plainTextStream, String keyName, ByteBuffer2 cipherKey) throws IOException
	{
		XmlEncryptor enc = new XmlEncryptor(true);
		enc.init(null, cipherKey, enc.algorithmOf(keyName));
		enc.process(encryptedStream, plainTextStream, true);
	}

	/**
	 * Fills cipherKey with random bytes of the length the algorithm URI needs, compared without
	 * case. The AES 256, 128 and 192 forms (CBC or GCM) give 32, 16 and 24 bytes, triple DES gives
	 * 24, and DES gives 8; for example 256 / 8 = 32. An unknown URI throws before cipherKey is
	 * cleared, so its old contents stay.
	 */
	public static void generateKeyForAlgorithm(String keyName, ByteBuffer2 cipherKey)
	{
		int bitLength;
		if (keyName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes256-cbc") || keyName.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes256-gcm"))
		{
			bitLength = 256;
		}
		else if (keyName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes128-cbc") || keyName.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes128-gcm"))
		{
			bitLength = 128;
		}
		else if (keyName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes192-cbc") || keyName.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes192-gcm"))
		{
			bitLength = 192;
		}
		else if (keyName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
		{
			bitLength = 192;
		}
		else if (keyName.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#des-cbc"))
		{
			bitLength = 64;
		}
		else
			throw new ApiException("Not implemented for:" + keyName);
		int byteLength = bitLength / 8;
		TextBuffer decodedData = new TextBuffer();
		cipherKey.clear();
		decodedData.setBytes(CryptoFactory.randomBytes(byteLength));
		cipherKey.appendBytes(decodedData.getBytes(), decodedData.length());
	}

	/**
	 * Encrypts a key with the certificate's RSA key and stores the result in wrappedKey, which
	 * serves as the output. The processor's hash comes from the ending of keyMethod through
	 * createRsaSigner. Canonicalization is turned on only for a non-empty canonicalizationMethod,
	 * which is first mapped through mapC14nUri as in canonicalize. toWrappedBinary is set as text
	 * on a ByteBuffer2 and decoded there before encryption.
	 */
	public static void wrapKey(String toWrappedBinary, String keyMethod, CertificateInfo wrappingCert, String canonicalizationMethod, String inclusivePrefixes, ByteBuffer2 wrappedKey)
	{
		ByteBuffer2 preparedKey = new ByteBuffer2();
		RsaCryptoProcessor cmd = createRsaSigner(keyMethod);
		if (!StringUtil.isEmpty(canonicalizationMethod))
		{
			cmd.setCanonicalize(true);
			TextBuffer canonicalizationOutput = new TextBuffer();
			CanonicalizationPipe canonicalizationPipe = new CanonicalizationPipe();
			canonicalizationPipe.mapC14nUri(canonicalizationMethod, canonicalizationOutput);
			cmd.setCanonicalizationMethod(canonicalizationOutput.getString());
			cmd.setInclusivePrefixes(inclusivePrefixes);
		}

		// Prepare the key to be wrapped.
		preparedKey.setText(toWrappedBinary);
		preparedKey.decode();

		// Wrap the plain text key.
		cmd.setInputData(preparedKey.getBytes());
		cmd.setKeyCertificate(wrappingCert);
		cmd.encrypt();
		wrappedKey.assign(cmd.getOutputData());
	}

	/**
	 * Signs the bytes with the certificate's key and returns the signature text in the same way as
	 * signWithRsa. The hash comes from the ending of signatureAlgorithm. Canonicalization is
	 * enabled only when XmlAlgorithmMap.isSupported(keyName) holds, and the prefix list is set
	 * only when it is non-empty.
	 */
	public static String signBytes(ByteBuffer2 dataToSign, String keyName, String signatureAlgorithm, String canonicalizationMethod, CertificateInfo cert,
			String inclusivePrefixes)
	{
		RsaCryptoProcessor signCmd = createRsaSigner(signatureAlgorithm);
		signCmd.setKeyCertificate(cert);

		// Feed the header.
		if (XmlAlgorithmMap.isSupported(keyName))
		{
			signCmd.setCanonicalize(true);
			signCmd.setCanonicalizationMethod(canonicalizationMethod);
			// Check prefix list.
			if (!StringUtil.isEmpty(inclusivePrefixes))
				signCmd.setInclusivePrefixes(inclusivePrefixes);
		}
		// Feed the extracted soap header.
		signCmd.setInputData(dataToSign.getBytes());

		signCmd.sign();

		return StringUtil.normalize(StringUtil.encodeBase64(signCmd.getSignature(), false));
	}

	/**
	 * Depth-first search from node, including node itself, using an explicit stack. A matching
	 * element is not searched further, so a match nested inside another match is not returned. For
	 * A(B(B), C(B)) and name B, the result is the outer B and the B under C. Name and URI must
	 * match exactly.
	 */
	public static Vector findNodes(XmlElement node, String name, String uri)
	{
		Vector visiteds = new Vector();
		Vector nodesToVisit = new Vector();
		nodesToVisit.add(node);

		while (nodesToVisit.size() > 0)
		{
			XmlElement child = (XmlElement) nodesToVisit.get(nodesToVisit.size() - 1);
			nodesToVisit.removeElementAt(nodesToVisit.size() - 1);

			if (child.getLocalName().equals(name) && child.getNamespaceUri().equals(uri))
				visiteds.add(child);
			else
			{
				// Only go deep for the non-matching nodes.
				int i, count = child.getChildCount();
				// Children are pushed last-first, so child 0 is popped next and the results come
				// out in document order.
				for (i = count - 1; i >= 0; i--)
					nodesToVisit.add(child.getChild(i));
			}
		}
		return visiteds;
	}

	/**
	 * The first match in document order, or null; the whole search still runs.
	 */
	public static XmlElement findFirstNode(XmlElement node, String name, String uri)
	{
		Vector visiteds = findNodes(node, name, uri);
		if (visiteds.size() == 0)
			return null;
		return (XmlElement) visiteds.get(0);
	}

	/**
	 * Returns the text only when there is exactly one match. No match and several matches both
	 * give "", as does a single match whose text is empty.
	 */
	public static String findUniqueNodeText(XmlElement node, String name, String uri)
	{
		Vector visiteds = findNodes(node, name, uri);
		if (visiteds.size() == 1)
			return ((XmlElement) visiteds.get(0)).getText();
		return "";
	}

	/**
	 * Value of the first attribute, in list order, that attr.matches accepts; "" when none does,
	 * which a caller cannot tell apart from an empty value.
	 */
	public static String findAttributeValue(XmlElement node, String attrName)
	{
		Vector attrs = node.attributes;
		for (int j = 0; j < attrs.size(); j++)
		{
			QualifiedAttribute attr = (QualifiedAttribute) attrs.get(j);

			// The attribute is identified with the local name in uri, and/or
			// the namespace prefix.
			if (attr.matches(attrName))
			{
				return attr.getValue();
			}
		}

		return "";
	}

	/**
	 * As with findUniqueNodeText, the attribute is looked up only when there is a single match,
	 * and "" is returned otherwise.
	 */
	public static String findNodeAttribute(XmlElement node, String nodeName, String nodeUri, String attrName)
	{
		Vector visiteds = findNodes(node, nodeName, nodeUri);
		if (visiteds.size() == 1)
			return findAttributeValue((XmlElement) visiteds.get(0), attrName);
		return "";
	}

	/**
	 * Exact, case-sensitive match on both local name and namespace URI, unlike treesEqual, which
	 * ignores case in local names; the prefix plays no part.
	 */
	public static String findAttributeValueByName(XmlElement node, String attrUri, String attrName)
	{
		Vector attrs = node.attributes;
		for (int j = 0; j < attrs.size(); j++)
		{
			QualifiedAttribute attr = (QualifiedAttribute) attrs.get(j);

			// The attribute is identified with the local name in uri, and/or
			// the namespace prefix.
			if (attr.getLocalName().equals(attrName) && attr.getNamespaceUri().equals(attrUri))
			{
				return attr.getValue();
			}
		}

		return "";
	}

	/**
	 * Returns the text of the element nodePath selects, either with its tags or as content only.
	 * Any exception while parsing or selecting returns the whole soapMessage, so the caller gets
	 * the input back instead of an error.
	 */
	public static String serializeXml(String soapMessage, String nodePath, boolean withTag)
	{
		try
		{
			XmlPathReader reader = new XmlPathReader(null, new Object());
			reader.setBuildDom(true);
			reader.feedString(soapMessage);

			reader.selectPathStrict(nodePath);
			return withTag ? reader.getCurrentTag() : reader.getCurrentContent();
		}
		catch (Exception exc)
		{
			return soapMessage;
		}
	}

	/**
	 * Inserts prefix:attribName="value" into the start tag of the element xpath names. If the
	 * reader knows a namespace with the same URI, its prefix replaces the given one and no
	 * declaration is added. Otherwise a non-empty prefix gets an xmlns declaration, and an empty
	 * prefix gives an unprefixed attribute. Names and values are inserted as given.
	 */
	public static String addAttribute(String soapMessage, String xpath, String attribName, String uri, String prefix, String value)
	{
		XmlPathReader reader = new XmlPathReader(null, new Object());
		reader.setBuildDom(true);
		reader.feedString(soapMessage);
		reader.selectPathStrict(xpath);
		String attrTxt = "";

		// Reuse the prefix if the namespace is already declared on the
		// current path.
		boolean prefixDefined = false;
		for (int i = 0; i < reader.getNamespaceCount(); i++)
		{
			if (uri.equals(reader.getNamespaceAt(i).getUri()))
			{
				prefix = reader.getNamespaceAt(i).getPrefix();
				prefixDefined = true;
				break;
			}
		}

		// Need to declare the namespace for the prefix for the value.
		if (!prefixDefined && !(StringUtil.isEmpty(prefix)))
		{
			attrTxt = attrTxt + "xmlns:" + prefix + "=\"" + uri + "\" ";
		}

		if (!(StringUtil.isEmpty(prefix)))
		{
			attrTxt = attrTxt + prefix + ":";
		}

		attrTxt = attrTxt + attribName + "=\"" + value + "\"";
		XmlElement selectedNode = reader.evaluatePath(xpath);
		// The character at maxCount - 1 is dropped and replaced by a space, the attribute text and
		// '>', so it must be the '>' that ends the start tag. For <a x="1">..., with '>' at index
		// 8 (maxCount 9), the result is <a x="1" p:n="v">...
		int selectedIndex = selectedNode.maxCount - 1;
		return soapMessage.substring(0, selectedIndex) + " " + attrTxt + ">" + soapMessage.substring(selectedIndex + 1);
	}



	/**
	 * Builds a ds:Reference with one Transform whose algorithm is canonicalizationAlgorithm,
	 * followed by DigestMethod and DigestValue. An InclusiveNamespaces child is added only for a
	 * non-null, non-empty prefix list. No xmlns:ds is declared here, so the text relies on an
	 * enclosing declaration such as the one buildSignedInfo writes. bodyId becomes the URI exactly
	 * as given.
	 */
	public static String buildReference(String bodyId, String canonicalizationAlgorithm, String inclusivePrefixes, String referenceDigestMethod, String referenceDigestValue)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(fillTemplate("<ds:Reference URI=\"{0}\">", bodyId));
		sb.append(fillTemplate("<ds:Transforms><ds:Transform Algorithm=\"{0}\">", canonicalizationAlgorithm));
		if (inclusivePrefixes != null && inclusivePrefixes.length() > 0)
		{
			sb.append(fillTemplate("<ec:InclusiveNamespaces xmlns:ec=\"{1}\" PrefixList=\"{0}\"/>", inclusivePrefixes, "http://www.w3.org/2001/10/xml-exc-c14n#"));
		}

		sb.append("</ds:Transform></ds:Transforms>");
		sb.append(fillTemplate("<ds:DigestMethod Algorithm=\"{0}\"/>", referenceDigestMethod));
		sb.append(fillTemplate("<ds:DigestValue>{0}</ds:DigestValue>", referenceDigestValue));
		sb.append("</ds:Reference>");

		return sb.toString();
	}

	/**
	 * Returns a whole ds:Signature element, not only SignedInfo. It declares the ds namespace and
	 * writes SignedInfo with the canonicalization method, the signature method and each string in
	 * references in vector order. SignatureValue and keyInfo follow, with keyInfo inserted
	 * verbatim. references must hold Strings, as the cast requires.
	 */
	public static String buildSignedInfo(String signatureId, String canonicalizationAlgorithm, String inclusivePrefixes, String signatureMethod, Vector references, String signatureInfo,
			String keyInfo)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(fillTemplate("<ds:Signature xmlns:ds=\"{1}\" Id=\"{0}\">", signatureId, "http://www.w3.org/2000/09/xmldsig#"));
		sb.append(fillTemplate("<ds:SignedInfo><ds:CanonicalizationMethod Algorithm=\"{0}\">", canonicalizationAlgorithm));
		if (inclusivePrefixes != null && inclusivePrefixes.length() > 0)
		{
			sb.append(fillTemplate("<ec:InclusiveNamespaces xmlns:ec=\"{1}\" PrefixList=\"{0}\"/>", inclusivePrefixes, "http://www.w3.org/2001/10/xml-exc-c14n#"));
		}

		sb.append("</ds:CanonicalizationMethod>");
		sb.append(fillTemplate("<ds:SignatureMethod Algorithm=\"{0}\"/>", signatureMethod));
		for (int i = 0; i < references.size(); i++)
			sb.append((String) references.get(i));
		sb.append("</ds:SignedInfo>");
		sb.append(fillTemplate("<ds:SignatureValue>{0}</ds:SignatureValue>", signatureInfo));
		sb.append(keyInfo);
		sb.append("</ds:Signature>");

		return sb.toString();
	}

	/**
	 * Subject-key-identifier form of KeyInfo. The placeholders are {0} the KeyInfo Id, {1} the
	 * token Id, {2} the Base64 identifier, {3} the security prefix and {4} the prefix of the Id
	 * attribute. With oasisUri, a second prefix is declared for the 1.1 namespace and carries a
	 * TokenType attribute; it is secNsPrefix plus "11", so "wsse" gives "wsse11".
	 */
	private static String buildSkiKeyInfo(String skiKeyId, String tokenId, String secNsPrefix, String wsu, String text, boolean oasisUri)
	{
		if (oasisUri)
		{
			String ns11 = secNsPrefix + "11";
			return fillTemplate(
					"<ds:KeyInfo Id=\"{0}\"><{3}:SecurityTokenReference {4}:Id=\"{1}\" xmlns:"
							+ ns11
							+ "=\"http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd\" "
							+ ns11
							+ ":TokenType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509SubjectKeyIdentifier\">"
							+ "<{3}:KeyIdentifier EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\" "
							+ "ValueType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509SubjectKeyIdentifier\">{2}</{3}:KeyIdentifier>"
							+ "</{3}:SecurityTokenReference></ds:KeyInfo>",
					skiKeyId, tokenId, text, secNsPrefix, wsu);
		}
		else
			return fillTemplate(
					"<ds:KeyInfo Id=\"{0}\"><{3}:SecurityTokenReference {4}:Id=\"{1}\"><{3}:KeyIdentifier EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\" ValueType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509SubjectKeyIdentifier\">{2}</{3}:KeyIdentifier></{3}:SecurityTokenReference></ds:KeyInfo>",
					skiKeyId, tokenId, text, secNsPrefix, wsu);
	}

	/**
	 * EncryptedData for element content whose KeyInfo points at a token by Reference URI.
	 * bstTokenId is inserted as given, so any leading '#' must already be on it. The xenc and ds
	 * namespaces and the security prefix are all declared inside, so the fragment does not depend
	 * on its context for them.
	 */
	public static String buildEncryptedData(String encDataId, String encryptAlgorithm, String bstTokenId, String encDataValue, String secNsPrefix)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(fillTemplate("<xenc:EncryptedData xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\" Id=\"{0}\" Type=\"{2}\"><xenc:EncryptionMethod Algorithm=\"{1}\"/>", encDataId, encryptAlgorithm,
				"http://www.w3.org/2001/04/xmlenc#Content"));
		sb.append(fillTemplate(
				"<ds:KeyInfo xmlns:ds=\"{3}\"><{1}:SecurityTokenReference xmlns:{1}=\"{2}\"><{1}:Reference URI=\"{0}\"/></{1}:SecurityTokenReference></ds:KeyInfo>",
				bstTokenId, secNsPrefix, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "http://www.w3.org/2000/09/xmldsig#"));
		sb.append(fillTemplate("<xenc:CipherData><xenc:CipherValue>{0}</xenc:CipherValue></xenc:CipherData></xenc:EncryptedData>",encDataValue));
		return sb.toString();
	}

	/**
	 * Attachment form of EncryptedData: it carries MimeType and the attachment content-only Type.
	 * Instead of a CipherValue it holds a CipherReference to uri with one Transform whose
	 * algorithm is canonicalizationAlgorithm.
	 */
	public static String buildAttachmentEncryptedData(String encDataId, String encryptAlgorithm, String bstTokenId, String mimeType, String uri, String canonicalizationAlgorithm, String secNsPrefix)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(fillTemplate("<xenc:EncryptedData xmlns:xenc=\"{2}\" Id=\"{0}\" MimeType=\"{1}\" Type=\"{3}\">", encDataId, mimeType, "http://www.w3.org/2001/04/xmlenc#", "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Only"));
		sb.append(fillTemplate("<xenc:EncryptionMethod Algorithm=\"{0}\"/>", encryptAlgorithm));
		sb.append(fillTemplate("<ds:KeyInfo xmlns:ds=\"{3}\"><{1}:SecurityTokenReference xmlns:{1}=\"{2}\"><{1}:Reference URI=\"{0}\"/></{1}:SecurityTokenReference></ds:KeyInfo>",bstTokenId, secNsPrefix, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "http://www.w3.org/2000/09/xmldsig#"));
		sb.append(fillTemplate("  <xenc:CipherData><xenc:CipherReference URI=\"{0}\"><xenc:Transforms><ds:Transform xmlns:ds=\"{2}\" Algorithm=\"{1}\"/></xenc:Transforms></xenc:CipherReference></xenc:CipherData></xenc:EncryptedData>",uri, canonicalizationAlgorithm, "http://www.w3.org/2000/09/xmldsig#"));
		return sb.toString();
	}

	/**
	 * Issuer-serial form of KeyInfo. The ds prefix is used but not declared here, so it relies on
	 * an enclosing declaration.
	 */
	private static String buildX509IssuerKeyInfo(String x509IssuerId, String tokenId, String secPrefix, String wsu, String issuerName, String issuerSerial)
	{
		String keyInfo = fillTemplate("<ds:KeyInfo Id=\"{0}\">", x509IssuerId);
		keyInfo += fillTemplate(
				"<{0}:SecurityTokenReference {4}:Id=\"{1}\"><ds:X509Data><ds:X509IssuerSerial><ds:X509IssuerName>{2}</ds:X509IssuerName><ds:X509SerialNumber>{3}</ds:X509SerialNumber></ds:X509IssuerSerial></ds:X509Data></{0}:SecurityTokenReference></ds:KeyInfo>",
				secPrefix, tokenId, issuerName, issuerSerial, wsu);
		return keyInfo;
	}

	/**
	 * Token-reference form of KeyInfo, used by buildKeyInfo for types 1 and 3. nsValueType is
	 * joined into the template instead of being filled in as a placeholder. With oasisUri it also
	 * becomes the TokenType on the secNsPrefix + "11" namespace, as in buildSkiKeyInfo.
	 */
	private static String buildTokenKeyInfo(String bstKeyId, String tokenId, String secNsPrefix, String wsu, String tokenUri, String nsValueType, boolean oasisUri)
	{
		if (oasisUri)
		{
			String ns11 = secNsPrefix + "11";
			// Don't need to add EncodingType and Base64 decoded content if
			// Reference is used.
			return fillTemplate(
					"<ds:KeyInfo Id=\"{0}\"><{3}:SecurityTokenReference "
							+ "{4}:Id=\"{1}\" xmlns:"
							+ ns11
							+ "=\"http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd\" "
							+ ns11
							+ ":TokenType=\"" + nsValueType + "\">"
							+ "<{3}:Reference URI=\"{2}\" ValueType=\"" + nsValueType + "\" /></{3}:SecurityTokenReference></ds:KeyInfo>",
					bstKeyId, tokenId, tokenUri, secNsPrefix, wsu);
		}
		else
		{
			return fillTemplate(
					"<ds:KeyInfo Id=\"{0}\"><{3}:SecurityTokenReference {4}:Id=\"{1}\"><{3}:Reference URI=\"{2}\" ValueType=\"" + nsValueType + "\" /></{3}:SecurityTokenReference></ds:KeyInfo>",
					bstKeyId, tokenId, tokenUri, secNsPrefix, wsu);
		}
	}

	// keyInfoType: 0 issuer serial, 1 X509 token, 2 subject key identifier, 3 PKI path
	public static String buildKeyInfo(int keyInfoType, String keyInfoId, String tokenId, String secNsPrefix, String wsu, CertificateInfo signerCertId, String tokenUri, boolean issuerRefuseSerial,
			boolean oasisUri)
	{
		if (keyInfoType == 0)
		{
			String sIssuerName = null;
			if (issuerRefuseSerial)
				sIssuerName = signerCertId.getIssuerNameReversed();
			else
				sIssuerName = signerCertId.getIssuerName();
			// For example "01 2A" loses its spaces to become "012A", read as hex 0x12A = 298. Only
			// spaces are removed; another separator such as ':' makes BigInteger throw
			// NumberFormatException.
			String x509IssuerSerial = formatSerial(signerCertId.getSerialNumber());
			return buildX509IssuerKeyInfo(keyInfoId, tokenId, secNsPrefix, wsu, sIssuerName, x509IssuerSerial);
		}
		else if (keyInfoType == 1)
		{
			String nsValueType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
			return buildTokenKeyInfo(keyInfoId, tokenId, secNsPrefix, wsu, tokenUri, nsValueType, oasisUri);
		}
		else if (keyInfoType == 3)
		{
			String nsValueType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1";
			return buildTokenKeyInfo(keyInfoId, tokenId, secNsPrefix, wsu, tokenUri, nsValueType, oasisUri);
		}
		else if (keyInfoType == 2)
		{
			byte[] subKeyIdentifier = signerCertId.getSubjectKeyId();
			if (subKeyIdentifier != null && subKeyIdentifier.length != 0)
			{
				return buildSkiKeyInfo(keyInfoId, tokenId, secNsPrefix, wsu, StringUtil.toBase64(subKeyIdentifier), oasisUri);
			}
			else
			{
				throw new ApiException("The certificate doesn't contain SUBJECT_KEY_IDENTIFIER extension.");
			}
		}
		else
			throw new ApiException("Not support key format:" + keyInfoType);
	}

	/**
	 * {0} is the element prefix and is not declared here. {1} is declared for the utility
	 * namespace and prefixes the Id attribute, which holds uri. binarySecTokenValue is joined into
	 * the template before filling, so any "{n}" inside it would be filled as well.
	 */
	public static String buildBinarySecurityToken(String uri, String secNsPrefix, String wsseNsPrefix, String encodingType, String valueType, String binarySecTokenValue)
	{
		return fillTemplate(
				"<{0}:BinarySecurityToken xmlns:{1}=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" EncodingType=\"{2}\" ValueType=\"{3}\" {1}:Id=\"{4}\">"
						+ binarySecTokenValue + "</{0}:BinarySecurityToken>", secNsPrefix, wsseNsPrefix, encodingType, valueType, uri);
	}

	/**
	 * In this call the template's {0}, filled from timestampNodeId, is the prefix of every element
	 * and of the Id attribute, and {1}, filled from idPrefix, is the Id value. Created comes from
	 * formatUtcTime(0) and Expires from formatUtcTime(expiredMinutes); each call makes its own
	 * DateTimeUtil instance.
	 */
	public static String buildTimestamp(int expiredMinutes, String timestampNodeId, String idPrefix)
	{
		return fillTemplate("<{0}:Timestamp {0}:Id=\"{1}\"><{0}:Created>{2}</{0}:Created><{0}:Expires>{3}</{0}:Expires></{0}:Timestamp>", timestampNodeId, idPrefix, currentUtcTime(),
				formatUtcTime(expiredMinutes));
	}
	/**
	 * Builds xenc:EncryptedKey in this order: EncryptionMethod (with DigestMethod and optional MGF
	 * and OAEPparams), keyInfo verbatim, CipherData, and, for a non-empty list, a ReferenceList of
	 * DataReference URIs in vector order.
	 */
	public static String buildEncryptedKey(String encKeyId, String encryptMethod, String digestMethod, String mgf, String encKeyValue, Vector toBeEncryptedReferences, String oaepValue,
			String keyInfo)
	{
		// The rsa-oaep-mgf1p method is replaced by the xenc11 rsa-oaep one when the digest is one
		// of the two URIs listed, or when mgf is anything but "SHA1" (case ignored). For example,
		// mgf1p with mgf "SHA256" becomes rsa-oaep. Any other method is kept.
		if (StringUtil.equalsNoCase(encryptMethod, "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p"))
		{
			if (StringUtil.equalsNoCase(digestMethod, "http://www.w3.org/2001/04/xmldsig-more#sha384") || StringUtil.equalsNoCase(digestMethod, "http://www.w3.org/2001/04/xmlenc#sha512"))
				encryptMethod = "http://www.w3.org/2009/xmlenc11#rsa-oaep";

			if (!StringUtil.equalsNoCase(mgf, "SHA1"))
				encryptMethod = "http://www.w3.org/2009/xmlenc11#rsa-oaep";
		}
		String mgfNode = "";
		TextBuffer mgfAlgorithm = new TextBuffer();
		XmlAlgorithmMap.toMgfUri(mgf, mgfAlgorithm);
		// An MGF element is written only when toMgfUri gives a non-empty URI other than mgf1sha1
		// and the encryptMethod, possibly replaced above, passes XmlAlgorithmMap.isSupported.
		if (mgfAlgorithm.length() > 0 && !StringUtil.equalsNoCase(mgfAlgorithm.getString(), "http://www.w3.org/2009/xmlenc11#mgf1sha1"))
		{
			if (XmlAlgorithmMap.isSupported(encryptMethod))
			{
				mgfNode = "<xenc11:MGF xmlns:xenc11=\"http://www.w3.org/2009/xmlenc11#\" Algorithm=\"" + mgfAlgorithm.getString() + "\"/>";
			}
		}

		String oaepNode = "";
		// oaepValue goes through BinaryUtils.appendHexString, and the buffer's bytes are
		// Base64-encoded into OAEPparams. An empty value leaves the element out.
		if (!StringUtil.isEmpty(oaepValue))
		{
			TextBuffer hexTextBuffer = new TextBuffer();
			TextBuffer base64TextBuffer = new TextBuffer();
			BinaryUtils.appendHexString(oaepValue, hexTextBuffer);
			base64TextBuffer.appendBase64(hexTextBuffer.getBytes(), hexTextBuffer.length());
			oaepNode = fillTemplate("<xenc:OAEPparams>{0}</xenc:OAEPparams>", base64TextBuffer.getString());
		}

		StringBuffer sb = new StringBuffer();
		sb.append(fillTemplate("<xenc:EncryptedKey xmlns:xenc=\"{1}\" Id=\"{0}\">", encKeyId, "http://www.w3.org/2001/04/xmlenc#"));
		sb.append(fillTemplate(
				"<xenc:EncryptionMethod Algorithm=\"{0}\"><ds:DigestMethod xmlns:ds=\"{2}\" Algorithm=\"{1}\"/>" + mgfNode + oaepNode + "</xenc:EncryptionMethod>", encryptMethod, digestMethod,
				"http://www.w3.org/2000/09/xmldsig#"));
		sb.append(keyInfo);
		sb.append(fillTemplate("<xenc:CipherData><xenc:CipherValue>{0}</xenc:CipherValue></xenc:CipherData>", encKeyValue));

		if (toBeEncryptedReferences.size() > 0)
		{
			sb.append("<xenc:ReferenceList>");
			for (int i = 0; i < toBeEncryptedReferences.size(); i++)
			{
				sb.append(fillTemplate("<xenc:DataReference URI=\"{0}\"/>", (String) toBeEncryptedReferences.get(i)));
			}
			sb.append("</xenc:ReferenceList>");
		}

		sb.append("</xenc:EncryptedKey>");

		return sb.toString();
	}

	/**
	 * X509SerialNumber holds the serial as a decimal integer; the certificate gives it in hex.
	 */
	private static String formatSerial(String hexSerial)
	{
		return new java.math.BigInteger(hexSerial.replace(" ", ""), 16).toString();
	}

	/**
	 * Every id starts with "_" followed by StringUtil.newId(). An XML name may begin with '_', so
	 * the id has a valid first character whatever newId returns.
	 */
	public static String generateId()
	{
		String uuid = StringUtil.newId();
		return "_" + uuid;
	}

	public static String currentUtcTime()
	{
		return formatUtcTime(0);
	}

	/**
	 * The time shifted by offsetMinutes, where a negative value moves it back, formatted in GMT as
	 * year-month-day, 'T', 24-hour time with milliseconds and a literal 'Z'.
	 */
	public static String formatUtcTime(int offsetMinutes)
	{
		return DateTimeUtil.newInstance().addMinutes(offsetMinutes).formatGmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}

	/**
	 * Each fillTemplate form replaces every occurrence of {0}, then {1} and so on, one after
	 * another, so a value that contains a later placeholder is filled too. For example
	 * ("<a>{0}</a><b>{1}</b>", "{1}", "x") gives "<a>x</a><b>x</b>". No argument may be null,
	 * because String.replace throws NullPointerException on a null replacement. Placeholders
	 * beyond the form's count stay in the text.
	 */
	public static String fillTemplate(String template, String data0)
	{
		return template.replace("{0}", data0);
	}

	public static String fillTemplate(String templateText, String text0, String text1)
	{
		return templateText.replace("{0}", text0).replace("{1}", text1);
	}

	public static String fillTemplate(String templateText, String text0, String text1, String text2)
	{
		return templateText.replace("{0}", text0).replace("{1}", text1).replace("{2}", text2);
	}

	public static String fillTemplate(String templateText, String text0, String text1, String text2, String text3)
	{
		return templateText.replace("{0}", text0).replace("{1}", text1).replace("{2}", text2).replace("{3}", text3);
	}

	public static String fillTemplate(String templateText, String text0, String text1, String text2, String text3, String text4)
	{
		return templateText.replace("{0}", text0).replace("{1}", text1).replace("{2}", text2).replace("{3}", text3).replace("{4}", text4);
	}

	public static String fillTemplate(String templateText, String text0, String text1, String text2, String text3, String text4, String text5)
	{
		return templateText.replace("{0}", text0).replace("{1}", text1).replace("{2}", text2).replace("{3}", text3).replace("{4}", text4).replace("{5}", text5);
	}

	/**
	 * Copies the stream into builder in chunks of up to bufferSize bytes until read returns -1 or
	 * 0. This method does not close the stream. An IOException becomes an ApiException with code
	 * 1224.
	 */
	public static void pumpStream(InputStream inputStream, ByteBuilder builder) throws ApiException
	{
		byte[] readBuffer = new byte[WssUtils.bufferSize];
		try
		{
			int bytesRead = 0;
			while ((bytesRead = inputStream.read(readBuffer)) > 0)
			{
				builder.appendRange(readBuffer, 0, bytesRead);
			}
		}
		catch (IOException io)
		{
			throw new ApiException(1224, "An I/O exception has occurred: " + ApiException.getMessageText(io));
		}

	}

	/**
	 * Decodes the raw header block with codec, splits it into header lines, decodes each header's
	 * value in place, and sets the resulting MimeHeaderList on mimePart. It always returns true; a
	 * failure can show only as an exception from one of the calls made.
	 */
	public static boolean parseAndDispatch(MimePart mimePart, byte[] headers, HeaderCodec codec)
	{
		String sHeader = codec.decodeHeaderBlock(headers);
		Vector mineHeaders = new Vector();
		MimeHeaders.parseHeaderLines(mineHeaders, sHeader);
		for (int k = 0; k < mineHeaders.size(); k++)
		{
			MessageHeader hdr = (MessageHeader) mineHeaders.elementAt(k);
			hdr.setText(codec.decodeHeaderValue(hdr.getText()));
		}

		MimeHeaderList temp = new MimeHeaderList();
		temp.load(mineHeaders, true, false);
		mimePart.setHeaders(temp);
		return true;
	}

	// ---- canonical forms of elements picked from a document ------------------------------------

	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	/**
	 * Parses XML text into a namespace-aware DOM; a DOCTYPE is refused, so no entity is expanded.
	 */
	public static Document parseDocument(String xml)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new ApiException(e, 303, "Could not parse XML: " + ApiException.getMessageText(e));
		}
	}

	/**
	 * The XML text of a node, without an XML declaration.
	 */
	public static String serializeNode(Node node)
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new ApiException(e, 303, "Could not write XML: " + ApiException.getMessageText(e));
		}
	}

	/**
	 * The XML text of an element as it stands in its document: the namespace declarations in
	 * scope there (the nearest one of each prefix) are put on it, so the text parses on its own.
	 */
	public static String serializeInScope(Element element)
	{
		Element copy = (Element) element.cloneNode(true);
		for (Node n = element.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode())
		{
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
			{
				Attr a = (Attr) attrs.item(i);
				if (XMLNS_URI.equals(a.getNamespaceURI()) && !copy.hasAttributeNS(XMLNS_URI, a.getLocalName()))
					copy.setAttributeNS(XMLNS_URI, a.getName(), a.getValue());
			}
		}
		return serializeNode(copy);
	}

	/**
	 * The canonical form of an element of a document, by the canonicalization method (a URI or a
	 * name such as "EXC_C14N") and, for the exclusive form, the inclusive prefix list.
	 */
	public static String canonicalizeElement(Element element, String method, String inclusivePrefixes, boolean withComments)
	{
		return canonicalize(serializeInScope(element), "", method, inclusivePrefixes, false, withComments, false);
	}

	/**
	 * The element a path names in a document: steps of local names from the document element down
	 * ("/Envelope/Header/Messaging"); a step may pick the n-th element of that name among its
	 * siblings ("SignalMessage[2]", counted from 1). Null when there is none.
	 */
	public static Element selectElement(Document doc, String path)
	{
		String[] steps = path.split("/");
		Element current = null;
		for (int i = 0; i < steps.length; i++)
		{
			String step = steps[i].trim();
			if (step.length() == 0)
				continue;
			int index = 1;
			int open = step.indexOf('[');
			if (open > 0 && step.endsWith("]"))
			{
				index = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
				step = step.substring(0, open);
			}
			if (current == null)
			{
				current = doc.getDocumentElement();
				if (!localNameOf(current).equals(step) || index != 1)
					return null;
				continue;
			}
			Element found = null;
			int seen = 0;
			for (Node c = current.getFirstChild(); c != null && found == null; c = c.getNextSibling())
			{
				// seen grows only for element children with the right name, so "Item[2]" takes the
				// second child named Item even when other elements lie between.
				if (c.getNodeType() == Node.ELEMENT_NODE && localNameOf(c).equals(step) && ++seen == index)
					found = (Element) c;
			}
			if (found == null)
				return null;
			current = found;
		}
		return current;
	}

	/**
	 * The local name of a node, also for a node parsed without namespaces.
	 */
	public static String localNameOf(Node node)
	{
		// getLocalName is null for nodes built without namespaces, so the node name is used and
		// everything up to the first ':' is cut. "soap:Envelope" gives "Envelope", and a name
		// without ':' stays whole because indexOf gives -1.
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	/**
	 * The canonical form of the element a path names in an XML document (see selectElement), with
	 * the canonicalization method and inclusive prefix list; "" when the path names no element.
	 */
	public static String canonicalizePath(String xml, String path, String method, String inclusivePrefixes)
	{
		// Both flags are false: no comments, and unused namespaces are dropped.
		return canonicalizePath(xml, path, method, inclusivePrefixes, false, false);
	}

	/**
	 * As canonicalizePath, with or without comments; with keepUnusedNamespaces an exclusive method
	 * keeps the namespaces in scope that the element does not use, as the inclusive form does.
	 */
	public static String canonicalizePath(String xml, String path, String method, String inclusivePrefixes, boolean withComments, boolean keepUnusedNamespaces)
	{
		// Parse errors reach the caller as ApiException code 303; "" is returned only when the
		// path names no element.
		Element element = selectElement(parseDocument(xml), path);
		if (element == null)
			return "";
		return canonicalize(serializeInScope(element), "", method, inclusivePrefixes, false, withComments, keepUnusedNamespaces);
	}

}
