package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The base of the SharePoint clients: the directory (UserGroup), permission, lists and webs web
 * services are called with SOAP requests built here, and the document library client also sends
 * the FrontPage RPC requests and file transfers through the same HTTP layer (HttpClientCore).
 *
 * A SOAP call is built with beginRequest (or its other names), which takes the method name and
 * gives the path of the method's result element in the response, then its parameters, and is sent
 * with sendRequest to one of the service URLs derived from the site URL (config "URL"). The
 * response is parsed into an XML tree that setXPath and the attribute, text and child count
 * readers move through; paths are like "/Envelope/Body/GetListResponse/GetListResult/List" and
 * "[n]" selects the nth child (1-based). A SOAP fault is thrown as error 909.
 *
 * The HTTP events are passed to the fire methods, which subclasses override; an error goes through
 * fireError, reportError, report and onStatus in turn, so a subclass overrides the one it uses.
 * When the owner is a ByteSink3 it gets the TLS status (writeHeader) and the server certificate
 * (writeEntry).
 */
public class SharePointClientBase extends HttpClientCore {
    /** The SOAP namespace of the SharePoint web services; a method of the directory service adds "directory/". */
    protected static final String SOAP_NAMESPACE = "http://schemas.microsoft.com/sharepoint/soap/";

    /** True once the base settings are in place; a subclass's reset does its own part only then. */
    protected boolean initialized = false;

    /** The site URL, ending in "/", and the service URLs under it. */
    protected TextBuffer siteUrl = new TextBuffer();
    protected TextBuffer webUrl = new TextBuffer();
    protected TextBuffer serviceUrl = new TextBuffer();
    protected TextBuffer adminUrl = new TextBuffer();
    protected TextBuffer listsServiceUrl = new TextBuffer();
    protected TextBuffer websServiceUrl = new TextBuffer();
    protected TextBuffer versionsServiceUrl = new TextBuffer();
    /** An RPC URL that replaces the author.dll URL under the site; empty for that one. */
    protected TextBuffer rpcUrl = new TextBuffer();
    /** The comma-separated fields a list item query asks for (buildViewFields). */
    protected TextBuffer fieldNames = new TextBuffer();
    /** What a value that could not be decoded reads as. */
    protected String fallbackText = "";
    /** The caller's streams: the upload reads uploadStream, a download writes downloadStream. */
    protected InputStream uploadStream = null;
    protected OutputStream downloadStream = null;
    /** The byte counts of the current request, 0 sending and 1 receiving. */
    protected TransferCounter[] transferProgress = counters;
    /** The context the component was created with. */
    protected Object runtimeContext;
    /** The directory service the permission requests go to. */
    protected final Endpoint endpoint = new Endpoint();

    private ByteSink3 sslSink = null;
    private XmlParser response = null;
    private TextBuffer methodName = new TextBuffer();
    private TextBuffer methodNamespace = new TextBuffer();
    private TextBuffer parameters = new TextBuffer();
    private String lastMessage = "";
    private int retryCount = 0;
    private String logFile = "";
    private String sslServerName = "";
    private int transferMode = 0;
    private long transferOffset = 0L;
    private int serverVersion = 0;
    private CertificateHolder acceptedCert = new CertificateHolder();
    private CertificateHolder clientCert = new CertificateHolder();

    /** The URL of the directory service, as the permission reader asks for it. */
    protected class Endpoint {
        public String getUrl() {
            return serviceUrl.getText();
        }
    }

    public SharePointClientBase(Object owner, Object context) {
        super(owner, context);
        runtimeContext = context;
        if (owner instanceof ByteSink3) {
            sslSink = (ByteSink3) owner;
        }
        resetBase();
        initialized = true;
    }

    // ---- state -----------------------------------------------------------------------------

    /** Puts the HTTP and base settings back to their defaults; the site URL stays. */
    protected void resetBase() {
        resetConfig();
        resetRequest();
        rpcUrl.clear();
        fieldNames.clear();
        uploadStream = null;
        downloadStream = null;
        transferMode = 0;
        transferOffset = 0L;
        lastMessage = "";
    }

    public void init() {
        resetBase();
        initialized = true;
    }

    public void initialize() {
        init();
    }

