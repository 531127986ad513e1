/*
 * Sends WebDAV requests (LOCK, UNLOCK, MKCOL, COPY, MOVE, DELETE, PROPFIND, PROPPATCH) plus GET,
 * PUT and POST through the base HTTP client, writing XML bodies from the properties and namespaces
 * vectors. Nearly every verb first calls saveState, which resets the base configuration but
 * carries over user agent, charset, language, authentication, credentials, cookies and proxy; only
 * after that are URL, method, headers and body set. Requests sent through sendRequest raise
 * capturing, so notifyData feeds successful response text into lockCallback, and addResource
 * gathers listed resources up to maxResources. Each notify method passes its event on only when
 * the constructor's listener is a ProtocolSink.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * WebDAV client built on HttpClientCore. Each verb assembles extra headers and a body, then runs
 * the shared connection and restores its method and post data afterwards.
 */
public class WebDavResource extends HttpClientCore {
  /**
   * Indexed by a property's operation code in buildPatchBody: 1 gives "set" and 2 gives "remove";
   * operation 0 means no change and is skipped there.
   */
  private static final String[] updateActions = { "", "set", "remove" };
  /**
   * Extra header lines given through setValue. buildHeaders starts every request's header block
   * from this text, so it must end in CRLF, which setValue ensures.
   */
  private String headers;
  /**
   * When non-empty, sendWithDestination sends its Latin-1 bytes as the COPY or MOVE body;
   * resetState clears it.
   */
  private String tokenHeader;
  /**
   * The current lock token. When set, lock sends it in an If header and sends no body, unlock
   * sends it as Lock-Token, and copy and move send it in an If header; a successful lock
   * overwrites it with the token the server returns.
   */
  private String lockTokenHeader;
  private String lockScope;
  private String lockType;
  private String lockOwner;
  /**
   * Lock timeout in header form: empty for none, "Infinite", or "Second-n"; lock also replaces it
   * with the server's text.
   */
  private String timeout;
  public boolean allPropRequest;
  /**
   * A code from 0 to 3, not a literal depth; appendDepthHeader maps it to the header sent.
   */
  private int depth;
  /**
   * 1 only while sendRequest's execute runs; notifyData passes response text to lockCallback only
   * then.
   */
  private int capturing;
  /**
   * Receives response text from notifyData; its parse state is reset before each sendRequest and
   * on setFlag.
   */
  private DavMultiStatusHandler lockCallback;
  protected Vector namespaces;
  private Vector properties;
  /**
   * FileInfo entries added by addResource; allprop clears it before each listing.
   */
  private Vector resources;
  public StringList propertyNames;
  /**
   * Caps addResource: -1 keeps every resource, 0 keeps none, and n above 0 keeps the first n.
   */
  private int maxResources;
  /**
   * When true, copy and move send "Overwrite: T".
   */
  private boolean overwrite;
  /**
   * Text body used by get and customRequest; put passes it to setUploadFile instead. A stream
   * given to onOutput or onInput clears it.
   */
  protected String requestBody;
  private String charset;
  private String language;
  /**
   * Null unless the constructor's listener is a ProtocolSink; every notify method checks it before
   * reporting.
   */
  private ProtocolSink eventListener;
  /** While true (as a facade applies its defaults) the requests report no events. */
  public boolean suppressEvents = false;
  /** The client certificate, the certificate the server gave and the certificate trusted for it. */
  private CertificateHolder clientKey = new CertificateHolder();
  private CertificateHolder serverKey = new CertificateHolder();
  private CertificateHolder trustedKey = new CertificateHolder();
  /** When set, a GET is made conditional on the resource having changed since this time. */
  private String timestamp = "";
  /** The most response bytes kept; 0 keeps all. */
  private long responseLimit = 0L;
  /** The file a GET writes the resource to; empty keeps it in memory. */
  private String localPath = "";
  private boolean passiveMode = false;
  private String sessionId = "";
  
  /**
   * Every field is set before reset, since resetState clears the properties, namespaces and
   * propertyNames collections and they must already exist.
   */
  public WebDavResource(Object listener, Object context) {
	super(listener, context);
	headers = "";
	tokenHeader = "";
	lockTokenHeader = "";
	lockScope = "";
	lockType = "write";
	lockOwner = "";
	timeout = "";
	allPropRequest = false;
	depth = 0;
	capturing = 0;
	lockCallback = null;
	namespaces = new Vector();
	properties = new Vector();
	resources = new Vector();
	propertyNames = new StringList();
	maxResources = -1;
	overwrite = false;
	requestBody = "";
	charset = "";
	language = "";
	eventListener = null;
	// Only a ProtocolSink listener receives events; any other object is passed only to the base
	// constructor.
	if (listener instanceof ProtocolSink)
		eventListener = (ProtocolSink)listener; 
	try {
	  // resetState clears most fields just set, including lockType, so it ends up empty despite
	  // the "write" assigned above; an ApiException here is swallowed.
	  reset();
	} catch (ApiException apiException) {}
	setStartOffset(0L);
	// Created last, after reset; setFlag tolerates the null it holds until this line.
	lockCallback = new DavMultiStatusHandler(this, context);
  }

