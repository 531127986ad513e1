/*
 * An RSS channel component that loads feeds from HTTP, files or strings, edits them through
 * path-like property names, and serializes them back. Input bytes in data go through parseXml: it
 * picks the encoding from the XML declaration, resets all state, and turns the parsed DOM into the
 * channel and a list of items via parseNodes. Edits set the modified flag on the component or on
 * an item. getXml then rebuilds data through buildXml only when some flag is set; otherwise it
 * returns the stored bytes. The parser reports processing instructions back through setOption, and
 * the notify callbacks are forwarded to an optional diagnostic listener.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class RssComponent extends HttpClientCore implements OpmlEventHandler, DdlWriter {

	/**
	 * Indexed by the numeric version: 0 writes no version attribute, 3 writes "2.0".
	 */
	private static final String[] versionNames = {"", "0.91", "0.92", "2.0"};

	private static final int[] versionFlags = {0, 1, 2, 4};

	/**
	 * Rule pairs keyed by element name, where image and textInput members use a slash path. The
	 * first number of each pair is one of the nonzero versionFlags values.
	 */
	private static Hashtable channelRules = new Hashtable();
	private static Hashtable fieldRules = new Hashtable();
	private static Hashtable extraRules = new Hashtable();
	private static Hashtable itemRules = new Hashtable();
	
	static {
		CoreUtils.mapPut( channelRules, "title", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "link", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "description", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "language", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "copyright", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "managingEditor", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "webMaster", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "pubDate", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "lastBuildDate", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "docs", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "ttl", new IntPair(4, 0));
		CoreUtils.mapPut( channelRules, "generator", new IntPair(4, 0));
		CoreUtils.mapPut( channelRules, "rating", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "skipHours", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "skipDays", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "category", new IntPair(4, 0));
		CoreUtils.mapPut( channelRules, "cloud", new IntPair(2, 0));
		CoreUtils.mapPut( channelRules, "image/description", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "image/url", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "image/title", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "image/link", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "image/width", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "image/height", new IntPair(1, 0));
		CoreUtils.mapPut( channelRules, "textInput/title", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "textInput/description", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "textInput/name", new IntPair(1, 1));
		CoreUtils.mapPut( channelRules, "textInput/link", new IntPair(1, 1));
		
		CoreUtils.mapPut( itemRules, "title", new IntPair(1, 1));
		CoreUtils.mapPut( itemRules, "description", new IntPair(1, 1));
		CoreUtils.mapPut( itemRules, "link", new IntPair(1, 0));
		CoreUtils.mapPut( itemRules, "author", new IntPair(4, 0));
		CoreUtils.mapPut( itemRules, "comments", new IntPair(4, 0));
		CoreUtils.mapPut( itemRules, "pubDate", new IntPair(4, 0));
		CoreUtils.mapPut( itemRules, "source", new IntPair(2, 0));
		CoreUtils.mapPut( itemRules, "category", new IntPair(2, 0));
		CoreUtils.mapPut( itemRules, "guid", new IntPair(4, 0));
		CoreUtils.mapPut( itemRules, "enclosure", new IntPair(2, 0));
		
	}
	

	private RssChannel channel = new RssChannel();
	private Vector namespaces = new Vector();
	private Vector items = new Vector();
	/**
	 * -1 means no cap on the number of items kept by parseNodes.
	 */
	private int maxItems = -1;
	private int version = 0;			// Current channel version.
	
	private String xmlProlog = "";		// XML Prologue.
	/**
	 * Holds the last loaded, fetched or built document as raw bytes. It is turned into text only
	 * through encoder.
	 */
	private byte data[] = EMPTY_BYTES; 

	
	private boolean modified = false;
	
	// Variables for XML processor.
	private XmlPathReader parser = null;

	private OpmlParser serializer = null;

	private boolean checkContentType = true;

	private DiagnosticListener listener = null;

	public int valueFormat = 0;
	
	/**
	 * The parser and serializer must exist before reset(), because reset calls into both. A
	 * failure in reset is ignored here.
	 */
	public RssComponent(Object delegate, Object listener) {
		super(delegate, listener);
		if (delegate instanceof DiagnosticListener) {
			this.listener = (DiagnosticListener) delegate;
		} 
		setTimeout(0);
		parser = new XmlPathReader(this, listener);
		setEncoding("UTF-8");
		serializer = new OpmlParser(this, listener);
		try {
			reset();
		} catch (ApiException e) {
			
		}
	}

	@Override
	public void dispose(boolean throwOnError) {	
		if (parser != null) parser.dispose();
		if (serializer != null) serializer.dispose();
		super.dispose(throwOnError);
	}

	/*
	 * Sets and parses the supplied XML data. 
	 */
	public void setXml(String value) throws ApiException {
		// The string is converted to bytes and then decoded back inside parseXml, which may first
		// switch the encoding to the one the declaration names.
		data = StringUtil.stringToPlatformBytes(value);
		parseXml();
	}
	
	public String getXml() {
		// If building fails, data is replaced by the error message, so the text returned is that
		// message rather than XML.
		if (hasChanges()) {
			try {
				buildXml();
			} catch (ApiException e) {
				data = StringUtil.stringToPlatformBytes(e.getMessage());
			}
		}
		return (encoder.decode(data));
	}
	
	private boolean hasChanges() {
		if (modified) return true;
		// Any single modified item is enough to force a rebuild, even when the channel itself is
		// unchanged.
		for (int i = 0; i < items.size(); i++) {
			if (getItemEntry(i).modified) return true;
		}
		return false;
	}
	
	/**
	 * Sets the channel version. Valid values are 0..3
	 * 0 - undefined
	 * 1 - 0.91
	 * 2 - 0.92
	 * 3 - 2.0
	 * 
	 * The version is set automatically when parsing an input
	 * RSS channel. 
	 * 
	 * @see getRssVersion
	 * 
	 * @param newVersion The (numeric) RSS channel version.
	 */
	public void setRssVersion(int newVersion) throws ApiException {
		// Only 0..3 are accepted because they index versionNames. Setting a version marks the
		// component modified so the next getXml rebuilds.
		if (newVersion < 0 || newVersion > 3) {
			throw new ApiException(230, "Invalid RSS version.");
		}
		version = newVersion;
		modified = true;
	}
	/**
	 * 
	 * @return The (numeric) channel version.
	 * 
	 * @see setRssVersion
	 */
	public int getRssVersion() {
		return version;
	}
	
	/**
	 * Maintains the access to user defined namespaces.
	 * 
	 * @param index The array index.
	 * @return A container for namespace information.
	 * @throws ApiException
	 */
	public XmlNamespace getNamespace(int index) throws ApiException {
		ensureNamespace(index);
		return (XmlNamespace)namespaces.elementAt(index);
	}
	
	void ensureNamespace(int index) throws ApiException {
		// An empty slot inside the current size is filled lazily. Indices at or past the size are
		// rejected rather than growing the list.
		if (index < 0 || index >= namespaces.size()) {
			throw new ApiException(232, "Invalid array index.");
		}
		if (namespaces.elementAt(index) == null) {
			namespaces.setElementAt(new XmlNamespace(), index);
		}
	}
	/**
	 * @return The list of registered namespaces.
	 */
	public Vector getNamespaces() {
		return namespaces;
	}
	
	/**
	 * Setups the channel node. 
	 * 
	 * @return The RSS channel node.
	 */
	public RssChannel getChannel() {
		return channel;
	}
	
	public void setChannel(RssChannel c) {
		this.channel = c;
	}
	/**
	 * Maintains the list of RSS items.
	 * 
	 * @return The list of RSS items.
	 */
	
	public Vector getItems() {
		return items;
	}
	/**
	 * @return The number of items in ItemList.
	 */
	public int getItemCount() {
		return items.size();
	}
	/**
	 * Checks that the index refers to an existing item.
	 * 
	 * @param index The array index.
	 */
	private void checkItemIndex(int index) throws ApiException {
		if (index < 0 || index >= items.size()) {
			throw new ApiException(232, "Invalid array index.");
		}
		
	}
	private RssItem getItemEntry(int index) throws ApiException {
		checkItemIndex(index);
		return (RssItem)items.get(index);
	}
	
	public void setValueFormat(int valueFormat) throws ApiException {
		if (valueFormat != 0 && valueFormat != 1) {
			throw new ApiException(202, "Invalid value for ValueFormat.");
		}
		this.valueFormat = valueFormat;	
	}
	
	public int getValueFormat() {
		return valueFormat;
	}
	
	@Override
	protected String getProperty(AttributeParser prop)
		throws ApiException {

		if (prop.matchesName("ValueFormat")) {
			if (prop.isValueless()) {
				// Each setter branch returns the empty string. A valueless query returns the
				// current value as text, e.g. "0" for ValueFormat.
				return "" + getValueFormat();
			}
			setValueFormat(prop.getIntegerValue());
		} else if (prop.matchesName("GetPropertyCount")) {
			// The raw value is taken as a property path. The count comes from the node its root
			// resolves to, matched against the element part.
			return getRawValue(prop.getRawValue());
		} else if (prop.matchesName("MaxItems")) {
			if (prop.isValueless()) {
				return "" + maxItems;
			}
			maxItems = prop.getIntegerValue();
		} else if (prop.matchesName("XMLProlog")) {	// Default "<?xml version="1.0" encoding="utf-8"?>"
			if (prop.isValueless()) {
				return xmlProlog;
			}
			xmlProlog = prop.getValue();
			modified = true;
		} else if (prop.matchesName("ItemAdditionalData") && !prop.isValueless()) {
			// An index outside the item list is ignored without an error.
			int index = prop.getIntValue();
			if (index >= 0 && index < items.size()) {
				((RssItem) items.elementAt(index)).setFooter(prop.getValue());
			}
		} else if (prop.matchesName("CheckContentType")) {
			if (prop.isValueless()) {
				return "" + checkContentType;
			}
			checkContentType = prop.getBooleanValue();
		} else {
			return (super.getProperty(prop));
		}
		return "";

	}

	
	private String getRawValue(String str) {
		String[] parts = splitPropertyName(str);
		XmlElement3 node = resolveProperty(parts[0]); 
		return node.countByName(parts[1]);
	}

	private String[] splitPropertyName(String str) throws ApiException {
		int pos;
		String[] result = new String[3];
		pos = str.indexOf("/");
		// With no slash, or a slash at position 0, the root defaults to "channel" and the whole
		// string is the element part. Example: "item[1]/enclosure@url" splits into "item[1]",
		// "enclosure" and "url"; "title" gives "channel", "title" and "".
		if (pos <= 0) {
			pos = 0;
			result[0] = "channel";
		} else if (pos > 0) {
			result[0] = str.substring(0, pos);
			str = str.substring(pos + 1);
		}
		pos = str.indexOf("@");
		if (pos < 0) { 
			result[1] = str;
			result[2] = "";
		} else {
			result[1] = str.substring(0, pos);
			result[2] = str.substring(pos + 1);
		}
		return result;
	}
	
	/**
	 *  Alows to retrieve channel, item, image or textInput properties.
	 *  
	 *  The following property names are supported:
	 *  
	 *  channel/{element} 
	 *  channel/{element@attributeName}
	 *   
	 *  ...or
	 *
	 *  item[index]/{element}
	 *  item[index]/{element@attributeName}
	 *  
	 *  ...or...
	 *  
	 *  image/url 
	 *  image/description
	 *  
	 *  textInput/description
	 *  textInput/name
	 *  textInput/title
	 *  textInput/link
	 * 
	 * @param str An expression for the property (element) name you want to access.
	 * @return The element text or the attribute value.
	 * @throws ApiException
	 */
	public String getProperty(String str) throws ApiException {
		
		// Image and textInput paths are rooted at the channel. For example, "image/url" becomes
		// "channel/image/url", whose element part is "image/url".
		if (str.toLowerCase().startsWith("image") || str.toLowerCase().startsWith("textinput")) {
			str = "channel/" + str;
		}
		
		
		String[] parts = splitPropertyName(str);
		XmlElement3 node = resolveProperty(parts[0]);

		node = node.findChild(parts[1]);
		if (node == null) {
			throw new ApiException(233, "Invalid property name (" + str + ").");
		}
		// A non-empty attribute part selects an attribute. A missing attribute is an error rather
		// than an empty result.
		if (parts[2].length() > 0) {
			String result = node.getAttribute(parts[2]);
			if (result == null) {
				throw new ApiException(233, "Invalid attribute name (" + str + ").");
			}
			return result;
		}
		return node.getText();
		
	}
	
	/**
	 *  Alows to set channel, item, image or textInput properties.
	 * 
	 * @param str An expression for the property (element) name you want to access.
	 * @param value String with the new element value. 
	 * @throws ApiException If the element doesn't exist.
	 * 
	 */
	public void setProperty(String str, String value) throws ApiException {
		if (str.toLowerCase().startsWith("image") || str.toLowerCase().startsWith("textinput")) {
			str = "channel/" + str;
		}

		String[] parts = splitPropertyName(str);
		XmlElement3 node = resolveProperty(parts[0]);

		node = node.findChild(parts[1]);
		if (node == null) {
			throw new ApiException(233, "Invalid property name (" + str + ").");
		}
		if (parts[2].length() > 0) {
			node.setAttribute(parts[2], value);
		} else { 
			node.setText(value);
		}
		// Only the component-level flag is set here, and it alone is enough for getXml to rebuild.
		modified = true;
	}
	
	/**
	 * Loads an arbitrary XML response, without parsing it. 
	 * 
	 * @param xml The XML text to be loaded.
	 * @throws ApiException
	 */
	public void loadXmlText(String xml) throws ApiException {
		setResponseBody(xml);
		// data is replaced with a copy of the response bytes, but nothing is parsed, so the
		// channel and items keep their previous contents.
		data = StringUtil.copyOf(getResponseBytes());
	}
	
	@Override
	public void post(String extraData) throws ApiException {
		// The current XML (rebuilt if flagged) is sent as the body. Afterwards data holds the raw
		// response, which is not parsed.
		setPostData( encoder.encode(getXml()));	
		super.post(extraData);
		data = StringUtil.copyOf(getResponseBytes());
	}

	public void loadRss(String newResponse) throws ApiException {
		loadXmlText(newResponse);
		// The check runs after data has been replaced, so a rejected Atom response still replaces
		// the stored bytes.
		if (checkContentType && StringUtil.equalsIgnoreCaseStr(getContentType(), "application/atom+xml")) {
			throw new ApiException(230, "Cannot parse Atom data.");
		}
		parseXml();
	}
	
	
	/**
	 * Gets the RSS feed at url and parses it.
	 */
	public void processText(String url) throws ApiException {
		get(url);
		loadRss(getResponseBody());
	}

	private String host = "";
	private CertificateInfo acceptedCert = new CertificateInfo();
	private CertificateInfo clientCert = new CertificateInfo();

	/** The host the requests connect to in place of the URL's; empty for the URL's own. */
	public String getHost() {
		return host;
	}

	public void setHost(String value) {
		// Null is stored as the empty string, and the value is passed on to the HTTP core as the
		// server host.
		host = value == null ? "" : value;
		setServerHost(host);
	}

	/** A server certificate to accept although the default trust would refuse it. */
	public CertificateInfo getCertInfo() {
		return acceptedCert;
	}

	public void setKeyCert(CertificateInfo cert) {
		// Null becomes an empty CertificateInfo, so the getter never returns null. The certificate
		// is then passed on to the HTTP core.
		acceptedCert = cert == null ? new CertificateInfo() : cert;
		setSecondaryInfo(acceptedCert);
	}

	/** The certificate the server presented in the last TLS handshake. */
	public CertificateInfo getKeyInfo() {
		// A new CertificateInfo is built from the encoded form of the last handshake result on
		// each call.
		return new CertificateInfo(getResultInfo().getEncoded());
	}

	/** The client certificate offered in the TLS handshakes. */
	public CertificateInfo getSshKeyInfo() {
		return clientCert;
	}

	public void setKeyStoreCert(CertificateInfo cert) {
		clientCert = cert == null ? new CertificateInfo() : cert;
		setPrimaryInfo(clientCert);
	}

	/**
	 * Creates a new blog item at the beginning of the item list.
	 */
	public void addItem(String title, String description, String link) throws ApiException {
		insertItem(0, title, description, link);
	}
	/**
	 * Creates a blog item at a specific position in the item list.
	 * 
	 * @param index
	 * @param title
	 * @param description
	 * @param link
	 */
	public void insertItem(int index, String title, String description, String link) throws ApiException {
		// With items present the index must be below the count, so a new item goes before an
		// existing one. With no items, only the negative check applies.
		if (index < 0 || (getItemCount() > 0 && index >= getItemCount())) {
			throw new ApiException(202, "Index must be between 0 and ItemCount.");
		}
		items.insertElementAt(new RssItem(title, description, link), index);
		modified = true;
	}
	
	/**
	 * Adds a namespace declaration.
	 * 
	 * @param ns XML prefix.
	 * @param nsuri XML namespace URI.
	 */
	public void addNamespace(String ns, String nsuri) throws ApiException {
		namespaces.add(new XmlNamespace(nsuri, ns));
		modified = true;
	}
	
	@Override
	public void reset() throws ApiException {

		// Every parsed and edited state returns to its defaults, including the stored bytes. The
		// version becomes 3 ("2.0"), not 0.
		channel.reset();
 		items.clear();
 		data = EMPTY_BYTES;
 		
		version = 3;		
		namespaces.clear();
		parser.resetParser();
		parser.setBuildDom(true);
		
		xmlProlog = "";
		modified = false;
		// Routed through the setter, which cannot throw for 0.
		setValueFormat(0);

		serializer.begin();
	}


	
	public String getCustomValue(String s) throws ApiException {
		return serializer.readText(s);
	}
	
	public void setCustomValue(String val) throws ApiException {
		serializer.parse(val);
	}
	

	public void loadFile(String fileName) throws ApiException {
		ByteBuilder3 builder = new ByteBuilder3();
		InputStream rInput = null;
		try {
			rInput = new BufferedInputStream( new FileInputStream( fileName));
			byte[] data = new byte[ 16384];
			int length = -1;
			// Reads in 16K blocks until read returns 0 or less. The whole file is gathered before
			// parsing.
			while ((length = rInput.read(data, 0, data.length)) > 0) {
				builder.appendRange(data, 0, length);
			}
	
		} catch (IOException ex) {
			throw new ApiException (305, "Can't read file " + "\"" + fileName + "\".");
		} finally {
			if (rInput != null) {
				try {
					rInput.close(); 
				} catch (IOException e) {}
			}
		}
		data = builder.toByteArray();
		parseXml();
	}
	
	public void saveFile(String fileName) throws ApiException {
		OutputStream rOutput = null;

		try {
			rOutput = new BufferedOutputStream( new FileOutputStream( fileName));
			// The file receives the bytes of getXml encoded with the current encoder, so it is
			// rebuilt first if anything is flagged.
			rOutput.write(encoder.encode(getXml()));
		} catch (IOException ex) {
			throw new ApiException (304, "Can't write to file " + "\"" + fileName + "\".");
		} finally {
			if (rOutput != null) {
				try {
					rOutput.close(); 
				} catch (IOException e) {}
			}
		}
	}
	
	private XmlElement3 resolveProperty(String rootName) throws ApiException {
		if (rootName.equalsIgnoreCase("channel")) {
			return channel;
		}
		
		if (!rootName.toLowerCase().startsWith("item")) {
			throw new ApiException(233, "Invalid property name (" + rootName + ").");
		}
		int pos = -1; 
		// A plain "item" with no bracket leaves pos at -1 and falls through to the index error.
		// Any other fifth character, as in "items", is a name error.
		if (rootName.length() > 4) {
			if (rootName.charAt(4) != '[') {
				throw new ApiException(233, "Invalid property name (" + rootName + ").");
			}  
			pos = rootName.indexOf("]", 4);
		}
		if (pos > -1) {
			// Indices in paths start at 1. For example, "item[2]" selects the list entry at
			// 0-based position 1, through getItemEntry's range check.
			int index = Integer.parseInt(rootName.substring(5, pos)) - 1;
			return (XmlElement3) getItemEntry(index);
		}
		throw new ApiException(232, "Invalid array index.");
	}
	
	/*********************************************************************************
	 * XML parsing...
	 ********************************************************************************/

	/**
	 * Builds the complete XML string.
	 */
	private void buildXml() throws ApiException {
		
		String fmtStr;
		
		// For example, version 2 gives version="0.92", while version 0 leaves only "<rss "
		// followed by the namespace declarations.
		fmtStr = (version != 0) ? "version=\"" + versionNames[version] + "\"" : "";
		if (channel.getGenerator().equals("")) {		
			channel.setGenerator("IPWorks Version 7.0 RSS Component");
		}
		
		final StringBuffer b = new StringBuffer(); 
		// An empty prolog gets the UTF-8 declaration. A custom one is used as is, with a CRLF
		// added if it does not already end with one.
		if (xmlProlog == null || xmlProlog.length() <= 0) {
			b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
		} else {
			b.append(xmlProlog);
			if (!xmlProlog.endsWith("\r\n")) {
				b.append("\r\n");
			}
		}
		b.append("<rss " + fmtStr);
		for (int i = 0; i < namespaces.size(); i++) {
			XmlNamespace nsp = getNamespace(i);
			b.append(" xmlns");
			// A namespace with an empty prefix is written as a default xmlns declaration.
			if (nsp.getPrefix().length() > 0) {
				b.append(":").append(nsp.getPrefix());
			}
			b.append("=\"").append(nsp.getUri()).append("\"");
		}
		b.append(">\r\n");
		((XmlElement3) channel).appendOpenTag(b);
		((XmlElement3) channel).appendContent(b);
		
		channel.appendImage(b);
		channel.appendTextInput(b);
		
		for (int i = 0; i < items.size(); i++) {
			// Modified items are re-serialized with the current ValueFormat indent. Unmodified
			// ones reuse the XML text they already hold.
			if (getItemEntry(i).modified) {
				((XmlElement3) items.elementAt(i)).setIndent(getValueFormat());
				((XmlElement3) items.elementAt(i)).appendTo(b);
			} else {
				b.append(getItemEntry(i).getXml());
			}
		}
		
		((XmlElement3) channel).appendCloseTag(b);
		b.append("</rss>\r\n");
		
		data = StringUtil.stringToPlatformBytes(b.toString());

		// Only the component flag is cleared, and the items keep their own flags.
		modified = false;
	}
	
	
	private void parseXml() throws ApiException {
		String str, str1;
		int pos = -1;
		str = encoder.decode(data); 

		pos = str.indexOf("<?xml");
		int encPos = str.indexOf("encoding=\"");
		// 10 is the length of `encoding="`. An attribute at offset 0 or past the first ">" after
		// "<?xml" is ignored, and the bytes are then decoded again with the new encoding.
		encPos = (encPos > 0) ? encPos + 10 : encPos;
		if (pos >= 0 && encPos > 0 && encPos < str.indexOf(">", pos)) {
			pos = str.indexOf("\"", encPos);
			str1 = str.substring(encPos, pos);
			setEncoding(str1);
			str = encoder.decode(data);
		}
		// reset() clears data, so the bytes are copied first and put back afterwards. Because
		// reset also empties xmlProlog first, processing instructions collected during this parse
		// survive.
		byte[] newBytes = StringUtil.copyOf(data);
		reset();
		data = newBytes;
		if (str == null || str.length() <= 0) {
			// no-op.
		} else {
			// The leading marker is cut off before the text reaches the parser.
			if (str.startsWith("\u0239\u0187\u0191")) {
				// Skip the leading marker.
				str = str.substring("\u0239\u0187\u0191".length());
			}
			
			parser.feedString(str);
			// The version defaults to 3. A root version attribute that equals an entry of
			// versionNames replaces it with that index, e.g. "0.91" gives 1.
			version = 3;
			parser.selectPathStrict("/");
			namespaces = parser.getNamespaces();
			str1 = parser.getAttributeValue("version");
			for (int i = 0; i < versionNames.length; i++) {
				if (versionNames[i].equals(str1)) {
					version = i;
				}
			}
			parseNodes(null, parser.rootNode);
		}
		modified = false;
	}
	
	private void parseNodes(XmlElement3 parent, XmlElement node) throws ApiException {
		XmlElement3 newElement;
			XmlElement tmpNode = node.getFirstChild();
		while (tmpNode != null) {
			String prefix = tmpNode.getPrefix(); 
			newElement = null;
			// The node's getPrefix() value picks how it is handled. Image and textInput children
			// are attached to the channel.
			if (prefix.equalsIgnoreCase("channel")) {
				channel.loadFrom(parser, tmpNode, false);
				parseNodes(channel, tmpNode);
			} else if (prefix.equalsIgnoreCase("image")) {
				parseNodes(channel, tmpNode);
			} else if (prefix.equalsIgnoreCase("textInput")) {
				parseNodes(channel, tmpNode);
			} else if (prefix.equalsIgnoreCase("item")) {
				RssItem wi = new RssItem(parser, tmpNode, false);
				// Items past maxItems are still parsed but not added to the list.
				if (maxItems == -1 || items.size() < maxItems) {
					items.add(wi);
				}
				newElement = wi;
				parseNodes(wi, tmpNode);
			} else {	// Default element (item or channel member).								
				newElement = new XmlElement3(parser, tmpNode, true);
				// Plain elements at the top level, where parent is null, are built but attached
				// nowhere.
				if (parent != null) {
					parent.add(newElement);
				}
			}
			tmpNode = tmpNode.getNextSibling();
		}
		
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Event processing.
	//////////////////////////////////////////////////////////////////////////

	@Override
	public void notifyCode(int errorCode, String errorText) {
		// Each notify method forwards to the listener only when the delegate given to the
		// constructor implemented DiagnosticListener; otherwise it does nothing.
		if (listener != null)listener.reportError(errorCode, errorText);
	}

	@Override
	public void notifyWithIndex(String paramName, int errorCode, String errorText,
						   String comment) {
		if (listener != null) listener.reportFieldError(paramName, errorCode, errorText);
	}

	@Override
	public void notifyCodeText(int errorCode, String errorText) {
		if (listener != null) listener.reportWarning(errorCode, errorText);
	}

	@Override
	public void notifyStart(int depth) {
		if (listener != null) listener.setLevel(depth);
	}
 
	@Override
	public void notifyData(int depth, long position, byte[] data) {
		if (listener != null) listener.writeChunk(depth, position,  counters[depth].add(position), data);
	}

	@Override
	public void notifyEnd(int depth) {
		if (listener != null) listener.clearLevel(depth);
	}

	@Override
	public void notifyText(int level, String comment) {
		if (listener != null) listener.reportMessage(level, comment);
	}

	@Override
	public void notifyPair(String name, String value) {
		if (listener != null) listener.reportInfo(name, value);
	}

	@Override
	public void notifyFlags(String tag, boolean[] flags) {
		if (listener != null) listener.setFlags(tag, flags);
	}

	@Override
	public void notifyResource(String eventName, String descr, String fileName,
			String metadata, String scrambleMethod, boolean allowContinue) {
		if (listener != null) listener.logEvent(eventName, descr, fileName, metadata, scrambleMethod, allowContinue);
	}

	@Override
	public void notifyIndexed(String eventName, int status, String statusMessage) {
		if (listener != null) listener.reportStatus(eventName, status, statusMessage);
	}

	@Override
	public void notifyTriple(int level, String leftStr, String rightStr) {
		if (listener != null) listener.reportDetail(level, leftStr, rightStr);
	}

	@Override
	public void onHeadEntry(String name, String value) {
		if (listener != null) listener.setOption(name, value);
	}

	@Override
	public void onOutline(int level, String value1, String value2, String value3, String value4,
			String value5, String value6, String value7, String value8, String value9){
		if (listener != null) listener.reportRecord(level, value1, value2, value3, value4, value5, value6, value7, value8, value9);
	}


	////////////////////////////////////////////////////////////////////////////
	// XML callbacks.
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void dropObject(String hname) {
		
	}

	@Override
	public void createObject(String hname) {
		
	}

	@Override
	public void addColumn(String tag, String name, String value, boolean truth) {
		
	}

	@Override
	public void renameObject(String name) {
		
	}

	@Override
	public void addIndex(String name, String[] props) {
		
	}

	@Override
	public void setSchema(String name) {
		
	}

	// The parser's XML declaration event. It stands in for the connection's charset setting: an RSS
	// document is decoded with the encoding of its own declaration (see parseXml).
	@Override
	public void setCharset(String name) {
		
	}

	// Processing instructions are collected into the XML prolog.
	@Override
	public void setOption(String target, String content) {
		// Each processing instruction is appended with a CRLF. buildXml then writes the collected
		// prolog in place of the default declaration.
		xmlProlog += "<?" + target + " " + content + "?>\r\n";
	}

	@Override
	public void setComment(String elementName) {
		
	}

	@Override
	public void alterColumn(String entityName, String fqnm, String uri, boolean isWellFormed) {
		
	}

	@Override
	public void setDefault(String name, String data) {
		
	}

	@Override
	public void setKeyName(int code, String description) {
		// Reported as an error through notifyCode, so it reaches the listener's reportError.
		notifyCode(code, description);
	}

}