    /** Puts every setting back to its default, the HTTP ones included. */
    @Override
    public void reset() {
        resetBase();
    }

    public void reinitialize() {
        reset();
    }

    public void resetState() {
        reset();
    }

    /** Requests open their own connection; this lets the pending events run. */
    public void connect() {
        processEvents();
    }

    public void reloadDirectory() {
        connect();
    }

    public void closeConnection() {
        interrupt();
    }

    @Override
    public void close() {
        dispose();
    }

    @Override
    public void dispose() {
        interrupt();
        response = null;
        super.dispose();
    }

    /** The value of a setting ("Name"), or sets one ("Name=Value"): the same as config. */
    public String getItemValue(String setting) {
        return config(setting);
    }

    public String lookupName(String setting) {
        return config(setting);
    }

    public String translateText(String setting) {
        return config(setting);
    }

    // ---- settings --------------------------------------------------------------------------

    /** The site URL; the service URLs are derived from it. */
    public String getSiteUrl() {
        return siteUrl.getText();
    }

    public void setSiteUrl(String url) {
        siteUrl.setText(url == null ? "" : url.trim());
        if (siteUrl.length() > 0 && !siteUrl.endsWith("/")) {
            siteUrl.append("/");
        }
        webUrl.setText(siteUrl.getText());
        serviceUrl.setText(servicePath("_vti_bin/UserGroup.asmx"));
        adminUrl.setText(servicePath("_vti_adm/Admin.asmx"));
        listsServiceUrl.setText(servicePath("_vti_bin/Lists.asmx"));
        websServiceUrl.setText(servicePath("_vti_bin/Webs.asmx"));
        versionsServiceUrl.setText(servicePath("_vti_bin/Versions.asmx"));
    }

    private String servicePath(String path) {
        return siteUrl.length() == 0 ? "" : siteUrl.getText() + path;
    }

    /** The remote server the component works with: the site URL. */
    public void setRemoteHost(String url) {
        setSiteUrl(url);
    }

    public void setEnabled(boolean value) {
        setActive(value);
    }

    public void setUseDefaults(boolean value) {
        setActive(value);
    }

    public int getAuthType() {
        return getAuthScheme();
    }

    public void setAuthType(int value) {
        setAuthScheme(value);
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String value) {
        setLocalHostAddress(value);
    }

    public String getLocalInterface() {
        return getLocalHost();
    }

    public void setLocalInterface(String value) {
        setLocalHost(value);
    }

    /** The user the requests authenticate as, and the password. */
    public String getDefaultName() {
        return getUser();
    }

    public void setDefaultName(String value) {
        setUser(value);
    }

    public String getDefaultValue() {
        return getPassword();
    }

    public void setDefaultValue(String value) {
        setPassword(value);
    }

    public String getSessionName() {
        return getUser();
    }

    public void setSessionName(String value) {
        setUser(value);
    }

    @Override
    public void setRetryCount(int value) {
        super.setRetryCount(value);
        retryCount = value < 0 ? 0 : value;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** A file the log events are appended to; empty for none. */
    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String value) {
        logFile = value == null ? "" : value;
    }

    public boolean isLogEnabled() {
        return logFile.length() > 0;
    }

    /** The host name the server's TLS certificate must carry; empty for the host of the URL. */
    public String getSslServerName() {
        return sslServerName;
    }

    public void setSslServerName(String value) {
        sslServerName = value == null ? "" : value;
    }

    /** Whether the site is reached over TLS. */
    public boolean isSslEnabled() {
        return siteUrl.startsWith("https:") || siteUrl.startsWith("HTTPS:");
    }

    /** Whether the requests go through a proxy. */
    public boolean isTunnelEnabled() {
        return getProxy().getHost() != null && getProxy().getHost().length() > 0;
    }

    public ProxySettings getProxySettings() {
        return getProxy();
    }

    public ProxySettings getHttpSettings() {
        return getProxy();
    }

    /** The fault or status message of the last response. */
    public String getLastMessage() {
        return lastMessage;
    }

    /** The value of a header of the last response; empty when it had none. */
    public String getResponseHeader(String name) {
        Vector headers = getResponseHeaders();
        for (int i = 0; i < headers.size(); i++) {
            NamedText header = (NamedText) headers.get(i);
            if (header.matchesName(name)) {
                return header.getText();
            }
        }
        return "";
    }