  @Override
  public void setFlag(boolean flag) {
	// Drops any half-parsed response before the base class acts on the flag.
	if (lockCallback != null)
	  lockCallback.resetParse(); 
	super.setFlag(flag);
  }

  @Override
  public void setValue(String value) { headers = TextUtil.ensureTrailingCrlf(value); }

  @Override
  public String getValue() { return headers; }

  public void setDepth(int depth) { this.depth = depth; }

  public int getDepth() { return depth; }

  private void appendDepthHeader(StringBuffer buffer) {
	// Maps the depth code to a header: 0 (and any other value) sends none, 1 sends "Depth: 0", 2
	// sends "Depth: 1", and 3 falls out of the switch to "Depth: infinity". For example
	// listDirectory sets code 2, giving "Depth: 1".
	switch (depth) {
	  case 0:
	  default:
		return;
	  case 1:
		buffer.append("Depth: 0\r\n");
		return;
	  case 2:
		buffer.append("Depth: 1\r\n");
		return;
	  case 3:
		break;
	} 
	buffer.append("Depth: infinity\r\n");
  }

  @Override
  public String getCharset() { return charset; }

  @Override
  public void setCharset(String value) { charset = TextUtil.nullToEmpty(value); }

  @Override
  public String getLanguage() { return language; }

  @Override
  public void setLanguage(String value) { language = TextUtil.nullToEmpty(value); }

  @Override
  public String getRequestBody() { return requestBody; }

  @Override
  public void setRequestBody(String body) {
	// Locks on the base class's syncRoot so the body is not replaced while another thread uses it.
	synchronized (syncRoot) {
	  requestBody = TextUtil.nullToEmpty(body);
	} 
  }

  @Override
  public void onOutput(OutputStream stream) {
	super.onOutput(stream);
	// A supplied output stream replaces the text body, so the text is cleared.
	if (stream != null)
	  requestBody = ""; 
  }

  @Override
  public void onInput(InputStream stream) {
	super.onInput(stream);
	// Checks the base inputStream field after super.onInput has run, not the argument, so the body
	// is cleared only when a stream is actually held.
	if (inputStream != null)
	  requestBody = ""; 
  }

  /**
   * Each lock setter turns null into an empty string, so the length checks in lock, unlock and
   * sendWithDestination never see null.
   */
  public void setLockTokenHeader(String value) { lockTokenHeader = (value != null) ? value : ""; }

  public String getLockTokenHeader() { return lockTokenHeader; }

  public void setLockScope(String value) { lockScope = (value != null) ? value : ""; }

  public String getLockScope() { return lockScope; }

  public void setLockType(String value) { lockType = (value != null) ? value : ""; }

  public String getLockType() { return lockType; }

  public void setLockOwner(String value) { lockOwner = (value != null) ? value : ""; }

  public String getLockOwner() { return lockOwner; }

  /**
   * Examples: 0 gives "" (no Timeout header), -1 gives "Infinite", 300 gives "Second-300".
   */
  public void setTimeout(int seconds) { timeout = (seconds == 0) ? "" : ((seconds == -1) ? "Infinite" : ("Second-" + seconds)); }

  /**
   * Reverses setTimeout, case-insensitively, also on text a server returned to lock: "Second-300"
   * gives 300, "Infinite" gives -1, and anything else gives 0. A non-numeric suffix makes
   * Long.parseLong throw NumberFormatException.
   */
  public int getTimeout() {
	if (timeout.toLowerCase().startsWith("second-"))
	  return (int)Long.parseLong(timeout.substring("second-".length())); 
	if (timeout.toLowerCase().equals("infinite"))
	  return -1; 
	return 0;
  }

  public Vector getNamespaces() { return namespaces; }

  /**
   * Adds DAV: with the prefix "xmlns" only if no entry already uses that URI, so each XML body
   * declares the DAV namespace exactly once.
   */
  protected void ensureDavNamespace() {
	for (int i = 0; i < namespaces.size(); i++) {
	  if ("DAV:".equals(((XmlNamespace)namespaces.get(i)).getUri()))
		return; 
	} 
	namespaces.add(new XmlNamespace("DAV:", "xmlns"));
  }

  protected String namespaceAttributes() {
	StringBuffer stringBuffer = new StringBuffer();
	ensureDavNamespace();
	// An ApiException while rendering ends the loop, leaving only the attributes gathered so far.
	try {
	  for (int i = 0; i < namespaces.size(); i++) {
		XmlNamespace xmlNamespace = (XmlNamespace)namespaces.elementAt(i);
		stringBuffer.append(" " + xmlNamespace.toString());
	  } 
	} catch (ApiException apiException) {}
	return stringBuffer.toString();
  }

  public DavProperty getProperty(int index) throws ApiException {
	// Validates the index and fills a null slot before the cast, so callers never get null back.
	ensurePropertyAt(index);
	return (DavProperty)properties.elementAt(index);
  }

  /**
   * Fills a null slot lazily with an empty property.
   */
  void ensurePropertyAt(int index) throws ApiException {
	// Range is checked first, so an index outside the vector throws 202 instead of being filled.
	if (index < 0 || index >= properties.size())
	  throw new ApiException(202, "Invalid DAVPropertyIndex."); 
	if (properties.elementAt(index) == null)
	  properties.setElementAt(new DavProperty(), index); 
  }