    /** The raw header lines sent after the header list. */
    public String getOtherHeaders() {
        return getValue();
    }

    public void setOtherHeaders(String value) {
        setValue(value);
    }

    /**
     * The major version of the server, from the MicrosoftSharePointTeamServices header of the last
     * response; 0 until one was seen, or the value the ServerVersion setting gave.
     */
    public int getServerVersion() {
        return serverVersion;
    }

    // ---- certificates: the accepted server certificate, the client certificate and the one the
    // server presented; the first two go to the TLS layer as setSecondaryInfo and setPrimaryInfo ----

    @Override
    public void setCertificate(CertificateInfo value) {
        setClientCertificate(value);
    }

    public void setClientCertificate(CertificateHolder value) {
        acceptedCert = value == null ? new CertificateHolder() : value;
        setSecondaryInfo(acceptedCert);
    }

    public void setKeyStore(CertificateHolder value) {
        setClientCertificate(value);
    }

    public CertificateHolder getPrimaryCertificate() {
        return acceptedCert;
    }

    public CertificateHolder getClientCert() {
        return acceptedCert;
    }

    public CertificateHolder getCertificate() {
        return acceptedCert;
    }

    public void setAltCertificate(CertificateInfo value) {
        setServerCertificate(value);
    }

    public void setServerCertificate(CertificateHolder value) {
        clientCert = value == null ? new CertificateHolder() : value;
        setPrimaryInfo(clientCert);
    }

    public void setPrivateKey(CertificateHolder value) {
        setServerCertificate(value);
    }

    public CertificateHolder getSecondaryCertificate() {
        return clientCert;
    }

    public CertificateHolder getServerCert() {
        return clientCert;
    }

    public CertificateHolder getTertiaryCertificate() {
        return getResultInfo();
    }

    public CertificateHolder getSigningCert() {
        return getResultInfo();
    }

    public CertificateHolder getPublicCert() {
        return getResultInfo();
    }

    // ---- SOAP requests ----------------------------------------------------------------------

    /** Starts a new request: the method, its parameters and the last response are dropped. */
    public void resetRequest() {
        methodName.clear();
        methodNamespace.clear();
        parameters.clear();
        response = null;
    }

    public void beginRequest() {
        resetRequest();
    }

    public void resetSoapRequest() {
        resetRequest();
    }

    /**
     * Names the method to call, in the SharePoint namespace with the suffix added (the directory
     * service takes "directory/"), and gives the path of its result element in the response.
     * Parameters added before it are kept.
     */
    public void beginRequest(String method, String namespaceSuffix, TextBuffer resultPath) {
        methodName.setText(method);
        methodNamespace.setText(SOAP_NAMESPACE + (namespaceSuffix == null ? "" : namespaceSuffix));
        resultPath.setText("/Envelope/Body/" + method + "Response/" + method + "Result");
    }

    /** A method of the administration service. */
    public void beginAdminRequest(String method, TextBuffer resultPath) {
        beginRequest(method, "", resultPath);
    }

    public void startMethod(String method, TextBuffer resultPath) {
        beginRequest(method, "", resultPath);
    }

    public void beginSoapMethod(String method, TextBuffer resultPath) {
        beginRequest(method, "", resultPath);
    }

    /** Adds a parameter whose value is text; it is escaped. */
    public void addParameter(String name, String value) {
        parameters.append("<").append(name).append(">");
        parameters.appendEscaped(value == null ? "" : value);
        parameters.append("</").append(name).append(">");
    }

    public void addParam(String name, String value) {
        addParameter(name, value);
    }

    public void addSoapParameter(String name, String value) {
        addParameter(name, value);
    }

    /** Adds a parameter whose value is XML; it goes in as it is. */
    public void addXmlParameter(String name, String xml) {
        parameters.append("<").append(name).append(">");
        parameters.append(xml == null ? "" : xml);
        parameters.append("</").append(name).append(">");
    }

    public void addRawParam(String name, String xml) {
        addXmlParameter(name, xml);
    }

    public void addSoapXmlParameter(String name, String xml) {
        addXmlParameter(name, xml);
    }

    /** The SOAP envelope of the method and its parameters. */
    protected String buildEnvelope() {
        TextBuffer envelope = new TextBuffer();
        envelope.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        envelope.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        envelope.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
        envelope.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        envelope.append("<").append(methodName.getText()).append(" xmlns=\"").append(methodNamespace.getText()).append("\">");
        envelope.append(parameters.getText());
        envelope.append("</").append(methodName.getText()).append(">");
        envelope.append("</soap:Body></soap:Envelope>");
        return envelope.getText();
    }

    /**
     * Posts the method to the service URL and parses the response. A SOAP fault, or an HTTP error
     * whose body carries one, is thrown as error 909 with the fault's text.
     */
    public void sendRequest(String url) {
        if (url == null || url.length() == 0) {
            throw new SqlException(904, "The URL of the site has not been specified.");
        }
        if (methodName.length() == 0) {
            throw new SqlException(909, "No method has been specified.");
        }
        response = null;
        setUrl(url);
        setContentType("text/xml; charset=utf-8");
        setHeader("SOAPAction", methodNamespace.getText() + methodName.getText());
        setPayload(StringUtil.getBytesCharset(buildEnvelope(), "UTF-8"));
        prepareConnection();
        try {
            doRequest(2);
        } catch (SqlException e) {
            String fault = faultText(getResponseBody());
            lastMessage = fault.length() > 0 ? fault : getStatusLine();
            if (fault.length() > 0) {
                throw new SqlException(e, 909, fault);
            }
            throw e;
        } finally {
            setHeader("SOAPAction", "");
            setPayload(emptyData);
        }
        parseResponse(getResponseBody());
        String fault = faultText(getResponseBody());
        lastMessage = fault.length() > 0 ? fault : getStatusLine();
        fireResponseStatus(getStatusLine(), getStatusCode(), getReasonPhrase(), lastMessage);
        if (fault.length() > 0) {
            throw new SqlException(909, fault);
        }
    }

    public void sendSoapRequest(String url) {
        sendRequest(url);
    }

    /**
     * Calls a method of a service with parameters given as XML, and returns the XML of its result
     * element.
     */
    public String execute(String method, String url, String parametersXml) {
        TextBuffer resultPath = new TextBuffer();
        resetRequest();
        beginRequest(method, "", resultPath);
        parameters.setText(parametersXml == null ? "" : parametersXml);
        sendRequest(url);
        return hasNode(resultPath.getText()) ? nodeXml() : "";
    }

    private void parseResponse(String body) {
        response = new XmlParser(null, context);
        if (body != null && body.trim().length() > 0) {
            response.parseContent(body, false, true);
        }
    }

    /** The faultstring (or SharePoint errorstring) of a SOAP fault in the text; empty when none. */
    private String faultText(String body) {
        if (body == null || body.indexOf("Fault") < 0) {
            return "";
        }
        String[] names = { "errorstring", "faultstring" };
        for (int i = 0; i < names.length; i++) {
            int start = body.indexOf("<" + names[i]);
            if (start < 0) {
                continue;
            }
            start = body.indexOf('>', start) + 1;
            int end = body.indexOf("</" + names[i], start);
            if (start > 0 && end > start) {
                return body.substring(start, end).trim().replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            }
        }
        return "";
    }

    /**
     * Reports the errors of one batch of an update: each Method element under the batch whose
     * ErrorCode is not 0x00000000 goes to fireError with its ErrorText.
     */
    public void processResult(String method, String batch) {
        String path = "/Envelope/Body/" + method + "Response/" + method + "Result/Results/" + batch;
        if (!hasNode(path)) {
            return;
        }
        int count = childCount();
        for (int i = 1; i <= count; i++) {
            String item = path + "/[" + i + "]";
            if (!hasNode(item + "/ErrorCode")) {
                continue;
            }
            selectNode(item + "/ErrorCode");
            String code = nodeText().trim();
            if (code.length() == 0 || code.equalsIgnoreCase("0x00000000")) {
                continue;
            }
            String message = hasNode(item + "/ErrorText") ? (selectNodeText(item + "/ErrorText")) : code;
            fireError(909, batch + " " + i + ": " + code + " " + message);
        }
    }