  void clearProperties() { properties.clear(); }

  public Vector getProperties() { return properties; }

  public int propertyCount() { return properties.size(); }

  void resizeProperties(int size) {
	// Shrinking truncates the vector; growing appends fresh DavProperty objects rather than the
	// nulls setSize would add.
	if (size <= properties.size()) {
	  properties.setSize(size);
	} else {
	  for (int i = properties.size(); i < size; i++)
		properties.addElement(new DavProperty()); 
	} 
  }

  private void ensureResourceAt(int index) throws ApiException {
	// Same rule as ensurePropertyAt, for the resource list, with a FileInfo filling null slots.
	if (index < 0 || index >= resourceCount())
	  throw new ApiException(202, "Invalid DAVResourceIndex."); 
	if (resources.elementAt(index) == null)
	  resources.setElementAt(new FileInfo(), index); 
  }

  public Vector getResources() { return resources; }

  public int resourceCount() { return resources.size(); }

  @Override
  protected String resolveProperty(PropertyRequest propertyRequest) throws ApiException {
	// With a value, MaxResources sets the cap and returns ""; without one it reports the cap, e.g.
	// "-1".
	if (propertyRequest.matchesName("MaxResources")) {
	  if (!propertyRequest.isValueless()) {
		maxResources = propertyRequest.getIntegerValue();
		return "";
	  } 
	  return "" + maxResources;
	} 
	// The request's integer is used as a resource index, checked by ensureResourceAt, and the
	// answer is "true" or "false".
	if (propertyRequest.matchesName("IsDir") && propertyRequest.isValueless()) {
	  int i = propertyRequest.getIntValue();
	  ensureResourceAt(i);
	  return "" + ((FileInfo)resources.get(i)).isDirectory();
	} 
	if (propertyRequest.matchesName("QueryPropertyNames")) {
	  if (!propertyRequest.isValueless()) {
		propertyNames.clear();
		// A set replaces the whole list: "a, b" is split on commas and trimmed into "a" and "b". A
		// get joins the list back with bare commas, giving "a,b".
		String[] names = TextUtil.splitStringTrim(propertyRequest.getRawValue(), ",", true);
		for (int i = 0; i < names.length; i++)
		  propertyNames.add(names[i]); 
		return "";
	  } 
	  StringBuilder stringBuilder = new StringBuilder();
	  if (propertyNames.size() > 0) {
		stringBuilder.append(propertyNames.get(0));
		for (int i = 1; i < propertyNames.size(); i++) {
		  stringBuilder.append(",");
		  stringBuilder.append(propertyNames.get(i));
		} 
	  } 
	  return stringBuilder.toString();
	} 
	// Every other name is handled by the base class.
	return super.resolveProperty(propertyRequest);
  }

  /**
   * Compares case-insensitively and returns the first match or -1; getProperty fills any null slot
   * it passes.
   */
  public int indexOfProperty(String name) throws ApiException {
	for (int i = 0; i < properties.size(); i++) {
	  if (name.equalsIgnoreCase(getProperty(i).getName()))
		return i; 
	} 
	return -1;
  }

  /**
   * Returns the first slot whose name is empty, or -1; comparing against "" ignoring case is just
   * an emptiness test.
   */
  public int findEmptyPropertyIndex() throws ApiException {
	for (int i = 0; i < properties.size(); i++) {
	  if ("".equalsIgnoreCase(getProperty(i).getName()))
		return i; 
	} 
	return -1;
  }

  /**
   * A case-insensitive name match is reused first, keeping that property's namespace and
   * operation; failing that, the first slot with empty name and value is reused; otherwise a new
   * property in "DAV:" with operation 0 is appended. For example, with slots ("a","1") and
   * ("",""), setting "b" to "2" fills slot 1.
   */
  public void setProperty(String name, String value) throws ApiException {
	int i = indexOfProperty(name);
	if (i == -1)
	  for (int j = 0; j < properties.size(); j++) {
		// Steps by index and skips slots with a non-empty name, so only a slot with an empty name
		// and an empty value is reused.
		if (!getProperty(j).getName().equals(""))
		  continue; 
		if (getProperty(j).getValue().equals("")) {
		  i = j;
		  break;
		} 
	  }  
	if (i == -1) {
	  properties.addElement(new DavProperty("DAV:", name, 0, "", value, ""));
	} else {
	  getProperty(i).setName(name);
	  getProperty(i).setValue(value);
	} 
  }

  public void addNamespace(String prefix, String uri) throws ApiException { namespaces.add(new XmlNamespace(uri, prefix)); }

  /**
   * Unlike indexOfProperty, the name must match exactly, case included; no match throws 472.
   */
  public String getPropertyValue(String name) throws ApiException {
	for (int i = 0; i < properties.size(); i++) {
	  if (getProperty(i).getName().equals(name))
		return getProperty(i).getValue(); 
	} 
	throw new ApiException(472, "No such property: " + name + ".");
  }

  @Override
  public void reset() throws ApiException { resetState(); }

  /**
   * Clears the base configuration and this class's request settings, but leaves resources,
   * maxResources, charset, language, timestamp, localPath and the certificates untouched.
   */
  protected void resetState() {
	super.resetConfig();
	timeout = "";
	lockOwner = "";
	lockType = "";
	lockScope = "";
	lockTokenHeader = "";
	tokenHeader = "";
	headers = "";
	requestBody = "";
	depth = 0;
	overwrite = false;
	properties.clear();
	namespaces.clear();
	propertyNames.clear();
  }

  /**
   * With a stored token the request carries an If header and no body; without one it sends a
   * lockinfo body. Either way the method and post data are cleared afterwards, even when execute
   * throws.
   */
  public void lock(String url) throws ApiException {
	StringBuffer stringBuffer = buildHeaders();
	appendDepthHeader(stringBuffer);
	if (timeout.length() > 0)
	  stringBuffer.append("Timeout: ").append(timeout).append("\r\n"); 
	if (lockTokenHeader.length() > 0)
	  stringBuffer.append("If: (<").append(lockTokenHeader).append(">)\r\n"); 
	// saveState resets the base configuration, so URL, method, headers and body must all be set
	// after it.
	saveState();
	super.setUrl(url);
	setHttpMethod("LOCK");
	super.setValue(stringBuffer.toString());
	if (lockTokenHeader.length() == 0)
	  setPostData(TextUtil.stringToLatin1Bytes(buildLockBody())); 
	try {
	  super.execute(2);
	} finally {
	  setHttpMethod("");
	  setPostData(emptyData);
	} 
	// Only 200 and 201 count as success; any other status throws 9999 before the body is read.
	if (!parseStatusCode(getStatusLine()).equals("200") && !parseStatusCode(getStatusLine()).equals("201"))
	  throw new ApiException(9999, "Unknown server response: " + getStatusLine() + "."); 
	XmlPathReader xmlPathReader = new XmlPathReader(null, syncRoot);
	// The response body is decoded and read as XML; each lock field below is replaced from it or
	// cleared when its element is absent.
	xmlPathReader.parseFragment(encoder.decode(getBody()), true);
	if (xmlPathReader.hasPath("/prop/lockdiscovery/activelock/locktype/[1]")) {
	  xmlPathReader.selectPathStrict("/prop/lockdiscovery/activelock/locktype/[1]");
	  lockType = xmlPathReader.getCurrentLocalName();
	} else {
	  lockType = "";
	} 
	if (xmlPathReader.hasPath("/prop/lockdiscovery/activelock/lockscope/[1]")) {
	  xmlPathReader.selectPathStrict("/prop/lockdiscovery/activelock/lockscope/[1]");
	  lockScope = xmlPathReader.getCurrentLocalName();
	} else {
	  lockScope = "";
	} 
	if (xmlPathReader.hasPath("/prop/lockdiscovery/activelock/owner/href")) {
	  xmlPathReader.selectPathStrict("/prop/lockdiscovery/activelock/owner/href");
	  lockOwner = xmlPathReader.getCurrentTextBuffer();
	} else {
	  lockOwner = "";
	} 
	if (xmlPathReader.hasPath("/prop/lockdiscovery/activelock/timeout")) {
	  xmlPathReader.selectPathStrict("/prop/lockdiscovery/activelock/timeout");
	  timeout = xmlPathReader.getCurrentTextBuffer();
	} else {
	  timeout = "";
	} 
	if (xmlPathReader.hasPath("/prop/lockdiscovery/activelock/locktoken/href")) {
	  xmlPathReader.selectPathStrict("/prop/lockdiscovery/activelock/locktoken/href");
	  lockTokenHeader = xmlPathReader.getCurrentTextBuffer();
	} else {
	  // A missing token throws only after type, scope, owner and timeout have already been
	  // overwritten from this response.
	  throw new ApiException(476, "Server did not return a locktokens value.");
	} 
  }

  /**
   * Sends the stored token as Lock-Token; the response status is not checked here.
   */
  public void unlock(String url) throws ApiException {
	StringBuffer stringBuffer = buildHeaders();
	if (lockTokenHeader.length() > 0)
	  stringBuffer.append("Lock-Token: <").append(lockTokenHeader).append(">\r\n"); 
	saveState();
	super.setValue(stringBuffer.toString());
	super.setUrl(url);
	setHttpMethod("UNLOCK");
	try {
	  super.execute(2);
	} finally {
	  setHttpMethod("");
	} 
  }

  public void makeCollection(String url) throws ApiException {
	saveState();
	super.setValue(buildHeaders().toString());
	super.setUrl(url);
	setHttpMethod("MKCOL");
	try {
	  super.execute(2);
	} finally {
	  setHttpMethod("");
	} 
	// A 207 Multi-Status means some member failed and is raised as 471; other statuses pass
	// without a check here.
	if (parseStatusCode(getStatusLine()).equals("207"))
	  throw new ApiException(471, "Server error: " + getStatusLine()); 
  }