    private String selectNodeText(String path) {
        selectNode(path);
        return nodeText();
    }

    /** Ends the handling of a response: its tree is dropped. */
    public void completeRequest() {
        response = null;
    }

    public void endRequest() {
        completeRequest();
    }

    public void finishResponse() {
        completeRequest();
    }

    public void finishRequest() {
        completeRequest();
    }

    // ---- reading the response ----------------------------------------------------------------

    private XmlParser tree() {
        if (response == null) {
            throw new SqlException(909, "There is no response to read.");
        }
        return response;
    }

    /** Moves to the element at the path; error 909 when there is none. */
    public void setXPath(String path) {
        if (!tree().selectNode(trimPath(path))) {
            throw new SqlException(909, "The element " + path + " is not in the response.");
        }
    }

    public void selectNode(String path) {
        setXPath(path);
    }

    /** Whether the response has an element at the path; the current element stays. */
    public boolean hasNode(String path) {
        return response != null && response.hasPath(trimPath(path));
    }

    // A path ending in "/" names the element before it.
    private static String trimPath(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** The value of an attribute of the current element; empty when it has none. */
    public String getAttributeValue(String name) {
        XmlElement node = tree().getCurrentNode();
        if (node == null) {
            return "";
        }
        try {
            String value = node.getAttributeValue(name);
            return value == null ? "" : value;
        } catch (SqlException e) {
            return "";
        }
    }

    public String getElementText(String name) {
        return getAttributeValue(name);
    }

    public String attr(String name) {
        return getAttributeValue(name);
    }

    public String getAttribute(String name) {
        return getAttributeValue(name);
    }

    /** An attribute read as a boolean: "True" (any case) or "1". */
    public boolean getElementBoolean(String name) {
        String value = getAttributeValue(name);
        return value.equalsIgnoreCase("True") || value.equals("1");
    }

    public boolean boolAttr(String name) {
        return getElementBoolean(name);
    }

    /** An attribute read as a number; 0 when it is none. */
    public int getElementInt(String name) {
        return toInt(getAttributeValue(name));
    }

    public int intAttr(String name) {
        return getElementInt(name);
    }

    /** The number of children of the current element. */
    public int getNodeCount() {
        XmlElement node = tree().getCurrentNode();
        return node == null ? 0 : node.getChildCount();
    }

    public int getElementCount() {
        return getNodeCount();
    }

    public int childCount() {
        return getNodeCount();
    }

    public int getChildCount() {
        return getNodeCount();
    }

    /** The text of the current element. */
    public String nodeText() {
        return tree().getCurrentTextBuffer();
    }

    public String getXText() {
        return nodeText();
    }

    /** The content of the current element, markup included. */
    public String innerText() {
        return tree().getCurrentContent();
    }

    /** The current element as XML. */
    public String nodeXml() {
        return tree().getCurrentTag();
    }

    public String getXml() {
        return nodeXml();
    }

    // ---- text helpers -------------------------------------------------------------------------

    protected static int lengthOf(String text) {
        return textLength(text);
    }

    protected static int strLength(String text) {
        return textLength(text);
    }

    protected static int compareStrings(String a, String b) {
        return compareText(a, b);
    }

    protected static int compareIgnoreCase(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    protected static int compareTextIgnoreCase(String a, String b) {
        return compareIgnoreCase(a, b);
    }

    protected static int toInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected static long toLong(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Escapes the text in place for XML content. */
    protected void escapeValue(TextBuffer text) {
        String value = text.getText();
        text.clear();
        text.appendEscaped(value);
    }

    /**
     * The internal name of a field: characters other than letters, digits and "_" become
     * "_xHHHH_" (a space "_x0020_").
     */
    protected void encodeFieldName(TextBuffer source, TextBuffer encoded) {
        String name = source.getText();
        encoded.clear();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                encoded.append(c);
            } else {
                String hex = Integer.toHexString(c);
                encoded.append("_x");
                for (int pad = hex.length(); pad < 4; pad++) {
                    encoded.append('0');
                }
                encoded.append(hex).append("_");
            }
        }
    }

    /** The ViewFields element of the fields in fieldNames, internal names unless raw. */
    protected void buildViewFields(TextBuffer viewFields, boolean raw) {
        viewFields.setText("<ViewFields>");
        String[] names = fieldNames.getText().split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.length() == 0) {
                continue;
            }
            TextBuffer source = new TextBuffer();
            TextBuffer encoded = new TextBuffer();
            source.setText(name);
            if (raw) {
                encoded.setText(name);
            } else {
                encodeFieldName(source, encoded);
            }
            viewFields.append("<FieldRef Name=\"");
            viewFields.appendEscaped(encoded.getText());
            viewFields.append("\" />");
        }
        viewFields.append("</ViewFields>");
    }

    /**
     * The body of an HTML page (an RPC response), with its character entities other than "&amp;"
     * resolved; the markup stays.
     */
    protected void extractText(String html, TextBuffer text) {
        String body = html == null ? "" : html;
        int start = body.toLowerCase().indexOf("<body");
        if (start >= 0) {
            start = body.indexOf('>', start) + 1;
            int end = body.toLowerCase().indexOf("</body", start);
            body = body.substring(start, end > start ? end : body.length());
        }
        text.setText(body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'"));
    }

    // ---- transfers ----------------------------------------------------------------------------

    /** How a request body goes: 1 with its length, 2 chunked. */
    public void setTransferMode(int mode) {
        transferMode = mode;
    }

    /** The offset a download starts at: a Range header asks for the rest. */
    public long getTransferOffset() {
        return transferOffset;
    }

    public void setTransferOffset(long offset) {
        transferOffset = offset < 0 ? 0L : offset;
        setStartOffset(transferOffset);
    }

    /** Whether the request asks for a range: the body is then appended to the local file. */
    public void setRangeRequested(boolean value) {
        setAppendMode(value);
    }

    public void setDownloadStream(OutputStream stream) {
        setOutputStream(stream);
    }

    public void setUploadStream(InputStream stream) {
        setInputStream(stream);
    }

    /** The local file of the transfer layer. */
    public String getLocalFileContent() {
        return getLocalFilePath();
    }

    public String getResponseText() {
        return getResponseBody();
    }

    /** A site URL is needed before any request. */
    protected void connectIfNeeded() {
        if (siteUrl.length() == 0 && rpcUrl.length() == 0) {
            throw new SqlException(904, "The URL of the site has not been specified.");
        }
    }

    /** Puts the settings of the connection in place before a request. */
    protected void prepareConnection() {
        connectIfNeeded();
        if (retryCount > 0) {
            super.setRetryCount(retryCount);
        }
    }

    /** Drops what the last response left before a new request. */
    protected void prepareRequest() {
        resetHeaders();
        resetBody();
        response = null;
    }

    /**
     * Sends the request; with transfer mode 1 a body read from a stream is sent with its length,
     * the bytes the stream has available. The server version is taken from the response.
     */
    @Override
    public void doRequest(int action) {
        if (transferMode == 1 && inputStream != null && getContentLength() <= 0) {
            try {
                setContentLength(inputStream.available());
            } catch (IOException e) {
                throw new SqlException(e, 612, "Cannot read the upload stream: " + e.getMessage());
            }
        }
        try {
            super.doRequest(action);
        } finally {
            String version = getResponseHeader("MicrosoftSharePointTeamServices");
            int dot = version.indexOf('.');
            if (dot > 0) {
                serverVersion = toInt(version.substring(0, dot));
            }
        }
    }

    /** Deletes a document from the site with a DELETE request. */
    public void deleteDocument(String url) {
        connectIfNeeded();
        prepareRequest();
        setUrl(url.indexOf("://") > 0 ? url : siteUrl.getText() + url);
        doRequest(6);
    }

    /** Downloads a document of the site with a GET request to the download stream or local file. */
    public void getDocumentContent(String url) {
        connectIfNeeded();
        prepareRequest();
        if (downloadStream != null) {
            setDownloadStream(downloadStream);
        }
        setUrl(url.indexOf("://") > 0 ? url : siteUrl.getText() + url);
        doRequest(1);
    }

    // ---- settings by name ---------------------------------------------------------------------

    @Override
    protected String getOption(PropertyRequest request) {
        return getProperty(request);
    }

    /** The settings of this base: URL, RPCURL, FieldNames and ServerVersion. */
    protected String getProperty(PropertyRequest request) {
        if (request.matchesName("URL")) {
            if (request.isValueless()) {
                return getSiteUrl();
            }
            setSiteUrl(request.getValue());
        } else if (request.matchesName("RPCURL")) {
            if (request.isValueless()) {
                return rpcUrl.getText();
            }
            rpcUrl.setText(request.getValue());
        } else if (request.matchesName("FieldNames")) {
            if (request.isValueless()) {
                return fieldNames.getText();
            }
            fieldNames.setText(request.getValue());
        } else if (request.matchesName("ServerVersion")) {
            if (request.isValueless()) {
                return String.valueOf(serverVersion);
            }
            serverVersion = request.getIntegerValue();
        } else {
            return super.getOption(request);
        }
        return "";
    }

    @Override
    protected String processAttribute(AttributeParser attr) {
        return parseValue(attr);
    }

    protected String parseValue(AttributeParser attr) {
        return super.processAttribute(attr);
    }

    // ---- events -------------------------------------------------------------------------------

    @Override
    protected void notifyText(int code, String text) {
        fireConnected(code, text);
    }

    @Override
    protected void notifyCodeText(int code, String text) {
        fireDisconnected(code, text);
    }

    @Override
    protected void notifyStart(int direction) {
        fireStartTransfer(direction);
    }

    @Override
    protected void notifyEnd(int direction) {
        fireEndTransfer(direction);
    }

    @Override
    protected void notifyData(int direction, long amount, byte[] data) {
        super.notifyData(direction, amount, data);
        fireTransfer(direction, transferProgress[direction].total(), data);
    }

    @Override
    protected void notifyPair(String name, String value) {
        fireHeader(name, value);
    }

    @Override
    protected void notifyTriple(int level, String message, String type) {
        fireLog(level, message, type);
    }

    @Override
    protected void notifyResource(String name, String value, String expires, String domain, String path, boolean secure) {
        fireSetCookie(name, value, expires, domain, path, secure);
    }

    @Override
    protected void notifyIndexed(String version, int code, String description) {
        fireStatus(version, code, description);
    }

    @Override
    protected void notifyCode(int code, String message) {
        fireError(code, message);
    }

    @Override
    protected void notifyMessage(String message) {
        if (sslSink != null) {
            sslSink.writeHeader(message);
        }
    }

    public void fireConnected(int code, String description) {
    }

    public void fireDisconnected(int code, String description) {
    }

    public void fireStartTransfer(int direction) {
    }

    public void fireEndTransfer(int direction) {
    }

    /** A block of data went by; the percent done is that of the expected length. */
    public void fireTransfer(int direction, long bytesTransferred, byte[] data) {
        fireTransfer(direction, bytesTransferred, transferProgress[direction].percent(), data);
    }

    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
    }

    public void fireHeader(String field, String value) {
    }

    /** A log line; it is appended to the log file when one is set. */
    public void fireLog(int level, String message, String logType) {
        if (logFile.length() == 0) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            out.write(StringUtil.getBytesCharset("[" + logType + "] " + message + "\r\n", "UTF-8"));
        } catch (IOException e) {
            logFile = "";
            fireError(305, "Cannot write the log file: " + e.getMessage());
        }
    }

    /** The server's certificate, to be accepted or not; the owner that is a ByteSink3 decides. */
    public void fireSslServerAuthentication(String certificate, boolean[] accept) {
        if (sslSink != null) {
            CertificateHolder cert = new CertificateHolder(certificate);
            sslSink.writeEntry(cert.getEncoded(), cert.getSubject(), cert.getIssuer(), "", accept);
        }
    }

    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    public void fireStatus(String httpVersion, int statusCode, String description) {
    }

    public void fireResponseStatus(String httpVersion, int statusCode, String description, String detail) {
    }

    /** An error; it goes on to reportError. */
    public void fireError(int code, String description) {
        reportError(code, description);
    }

    public void reportError(int code, String description) {
        report(code, description);
    }

    public void report(int code, String description) {
        onStatus(code, description);
    }

    public void onStatus(int code, String description) {
    }
}