  public void get(String url) throws ApiException {
	try {
	  saveState();
	  // The text body is lent to the base class for this GET and cleared in the finally block,
	  // even when the request fails.
	  super.setRequestBody(requestBody);
	  StringBuffer head = buildHeaders();
	  // A non-empty timestamp turns the request into a conditional GET.
	  if (timestamp.length() > 0)
		head.append("If-Modified-Since: ").append(timestamp).append("\r\n"); 
	  super.setValue(head.toString());
	  super.setUrl(url);
	  super.execute(1);
	} finally {
	  super.setRequestBody("");
	} 
	// After a successful request the body is written to localPath, creating or truncating the
	// file; an IOException becomes ApiException 600.
	if (localPath.length() > 0) {
	  try {
		java.nio.file.Files.write(new java.io.File(localPath).toPath(), getBody());
	  } catch (java.io.IOException e) {
		throw new ApiException(e, 600, "Cannot write the local file " + localPath + ": " + e.getMessage());
	  } 
	} 
  }

  public void putContent(String url, byte[] content) throws ApiException {
	saveState();
	// The content is set as post data after saveState and cleared afterwards, even on failure.
	setPostData(content);
	super.setValue(buildHeaders().toString());
	try {
	  super.submitData(url);
	} finally {
	  setPostData(emptyData);
	} 
  }

  public void put(String url) throws ApiException {
	try {
	  saveState();
	  // requestBody is passed as the upload file for this request and reset to "" afterwards.
	  setUploadFile(requestBody);
	  super.setValue(buildHeaders().toString());
	  super.submitFile(url);
	} finally {
	  setUploadFile("");
	} 
  }

  public void copy(String source, String destination) throws ApiException { sendWithDestination("COPY", source, destination); }

  public void move(String source, String destination) throws ApiException { sendWithDestination("MOVE", source, destination); }

  public void delete(String url) throws ApiException {
	saveState();
	super.setValue(buildHeaders().toString());
	super.setUrl(url);
	setHttpMethod("DELETE");
	try {
	  super.execute(2);
	} finally {
	  setHttpMethod("");
	} 
	if (parseStatusCode(getStatusLine()).equals("207"))
	  throw new ApiException(471, "Server error: " + getStatusLine()); 
  }

  public void propname(String url) throws ApiException {
	// Example with no DAV prefix: the body is the XML declaration followed by a propfind element
	// holding the namespace attributes and an empty propname element.
	String prefix = getNamespacePrefix();
	sendRequest(url, "PROPFIND", "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + prefix + "propfind" + namespaceAttributes() + ">" + "<" + prefix + "propname" + "/>" + "</" + prefix + "propfind" + ">");
  }

  public void propfind(String url) throws ApiException { sendRequest(url, "PROPFIND", buildPropfindBody()); }

  public void proppatch(String url) throws ApiException { sendRequest(url, "PROPPATCH", buildPatchBody()); }

  /**
   * Sets allPropRequest for the duration of the send. With no propertyNames the PROPFIND goes out
   * with an empty body; otherwise each name is added as written, e.g. "Z:foo" becomes an empty
   * Z:foo element after allprop.
   */
  public void allprop(String url) throws ApiException {
	allPropRequest = true;
	resources.clear();
	String body = "";
	if (propertyNames.size() > 0) {
	  StringBuffer stringBuffer = new StringBuffer();
	  stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	  String prefix = getNamespacePrefix();
	  stringBuffer.append("<" + prefix + "propfind" + namespaceAttributes() + ">").append("<" + prefix + "allprop" + "/>");
	  for (int i = 0; i < propertyNames.size(); i++)
		stringBuffer.append("<").append(propertyNames.get(i)).append("/>"); 
	  stringBuffer.append("</" + prefix + "propfind" + ">");
	  body = stringBuffer.toString();
	} 
	sendRequest(url, "PROPFIND", body);
	allPropRequest = false;
  }

  protected StringBuffer buildHeaders() {
	// Every verb starts from the caller's header lines; when a proxy host is set, Cache-Control:
	// no-cache is added.
	StringBuffer stringBuffer = new StringBuffer(headers);
	if (getProxy().getHost().length() > 0)
	  stringBuffer.append("Cache-Control: no-cache\r\n"); 
	return stringBuffer;
  }

  private void sendWithDestination(String method, String url, String destination) throws ApiException {
	StringBuffer stringBuffer = buildHeaders();
	// The destination is normalized only when the base class has URL normalizing switched on.
	stringBuffer.append("Destination: ").append(isNormalizingUrls() ? TextUtil.normalizeUrlPath(destination) : destination).append("\r\n");
	appendDepthHeader(stringBuffer);
	if (overwrite)
	  stringBuffer.append("Overwrite: ").append("T").append("\r\n"); 
	if (lockTokenHeader.length() > 0)
	  stringBuffer.append("If: (<").append(lockTokenHeader).append(">)\r\n"); 
	if (tokenHeader.length() > 0)
	  setPostData(TextUtil.stringToLatin1Bytes(tokenHeader)); 
	saveState();
	setHttpMethod(method);
	super.setUrl(url);
	super.setValue(stringBuffer.toString());
	try {
	  super.execute(2);
	} finally {
	  setHttpMethod("");
	} 
	// As with DELETE, a 207 means a partial failure and throws 471.
	if (parseStatusCode(getStatusLine()).equals("207"))
	  throw new ApiException(471, "Server error: " + getStatusLine()); 
  }

  private String buildLockBody() {
	StringBuffer stringBuffer = new StringBuffer();
	String prefix = getNamespacePrefix();
	stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<" + prefix + "lockinfo" + namespaceAttributes() + ">");
	if (lockScope.length() > 0) {
	  String scope = lockScope;
	  // Only the standard names get the DAV prefix; any other scope or type is written as given,
	  // so a caller can pass an already prefixed name. With prefix "D:" and scope "exclusive" the
	  // result is an exclusive element inside lockscope, both with D:.
	  if (scope.equals("exclusive") || scope.equals("shared"))
		scope = prefix + scope; 
	  stringBuffer.append("<" + prefix + "lockscope" + ">").append("<" + scope + "/>").append("</" + prefix + "lockscope" + ">");
	} 
	if (lockType.length() > 0) {
	  String type = lockType;
	  if (type.equals("write"))
		type = prefix + type; 
	  stringBuffer.append("<" + prefix + "locktype" + ">").append("<" + type + "/>").append("</" + prefix + "locktype" + ">");
	} 
	// The owner element is always sent, empty when no owner is set.
	stringBuffer.append("<" + prefix + "owner" + ">").append("<" + prefix + "href" + ">").append(lockOwner).append("</" + prefix + "href" + ">").append("</" + prefix + "owner" + ">");
	stringBuffer.append("</" + prefix + "lockinfo" + ">");
	return stringBuffer.toString();
  }

  /**
   * Returns the prefix of the last DAV: namespace whose prefix is neither empty nor "xmlns", plus
   * a colon; e.g. addNamespace("D", "DAV:") gives "D:". With only the default declaration it
   * returns "", so elements stay unprefixed.
   */
  protected String getNamespacePrefix() {
	String prefix = "";
	for (int i = 0; i < namespaces.size(); i++) {
	  XmlNamespace xmlNamespace = (XmlNamespace)namespaces.get(i);
	  if (xmlNamespace.getUri().equals("DAV:") && xmlNamespace.getPrefix().length() > 0 && !xmlNamespace.getPrefix().equals("xmlns"))
		prefix = ((XmlNamespace)namespaces.get(i)).getPrefix() + ":"; 
	} 
	return prefix;
  }

  private String buildPropfindBody() throws ApiException {
	StringBuffer stringBuffer = new StringBuffer();
	stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	String prefix = getNamespacePrefix();
	stringBuffer.append("<" + prefix + "propfind" + namespaceAttributes() + ">");
	// An empty property list asks for all properties; otherwise each property is named with its
	// own namespace's prefix, or the DAV prefix when it has none.
	if (properties.size() == 0) {
	  stringBuffer.append("<" + prefix + "allprop" + "/>");
	} else {
	  stringBuffer.append("<" + prefix + "prop" + ">");
	  for (int i = 0; i < properties.size(); i++) {
		DavProperty davProperty = getProperty(i);
		String propertyPrefix = (davProperty.getNamespace().length() > 0) ? findPrefix(davProperty.getNamespace()) : prefix;
		stringBuffer.append("<" + propertyPrefix + davProperty.getName() + "/>");
	  } 
	  stringBuffer.append("</" + prefix + "prop" + ">");
	} 
	stringBuffer.append("</" + prefix + "propfind" + ">");
	return stringBuffer.toString();
  }

  /**
   * First matching namespace wins; an unknown URI gives "", leaving the element unprefixed.
   */
  private String findPrefix(String uri) {
	for (int i = 0; i < namespaces.size(); i++) {
	  XmlNamespace xmlNamespace = (XmlNamespace)namespaces.get(i);
	  if (xmlNamespace.getUri().equals(uri) && !xmlNamespace.getPrefix().equals("xmlns"))
		return xmlNamespace.getPrefix() + ":"; 
	} 
	return "";
  }

  private String buildPatchBody() throws ApiException {
	StringBuffer stringBuffer = new StringBuffer();
	String prefix = getNamespacePrefix();
	stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	stringBuffer.append("<" + prefix + "propertyupdate" + namespaceAttributes() + ">");
	int found = 0;
	// Each changed property gets its own set or remove wrapper holding one prop. With prefix ""
	// and property "color" valued "red" under operation 1, the output is a set element around a
	// prop element holding color with text red; an empty value gives an empty color element
	// instead.
	for (int index = 0; index < properties.size(); index++) {
	  int operation = getProperty(index).getOperation();
	  if (operation != 0) {
		found = 1;
		DavProperty davProperty = getProperty(index);
		stringBuffer.append("<" + prefix + updateActions[operation] + ">").append("<" + prefix + "prop" + ">").append("<").append((davProperty.getNamespace().length() > 0) ? findPrefix(davProperty.getNamespace()) : prefix).append(davProperty.getName());
		if (davProperty.getValue().length() > 0) {
		  stringBuffer.append(">" + davProperty.getValue() + "</").append((davProperty.getNamespace().length() > 0) ? findPrefix(davProperty.getNamespace()) : prefix).append(davProperty.getName() + ">");
		} else {
		  stringBuffer.append("/>");
		} 
		stringBuffer.append("</" + prefix + "prop" + ">").append("</" + prefix + updateActions[operation] + ">");
	  } 
	} 
	// A body with no set or remove would carry no operation, so it throws 477 before the request
	// is sent.
	if (found == 0)
	  throw new ApiException(477, "PatchProperties cannot be performed when no property operations are specified."); 
	stringBuffer.append("</" + prefix + "propertyupdate" + ">");
	return stringBuffer.toString();
  }

  /**
   * The body is built by the caller before this method runs, from the properties and namespaces
   * that it then clears.
   */
  protected void sendRequest(String url, String method, String body) throws ApiException {
	saveState();
	StringBuffer stringBuffer = buildHeaders();
	appendDepthHeader(stringBuffer);
	super.setValue(stringBuffer.toString());
	setContentType("text/xml; charset=\"utf-8\"");
	setHttpMethod(method);
	super.setUrl(url);
	setPostData(TextUtil.stringToLatin1Bytes(body));
	capturing = 1;
	// Clearing here means properties and namespaces set before a PROPFIND or PROPPATCH are used by
	// that one request only, and the parser starts each response fresh.
	properties.setSize(0);
	namespaces.clear();
	lockCallback.resetParse();
	try {
	  super.execute(2);
	} finally {
	  // Post data, method and capturing are restored whether execute succeeds or throws, so no
	  // later request sends this body.
	  setPostData(emptyData);
	  setHttpMethod("");
	  capturing = 0;
	} 
  }

  protected void saveState() {
	ProxySettings proxySettings = null;
	// Everything that must survive the reset is read first; cookies are copied into a new Vector
	// before resetConfig runs.
	String userAgent = super.getUserAgent();
	try {
	  // If the proxy settings cannot be cloned, the proxy is left as the reset makes it.
	  proxySettings = (ProxySettings)getProxy().clone();
	} catch (Exception exception) {}
	int authScheme = super.getAuthScheme();
	String user = super.getUser();
	String password = super.getPassword();
	Vector cookies = new Vector();
	cookies.addAll(super.getCookies());
	super.resetConfig();
	super.setUserAgent(userAgent);
	// Charset and language come from this class's own fields, not the base class's.
	super.setCharset(charset);
	super.setLanguage(language);
	super.setAuthScheme(authScheme);
	super.setUser(user);
	super.setPassword(password);
	super.setCookies(cookies);
	if (proxySettings != null)
	  setProxy(proxySettings); 
  }

  @Override
  public void notifyData(int direction, long amount, byte[] data) {
	if (eventListener != null)
	  eventListener.reportBinaryBlock(direction, amount, counters[direction].add(amount), data);
	try {
	  // Only data in direction 1, while sendRequest is capturing and the status starts with 2, is
	  // parsed; a failing status parse is swallowed, and a failing append is passed to
	  // reportError.
	  if (direction == 1 && capturing == 1 && parseStatusCode(getStatusLine()).startsWith("2")) {
		try {
		  String text = TextUtil.bytesToStringTrimNul(data);
		  lockCallback.appendInput(text);
		} catch (ApiException apiException) {
		  reportError(apiException);
		} 
	  } 
	} catch (ApiException apiException) {}
  }

  @Override
  public void notifyWithIndex(String name, int index, String value, String detail) {
	if (eventListener != null)
	  eventListener.reportNamedCount(name, index, value); 
  }

  @Override
  public void notifyText(int code, String text) {
	if (eventListener != null)
	  eventListener.reportStatusCode(code, text); 
  }

  @Override
  public void notifyCode(int code, String message) {
	// The base class handles the code first, then the listener hears it.
	super.notifyCode(code, message);
	if (eventListener != null)
	  eventListener.reportCodeMessage(code, message); 
  }

  @Override
  public void notifyPair(String name, String value) {
	// Pair events are not reported while a delegate is set; notifyResource follows the same rule.
	if (eventListener != null && delegate == null)
	  eventListener.reportPair(name, value); 
  }

  @Override
  public void notifyFlags(String name, boolean[] flags) {
	if (eventListener != null)
	  eventListener.reportFlags(name, flags); 
  }

  @Override
  public void notifyIndexed(String name, int index, String value) {
	if (eventListener != null)
	  eventListener.reportRecord(name, index, value); 
  }

  @Override
  public void notifyTriple(int code, String first, String second) {
	if (eventListener != null)
	  eventListener.reportTripleWithCode(code, first, second); 
  }

  @Override
  public void notifyStart(int count) {
	if (eventListener != null)
	  eventListener.reportCount(count); 
  }

  @Override
  public void notifyEnd(int index) {
	if (eventListener != null)
	  eventListener.reportIndex(index); 
  }

  @Override
  public void notifyCodeText(int index, String name) {
	if (eventListener != null)
	  eventListener.reportIndexedName(index, name); 
  }

  @Override
  public void notifyResource(String name, String value, String expires, String domain, String path, boolean secure) {
	if (eventListener != null && delegate == null)
	  eventListener.reportFullRecord(name, value, expires, domain, path, secure); 
  }

  public void forwardEvent(String name, String value) {
	if (eventListener != null)
	  eventListener.reportSimplePair(name, value); 
  }

  public void addResource(String uri, String displayName, String contentLength, String contentType, String lastModified, String creationDate, boolean directory) {
	// Example with maxResources 2: the first two resources are stored, the third is not, yet the
	// listener still hears about all three.
	if (maxResources == -1 || (maxResources > 0 && resources.size() < maxResources)) {
	  FileInfo resourceInfo = new FileInfo(uri, displayName, contentLength, contentType, lastModified, creationDate, directory);
	  resources.addElement(resourceInfo);
	} 
	if (eventListener != null)
	  eventListener.reportSixFields(uri, displayName, contentLength, contentType, lastModified, creationDate); 
  }

  /**
   * Lets a caller capture response text outside sendRequest.
   */
  public void setCapturing(boolean value) { capturing = value ? 1 : 0; }

  public CertificateHolder getClientKey() { return clientKey; }

  /**
   * Null becomes an empty holder, so getters never return null.
   */
  public void setClientKey(CertificateHolder value) { clientKey = (value != null) ? value : new CertificateHolder(); }

  public CertificateHolder getServerKey() { return serverKey; }

  public void setServerKey(CertificateHolder value) { serverKey = (value != null) ? value : new CertificateHolder(); }

  public CertificateHolder getTrustedKey() { return trustedKey; }

  public String getTimestamp() { return timestamp; }

  public void setTimestamp(String value) { timestamp = TextUtil.nullToEmpty(value); }

  /** The connection timeout in seconds; setTimeout is the lock timeout here. */
  public int getConnectionTimeout() { return super.getTimeout(); }

  public void setConnectionTimeout(int seconds) { super.setTimeout(seconds); }

  public long getResponseLimit() { return responseLimit; }

  public void setResponseLimit(long value) { responseLimit = value; }

  public boolean isPassiveMode() { return passiveMode; }

  public void setPassiveMode(boolean value) { passiveMode = value; }

  public String getSessionId() { return sessionId; }

  public void setSessionId(String value) { sessionId = TextUtil.nullToEmpty(value); }

  public String getLocalPath() { return localPath; }

  public void setLocalPath(String value) { localPath = TextUtil.nullToEmpty(value); }

  /** The folder of the log file the LogFile setting names; empty when none is set. */
  public String getLogDirectory() {
	// A log path with no folder part yields no parent, so the result is "".
	java.io.File parent = new java.io.File(config("LogFile")).getParentFile();
	return (parent != null) ? parent.getPath() : "";
  }

  /** Whether the last response came compressed (a Content-Encoding other than identity). */
  public boolean isCompression() {
	String encoding = getHeader("Content-Encoding");
	return encoding.length() > 0 && !encoding.equalsIgnoreCase("identity");
  }

  /** The headers of the last response, as MessageHeader entries. */
  public Vector getParams() {
	// Builds new MessageHeader copies, so changing the returned vector leaves the stored headers
	// untouched.
	Vector params = new Vector();
	for (int i = 0; i < responseHeaders.size(); i++) {
	  HeaderField field = (HeaderField)responseHeaders.elementAt(i);
	  params.addElement(new MessageHeader(field.getName(), field.getValue()));
	} 
	return params;
  }

  /** The status line, headers and body of the last response, as received. */
  public byte[] getRawResponse() {
	// Reassembled from the stored status line and headers, each as "Name: value" plus CRLF, then a
	// blank line and the body; header text is encoded as Latin-1.
	StringBuilder head = new StringBuilder(getStatusLine()).append("\r\n");
	for (int i = 0; i < responseHeaders.size(); i++) {
	  HeaderField field = (HeaderField)responseHeaders.elementAt(i);
	  head.append(field.getName()).append(": ").append(field.getValue()).append("\r\n");
	} 
	byte[] top = TextUtil.stringToLatin1Bytes(head.append("\r\n").toString());
	byte[] body = getBody();
	byte[] raw = new byte[top.length + body.length];
	System.arraycopy(top, 0, raw, 0, top.length);
	System.arraycopy(body, 0, raw, top.length, body.length);
	return raw;
  }

  /** The Server header of the last response. */
  public String getServerBanner() { return getHeader("Server"); }

  public void addCookie(String name, String value) throws ApiException {
	// Copies the current cookies, appends the new one and sets the whole list back.
	Vector cookies = new Vector(getCookies());
	cookies.addElement(new Cookie(name, value));
	setCookies(cookies);
  }

  /** Sends the request body to url with the given method. */
  public void customRequest(String method, String url) throws ApiException { sendRequest(url, method, requestBody); }

  /** Lists the resources of a collection and its members (Depth: 1). */
  public void listDirectory(String url) throws ApiException {
	int saved = depth;
	// Code 2 makes allprop send "Depth: 1"; the caller's depth is restored even when the request
	// throws.
	depth = 2;
	try {
	  allprop(url);
	} finally {
	  depth = saved;
	} 
  }

  public void postToUrl(String url, byte[] data) throws ApiException {
	saveState();
	// The data is set after saveState and cleared afterwards, whether or not the post succeeds.
	setPostData(data);
	super.setValue(buildHeaders().toString());
	try {
	  super.post(url);
	} finally {
	  setPostData(emptyData);
	} 
  }
}
